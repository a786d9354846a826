/*
 * Loads template configurations and finds, for each child entity, the field that filters by HR
 * person. getHRPersonFieldMap walks the template's tree entries and keeps only those marked as
 * both field and import, with a non-empty child entity and field number. It resolves each field
 * through entity metadata and skips fields that belong to an entry. A field is accepted only if it
 * equals the person_filter of its entity's field condition config and refers to a base entity that
 * HRPersonUtil recognizes as an HR person entity.
 */
package kd.hr.hies.business;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.hr.metadata.prop.IQueryProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.util.HRPersonUtil;

public class TemplateConfService {

    /**
     * Loads the whole configuration row by primary key; TaskService.saveTaskParams uses it to read
     * the entity type.
     */
    public static DynamicObject load(Object pkid){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        return helper.loadSingle(pkid);
    }

    public static Map<String, String> getHRPersonFieldMap(Object pkid) {
        Map<String, String> result = new HashMap<>();
        DynamicObject template = load(pkid);
        // A missing template, or one without tree entries, yields an empty map, never null.
        if (template == null) {
            return result;
        } else {
            DynamicObjectCollection fieldEntries = template.getDynamicObjectCollection("tpltreeentryentity");
            if (fieldEntries != null && !fieldEntries.isEmpty()) {
                String mainEntity = template.getString("entity.number");
                String entitytype = template.getString("entitytype");
                // Caches the condition config per child entity for this call only.
                Map<String, Object> configMap = Maps.newHashMapWithExpectedSize(10);
                Iterator<DynamicObject> iterator = fieldEntries.iterator();

                // The nested loops visit each entry once; a skipped entry or the continue below
                // moves on to the next entry, and the method returns only when the iterator runs
                // out.
                while (true) {
                    while (true) {
                        DynamicObject fieldEntry;
                        boolean flag;
                        String childEntity;
                        String fieldNumber;
                        do {
                            do {
                                do {
                                    if (!iterator.hasNext()) {
                                        return result;
                                    }

                                    fieldEntry = iterator.next();
                                    // flag first holds the isfield flag; entries that are not
                                    // fields are skipped before the import flag is read.
                                    flag = fieldEntry.getBoolean("isfield");
                                } while (!flag);

                                flag = fieldEntry.getBoolean("isimport");
                            } while (!flag);

                            childEntity = fieldEntry.getString("childentity");
                            fieldNumber = fieldEntry.getString("fieldnumber");
                        } while (childEntity == null || childEntity.isEmpty());

                        if (fieldNumber != null && !fieldNumber.isEmpty()) {
                            MainEntityType entityTplType = MetadataServiceHelper.getDataEntityType(childEntity);
                            // Fields are looked up by number among all fields of the child entity;
                            // unknown fields and fields whose parent is an EntryType are ignored.
                            IDataEntityProperty property = entityTplType.getAllFields().get(fieldNumber);
                            if (property != null && !(property.getParent() instanceof EntryType)) {
                                // 按实体缓存字段条件配置，无配置时以 false 占位避免重复查询
                                Object config = configMap.get(childEntity);
                                if (config == null) {
                                    config = TplFieldCondiCfgServiceHelper.loadByEntityNumber(childEntity);
                                    configMap.put(childEntity, config == null ? Boolean.valueOf(false) : config);
                                    config = configMap.get(childEntity);
                                }

                                // The false placeholder, stored when an entity has no config,
                                // lands here and skips the entry.
                                if (!(config instanceof DynamicObject)) {
                                    continue;
                                }

                                DynamicObject configDO = (DynamicObject)config;
                                String personFilter = configDO.getString("person_filter");
                                // The field counts only if it is the configured person filter
                                // field.
                                if (!HRStringUtils.isEmpty(personFilter) && fieldNumber.equals(personFilter)) {
                                    // For MESS only the main entity's field can qualify; for SE or
                                    // MEMS a field of any child entity can.
                                    if ("MESS".equals(entitytype) && childEntity.equals(mainEntity)) {
                                        if (property instanceof IQueryProp) {
                                            String baseEntityId = ((IQueryProp)property).getBaseEntityId();
                                            if (HRPersonUtil.isHRPersonEntity(baseEntityId)) {
                                                result.put(childEntity, fieldNumber);
                                            }
                                        }
                                    } else if (("SE".equals(entitytype) || "MEMS".equals(entitytype)) && property instanceof IQueryProp) {
                                        String baseEntityId = ((IQueryProp)property).getBaseEntityId();
                                        if (HRPersonUtil.isHRPersonEntity(baseEntityId)) {
                                            result.put(childEntity, fieldNumber);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                return result;
            }
        }
    }

}
