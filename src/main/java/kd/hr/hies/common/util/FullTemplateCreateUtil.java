/*
 * Builds and saves the system-generated "full" template (hies_diaetplconf) of an entity. The header
 * comes from a DiaeTemplateInfo; its metaVersion and tplGenMode fill the fields metaversion and
 * tplgenmode. The tree entry tpltreeentryentity gets a root row (pid 0, fieldnumber = the entity),
 * a group row per entry under the root, and a row per field under the root or its entry's group,
 * parents first; pid holds the parent row's id. A field is imported (or exported) when its metadata
 * allows it; required fields and the record identification fields are must-input in an import
 * template; base-data fields use the template's base-data format as import and export attribute.
 * The template is stored through the save operation of hies_diaetplconf, so its validators run and
 * their errors come back in the result.
 */
package kd.hr.hies.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.dto.DiaeTemplateInfo;

public class FullTemplateCreateUtil {

    private static final FullTemplateCreateUtil INSTANCE = new FullTemplateCreateUtil();

    private static final String TREE_ENTRY = "tpltreeentryentity";

    private FullTemplateCreateUtil() {
    }

    public static FullTemplateCreateUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the full template; the result holds its id, or the error when the template is not
     * valid or could not be saved.
     */
    public OperationResult createTemplate(DiaeTemplateInfo info, boolean isImport) {
        try {
            DynamicObject tpl = new HRBaseServiceHelper("hies_diaetplconf").generateEmptyDynamicObject();
            tpl.set("number", info.getNumber());
            tpl.set("name", info.getName());
            tpl.set("metaversion", info.getMetaVersion());
            tpl.set("source", info.getSource());
            tpl.set("tplgenmode", info.getTplGenMode());
            tpl.set("tmpltype", info.getTmpltype());
            tpl.set("entitytype", info.getEntitytype());
            tpl.set("entity", info.getEntity());
            tpl.set("instruction", info.getInstruction());
            tpl.set("importtype", info.getImporttype());
            tpl.set("baseinfoformat", info.getBaseinfoformat());
            tpl.set("mainentityuniqueval", info.getMainentityuniqueval());
            tpl.set("plugin", info.getPlugin());
            tpl.set("allocationpolicy", info.getAllocationpolicy());
            tpl.set("creator", RequestContext.get().getCurrUserId());
            tpl.set("createtime", new Date());
            buildTree(tpl.getDynamicObjectCollection(TREE_ENTRY), info, isImport);
            return OperationServiceHelper.executeOperate("save", "hies_diaetplconf", new DynamicObject[]{tpl});
        } catch (RuntimeException e) {
            OperationResult result = new OperationResult();
            result.addErrorInfo(new OperateInfo(null, e.getMessage()));
            return result;
        }
    }

    private static void buildTree(DynamicObjectCollection rows, DiaeTemplateInfo info, boolean isImport) {
        String entityNumber = info.getEntity();
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        String uniqueVal = info.getMainentityuniqueval();
        List<String> uniqueFields = HRStringUtils.isBlank(uniqueVal) ? Collections.emptyList() : Arrays.asList(uniqueVal.split(","));
        // getAllEntities lists a parent before its entries, so the parent's row id is known.
        Map<String, Long> groupIds = new HashMap<>();
        groupIds.put(null, 0L);
        for (EntityType type : mainType.getAllEntities().values()) {
            String parent = type == mainType ? null : type.getParent().getName();
            long parentId = addRow(rows, entityNumber, groupIds.get(parent), type.getName(),
                    type.getDisplayName().getLocaleValue(), false).getLong("id");
            groupIds.put(type.getName(), parentId);
            for (IDataEntityProperty prop : type.getProperties()) {
                if (prop instanceof ICollectionProperty || prop == type.getPrimaryKey()
                        || (type instanceof EntryType && "seq".equals(prop.getName()))) {
                    continue;
                }
                String name = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().getLocaleValue();
                DynamicObject row = addRow(rows, entityNumber, parentId, prop.getName(), name, true);
                boolean handled = prop instanceof IFieldHandle
                        && (isImport ? ((IFieldHandle) prop).isImportable() : ((IFieldHandle) prop).isExportable());
                boolean required = prop instanceof FieldProp ? ((FieldProp) prop).isMustInput()
                        : prop instanceof BasedataProp && ((BasedataProp) prop).isMustInput();
                row.set("isimport", handled || (isImport && uniqueFields.contains(prop.getName())));
                row.set("ismustinput", isImport && (required || uniqueFields.contains(prop.getName())));
                if (prop instanceof IBasedataField) {
                    row.set("imptattr", info.getBaseinfoformat());
                    row.set("exptattr", info.getBaseinfoformat());
                }
            }
        }
    }

    private static DynamicObject addRow(DynamicObjectCollection rows, String entityNumber, long pid, String number, String name,
            boolean isField) {
        DynamicObject row = rows.addNew();
        row.set("id", DBServiceHelper.genLongIds(TREE_ENTRY, 1)[0]);
        row.set("pid", pid);
        row.set("seq", rows.size());
        row.set("childentity", entityNumber);
        row.set("fieldnumber", number);
        row.set("fieldname", name);
        row.set("entitydescription", name);
        row.set("isfield", isField);
        return row;
    }
}
