/*
 * Supports matching person references against six fixed query entities by name, employee number or
 * id. getHRPersonColumnId defines the shared logical keys name, number and id with their column
 * ids, and getHRPersonQuerySourceField maps name and number to each entity's own field paths.
 * getHRPersonQueryF7Key and getHRPersonQueryEntityKey join the two through MethodUtil.reversalMap
 * to turn a column key into a query path. queryHrPersonF7 runs the query, getHRPersonF7Qfilter
 * supplies status filters, and validateF7 compares a loaded row with keyed values. The same entity
 * ids recur in several switch and if chains, so adding an entity means updating each of them.
 */
package kd.hr.hies.common.util;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.bos.ext.hr.metadata.prop.IQueryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * 员工、雇佣关系、任职经历、任职的引用字段只有姓名、工号、id可以用来匹配，几个实体互相转换时还会做匹配
 */
public class HRPersonUtil {

    private static final Log logger = LogFactory.getLog(HRPersonUtil.class);

    /**
     * Matching ignores case; only the two employee entities qualify here, while the other four
     * recognized by isHRPersonEntity do not.
     */
    public static boolean isHRPersonEmployeeEntity(String entityId) {
        if ("hrpi_employeenewf7query".equalsIgnoreCase(entityId)
                || "hsbs_employeequery".equalsIgnoreCase(entityId)) {
            return true;
        }
        return false;
    }

    /**
     * 是否属于员工、任职经历、雇佣关系、任职 的实体
     */
    public static boolean isHRPersonEntity(String entityId) {
        // Compared ignoring case, unlike the switch statements below, which match exact case only;
        // a null id returns false here.
        if ("hrpi_assignmentf7query".equalsIgnoreCase(entityId)
                || "hrpi_employeenewf7query".equalsIgnoreCase(entityId)
                || "hrpi_empposf7query".equalsIgnoreCase(entityId)
                || "hsbs_employeequery".equalsIgnoreCase(entityId)
                || "hsbs_assignmentquery".equalsIgnoreCase(entityId)
                || "hsbs_empposf7query".equalsIgnoreCase(entityId)) {
            return true;
        }

        return false;
    }

    /**
     * Copies the name and number source paths into an Object-valued map; an unrecognized entity
     * gives an empty map.
     */
    public static Map<String, Object> getHRPersonMainProp(String baseEntityId) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
        Map<String, String> sourceField = getHRPersonQuerySourceField(baseEntityId);
        map.putAll(sourceField);

        return map;
    }

    /**
     * Prefixes each source path with the field name, e.g. field "applicant" on
     * "hsbs_assignmentquery" gives "applicant.employee.name" and "applicant.employee.empnumber".
     */
    @ExcludeFromJacocoGeneratedReport
    public static Map<String, String> getHRPersonEntityQueryField(String baseEntityId, String fieldName) {
        Map<String, String> map = Maps.newHashMapWithExpectedSize(3);

        Map<String, String> sourceField = getHRPersonQuerySourceField(baseEntityId);
        map.put("name", fieldName + '.' + sourceField.get("name"));
        map.put("number", fieldName + '.' + sourceField.get("number"));

        return map;
    }

    /**
     * Assignment and emppos entities reach the person through their employee reference, so their
     * paths start with "employee."; the two employee entities hold name and empnumber directly.
     * Unknown ids fall to default and return an empty map.
     */
    @ExcludeFromJacocoGeneratedReport
    public static Map<String, String> getHRPersonQuerySourceField(String baseEntityId) {
        Map<String, String> map = Maps.newHashMapWithExpectedSize(3);
        switch (baseEntityId) {
            case "hrpi_assignmentf7query":
            case "hsbs_assignmentquery":
            case "hrpi_empposf7query":
            case "hsbs_empposf7query":
                map.put("name", "employee.name");
                map.put("number", "employee.empnumber");
                break;
            case "hrpi_employeenewf7query":
            case "hsbs_employeequery":
                map.put("name", "name");
                map.put("number", "empnumber");
                break;
            default:
                break;
        }

        return map;
    }

    /**
     * True only when the named field is a query prop whose base entity is one of the six person
     * entities; a missing field name gives null, which fails instanceof, so false.
     */
    @ExcludeFromJacocoGeneratedReport
    public static boolean isHRPersonField(String fieldName, Map<String, IDataEntityProperty> allFields) {
        IDataEntityProperty property = allFields.get(fieldName);
        if (property instanceof IQueryProp) {
            String baseEntityId = ((IQueryProp) property).getBaseEntityId();
            if (isHRPersonEntity(baseEntityId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回 Excel表头转换后的 字段名key 对照值
     */
    public static Map<String, String> getHRPersonColumnId2() {
        // Same name and number entries as getHRPersonColumnId without "id", with values typed as
        // String: name to "name", number to "empnumber".
        Map<String, String> map = Maps.newHashMapWithExpectedSize(2);

        Map<String, Object> idMap = getHRPersonColumnId();
        map.put("name", (String) idMap.get("name"));
        map.put("number", (String) idMap.get("number"));
        return map;
    }

    /**
     * 返回 源表头字段名key 对照值
     */
    public static Map<String, Object> getHRPersonColumnId() {
        // Logical key to column id; its keys name and number are the same keys used by
        // getHRPersonQuerySourceField, which is what lets the lookups below connect column keys to
        // source paths.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        map.put("name", "name");
        map.put("number", "empnumber");
        map.put("id", "id");
        return map;
    }


    /**
     * Localized labels for the name and number columns, keyed by the same logical keys, so they
     * can be joined with the column-id maps.
     */
    public static Map<String, String> getHRPersonColumnName(String baseEntityId) {
        Map<String, String> map = Maps.newHashMapWithExpectedSize(2);

        map.put("name", ResManager.loadKDString("姓名", "MethodUtil_1", "hrmp-hies-common"));
        map.put("number", ResManager.loadKDString("工号", "MethodUtil_0", "hrmp-hies-common"));

        return map;
    }

    /**
     * The selected fields are joined with commas, so column order follows the iteration order of
     * selectFields; the entity must be registered as a QueryEntityType or the cast fails.
     */
    public static DataSet queryHrPersonF7(String baseDataEntityNum, Set<String> selectFields, QFilter[] qFilters, String orderBys) {
        QueryEntityType entityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(baseDataEntityNum);
        return entityType.getQueryDataSet(String.join(",", selectFields), qFilters, orderBys, false, 0, 0);
    }

    /**
     * Collects the ids of enabled labor-relation status records loaded from the cache; a null
     * result gives an empty set.
     */
    private static Set<Long> getLaborrelStatus() {
        Set<Long> laborrelStatus = new HashSet<>(6);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        Map<Object, DynamicObject> statusMap = BusinessDataServiceHelper.loadFromCache("hbss_laborrelstatus", "id",
                new QFilter[]{enableFilter});
        if (statusMap != null) {
            statusMap.values().forEach(labrel -> laborrelStatus.add(labrel.getLong("id")));
        }
        return laborrelStatus;
    }

    /**
     * The two employee entities are limited to datastatus "1" and a laborrelstatus among the
     * enabled statuses, each through its own empentrel path; every other entity gets an empty
     * list, meaning no extra filtering.
     */
    public static List<QFilter> getHRPersonF7Qfilter(String basedataEntityId) {
        List<QFilter> qFilters = new LinkedList<>();
        // 有效的
        if ("hrpi_employeenewf7query".equalsIgnoreCase(basedataEntityId)) {
            qFilters.add(new QFilter("datastatus", "=", "1"));
            qFilters.add(new QFilter("hrpi_empentrel.laborrelstatus", "in", getLaborrelStatus()));
        } else if ("hsbs_employeequery".equalsIgnoreCase(basedataEntityId)) {
            qFilters.add(new QFilter("datastatus", "=", "1"));
            qFilters.add(new QFilter("hsbs_empentrel.laborrelstatus", "in", getLaborrelStatus()));
        } else if (!"hrpi_assignmentf7query".equalsIgnoreCase(basedataEntityId)
                && !"hsbs_assignmentquery".equalsIgnoreCase(basedataEntityId)
                && !"hrpi_empposf7query".equalsIgnoreCase(basedataEntityId)
                && "hsbs_empposf7query".equalsIgnoreCase(basedataEntityId)) {
        }
        return qFilters;
    }

    /**
     * The key is looked up in the reversed column-id map; a hit yields a logical key that selects
     * the entity's source path, e.g. a key mapped to "number" on "hrpi_empposf7query" becomes
     * "employee.empnumber". Keys not in the reversed map, and logical keys the entity lacks, are
     * returned unchanged.
     */
    public static String getHRPersonQueryF7Key(String lastKey, String baseEntityId) {
        String key = lastKey;
        Map<String, String> hrPersonColumnId = getHRPersonColumnId2();
        LinkedHashMap<String, String> reversalMap = MethodUtil.reversalMap(hrPersonColumnId);
        if (reversalMap.containsKey(key)) {
            Map<String, String> hrPersonMainProp = HRPersonUtil.getHRPersonQuerySourceField(baseEntityId);
            key = hrPersonMainProp.getOrDefault(reversalMap.get(key), key);
        }


        return key;
    }

    /**
     * The property must be a base-data field, since it is cast to IBasedataField to get its base
     * entity. Only the last segment of the excel key is looked up; a hit gives a path prefixed
     * with the property name, otherwise excelKey comes back unchanged, including when the lookup
     * yields null.
     */
    public static String getHRPersonQueryEntityKey(String excelKey, IDataEntityProperty property) {
        String baseEntityId = ((IBasedataField) property).getComplexType().getName();
        Map<String, String> queryField = HRPersonUtil.getHRPersonEntityQueryField(baseEntityId, property.getName());

        Map<String, String> hrPersonColumnId = HRPersonUtil.getHRPersonColumnId2();
        LinkedHashMap<String, String> reversalMap = MethodUtil.reversalMap(hrPersonColumnId);

        return queryField.getOrDefault(reversalMap.get(MethodUtil.getLastKey(excelKey)), excelKey);
    }

    /**
     * List form key paired with each query entity; an unknown entity gives an empty string.
     */
    public static String getHRPersonQueryListKey(String queryEntityId) {
        switch (queryEntityId) {
            case "hrpi_employeenewf7query":
                return "hrpi_empnewf7querylist";
            case "hrpi_empposf7query":
                return "hrpi_empposf7querylist";
            case "hrpi_assignmentf7query":
                return "hrpi_assignf7querylist";
            case "hsbs_employeequery":
                return "hsbs_employeef7querylist";
            case "hsbs_assignmentquery":
                return "hsbs_assignf7querylist";
            case "hsbs_empposf7query":
                return "hsbs_empposf7querylist";
            default:
                return "";
        }
    }









    /**
     * Fixed id string paired with each query entity; an unknown entity gives an empty string.
     */
    public static String getHRPersonQueryEntityID(String queryEntityId) {
        switch (queryEntityId) {
            case "hrpi_employeenewf7query":
                return "4UR=Z37J/ADF";
            case "hrpi_empposf7query":
                return "4S5P7B1T8H42";
            case "hrpi_assignmentf7query":
                return "4S57FXQUOYX5";
            case "hsbs_employeequery":
                return "4TIJQ7NT8R8S";
            case "hsbs_assignmentquery":
                return "4TB9NKN5/OU4";
            case "hsbs_empposf7query":
                return "4TIIKY0GQ0WO";
            default:
                return "";
        }
    }

    /**
     * Every entry not starting with "$" must equal the row's string at the translated key; the
     * first mismatch returns false, and a JSON with no such entries passes. equals compares with
     * the raw JSON value, so only string values can match, and an empty row value only a null one.
     */
    public static boolean validateF7(String baseDataEntityId, DynamicObject dy, JSONObject f7ItemJson) {

        Iterator<Map.Entry<String, Object>> iterator = f7ItemJson.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            if (next.getKey().startsWith("$")) {
                continue;
            }
            String queryF7Key = HRPersonUtil.getHRPersonQueryF7Key(next.getKey(), baseDataEntityId);
            String dyVal = dy.getString(queryF7Key);

            if (!Objects.equals(dyVal, next.getValue())) {
                return false;
            }
        }

        return true;
    }



    /**
     * Every query entity maps to the key "number"; the map is public and mutable, so a change is
     * seen by all callers.
     */
    public static Map<String, String> entityFieldKeyMap = new HashMap<String, String>() {{
        put("hrpi_employeenewf7query", "number");
        put("hrpi_assignmentf7query", "number");
        put("hrpi_empposf7query", "number");
        put("hsbs_employeequery", "number");
        put("hsbs_assignmentquery", "number");
        put("hsbs_empposf7query", "number");
    }};

    /**
     * Employee entities get the system-id label, assignment entities the org-assignment-number
     * label and emppos entities the position-number label; the labels are loaded again and a new
     * map is built on each call.
     */
    public static Map<String, String> getEntityFieldNameMap() {
        String empIdText = ResManager.loadKDString("系统ID", "HRPersonImptPlugin_2",
                "hrmp-hies-common");
        String orgNumText = ResManager.loadKDString("组织分配号", "HRPersonImptPlugin_0",
                "hrmp-hies-common");
        String empposNumText = ResManager.loadKDString("任职编号", "HRPersonImptPlugin_1",
                "hrmp-hies-common");
        Map<String, String> map = new HashMap<>(6);
        map.put("hrpi_employeenewf7query", empIdText);
        map.put("hrpi_assignmentf7query", orgNumText);
        map.put("hrpi_empposf7query", empposNumText);

        map.put("hsbs_employeequery", empIdText);
        map.put("hsbs_assignmentquery", orgNumText);
        map.put("hsbs_empposf7query", empposNumText);
        return map;
    }


}
