/*
 * Helpers for template-tree entry rows and template metadata. The flag setters keep isimport and
 * ismustinput consistent, because marking a field mandatory also marks it imported. Import
 * descriptions are turned into locale strings with real line breaks. Row positions in the import
 * file are computed from the tree's pid grouping. Other methods collect a template's imported
 * field numbers, query the hr database for templates that reference an entity, and list the entity
 * numbers eligible for templates, with the run-mode blacklist applied.
 */
package kd.hr.hies.common.util;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class TemplateUtil {

    public static void setIsImportTrue(IDataModel model, int row) {
        model.setValue("isimport", Boolean.TRUE, row);
    }

    public static void setIsImportFalse(IDataModel model, int row) {
        model.setValue("isimport", Boolean.FALSE, row);
    }

    public static void setIsImport(IDataModel model, Boolean isImport, int row) {
        if (isImport) {
            setIsImportTrue(model, row);
        } else {
            setIsImportFalse(model, row);
        }

    }

    /**
     * A mandatory field must be imported, so isimport is set too; clearing ismustinput leaves
     * isimport as it is.
     */
    public static void setIsMustInputTrue(IDataModel model, int row) {
        model.setValue("ismustinput", Boolean.TRUE, row);
        setIsImportTrue(model, row);
    }

    public static void setIsMustInputFalse(IDataModel model, int row) {
        model.setValue("ismustinput", Boolean.FALSE, row);
    }

    /**
     * The parameter drives ismustinput; true also sets isimport through setIsMustInputTrue.
     */
    public static void setIsMustInput(IDataModel model, Boolean isMustInput, int row) {
        if (isMustInput) {
            setIsMustInputTrue(model, row);
        } else {
            setIsMustInputFalse(model, row);
        }
    }

    /**
     * 设置导入描述，并修改无效的换行符
     */
    public static void setImportDesc(IDataModel model, Object val, int row) {
        // A JSON object is converted to a LocaleString first, so the line-break replacement below
        // can reach its items.
        Object importDescRealVal = getImportDescRealVal(val);

        // 将多语言值里字面量形式的\r\n替换为系统换行符
        if (importDescRealVal instanceof ILocaleString) {
            ILocaleString value = (ILocaleString)importDescRealVal;
            String sysLineSeparator = HIESUtil.getSysLineSeparator();
            // For every language item, the literal backslash-r-backslash-n text is replaced with
            // the system separator and written back under the same key.
            value.forEach((key, text) -> {
                text = text.replace("\\r\\n", sysLineSeparator);
                value.setItem(key, text);
            });
        }
        model.setValue("fieldimportdesc", importDescRealVal, row);
    }

    public static Object getImportDescRealVal(Object val) {
        // Null or empty values are returned unchanged.
        if (ObjectUtils.isEmpty(val)) {
            return val;
        }
        // The JSON is reparsed from its string form into a LocaleString. Other types, such as a
        // plain String, are returned untouched and so get no line-break replacement.
        if (val instanceof JSONObject) {
            return JSONObject.parseObject(val.toString(), LocaleString.class);
        }
        return val;
    }

    /**
     * 根据行数据的pid获取其在导入文件中对应的行数
     */
    public static Integer computeRealRowNum(IDataModel model, DynamicObject curDyn) {
        // key：pid，value：累计行数
        LinkedHashMap<String, Integer> entityMapMaxRows = getEntryMaxRows(model);
        // Returns null for rows whose pid is "0" or the root entity row's id, because those groups
        // are left out of the map.
        return entityMapMaxRows.get(curDyn.getString("pid"));
    }

    /**
     * Rows are grouped by pid in order of first appearance, and each group adds its row count plus
     * one to a running total that starts at 1. For example, group A with 3 rows gives 1+4=5 and
     * group B with 2 rows gives 5+3=8, so the result is {A:5, B:8}.
     */
    public static LinkedHashMap<String, Integer> getEntryMaxRows(IDataModel model) {
        // 获取模板树行
        DynamicObjectCollection entryEntityDyns = model.getEntryEntity("treeentryentity");
        if (CollectionUtils.isEmpty(entryEntityDyns)) {
            return new LinkedHashMap<>(0);
        }

        // 第0行为根实体
        DynamicObject firstRowEntity = model.getEntryRowEntity("treeentryentity", 0);
        // The root entity row's id is the pid of the top-level rows, whose group is skipped below.
        String firstRowId = firstRowEntity.getString("id");
        // 根据pid分组，保持原有顺序
        LinkedHashMap<String, List<DynamicObject>> entityMapDyns = entryEntityDyns.stream().collect(
                Collectors.groupingBy(
                        item -> item.getString("pid"),
                        LinkedHashMap::new,
                        Collectors.toList()
                )
        );
        int entryMaxNum = 1;
        LinkedHashMap<String, Integer> entityMapMaxRows = new LinkedHashMap<>(entityMapDyns.size());
        for (Map.Entry<String, List<DynamicObject>> entry : entityMapDyns.entrySet()) {
            String key = entry.getKey();
            // 跳过根节点及根实体下的分组
            if ("0".equals(key) || firstRowId.equals(key)) {
                continue;
            }
            // 每个分组占用其行数加一，累计得到行数
            int size = entry.getValue().size() + 1;
            entryMaxNum += size;
            entityMapMaxRows.put(key, entryMaxNum);
        }
        return entityMapMaxRows;
    }

    /**
     * 根据引用实体id获取关联的模板id
     */
    public static Set<Long> getRelTplId(String formId) {
        // formId is bound as a parameter rather than concatenated. Duplicate fids collapse in the
        // Set.
        String sql = "SELECT fid id FROM T_HIES_DIAETPLENTITY where 1=1 AND frentityid = ? ";
        Set<Long> tplIds = new HashSet<>(8);
        DBRoute dbRoute = new DBRoute("hr");
        // The callback only fills tplIds, so it returns null. Any exception goes through
        // sneakyThrow and is rethrown unwrapped.
        HRDBUtil.query(dbRoute, sql, new Object[]{formId}, resultSet -> {
            try {
                while (resultSet.next()) {
                    tplIds.add(resultSet.getLong("id"));
                }
                return null;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        });

        return tplIds;
    }

    /**
     * 获取模板树子表集合
     */
    public static DynamicObjectCollection getFieldDynColl(DynamicObject tplDy) {
        return tplDy.getDynamicObjectCollection("tpltreeentryentity");
    }

    /**
     * 获取主实体编码
     */
    private static String getMainEntityNumber(DynamicObject tplDy) {
        DynamicObject dynamicObject = tplDy.getDynamicObject("entity");
        // A missing entity gives "", and getFields then looks up the "" key.
        return Objects.nonNull(dynamicObject) ? dynamicObject.getString("number") : "";
    }

    /**
     * 获取主实体下勾选导入的字段，父行为字段时取父字段编码，否则取子实体编码
     */
    public static Set<String> getFields(DynamicObject tplDy) {
        // idToField maps row id to field number for rows that have one, keeping the first on
        // duplicate ids. Imported field rows are grouped by childentity. Each maps to its parent
        // row's field number when the parent has one, otherwise to its own childentity. The result
        // is null when the main entity has no such rows.
        String mainEntityNumber = getMainEntityNumber(tplDy);
        DynamicObjectCollection fieldEntryCollection = getFieldDynColl(tplDy);
        // 行id：字段编码
        Map<Long, String> idToField = fieldEntryCollection.stream()
                .filter(field -> HRStringUtils.isNotBlank(field.getString("fieldnumber")))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("fieldnumber"), (k1, k2) -> k1));
        // 实体编码：勾选导入的字段
        Map<String, Set<String>> entityToNonField = fieldEntryCollection.stream()
                .filter(field -> field.getBoolean("isfield") && field.getBoolean("isimport"))
                .collect(Collectors.groupingBy(
                        dy -> dy.getString("childentity"),
                        Collectors.mapping(
                                nonFieldDy -> idToField.getOrDefault(nonFieldDy.getLong("pid"), nonFieldDy.getString("childentity")),
                                Collectors.toSet()
                        )
                ));
        return entityToNonField.get(mainEntityNumber);
    }

    /**
     * 获取有效实体编码
     *
     * @param needQueryListModel 是否需要查询列表模型, true：需要, false：不需要
     * @return 实体编码集合
     */
    public static List<String> getValidEntityNumbers(boolean needQueryListModel) {
        String fields = "number";
        String orderby = "bizappid asc";
        QFilter[] filters = getValidEntityNumberFilter(needQueryListModel);
        // Entity numbers come from bos_entityobject, ordered by bizappid.
        DataSet ds = ORM.create().queryDataSet("bos_entityobject","bos_entityobject", fields, filters, orderby);
        List<String> billNumbers = new ArrayList<>();
        try {
            Iterator<Row> rows = ds.iterator();
            while (rows.hasNext()) {
                Row row = rows.next();
                billNumbers.add(row.getString("number"));
            }
        } finally {
            // The DataSet is closed in finally, so it is released even if iteration fails.
            ds.close();
        }
        return billNumbers;
    }

    /**
     * 获取过滤条件： 单据模型、非模板、可导入且过滤下运行模式
     *
     * @return 过滤条件
     */
    public static QFilter[] getValidEntityNumberFilter(boolean needQueryListModel) {
        // Filters: model type in the list and not a template. enableimport is required only when
        // list models are excluded, so with list models, entities that cannot be imported also
        // qualify.
        List<QFilter> qFilters = new LinkedList<>();
        List<String> supportDomainModelTypes = new LinkedList<>();
        supportDomainModelTypes.add("BaseFormModel");
        supportDomainModelTypes.add("BillFormModel");
        // 需要时包含列表模型
        if (needQueryListModel) {
            supportDomainModelTypes.add("QueryListModel");
        }
        // modeltype in ("BaseFormModel", "BillFormModel")
        QFilter modelTypeFilter = new QFilter("modeltype", "in", supportDomainModelTypes);
        // istemplate = '0'
        QFilter isTemplateFilter = new QFilter("istemplate", "=", Boolean.FALSE);
        // enableimport = '1'
        QFilter enableImport = new QFilter("enableimport", "=", Boolean.TRUE);
        qFilters.add(modelTypeFilter);
        qFilters.add(isTemplateFilter);
        // 不查询列表模型时只取可导入的实体
        if (!needQueryListModel) {
            qFilters.add(enableImport);
        }
        // The assembled filters pass through getEntityIdBlacklistFilters on the dentityid field,
        // and the query uses its result.
        return RunModeServiceHelper.getEntityIdBlacklistFilters(qFilters.toArray(new QFilter[0]), "dentityid");
    }

    /**
     * 原样抛出受检异常，不做包装
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is rethrown as is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" so the path ends
        // in a throw.
        throw (T) thrown;
    }

}
