/*
 * Works out how lookup (F7) base data is labelled and loaded for export. getF7NameAndNumber finds
 * an entity's name and number fields, and getF7DisplayField turns them, or a template's field
 * list, into the select fields. getF7Count then counts the matching rows and can stop early when
 * the limit is exceeded, getF7Data queries and deduplicates the rows, and getF7Result packs
 * everything into a result map. HR person entities take a separate path at every step. The class
 * keeps no state besides the logger; the caller's countCacheMap and performance builder are
 * changed in place across calls.
 */
package kd.hr.hies.common.util;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.constant.MCConfigConstant;

public class ExportUtil {

    private static final Log log = LogFactory.getLog(ExportUtil.class);

    /**
     * 组装基础资料要展示的名称
     *
     * @param baseinfoformat number/number_name/name
     */
    public static String assembleBasedataDisplayName(DynamicObject dy, String baseinfoformat, String key) {
        // An empty format is only logged and the method carries on; without "number_name", the
        // result depends only on which column the last key segment matches.
        if (StringUtils.isEmpty(baseinfoformat)) {
            log.info("assembleBasedataDisplayName_key:{},baseinfoformat is null", key);
        }
        String displayName = "";
        String nameField = null;
        String numberField = null;
        String entityId = dy.getDataEntityType().getName();
        // lastKey is compared case-insensitively with the entity's name and number columns to
        // decide which fields are read from dy.
        String lastKey = MethodUtil.getLastKey(key);
        // For person entities, lastKey is matched against the column ids, but the fields actually
        // read come from the query source-field map. A lastKey that matches neither column is read
        // directly as the number field.
        if (HRPersonUtil.isHRPersonEntity(entityId)) {
            Map<String, String> hrPersonColumnId = HRPersonUtil.getHRPersonColumnId2();
            Map<String, String> sourceField = HRPersonUtil.getHRPersonQuerySourceField(entityId);
            String nameFieldTmp = hrPersonColumnId.get("name");
            String numberFieldTmp = hrPersonColumnId.get("number");
            if (lastKey.equalsIgnoreCase(nameFieldTmp)) {
                nameField = sourceField.get("name");
            } else if (lastKey.equalsIgnoreCase(numberFieldTmp)) {
                numberField = sourceField.get("number");
            } else {
                numberField = lastKey;
            }
            // In number_name mode, a dotted key forces numberField to lastKey and keeps nameField
            // only if the earlier match set it; an undotted key takes both fields from the source
            // map, which produces "number##name".
            if ("number_name".equalsIgnoreCase(baseinfoformat)) {
                if (key.contains(".")) {
                    numberField = lastKey;
                } else {
                    nameField = sourceField.get("name");
                    numberField = sourceField.get("number");
                }
            }
        } else {
            // Unlike the person branch, a lastKey that matches neither main property leaves both
            // fields null, so the result is "" unless number_name mode sets them.
            Map<String, Object> bdMainProp = MethodUtil.getBdMainProp(entityId);
            String nameFieldTmp = (String) bdMainProp.get("name");
            String numberFieldTmp = (String) bdMainProp.get("number");
            if (lastKey.equalsIgnoreCase(nameFieldTmp)) {
                nameField = nameFieldTmp;
            } else if (lastKey.equalsIgnoreCase(numberFieldTmp)) {
                numberField = numberFieldTmp;
            }
            if ("number_name".equalsIgnoreCase(baseinfoformat)) {
                if (key.contains(".")) {
                    numberField = lastKey;
                } else {
                    nameField = nameFieldTmp;
                    numberField = numberFieldTmp;
                }
            }
        }

        // Order of precedence: both fields give number and name joined by "##" (number "001", name
        // "Sales" gives "001##Sales"); otherwise the one set field is used; with neither set, the
        // empty string is returned.
        if (HRStringUtils.isNotEmpty(numberField) && HRStringUtils.isNotEmpty(nameField)) {
            displayName = dy.getString(numberField) + "##" + dy.getString(nameField);
        } else if (HRStringUtils.isNotEmpty(nameField)) {
            displayName = dy.getString(nameField);
        } else if (HRStringUtils.isNotEmpty(numberField)) {
            displayName = dy.getString(numberField);
        }
        return displayName;
    }

    public static Map<String, String> getF7NameAndNumber(String bdEntityName) {
        // bdMainProp is always fetched, but for person entities its values are overwritten by the
        // person main properties.
        Map<String, Object> bdMainProp = MethodUtil.getBdMainProp(bdEntityName);
        String nameField;
        String numberField;
        if (HRPersonUtil.isHRPersonEntity(bdEntityName)) {
            Map<String, Object> hrPersonMainProp = HRPersonUtil.getHRPersonMainProp(bdEntityName);
            nameField = (String) hrPersonMainProp.get("name");
            numberField = (String) hrPersonMainProp.get("number");
        } else {
            nameField = (String) bdMainProp.get("name");
            numberField = (String) bdMainProp.get("number");
        }

        // getF7DisplayField and getF7Result read the keys "name" and "number" back from this map;
        // either value may be null.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
        map.put("name", nameField);
        map.put("number", numberField);
        return map;
    }

    public static LinkedHashSet<String> getF7DisplayField(String sheetBDFields, Map<String, String> nameNumberMap,
                                                          String logKey) {
        String nameField = nameNumberMap.get("name");
        String numberField = nameNumberMap.get("number");

        LinkedHashSet<String> fields;
        // Template fields are split on commas, keep their order and lose duplicates, so
        // "number,name,number" gives [number, name]. Items are not trimmed.
        if (StringUtils.isNotBlank(sheetBDFields)) {
            // 模板上有字段并且不为空（设置了翻译字段和呈现方式）
            fields = Arrays.stream(sheetBDFields.split(",")).collect(Collectors.toCollection(LinkedHashSet::new));
        } else {
            // 模板上没有字段，取name/number
            fields = new LinkedHashSet<>(16);
            // Empty name or number fields are skipped, so the set can be empty; the query methods
            // then return no rows without querying.
            if (StringUtils.isNotEmpty(nameField)) {
                fields.add(nameField);
            }
            if (StringUtils.isNotEmpty(numberField)) {
                fields.add(numberField);
            }
        }

        log.info("getBaseDataFromDB_" + logKey + ",before_selectFields={}", fields);
        return fields;
    }

    /**
     * 获取基础资料数量
     */
    public static int getF7Count(String entityName, String bdEntityName, IDataEntityProperty prop, Set<String> selectFields,
                                 String orderBys, String numberField, int maxshownum, QFilter[] qFilters, String logKey,
                                 Map<String, Integer> countCacheMap, StringBuilder performance, boolean checkCount) {
        // Returns the row count, not the rows: the data query below only has its length logged.
        LogUtil.printQfilters(qFilters, "getBaseDataFromDB_after_QueryRefBdEvent_" + logKey + "_filter");

        HRBaseServiceHelper helper = new HRBaseServiceHelper(bdEntityName);

        // count starts at 0 and is passed to the cache lookup keyed by entityName + '_' + property
        // name; the cache is consulted again after any real count.
        int count = 0;

        // 先尝试从本地缓存获取count数量
        count = HIESUtil.getLocalF7CountCached(entityName + '_' + prop.getName(), count, countCacheMap);

        // A real count is taken only when the cache lookup still leaves 0.
        if (count == 0) {
            // 获取数量
            long countStart = System.currentTimeMillis();
            // Non-person entities use a database count. Person entities load rows through the
            // limited query and use the array length, with a null array counting as 0.
            if (!HRPersonUtil.isHRPersonEntity(bdEntityName)) {
                // 基础资料、人员用selectDyns4QueryF7跟hrbase.count一致
                count = helper.count(bdEntityName, qFilters);
            } else {
                DynamicObject[] dynamicObjects = HIESUtil.selectDyns4QueryF7ByLimit(helper.getEntityName(),
                        qFilters, selectFields, orderBys, numberField, logKey);
                count = dynamicObjects == null ? 0 : dynamicObjects.length;
            }
            // The elapsed milliseconds are appended to the caller's performance buffer, which
            // getF7Result later logs.
            performance.append(":count query=").append(System.currentTimeMillis() - countStart);
        }
        // 尝试接口重新获取本地缓存
        count = HIESUtil.getLocalF7CountCached(entityName + '_' + prop.getName(), count, countCacheMap);

        // When the limit is exceeded, 0 is returned before any data query (maxshownum 500, count
        // 501 gives 0), so a 0 result can mean either no rows or too many.
        if (checkCount) {// 超量时返回0
            log.info("getBaseDataFromDB_" + logKey + ",count=" + count);
            if (count > maxshownum) {
                return 0;
            }
        }
        // An empty select-field set skips the query and yields an empty array.
        String joinedSelectFields = String.join(",", selectFields);
        log.info("getBaseDataFromDB_" + logKey + ",after_selectFields=" + selectFields);

        // 查询
        long queryStart = System.currentTimeMillis();
        DynamicObject[] dynamicObjects;
        if (StringUtils.isNotEmpty(joinedSelectFields)) {
            // Above 10000 rows, order-by terms that contain a dot are dropped, and the kept terms
            // pass through a Set, so their order is not kept: "a.number,number,id" becomes
            // "number" and "id" in any order. Non-person entities then query with a 100000-row
            // cap.
            if (count > 10000) {
                if (StringUtils.isNotBlank(orderBys) && orderBys.contains(".")) {
                    Set<String> clearMultLevelOrderBys = Arrays.stream(orderBys.split(",")).filter(item -> !item.contains("."))
                            .collect(Collectors.toCollection(LinkedHashSet::new));
                    orderBys = String.join(",", clearMultLevelOrderBys);
                }
                if (HRPersonUtil.isHRPersonEntity(bdEntityName)) {
                    dynamicObjects = HIESUtil.selectDyns4QueryF7(helper.getEntityName(), qFilters, selectFields, orderBys,
                            numberField, logKey);
                } else {
                    DynamicObjectCollection collection = QueryServiceHelper.query(helper.getEntityName(), joinedSelectFields,
                            qFilters, orderBys, MCConfigConstant.F7BD_QUERY_MAX_COUNT);
                    dynamicObjects = collection.toArray(new DynamicObject[0]);
                }
            } else if (StringUtils.isNotBlank(orderBys) && orderBys.contains(".")) {
                if (HRPersonUtil.isHRPersonEntity(bdEntityName)) {
                    dynamicObjects = HIESUtil.selectDyns4QueryF7(helper.getEntityName(), qFilters, selectFields, orderBys,
                            numberField, logKey);
                } else {
                    dynamicObjects = helper.query(joinedSelectFields, qFilters, orderBys);
                }
            } else {
                // With no dotted order-by, non-person entities read the original collection from
                // the helper.
                if (HRPersonUtil.isHRPersonEntity(bdEntityName)) {
                    dynamicObjects = HIESUtil.selectDyns4QueryF7(helper.getEntityName(), qFilters, selectFields,
                            orderBys, numberField, logKey);
                } else {
                    DynamicObjectCollection collection = helper.queryOriginalCollection(joinedSelectFields, qFilters,
                            orderBys);
                    dynamicObjects = collection.toArray(new DynamicObject[0]);
                }
            }
        } else {
            dynamicObjects = new DynamicObjectCollection().toArray(new DynamicObject[0]);
        }
        performance.append(":data query=").append(System.currentTimeMillis() - queryStart);
        log.info("getBaseDataFromDB_" + logKey + ",count:{}", dynamicObjects.length);
        return count;
    }

    /**
     * Uses the same query branches as getF7Count but relies on the count the caller passes in and
     * does no counting of its own; the rows are deduplicated before they are returned.
     */
    public static DynamicObject[] getF7Data(String bdEntityName, int count, Set<String> selectFields,
                                            String orderBys, String numberField, QFilter[] qFilters, String logKey, StringBuilder performance) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(bdEntityName);
        String joinedSelectFields = String.join(",", selectFields);

        // 查询
        long queryStart = System.currentTimeMillis();
        DynamicObject[] dynamicObjects;
        if (StringUtils.isNotEmpty(joinedSelectFields)) {
            // This threshold and the 100000 cap below must stay in line with getF7Count so that
            // both methods choose the same query path for the same count.
            if (count > 10000) {
                if (StringUtils.isNotBlank(orderBys) && orderBys.contains(".")) {
                    Set<String> clearMultLevelOrderBys = Arrays.stream(orderBys.split(",")).filter(item -> !item.contains("."))
                            .collect(Collectors.toSet());
                    orderBys = String.join(",", clearMultLevelOrderBys);
                }
                if (HRPersonUtil.isHRPersonEntity(bdEntityName)) {
                    dynamicObjects = HIESUtil.selectDyns4QueryF7(helper.getEntityName(), qFilters, selectFields, orderBys,
                            numberField, logKey);
                } else {
                    DynamicObjectCollection collection = QueryServiceHelper.query(helper.getEntityName(), joinedSelectFields,
                            qFilters, orderBys, MCConfigConstant.F7BD_QUERY_MAX_COUNT);
                    dynamicObjects = collection.toArray(new DynamicObject[0]);
                }
            } else if (StringUtils.isNotBlank(orderBys) && orderBys.contains(".")) {
                if (HRPersonUtil.isHRPersonEntity(bdEntityName)) {
                    dynamicObjects = HIESUtil.selectDyns4QueryF7(helper.getEntityName(), qFilters, selectFields, orderBys,
                            numberField, logKey);
                } else {
                    dynamicObjects = helper.query(joinedSelectFields, qFilters, orderBys);
                }
            } else {
                if (HRPersonUtil.isHRPersonEntity(bdEntityName)) {
                    dynamicObjects = HIESUtil.selectDyns4QueryF7(helper.getEntityName(), qFilters, selectFields,
                            orderBys, numberField, logKey);
                } else {
                    DynamicObjectCollection collection = helper.queryOriginalCollection(joinedSelectFields, qFilters,
                            orderBys);
                    dynamicObjects = collection.toArray(new DynamicObject[0]);
                }
            }
        } else {
            dynamicObjects = new DynamicObjectCollection().toArray(new DynamicObject[0]);
        }
        performance.append(":data query=").append(System.currentTimeMillis() - queryStart);

        // 对查询结果去重
        log.info("getBaseDataFromDB_" + logKey + ",count:{}", dynamicObjects.length);
        // Deduplication can shrink the array, which is why the lengths are logged both before and
        // after.
        dynamicObjects = distinctDynamicObjectArray(bdEntityName, dynamicObjects, selectFields, qFilters);
        log.info("getBaseDataFromDB_" + logKey + ",distinct count:{}", dynamicObjects.length);
        return dynamicObjects;
    }

    public static Map<String, Object> getF7Result(boolean checkCount, int maxshownum, DynamicObject[] data,
                                                  Map<String, String> f7NameAndNumber, String bdEntityName, Set<String> selectFields, String logKey,
                                                  StringBuilder performance) {
        // null means the limit was exceeded. The length checked here is after deduplication, so it
        // can be smaller than the count getF7Count returned.
        if (checkCount && data.length > maxshownum) {
            log.info("getBaseDataFromDB_afterQueryRefBdEventArgs_" + logKey + ",count:{}", data.length);
            return null;
        }

        log.info("getBaseDataFromDB_afterQueryRefBdEventArgs_" + logKey + ",count:{}", data.length);
        log.info("getBaseDataFromDB_Performence_" + performance);

        // The map keys are nameField, numberField, isHRPerson, resultDyObjs (the array) and
        // selectFields (a comma-joined string).
        Map<String, Object> result = new HashMap<>(4);
        result.put("nameField", f7NameAndNumber.get("name"));
        result.put("numberField", f7NameAndNumber.get("number"));
        result.put("isHRPerson", HRPersonUtil.isHRPersonEntity(bdEntityName));
        result.put("resultDyObjs", data);
        result.put("selectFields", String.join(",", selectFields));
        return result;
    }

    /**
     * Person entities are returned unchanged; other entities are deduplicated only when a filter's
     * text contains ".fbasedataid.".
     */
    public static DynamicObject[] distinctDynamicObjectArray(String bdEntityName,
                                                             DynamicObject[] dynamicObjects, Set<String> selectFields, QFilter[] qFilters) {
        // 人员不处理
        if (HRPersonUtil.isHRPersonEntity(bdEntityName)) {
            return dynamicObjects;
        }

        boolean needDistinct = false;
        // 过滤条件包含.fbasedataid.时需要去重
        for (QFilter qFilter : qFilters) {
            if (qFilter.toString().contains(".fbasedataid.")) {
                needDistinct = true;
            }
        }

        if (!needDistinct) { // 不需要去重
            return dynamicObjects;
        }

        List<DynamicObject> distinctDynamicObjects = new LinkedList<>();
        // existStr holds one key per row seen so far and is sized to the input length.
        Set<String> existStr = new HashSet<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            StringBuilder sb = new StringBuilder();
            // The key joins the string value of every select field with ";", so rows (001,A),
            // (001,A), (002,B) give two keys. The first row for each key is kept and the original
            // order is preserved.
            for (String field : selectFields) {
                sb.append(dynamicObject.getString(field)).append(";");
            }
            if (!existStr.contains(sb.toString())) {
                distinctDynamicObjects.add(dynamicObject);
            }
            existStr.add(sb.toString());
        }

        return distinctDynamicObjects.toArray(new DynamicObject[0]);

    }
}
