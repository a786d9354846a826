/*
 * Prepares import row data and metadata lookups for basedata (F7) fields during an import.
 * changeF7JsonDataForMultiBd rewrites a multi-value basedata cell into one JSON object per
 * comma-separated external key, followed by one merged summary object. getF7SelectFields builds
 * the ordered set of fields to query for the referenced entity. When the target entity depends on
 * a type column it resolves it through getMulClassBDDataEntityName, and addF7SelectFields caches
 * per-entity extra attributes in the map the caller passes in. checkIfF7RefSelf and
 * getMustInputFieldsWithCondition only read entity metadata.
 */
package kd.hr.hies.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldRuleHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.ext.hr.metadata.prop.IQueryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class ImportDataUtil {
    private static final Log LOGGER = LogFactory.getLog(ImportDataUtil.class);

    /**
     * Acts only when mulF7Json is non-empty and its last element has a non-blank value under the
     * last segment of f7ExtFieldUseKey; otherwise rowJson is left as it was. The last element
     * serves as the template: its ext value is split into new items, and a clone of it carries the
     * joined display values. property must be an IBasedataField, or the cast fails.
     */
    public static void changeF7JsonDataForMultiBd(JSONObject rowJson, JSONArray mulF7Json, String baseDataFormat, String f7ExtFieldUseKey, IDataEntityProperty property, Map<String, Object> bdFieldMainPropName) {
        if (mulF7Json != null && mulF7Json.size() != 0) {
            JSONArray newF7Json = new JSONArray();
            // The last entry is stamped with $basedataentity before the blank check, so the
            // caller's array is changed even when the row is not rewritten.
            JSONObject lastData = mulF7Json.getJSONObject(mulF7Json.size() - 1);
            String baseEntityId = ((IBasedataField) property).getBaseEntityId();
            lastData.put("$basedataentity", baseEntityId);
            String lastKey = MethodUtil.getLastKey(f7ExtFieldUseKey);
            String extData = lastData.getString(lastKey);
            if (HRStringUtils.isNotBlank(extData)) {
                String key1 = "";
                String key2 = "";
                // Picks which main-property names supply display values: number, name, or both for
                // number_name. For any other format, key1 and key2 stay empty strings.
                switch (baseDataFormat) {
                    case "number":
                        key1 = (String) bdFieldMainPropName.get("number");
                        break;
                    case "name":
                        key1 = (String) bdFieldMainPropName.get("name");
                        break;
                    case "number_name":
                        key1 = (String) bdFieldMainPropName.get("number");
                        key2 = (String) bdFieldMainPropName.get("name");
                    // number_name falls into default, which does nothing more, so both keys set
                    // above are kept.
                    default:
                        break;
                }

                List<String> vals = new ArrayList<>(mulF7Json.size());
                for (Object dataTemp : mulF7Json) {
                    JSONObject jsonObject = (JSONObject) dataTemp;
                    // Entries marked with $imptattr contribute no display value.
                    if (jsonObject.containsKey("$imptattr")) {
                        continue;
                    }
                    StringBuilder builder = new StringBuilder();
                    String val1 = jsonObject.getString(key1);
                    // StringBuilder.append(null) writes the text null, so an entry lacking key1
                    // adds "null" to the list.
                    builder.append(val1);

                    if (baseDataFormat.equals("number_name")) {
                        String val2 = jsonObject.getString(key2);
                        if (HRStringUtils.isNotEmpty(val2)) {
                            // The separator comes from each entry's own $bdSplit. For example,
                            // number A01, $bdSplit "/" and name Sales give A01/Sales; with an
                            // empty name only A01 is kept.
                            String split = jsonObject.getString("$bdSplit");
                            builder.append(split).append(val2);
                        }
                    }
                    vals.add(builder.toString());
                }

                // Each comma-separated external key becomes its own lookup item; for example,
                // extData "E1,E2" yields two items, each tagged with the entity id and $useExtKey.
                String[] split = HRStringUtils.split(extData, true, new char[]{','});
                for (String s : split) {
                    JSONObject itemData = new JSONObject();
                    itemData.put(lastKey, s);
                    itemData.put("$basedataentity", baseEntityId);
                    itemData.put("$useExtKey", f7ExtFieldUseKey);
                    newF7Json.add(itemData);
                }

                // The summary is a clone, so writing the joined values does not touch the template
                // entry. For number_name the values go under the property name, otherwise under
                // key1; for example, vals [A01, A02] become "A01,A02".
                JSONObject newLastData = lastData.clone();
                if (baseDataFormat.equals("number_name")) {
                    newLastData.put(property.getName(), String.join(",", vals));
                } else {
                    newLastData.put(key1, String.join(",", vals));
                }
                newLastData.put("$useExtKey", f7ExtFieldUseKey);
                newF7Json.add(newLastData);
                // The rebuilt array, with the split items first and the summary last, replaces the
                // row's original value for this field.
                rowJson.put(property.getName(), newF7Json);
            }
        }
    }

    /**
     * Returns fields in insertion order: base fields, then configured extra attributes, then boid
     * for history-model entities, with duplicates dropped by the set. For an ItemClassProp the
     * target entity comes from the row's type column and is null when that column is blank.
     */
    public static LinkedHashSet<String> getF7SelectFields(MainEntityType entityType, IDataEntityProperty property, Map<String, Object> fieldMainPropName, Map<String, Map<String, Set<String>>> allRefBdSelectedAttr, JSONObject rowJson) {
        LinkedHashSet<String> defaultF7SelectFields = Sets.newLinkedHashSet();
        String baseEntityId = null;
        if (property instanceof ItemClassProp) {
            baseEntityId = getMulClassBDDataEntityName(rowJson, entityType, property);
        } else {
            baseEntityId = ((IBasedataField) property).getBaseEntityId();
        }

        // IQueryProp fields take id, createtime and the number and name property names that
        // HRPersonUtil reports for the target entity. Other fields take id, status, enable plus
        // the non-empty main name and number.
        if (property instanceof IQueryProp) {
            defaultF7SelectFields.add("id");
            defaultF7SelectFields.add("createtime");
            Map<String, Object> hrPersonMainProp = HRPersonUtil.getHRPersonMainProp(baseEntityId);

            defaultF7SelectFields.add((String) hrPersonMainProp.get("number"));
            defaultF7SelectFields.add((String) hrPersonMainProp.get("name"));
        } else {
            String[] split = "id,status,enable".split(",");
            for (String s : split) {
                defaultF7SelectFields.add(s);
            }

            String realName = (String) fieldMainPropName.get("name");
            String realNumber = (String) fieldMainPropName.get("number");

            if (HRStringUtils.isNotEmpty(realName)) {
                defaultF7SelectFields.add(realName);
            }

            if (HRStringUtils.isNotEmpty(realNumber)) {
                defaultF7SelectFields.add(realNumber);
            }
        }

        addF7SelectFields(defaultF7SelectFields, allRefBdSelectedAttr, entityType.getName(), property.getName());

        // boid is added only when HisModelUtil reports the target entity as a history-model
        // entity.
        if (HisModelUtil.isHisModelEntity(baseEntityId)) {
            defaultF7SelectFields.add("boid");
        }
        return defaultF7SelectFields;
    }

    /**
     * allRefBdSelectedAttr acts as a cache keyed by entity name: on a miss the attributes are
     * loaded once through MethodUtil and stored, so later calls for that entity reuse them. On a
     * miss the same set is added twice, which the target set absorbs.
     */
    private static void addF7SelectFields(Set<String> defaultF7SelectFields, Map<String, Map<String, Set<String>>> allRefBdSelectedAttr, String entityName, String propName) {
        Map<String, Set<String>> entityRefBdSelectedAttr = allRefBdSelectedAttr.get(entityName);
        if (entityRefBdSelectedAttr == null) {
            entityRefBdSelectedAttr = MethodUtil.getAllRefBdSelectedAtrr(entityName);
            Set<String> strings = entityRefBdSelectedAttr.get(propName);
            if (Objects.nonNull(strings)) {
                defaultF7SelectFields.addAll(strings);
            }
            allRefBdSelectedAttr.put(entityName, entityRefBdSelectedAttr);
        }

        Set<String> selectedAttrs = entityRefBdSelectedAttr.get(propName);
        if (selectedAttrs != null) {
            defaultF7SelectFields.addAll(selectedAttrs);
        }
    }

    /**
     * Matches the row's type-column text against the localized display names of the type field's
     * combo items and returns the matching item's value. For example, a cell reading Employee
     * returns the value of the item shown as Employee. Returns null for a non-ItemClassProp, a
     * blank type cell or no match.
     */
    public static String getMulClassBDDataEntityName(JSONObject rowJson, MainEntityType entityType, Object property) {
        String baseEntityId = null;
        if (property instanceof ItemClassProp) {
            String typePropName = ((ItemClassProp) property).getTypePropName();
            String typeValue = rowJson.getString(typePropName);
            if (HRStringUtils.isBlank(typeValue)) {
                return null;
            }
            // Assumes the type property in entityType's field map is an ItemClassTypeProp; the
            // name comparison is exact and case-sensitive.
            List<ValueMapItem> comboItems = ((ItemClassTypeProp) entityType.getAllFields().get(typePropName)).getComboItems();
            Optional<ValueMapItem> optional = comboItems.stream().filter(comboItem -> comboItem.getName().getLocaleValue().equals(typeValue)).findFirst();
            if (optional.isPresent()) {
                baseEntityId = optional.get().getValue();
            }
        }
        return baseEntityId;
    }

    /**
     * True only for a non-attachment basedata field whose target entity has the bill's alias
     * (ignoring case), where both inherit paths are set and one contains the other. An unknown
     * field name gives false.
     */
    public static boolean checkIfF7RefSelf(final MainEntityType billType, final String fieldName) {
        final IDataEntityProperty prop = billType.getAllFields().get(fieldName);
        if (prop == null) {
            return false;
        }
        boolean isRef = prop instanceof IBasedataField && !(prop instanceof AttachmentProp);
        if (isRef) {
            // Assumes a basedata field's complex type is a BasedataEntityType.
            final BasedataEntityType baseType = (BasedataEntityType) ((IBasedataField) prop).getComplexType();
            final String billInheritPath = billType.getInheritPath();
            final String baseInheritPath = baseType.getInheritPath();
            isRef = (billType.getAlias().equalsIgnoreCase(baseType.getAlias()) && billInheritPath != null && baseInheritPath != null && (billInheritPath.contains(baseInheritPath) || baseInheritPath.contains(billInheritPath)));
        }
        return isRef;
    }

    /**
     * 获取满足某些条件的必填字段
     */
    public static Map<String, Set<String>> getMustInputFieldsWithCondition(Set<String> entityIds) {
        // An entity with no qualifying field gets no key, so an empty map means nothing was found.
        final Map<String, Set<String>> result = Maps.newHashMapWithExpectedSize(0);
        entityIds.forEach(entityId -> {
            // Each id must resolve to entity metadata, loaded per id through
            // MetadataServiceHelper.
            final MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityId);
            entityType.getAllFields().forEach((fieldName, property) -> {
                // Only IFieldRuleHandle fields count, and a return here skips just the current
                // field. FieldProp and BasedataProp must also be must-input; other handle types
                // skip that check.
                if (property instanceof IFieldRuleHandle) {
                    final IFieldRuleHandle prop = (IFieldRuleHandle) property;
                    if(prop instanceof FieldProp){
                        final FieldProp fieldProp = (FieldProp) prop;
                        if (!fieldProp.isMustInput()) {
                            return;
                        }
                    }
                    if(prop instanceof BasedataProp){
                        final BasedataProp fieldProp = (BasedataProp) prop;
                        if (!fieldProp.isMustInput()) {
                            return;
                        }
                    }
                    // A must-input field without a condition is left out; only fields with a
                    // condition are recorded.
                    if (prop.getMustInputCondition() != null) {
                        final Set<String> fields = result.computeIfAbsent(entityId, k -> Sets.newHashSetWithExpectedSize(6));
                        fields.add(fieldName);
                    }
                }
            });
        });
        LOGGER.info("getMustInputFieldsWithCondition resutl:{}", result);
        return result;
    }
}
