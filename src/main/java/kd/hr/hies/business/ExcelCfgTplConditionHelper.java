/*
 * Loads, shapes and filters HR person selections for the condition fields of an Excel template.
 * Selected ids arrive per field. loadConditionDataFromSelectedIds keeps only basedata fields that
 * point at an HR person entity and loads them through loadHRPersonData. composeEntityData then
 * wraps each loaded object in its own host entity object. registerPersonQueryProp,
 * registerQueryPropEdit and createQueryPropField turn a single QueryProp into a multi-select
 * person property, edit control and field. buildSelectedPersonMap reads the rows those properties
 * hold, plus JSON carried in "extparam". applyF7DataPermFilter adds permission filters to the F7
 * list.
 */
package kd.hr.hies.business;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.LongProp;
import kd.bos.ext.hr.metadata.edit.EmployeeEdit;
import kd.bos.ext.hr.metadata.edit.MulEmployeeEdit;
import kd.bos.ext.hr.metadata.edit.QueryEdit;
import kd.bos.ext.hr.metadata.field.MulEmployeeField;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.util.HRPersonUtil;
import kd.hr.hies.common.util.MethodUtil;
import kd.hr.hies.common.util.PermissionUtil;

public class ExcelCfgTplConditionHelper {
    public static Map<String, DynamicObject[]> loadConditionDataFromSelectedIds(EntityType entityType,
                                               Map<String, Set<Object>> selectedFields) {
        // Fields that are skipped get no entry, so the result's keys are a subset of the selected
        // field keys.
        Map<String, DynamicObject[]> result = Maps.newHashMapWithExpectedSize(selectedFields.size());
        for (Map.Entry<String, Set<Object>> entry : selectedFields.entrySet()) {
            String fieldKey = entry.getKey();
            // toSet returns null for anything that is not a collection, so such values are skipped
            // the same way as empty id sets.
            Set<Object> ids = toSet(entry.getValue());
            if (ids == null || ids.isEmpty()) {
                continue;
            }
            DynamicProperty property = entityType.getProperty(fieldKey);
            // A missing property fails the instanceof test as well, so unknown field keys are
            // ignored rather than failing.
            if (!(property instanceof IBasedataField)) {
                continue;
            }
            IBasedataField prop = (IBasedataField) property;
            String baseEntityId = prop.getBaseEntityId();
            // Only basedata fields whose base entity HRPersonUtil recognises as an HR person
            // entity are loaded; all others are dropped.
            if (!HRPersonUtil.isHRPersonEntity(baseEntityId)) {
                continue;
            }
            // 调用加载人员数据
            result.put(fieldKey, loadHRPersonData(baseEntityId, ids));
        }
        return result;
    }

    public static Map<String, DynamicObject[]> loadConditionDataFromSelectedIds(String entityId,
                                                                                Map<String, Set<Object>> selectedFields) {
        // Resolves the main entity type from the metadata cache, then delegates to the EntityType
        // overload.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        return loadConditionDataFromSelectedIds(entityType, selectedFields);
    }

    public static DynamicObject[] loadHRPersonData(String baseEntityId, Set<Object> ids) {
        // The name and number field keys of the F7 person query entity give the shape of the
        // person objects built in the non-employee branch below.
        Map<String, Object> personMainProp = HRPersonUtil.getHRPersonMainProp("hrpi_employeenewf7query");
        String personNameField = (String) personMainProp.get("name");
        String personNumberField = (String) personMainProp.get("number");
        // 根据baseEntityId和ids加载人员数据
        // 返回 DynamicObject[] 数组
        Map<String, Object> mainProp = HRPersonUtil.getHRPersonMainProp(baseEntityId);
        String nameField = (String) mainProp.get("name");
        String numberField = (String) mainProp.get("number");
        Set<String> selectFields = new HashSet<>();
        selectFields.add("id");
        selectFields.add(nameField);
        selectFields.add(numberField);
        // The extra field key comes from entityFieldKeyMap for this base entity; it is selected
        // here and copied onto every result object in the non-employee branch.
        String personIdKey = HRPersonUtil.entityFieldKeyMap.get(baseEntityId);
        selectFields.add(personIdKey);
        List<QFilter> qFilters = new LinkedList<>();
        // A single "id in" filter restricts the query to the selected ids; the set is copied into
        // a list for the filter.
        qFilters.add(new QFilter("id", "in", new ArrayList<Object>(ids)));
        DynamicObjectCollection collection = new DynamicObjectCollection();
        try (DataSet dataSet = new HRBaseServiceHelper(baseEntityId).queryMultiEntityDataSet(String.join(",",
                selectFields), qFilters.toArray(new QFilter[] {}), "", false, 0 ,0)) {
            // Employee entities convert the whole data set straight into entity objects; other
            // person entities are rebuilt by hand below.
            if (HRPersonUtil.isHRPersonEmployeeEntity(baseEntityId)) {
                collection = ORMUtil.toDynamicObjectCollection(dataSet, baseEntityId);
            } else {
                Map<Object, DynamicObject> map = new HashMap<>();
                // A DataSet is read forward only, so a copy is read first to build the id to
                // person map while the original still holds every row for the second pass.
                try (DataSet copy = dataSet.copy()) {
                    while (copy.hasNext()) {
                        Row row = copy.next();
                        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employeenewf7query");
                        DynamicObject obj = helper.generateEmptyDynamicObject();
                        obj.set(personNameField, row.get(nameField));
                        obj.set(personNumberField, row.get(numberField));
                        // Keyed by row id, so a repeated id keeps only the last row's person
                        // object.
                        map.put(row.get("id"), obj);
                    }
                }
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    HRBaseServiceHelper helper = new HRBaseServiceHelper(baseEntityId);
                    DynamicObject obj = helper.generateEmptyDynamicObject();
                    obj.set("id", row.get("id"));
                    obj.set(personIdKey, row.get(personIdKey));
                    // Links each result object to the person object built from the same row id,
                    // stored under "employee".
                    DynamicObject hrperson = map.get(obj.get("id"));
                    obj.set("employee", hrperson);
                    collection.add(obj);
                }
            }
        }
        // With no matching rows the array is empty, never null.
        return collection.toArray(new DynamicObject[0]);
    }

    /**
     * Makes one host object per loaded item, with only that item's field set. For example,
     * {a:[p1,p2], b:[p3]} yields three objects in the map's iteration order.
     */
    public static List<DynamicObject> composeEntityData(Map<String, DynamicObject[]> conditionDataMap,
                                                        EntityType entityType) {
        List<DynamicObject> list = new LinkedList<>();

        for (Map.Entry<String, DynamicObject[]> next : conditionDataMap.entrySet()) {
            for (DynamicObject dy : next.getValue()) {
                DynamicObject dynamicObject = new DynamicObject(entityType);
                dynamicObject.set(next.getKey(), dy);
                list.add(dynamicObject);
            }
        }
        return list;
    }

    /**
     * Same as the EntityType overload, but each host object is created through an
     * HRBaseServiceHelper for entityId.
     */
    public static List<DynamicObject> composeEntityData(Map<String, DynamicObject[]> conditionDataMap, String entityId) {
        List<DynamicObject> list = new LinkedList<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
        for (Map.Entry<String, DynamicObject[]> next : conditionDataMap.entrySet()) {
            for (DynamicObject dy : next.getValue()) {
                DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
                dynamicObject.set(next.getKey(), dy);
                list.add(dynamicObject);
            }
        }
        return list;
    }

    /**
     * A Set is returned as the same instance through an unchecked cast. Any other collection is
     * copied into a new HashSet, so duplicates collapse. Null and non-collection values give null.
     */
    public static Set<Object> toSet(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Set) {
            return (Set<Object>) value;
        }
        if (value instanceof Collection) {
            return new HashSet<>((Collection<?>) value);
        }
        return null;
    }
    /**
     * Registers a collection property on newMainType under the original name. Each entry row has a
     * pkid primary key, a stored ref id column fbasedataid_id, and a query property fbasedataid
     * that references the original base entity.
     */
    public static void registerPersonQueryProp(MainEntityType newMainType, QueryProp property) {
        // 1. 获取原属性的关键信息
        String name = property.getName();
        String baseEntityId = property.getBaseEntityId();

        // 2. 为每个属性创建独立的 ComplexType
        DynamicObjectType type = new DynamicObjectType(name);
        type.setDbIgnore(false);

        // 3. 设置主键字段
        LongProp pkProp = new LongProp();
        pkProp.setName("pkid");
        pkProp.setPrimaryKey(true);
        pkProp.setAlias("Fpkid");
        type.registerSimpleProperty(pkProp);
        QueryProp baseProp = new QueryProp();
        baseProp.setBaseEntityId(baseEntityId);
        baseProp.setAlias("FBasedataId");
        baseProp.setName("fbasedataid");
        baseProp.setDisplayProp(property.getDisplayProp());
        baseProp.setDisplayName(property.getDisplayName());
        baseProp.setNumberProp(property.getNumberProp());
        // The complex property is not stored; the selected id is kept only in the fbasedataid_id
        // column registered below.
        baseProp.setDbIgnore(true);

        RefEntityType refEntityType = new RefEntityType();
        refEntityType.setName(baseEntityId);
        refEntityType.setEntityTypeId(baseEntityId);
        // The RefEntityType named after the base entity tells the property which entity its
        // references resolve to.
        baseProp.setComplexType(refEntityType);

        // 创建引用ID字段
        String refIdPropName =  "fbasedataid_id";
        LongProp refIdProp = new LongProp(true);
        refIdProp.setName(refIdPropName);
        refIdProp.setDisplayName(new LocaleString(refIdPropName));
        refIdProp.setDbIgnore(false);
        baseProp.setRefIdProp(refIdProp);
        baseProp.setRefIdPropName(refIdPropName);
        // The ref id is registered as a plain column and the reference as a complex property, both
        // on the entry type created above.
        type.registerSimpleProperty(refIdProp);
        type.registerComplexProperty(baseProp);

        // 4. 创建带注入ComplexType的基础数据属性
        MulQueryProp prop = new MulQueryProp(name, type);
        // The collection itself is not stored; only its entry rows carry columns.
        prop.setDbIgnore(true);
        prop.setBaseEntityId(baseEntityId);
        prop.setName(name);
        prop.setDisplayName(property.getDisplayName());
        prop.setDisplayProp(property.getDisplayProp());
        prop.setEditSearchProp(property.getEditSearchProp());
        prop.setGroupControl(false);
        newMainType.registerCollectionProperty(prop);
    }

    /**
     * Replaces the control for name with a multi-select employee edit. It takes its bill form id
     * from the existing control looked up by entityNumber and name, which must be a QueryEdit for
     * the cast to succeed.
     */
    public static void registerQueryPropEdit(OnGetControlArgs args, QueryProp property, String name, String entityNumber,
                                        IFormView formView, BeforeF7SelectListener listener) {
        String baseEntityId = property.getBaseEntityId();
        // 创建多选人员编辑控件
        MulEmployeeEdit mulPersonEdit = new MulEmployeeEdit();
        mulPersonEdit.setEmployeeEntityName(baseEntityId);
        QueryEdit control = (QueryEdit) MethodUtil.getControl(entityNumber, name);
        String billFormId = control.getBillFormId();
        mulPersonEdit.setBillFormId(billFormId);
        mulPersonEdit.setDisplayProp(property.getDisplayProp());
        mulPersonEdit.setEditSearchProp(property.getEditSearchProp());
        mulPersonEdit.setListModel("list");
        mulPersonEdit.setKey(name);
        mulPersonEdit.setView(formView);
        // The caller's listener is attached so it can still adjust the F7 before selection opens.
        mulPersonEdit.addBeforeF7SelectListener(listener);
        // 替换原有控件
        args.setControl(mulPersonEdit);
    }

    /**
     * Builds the design-time field that matches registerQueryPropEdit. The bill form id and person
     * entity name are both taken from the existing control, which is cast to QueryEdit and,
     * through Object, to EmployeeEdit.
     */
    public static void createQueryPropField(QueryProp property, String name, FieldAp fieldAp, String entityNumber) {
        QueryEdit control = (QueryEdit) MethodUtil.getControl(entityNumber, name);
        String billFormId = control.getBillFormId();
        MulEmployeeField mulEmployeeField = new MulEmployeeField();
        mulEmployeeField.setId(name);
        mulEmployeeField.setKey(name);
        mulEmployeeField.setDisplayProp(property.getDisplayProp());
        mulEmployeeField.setEditSearchProp(property.getEditSearchProp());
        mulEmployeeField.setBillFormId(billFormId);
        String personEntityName = ((EmployeeEdit) (Object) control).getEmployeeEntityName();
        mulEmployeeField.setEmployeeEntityName(personEntityName);
        mulEmployeeField.setBaseEntityId(personEntityName);
        // The runtime entity metadata of the person entity is attached so the field can resolve
        // that entity's properties.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(personEntityName, MetaCategory.Entity);
        mulEmployeeField.setEntityMetadata(entityMetadata);
        fieldAp.setField(mulEmployeeField);
    }

    /**
     * Produces groupKey to propName to selected ids, one property per personFieldMap entry. Ids
     * come from the form's multi-select rows, merged with any ids for the same group and property
     * in extparam.
     */
    public static Map<String, Map<String, Set<Object>>> buildSelectedPersonMap(Map<String, String> personFieldMap,
                                                                               IFormView formView) {
        // extparam is expected to hold JSON in the same nested shape as the result, e.g.
        // {"g1":{"p1":[1,2]}}.
        String extparam = (String) formView.getModel().getValue("extparam");
        Map<String, Map<String, Set<Object>>> selectedPersonMapForExt = new HashMap<>(3);
        if (HRStringUtils.isNotEmpty(extparam)) {
            try {
                selectedPersonMapForExt = JSONObject.parseObject(extparam,
                        new TypeReference<Map<String, Map<String, Set<Object>>>>() {
                        });
            } catch (Exception e) {
                // A parse failure shows a notification and leaves the empty map, so only the
                // form's own selections are used.
                formView.showErrorNotification("parse extparam error: " + e.getMessage());
            }
        }
        Map<String, Map<String, Set<Object>>> selectedPersonMap = Maps.newHashMapWithExpectedSize(6);
        // Copied into an effectively final variable so the lambda below can use it.
        Map<String, Map<String, Set<Object>>> finalSelectedPersonMapForExt = selectedPersonMapForExt;
        personFieldMap.forEach((groupKey, propName) -> {
            // Every group key gets an entry, even when its property holds no collection value.
            Map<String, Set<Object>> fieldPersonMap = selectedPersonMap.computeIfAbsent(groupKey, k -> Maps.newHashMap());
            Object value = formView.getModel().getValue(propName);
            if (value instanceof DynamicObjectCollection) {
                MulBasedataDynamicObjectCollection collection = (MulBasedataDynamicObjectCollection) value;
                Set<Object> pkidSet = fieldPersonMap.computeIfAbsent(propName, k -> new HashSet<>());
                List<Object> ids =
                        collection.stream().map(de -> de.get("fbasedataid_id")).collect(Collectors.toList());
                pkidSet.addAll(ids);
                // 合并扩展参数中已选的人员
                Map<String, Set<Object>> fieldPersonMapForExt = finalSelectedPersonMapForExt.computeIfAbsent(groupKey,
                        k -> Maps.newHashMap());
                Set<Object> pkidSetForExt = fieldPersonMapForExt.computeIfAbsent(propName, k -> new HashSet<>());
                // Union of both sources. For example, form ids {1,2} with extparam ids {2,3} give
                // {1,2,3}.
                pkidSet.addAll(pkidSetForExt);
            }
        });
        return selectedPersonMap;
    }

    /**
     * 应用F7下载数据权限过滤
     *
     * @param fieldKey      字段key
     * @param entityId      主实体id
     * @param prop          属性
     * @param baseEntityId  基础实体id
     * @param viewAppId     应用id
     * @param showParameter 显示参数
     */
    public static void applyF7DataPermFilter(String fieldKey, String entityId, IDataEntityProperty prop, String baseEntityId, String viewAppId, ListShowParameter showParameter) {
        // The permission app pk is resolved first because both the permitted-org lookup and the
        // filter build depend on it.
        String entityRightAppPkId = PermissionUtil.getPermAppIdPkid(viewAppId, entityId, true);
        HasPermOrgResult hasPermOrg = PermissionUtil.getEntityHasPermOrg(entityId, entityRightAppPkId);
        QFilter[] qFilters = PermissionUtil.getF7QfilterForTplDownload(entityId, baseEntityId, prop, entityRightAppPkId, hasPermOrg,
                null, fieldKey, new StringBuilder());
        // When no filters result, the show parameter is left untouched.
        if (qFilters == null || qFilters.length == 0) {
            return;
        }
        ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
        // Filters are only appended to an existing list filter parameter; without one, the filters
        // are not applied.
        if (listFilterParameter != null) {
            for (QFilter qFilter : qFilters) {
                listFilterParameter.getQFilters().add(qFilter);
            }
        }
    }
}
