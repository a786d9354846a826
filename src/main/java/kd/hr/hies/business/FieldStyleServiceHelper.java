/*
 * Supplies Excel field styles and merge settings for import templates. Global style comes from the
 * system parameter entity, reading the path globalfieldstyle.globalfieldstyle.excel, and falls
 * back to built-in header and content defaults. A template's own style is read by template number.
 * If it is blank, the global style is copied onto every imported field of that template, and the
 * caller's flag records the fallback. getFieldsStyle reconciles stored style and merge settings
 * with a template's current fields.
 */
package kd.hr.hies.business;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.dto.FieldStyle;

public class FieldStyleServiceHelper {

    public static final String KEY_SYSTEM_PARAM = "hies_diaesysparam";
    public static final String KEY_TEM_CONF= "hies_diaetplconf";

    /**
     * 获取全局字段样式，从excel系统参数账单中获取数据
     */
    public static JSONObject getGlobalFieldStyle() {
        // No filters are applied, so only the first row returned is read.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("FieldStyleServiceHelper_getGlobalFieldStyle()", KEY_SYSTEM_PARAM,
                "globalfieldstyle", new QFilter[]{}, null)) {
            if (dataSet.hasNext()) {
                Row next = dataSet.next();
                if (!HRStringUtils.isBlank(next.getString("globalfieldstyle"))) {
                    return JSONObject.parseObject(next.getString("globalfieldstyle")).getJSONObject("globalfieldstyle").getJSONObject("excel");
                }
            }
        }
        return getDefaultStyle();
    }

    /**
     * 获取模板自定义字段样式
     *
     * @param templateNumber 模板编号
     * @return 模板字段样式
     */
    public static JSONObject getCustomFieldStyle(String templateNumber, AtomicBoolean useGlobalSheetStyle) {
        // If no template row matches, templateId stays 0 and returnStyle stays blank, which leads
        // to the global fallback.
        String returnStyle = "";
        Long templateId = 0L;
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("FieldStyleServiceHelper_getCustomFieldStyle()", KEY_TEM_CONF,
                "id,fieldstyle", new QFilter[]{new QFilter("number", "=", templateNumber)}, null)) {
            if (dataSet.hasNext()) {
                Row next = dataSet.next();
                returnStyle = next.getString("fieldstyle");
                templateId = next.getLong("id");
            }
        }
        if (HRStringUtils.isBlank(returnStyle)) {
            // The flag is only ever set to true here, telling the caller the result was derived
            // from global style.
            useGlobalSheetStyle.set(true);
            return convertGlobalStyleToCustom(getGlobalFieldStyle(), templateId);
        }
        return JSONObject.parseObject(returnStyle);
    }

    public static JSONObject getDefaultStyle() {
        JSONObject fieldStyleMap = new JSONObject();
        FieldStyle headerFieldStyle = new FieldStyle();
        headerFieldStyle.setFontSize("11pt");
        headerFieldStyle.setFontFamily("Calibri");
        headerFieldStyle.setBackgroundColor("#c0c0c0ff");
        fieldStyleMap.put("header", headerFieldStyle);

        FieldStyle contentFieldStyle = new FieldStyle();
        contentFieldStyle.setFontSize("11pt");
        contentFieldStyle.setFontFamily(
                ResManager.loadKDString("宋体", HiesCommonRes.FieldStyleServiceHelper_0.resId(), "hrmp-hies-common"));
        fieldStyleMap.put("content", contentFieldStyle);
        return fieldStyleMap;
    }

    /**
     * 将默认的字段设置封装到自定义的字段设置中
     *
     * @param globalFieldStyle 全局字段样式
     * @param templateId       模板ID
     * @return 自定义字段样式
     */
    public static JSONObject convertGlobalStyleToCustom(JSONObject globalFieldStyle, Long templateId) {
        // Shape is child entity number to field number to style.
        Map<String, Map<String, JSONObject>> returnStyle = new HashMap<>(16);
        // Only template field rows flagged fisimport = '1' receive the global style.
        String sql = "select fchildentityid,ffieldnumber from t_hies_diaetplfieldconf where fid = ? and fisimport = '1'";
        try (DataSet dataSet = DB.queryDataSet("FieldStyleServiceHelper_convertGlobalStyleToCustom()", new DBRoute("hr"), sql, new Object[]{templateId})) {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                String entityNum = next.getString(0);
                // The inner map is put back after every row, so a map created by getOrDefault is
                // kept for later rows.
                Map<String, JSONObject> map = returnStyle.getOrDefault(entityNum, new HashMap<>());
                map.put(next.getString(1), globalFieldStyle);
                returnStyle.put(entityNum, map);
            }
        }
        String jsonString = JSONObject.toJSONString(returnStyle);
        // The same style object sits under many keys, and fastjson writes repeats as "$ref"
        // pointers. Reserialising with reference detection off gives each field a full copy; e.g.
        // fields a and b both get the complete style instead of b becoming {"$ref":...}.
        if (HRStringUtils.isNotBlank(jsonString) && jsonString.contains("\"$ref\"")) {
            return JSONObject.parseObject(JSONObject.toJSONString(returnStyle, SerializerFeature.DisableCircularReferenceDetect));
        }
        return JSONObject.parseObject(jsonString);
    }

    /**
     * 获取模板自定义字段合并设置
     *
     * @param templateNumber 模板编号
     * @return 模板字段合并设置
     */
    public static JSONObject getCustomFieldMerge(String templateNumber) {
        String returnMerge = "";
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("FieldStyleServiceHelper_getCustomFieldMerge", KEY_TEM_CONF,
                "fieldmerge", new QFilter[]{new QFilter("number", "=", templateNumber)}, null)) {
            if (dataSet.hasNext()) {
                Row next = dataSet.next();
                returnMerge = next.getString("fieldmerge");
            }
        }
        // With no matching template, the text parsed here is the initial empty string.
        return JSONObject.parseObject(returnMerge);
    }

    @ExcludeFromJacocoGeneratedReport
    public static Map<String, Object> getFieldsStyle(Map<String, Object> customParams) {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        JSONObject fieldJson = JSONObject.parseObject((String) customParams.get("entityFieldMap"));
        JSONObject style = JSONObject.parseObject((String) customParams.get("fieldstyle"));
        JSONObject storedStyle = new JSONObject();
        JSONObject merge = JSONObject.parseObject((String) customParams.get("fieldmerge"));
        JSONObject globalFieldStyle = FieldStyleServiceHelper.getGlobalFieldStyle();
        for (Map.Entry<String, Object> entry : fieldJson.entrySet()) {
            Map.Entry entryTemp = entry;
            String entityNum = ((JSONObject) entryTemp.getKey()).getString("tabPageKey");//准确的实体标识
            JSONObject value = (JSONObject) entry.getValue();
            // Field keys of this entity, ordered by their seq values.
            List<String> storedFields = getStoredFields(value);
            JSONObject styleOfEntity;
            // Without stored styles, every current field takes the global style. Otherwise stored
            // entries are kept and only missing fields are filled in; an entity with no stored
            // entry yet starts empty.
            if (style == null) {
                styleOfEntity = new JSONObject();
                storedFields.forEach(field -> styleOfEntity.put(field, globalFieldStyle));
            } else {
                styleOfEntity = style.getJSONObject(entityNum) == null ? new JSONObject() : style.getJSONObject(entityNum);
                storedFields.forEach(field -> {
                    if (styleOfEntity.getJSONObject(field) == null) {
                        styleOfEntity.put(field, globalFieldStyle);
                    }
                });
            }
            // 按实体保存字段样式，未设置样式的字段使用全局样式
            storedStyle.put(entityNum, styleOfEntity);
            // The same storedStyle object is put on every pass, so after the loop it holds every
            // entity processed.
            result.put("fieldstyle", storedStyle);
            // 移除包含已不存在字段的合并设置
            if (merge != null && merge.getJSONObject(entityNum) != null) {
                JSONObject mergeFieldToGroupName = merge.getJSONObject(entityNum);
                // Merge keys are comma-joined field lists. A group is dropped if any member is no
                // longer stored; e.g. key "a,b" with stored fields [a,c] is removed.
                List<String> cancelMergeField = mergeFieldToGroupName.keySet().stream()
                        .filter(mergeKey -> Arrays.stream(mergeKey.split(",")).anyMatch(field -> !storedFields.contains(field)))
                        .collect(Collectors.toList());
                cancelMergeField.forEach(mergeFieldToGroupName::remove);
            }
            // merge is passed through even when null, so "fieldmerge" can map to null.
            result.put("fieldmerge", merge);
        }
        return result;
    }

    /**
     * Sorts entries by their integer seq, ascending, and returns the keys. A missing seq reads as
     * 0. For example, {x:{seq:2}, y:{seq:1}} gives [y, x].
     */
    public static List<String> getStoredFields(JSONObject fields) {
        return fields.entrySet().stream().sorted(Comparator.comparingInt(entry -> ((JSONObject) entry.getValue()).getIntValue("seq"))).map(Map.Entry::getKey).collect(Collectors.toList());
    }
}
