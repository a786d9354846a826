/*
 * Template field helpers of an entity. getImportF7BdFormatConfig lists the base-data (F7) fields
 * of the entity and its entries whose import or export attribute a template must configure.
 */
package kd.hr.hies.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;

public class TemplateEntityFieldUtil {

    /**
     * The base-data fields of the entity, header and entries, by field key; flex and attachment
     * fields are left out. Each value gives the field's base entity and the (entry) entity it is on.
     */
    public static Map<String, Map<String, Object>> getImportF7BdFormatConfig(String entityNumber) {
        Map<String, Map<String, Object>> config = new LinkedHashMap<>();
        for (EntityType type : EntityMetadataCache.getDataEntityType(entityNumber).getAllEntities().values()) {
            for (IDataEntityProperty property : type.getProperties()) {
                if (property instanceof IBasedataField && !(property instanceof FlexProp)
                        && !(property instanceof AttachmentProp)) {
                    Map<String, Object> fieldConfig = new LinkedHashMap<>();
                    fieldConfig.put("baseEntityId", ((IBasedataField) property).getBaseEntityId());
                    fieldConfig.put("entity", type.getName());
                    config.putIfAbsent(property.getName(), fieldConfig);
                }
            }
        }
        return config;
    }
}
