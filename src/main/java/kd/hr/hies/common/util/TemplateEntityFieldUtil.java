/*
 * Builds the field tree of an entity into a tree entry (treeentryentity) of the field
 * configuration form: row 0 is the entity, then its header fields, then one group row per entry
 * followed by its fields and sub-entries. Every row holds the entity number (childentity), the
 * field or entry key (fieldnumber), its caption, isfield, and pid = the id of its parent row, so
 * parents always precede their children. Saved settings of the opener come back keyed by
 * "<childentity>.<fieldnumber>".
 */
package kd.hr.hies.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.IFormView;
import kd.hr.hies.common.dto.EntityFieldContext;

public class TemplateEntityFieldUtil {

    /** Columns that only an import template uses; an export template keeps them as built. */
    private static final List<String> IMPORT_ONLY = Arrays.asList("ismustinput", "iscondgetdata", "fieldimportdesc",
            "imptattr", "issheet", "sheetbdfieldnames");

    private TemplateEntityFieldUtil() {
    }

    public static TemplateEntityFieldUtil newInstance() {
        return new TemplateEntityFieldUtil();
    }

    /**
     * Fills the context's entry with the entity's field tree. For an import template, only
     * importable fields are listed and required or unique-key fields start required and imported;
     * for an export template, only exportable fields. The reference attributes of base-data fields
     * are cached on the opener for the export-attribute picker. canEdit false locks the tree,
     * baseCanEdit false the attribute columns.
     */
    public void buildBillTreeFieldsExt(EntityFieldContext context) {
        IFormView view = context.getView();
        IDataModel model = view.getModel();
        MainEntityType type = EntityMetadataCache.getDataEntityType(context.getEntityNumber());
        String uniqueval = context.getUniqueval();
        Set<String> unique = new HashSet<>(Arrays.asList(uniqueval == null ? new String[0] : uniqueval.split(",")));
        model.beginInit();
        model.deleteEntryData(context.getEntryKey());
        addEntity(context, type, type, 0L, unique);
        model.endInit();
        if (Boolean.FALSE.equals(context.getCanEdit())) {
            view.setEnable(Boolean.FALSE, context.getEntryKey());
        }
        if (Boolean.FALSE.equals(context.getBaseCanEdit())) {
            view.setEnable(Boolean.FALSE, "imptattr", "exptattr");
        }
    }

    private void addEntity(EntityFieldContext context, MainEntityType main, EntityType entity, long pid, Set<String> unique) {
        boolean isImport = Boolean.TRUE.equals(context.getIsImport());
        DynamicObject group = addRow(context, main.getName(), entity.getName(), entity.getDisplayName(), false, pid);
        long groupId = group.getLong("id");
        IFormView parentView = context.getView().getParentView();
        boolean cacheRefProps = parentView != null && parentView.getModel() != null
                && parentView.getModel().getDataEntityType().getAllFields().containsKey("enablepersonid");
        for (IDataEntityProperty p : entity.getProperties()) {
            if (!(p instanceof IFieldHandle) || p == entity.getPrimaryKey() || entity instanceof EntryType && "seq".equals(p.getName())) {
                continue;
            }
            IFieldHandle handle = (IFieldHandle) p;
            if (handle.isSysField() || (isImport ? !handle.isImportable() : !handle.isExportable())) {
                continue;
            }
            DynamicObject row = addRow(context, main.getName(), p.getName(), p.getDisplayName(), true, groupId);
            boolean required = p instanceof FieldProp ? ((FieldProp) p).isMustInput()
                    : p instanceof BasedataProp && ((BasedataProp) p).isMustInput();
            if (isImport && (required || unique.contains(p.getName()))) {
                row.set("ismustinput", Boolean.TRUE);
                row.set("isimport", Boolean.TRUE);
            }
            if (p instanceof IBasedataField && cacheRefProps) {
                TemplateExportAttrUtil.cacheRefProps(parentView.getModel(), main.getName(), p, parentView);
            }
        }
        for (IDataEntityProperty p : entity.getProperties()) {
            if (p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() instanceof EntryType) {
                addEntity(context, main, (EntityType) ((ICollectionProperty) p).getItemType(), groupId, unique);
            }
        }
    }

    private DynamicObject addRow(EntityFieldContext context, String entityNumber, String number, Object caption,
            boolean isField, long pid) {
        IDataModel model = context.getView().getModel();
        String entryKey = context.getEntryKey();
        DynamicObject row = model.getEntryRowEntity(entryKey, model.createNewEntryRow(entryKey));
        row.set("pid", pid);
        row.set("childentity", entityNumber);
        row.set("fieldnumber", number);
        row.set("fieldname", caption == null ? number : caption.toString());
        row.set("isfield", isField);
        return row;
    }

    /** Puts the opener's saved settings (keyed by "<childentity>.<fieldnumber>") back on the rows just built. */
    public void resetTreeEntry(IFormView view, IDataModel model, String entryKey, String entityNumber,
            LinkedHashMap<String, LinkedHashMap<String, Object>> dataMap, Boolean isImport) {
        if (dataMap == null || dataMap.isEmpty()) {
            return;
        }
        model.beginInit();
        for (int i = 0; i < model.getEntryRowCount(entryKey); i++) {
            DynamicObject row = model.getEntryRowEntity(entryKey, i);
            Map<String, Object> saved = dataMap.get(row.getString("childentity") + "." + row.getString("fieldnumber"));
            if (saved == null) {
                continue;
            }
            for (Map.Entry<String, Object> e : saved.entrySet()) {
                String column = e.getKey();
                boolean settable = row.getDataEntityType().getProperty(column) != null && !"id".equals(column)
                        && !"pid".equals(column);
                if (settable && (Boolean.TRUE.equals(isImport) || !IMPORT_ONLY.contains(column))) {
                    model.setValue(column, e.getValue(), i);
                }
            }
        }
        model.endInit();
    }

    /** The base-data (F7) fields of an entity, header and entries, each with the main properties of the entity it refers to. */
    public static Map<String, Map<String, Object>> getImportF7BdFormatConfig(String entityId) {
        return MethodUtil.getEntityBdMainProp(entityId);
    }
}
