/*
 * Writes and merges header cells on Apache POI streaming sheets, and converts field metadata JSON
 * into per-key display names and import descriptions. Before the title rows are written,
 * buildMergeInfo fills in the column bounds of MergeColBO groups. doMerge then calls mergeCol to
 * merge each group range, and merges every remaining title column vertically with the row above
 * it. getFieldDisplayInfo builds a nested JSON map from field item objects. getShowFieldDisplay,
 * getFieldImportDesc and getFieldDisplayname parse that map back after trimming it and removing
 * "employee." prefixes.
 */
package kd.hr.hies.common.util;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.IBasedataField;
import kd.bos.inte.api.EnabledLang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.business.export.ExportSheetStyle;
import kd.hr.hies.business.export.MergeColBO;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

@ExcludeFromJacocoGeneratedReport
public class ExcelUtil {
    private static final Log LOGGER = LogFactory.getLog(ExcelUtil.class);


    /**
     * Does nothing unless existMergeCol is set. Columns already covered by a group range are
     * skipped. Every other column from titleStartCol to titleEndCol is merged across the title row
     * and the row directly above it. The caption and style are copied to the upper cell, because a
     * merged region shows only its top-left cell. Each such column needs a string cell in
     * titleRow, and titleRow must not be row 0.
     */
    public static void doMerge(SXSSFSheet sheet, ExportSheetStyle styles, int titleEndCol,
                               Map<String, MergeColBO> mergeFirstColMap, SXSSFRow titleRow,
                               int titleStartCol, boolean existMergeCol) {
        if (!existMergeCol) {
            return;
        }
        Set<Integer> mergedCols;
        if (MapUtils.isNotEmpty(mergeFirstColMap)) {
            mergedCols = mergeCol(sheet, styles, mergeFirstColMap);
        } else {
            mergedCols = new HashSet<>(8);
        }
        int mergeEndRow = titleRow.getRowNum();
        int mergeStartRow = mergeEndRow - 1;
        // The titleStartCol parameter itself is used as the loop counter, so its value is gone
        // after the loop.
        for (; titleStartCol <= titleEndCol; titleStartCol++) {
            // Set.add returns false for columns that mergeCol already used, so no region overlaps
            // a group range. Example: a group covering columns 3–5 with a title span of 1–6 leaves
            // vertical merges only on columns 1, 2 and 6.
            if (mergedCols.add(titleStartCol)) {
                SXSSFCell cell = titleRow.getCell(titleStartCol);
                String val = cell.getStringCellValue();
                CellStyle cellStyle = cell.getCellStyle();
                CellRangeAddress cellAddresses = new CellRangeAddress(mergeStartRow, mergeEndRow, titleStartCol, titleStartCol);
                sheet.addMergedRegion(cellAddresses);
                SXSSFRow row = getRow(sheet, mergeStartRow);
                // createCell replaces any cell already at this column in the upper row.
                cell = row.createCell(titleStartCol);
                cell.setCellValue(val);
                cell.setCellStyle(cellStyle);
            }
        }
    }

    /**
     * Returns the existing row or creates it. With SXSSF, rows already flushed to disk are not
     * returned by getRow, and createRow then throws for that index. The exception is logged with
     * the row index and rethrown.
     */
    public static SXSSFRow getRow(SXSSFSheet sheet, int rowIndex) {
        try {
            SXSSFRow row = sheet.getRow(rowIndex);
            if (row == null) {
                row = sheet.createRow(rowIndex);
            }
            return row;
        } catch (Exception e) {
            LOGGER.info("writeExcel_getRow_exception,r=" + rowIndex);
            throw e;
        }
    }

    /**
     * Each group whose last column is above 0 puts every column from firstCol to lastCol into the
     * returned set. It then merges rows firstRow–lastRow across those columns and writes the group
     * value, centred, into the top-left cell. Groups whose last column was never set are skipped.
     * An exception inside one group is logged and passed over, but columns already added to the set
     * stay there, so doMerge still skips them.
     */
    private static Set<Integer> mergeCol(SXSSFSheet sheet, ExportSheetStyle styles,
                                         Map<String, MergeColBO> mergeFirstColMap) {
        Set<Integer> mergedCols = new HashSet<>(8);
        mergeFirstColMap.entrySet().forEach(item -> {
            MergeColBO mergeColBO = item.getValue();
            if (mergeColBO.getLastCol() > 0) {
                try {
                    int firstCol = mergeColBO.getFirstCol();
                    int lastCol = mergeColBO.getLastCol();
                    // Example: firstCol 2 and lastCol 4 add 2 and 4, then the loop adds 3 and 4
                    // again, giving {2,3,4}.
                    int tempCol = firstCol;
                    mergedCols.add(firstCol);
                    mergedCols.add(lastCol);
                    while (tempCol < lastCol) {
                        tempCol++;
                        mergedCols.add(tempCol);
                    }
                    int firstRow = mergeColBO.getFirstRow();
                    CellRangeAddress cellAddresses = new CellRangeAddress(
                            firstRow, mergeColBO.getLastRow(), firstCol, lastCol);
                    sheet.addMergedRegion(cellAddresses);
                    SXSSFRow row = getRow(sheet, firstRow);
                    SXSSFCell cell = row.createCell(firstCol);
                    cell.setCellValue(mergeColBO.getValue());
                    cell.setCellStyle(styles.getHeadTextStyle("CENTER"));
                } catch (Exception e) {
                    LOGGER.warn(e);
                }
            }
        });
        return mergedCols;
    }

    /**
     * Call once per column while the header is laid out, before doMerge. A field name found in
     * mergeFirstColMap sets that group's first column, and only otherwise is mergeLastColMap
     * checked for its last column. So a name present in both maps only ever sets a first column.
     */
    public static void buildMergeInfo(int splitStartColumn, int column, boolean needMerge,
                                      Map<String, MergeColBO> mergeFirstColMap,
                                      Map<String, MergeColBO> mergeLastColMap, String fieldName) {
        if (needMerge) {
            MergeColBO mergeColBO = mergeFirstColMap.get(fieldName);
            if (ObjectUtils.isNotEmpty(mergeColBO)) {
                mergeColBO.setFirstCol(splitStartColumn);
            } else {
                mergeColBO = mergeLastColMap.get(fieldName);
                if (ObjectUtils.isNotEmpty(mergeColBO)) {
                    mergeColBO.setLastCol(column);
                }
            }
        }
    }

    public static SXSSFCell createCell(SXSSFWorkbook wb, SXSSFRow row, int column, CellStyle style) {
        SXSSFCell cell = row.createCell(column);
        cell.setCellStyle(style);
        return cell;
    }

    /**
     * POI column widths are in 1/256 of a character. A designated width is multiplied by 32.
     * Otherwise the width is 256 × (caption bytes + 8), capped at 51200, which is 200 characters.
     * Example: "Name" is 4 GBK bytes, giving 256 × 12 = 3072. A null caption gives 2048.
     */
    public static int calcColumnWidth(String caption, int designatedColWidth) {
        if (null == caption) {
            caption = "";
        }
        if (designatedColWidth > 0) {
            return designatedColWidth * 32;
        } else {
            int colWidth = 0;
            try {
                colWidth = 256 * (caption.getBytes("GBK").length + 8);
            } catch (UnsupportedEncodingException e) {
                colWidth = 256 * (caption.getBytes(StandardCharsets.UTF_8).length + 8);
            }
            return Math.min(colWidth, 20 * 2560);
        }
    }

    /**
     * EntityDescription maps property keys to JSON strings, so the entry for propName is parsed a
     * second time to reach its "displayname" LocaleString. The current-locale value is returned as
     * it is. DisplayName is used only when the description is blank, the key is absent, or
     * displayname is empty.
     */
    public static String getFinalFieldDisplayName(Map<String, Object> property) {
        String displayName = (String) property.get("DisplayName");
        String json = HIESUtil.trimTplFieldEntitydescription((String) property.get("EntityDescription"));
        if (StringUtils.isNotBlank(json)) {
            String lastKey = (String) property.get("propName");
            Map<String, String> entityDescriptionMap = (Map<String, String>) SerializationUtils.fromJsonString(json, Map.class);
            if (entityDescriptionMap.containsKey(lastKey)) {
                Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(entityDescriptionMap.get(lastKey), Map.class);
                Object displayname = map.get("displayname");
                if (ObjectUtils.isNotEmpty(displayname)) {
                    LocaleString lang = SerializationUtils.fromJsonString((String) displayname, LocaleString.class);
                    return lang.getLocaleValue();
                }
            }
        }

        return displayName;
    }

    /**
     * The split caption at index is read outside the try block, so an out-of-range index throws.
     * Any parsing error inside the try is logged and the caption is returned unchanged. Input
     * types other than basedata and multilang also return the caption unchanged.
     */
    public static String getFinalSplitFieldDisplayName(String itemKey, int index, Map<String, Object> property,
                                                       boolean isImportTpl, List<String> splitColDisplayNames) {
        String inputType = (String) property.get("InputType");
        String displayName = splitColDisplayNames.get(index);
        String desjson = HIESUtil.trimTplFieldEntitydescription((String) property.get("EntityDescription"));
        try {
            if ("basedata".equals(inputType) && StringUtils.isNotBlank(desjson)) {
                String lastKey = MethodUtil.getLastKey(itemKey);
                Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(desjson, Map.class);
                // For a key without a dot, import templates look up its last key, while other
                // callers use the "number_name" entry.
                if (!itemKey.contains(".")) {
                    lastKey = isImportTpl ? lastKey : "number_name";
                }
                String lastKeyValue = map.get(lastKey);
                if (HRStringUtils.isNotEmpty(lastKeyValue)) {
                    Map<String, Object> fieldInfo = (Map<String, Object>) SerializationUtils.fromJsonString(lastKeyValue, Map.class);
                    LocaleString lang = SerializationUtils.fromJsonString((String) fieldInfo.get("displayname"), LocaleString.class);
                    // An empty localized name falls back to the split caption.
                    return StringUtils.isEmpty(lang.getLocaleValue()) ? displayName : lang.getLocaleValue();
                }
                return displayName;
            } else if ("multilang".equals(inputType) && StringUtils.isNotBlank(desjson)) {
                // Multilang descriptions are keyed by the first segment of itemKey, and the value
                // is parsed directly as a LocaleString.
                String firstKey = MethodUtil.getLevelOneKey(itemKey);
                Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(desjson, Map.class);
                LocaleString lang = SerializationUtils.fromJsonString(map.get(firstKey), LocaleString.class);
                if (!StringUtils.isNotEmpty(lang.getLocaleValue())) {
                    return displayName;
                }
                String sourceDisplayName = (String) property.get("DisplayName");
                // Swaps the source DisplayName inside the split caption for its localized form.
                // Example: the caption "Name (en)" with DisplayName "Name" and locale value "名称"
                // becomes "名称 (en)". A null DisplayName makes replace throw, and the catch then
                // returns the caption.
                return displayName.replace(sourceDisplayName, lang.getLocaleValue());
            }
        } catch (Throwable e) {
            LOGGER.warn(e);
            return displayName;
        }
        return displayName;
    }

    /**
     * Returns the language numbers of every language enabled for multi-language, in the order the
     * service returns them.
     */
    public static List<String> getEnabledLangList() {
        List<EnabledLang> enabledLang = InteServiceHelper.getMultiLangEnabledLang();
        List<String> langList = new ArrayList<>(enabledLang.size());
        for (EnabledLang lang : enabledLang) {
            langList.add(lang.getNumber());
        }
        return langList;
    }

    /**
     * Returns true only for the four listed input types. Any other value, including null, gives
     * false, never null.
     */
    public static Boolean multipleColumnsField(Object inputType) {
        return "basedata".equals(inputType) || "flex".equals(inputType) || "multilang".equals(inputType)
                || "largetext".equals(inputType);
    }

    /**
     * A null fieldDy gives null. For the "preView" source, the raw entitydescription is returned
     * untrimmed with "employee." removed, and null becomes "". Otherwise field items are looked up
     * by "childentity.fieldnumber" and turned into JSON. When no items are found, the trimmed
     * stored entitydescription is returned instead.
     */
    public static String getFieldExcelDisplayInfo(Map<String, List<DynamicObject>> fieldDyMap, DynamicObject fieldDy,
                                                  IDataEntityProperty prop, String source) {
        if (fieldDy == null) {
            return null;
        }
        String entitydescription = fieldDy.getString("entitydescription");
        if ("preView".equals(source)) {
            if (entitydescription == null) {
                entitydescription = "";
            }
            // The regex matches the literal text "employee.", so "employee.name" becomes "name".
            entitydescription = entitydescription.replaceAll("employee\\.", "");
            return entitydescription;
        }

        String fieldNumber = fieldDy.getString("fieldnumber");
        String entityNumber = fieldDy.getString("childentity");
        String fieldAllNumber = entityNumber + "." + fieldNumber;
        List<DynamicObject> fieldItems = fieldDyMap.get(fieldAllNumber);
        String fieldDisplayInfo = getFieldDisplayInfo(fieldItems);
        if (StringUtils.isNotEmpty(fieldDisplayInfo)) {
            // "employee." is removed only for base-data fields whose base entity is an HR person
            // entity.
            if (prop instanceof IBasedataField) {
                IBasedataField baseProp = (IBasedataField) prop;
                if (HRPersonUtil.isHRPersonEntity(baseProp.getBaseEntityId())) {
                    if (fieldDisplayInfo != null) {
                        fieldDisplayInfo = fieldDisplayInfo.replaceAll("employee\\.", "");
                    }
                }
            }
            return fieldDisplayInfo;
        }

        return HIESUtil.trimTplFieldEntitydescription(fieldDy.getString("entitydescription"));
    }

    /**
     * Produces {number: "<json>"}, where each value is itself a JSON string holding displayname,
     * fieldimportdesc and isshow. This is why the readers parse each entry twice. An empty or null
     * list gives null. A repeated number overwrites the earlier item.
     */
    public static String getFieldDisplayInfo(List<DynamicObject> fieldItems) {
        if (!kd.bos.dataentity.utils.ObjectUtils.isEmpty(fieldItems)) {
            Map<String, String> map = Maps.newHashMapWithExpectedSize(3);
            for (DynamicObject dynObj : fieldItems) {
                Map<String, Object> fieldmap = new HashMap<>(fieldItems.size());
                OrmLocaleValue displayName = (OrmLocaleValue) dynObj.get("name");
                // displayname and fieldimportdesc are left out when the locale value has no
                // entries, but isshow is always written. Both locale properties must be non-null,
                // because size() is called on them.
                if (displayName.size() > 0) {
                    fieldmap.put("displayname", SerializationUtils.toJsonString(displayName));
                }
                OrmLocaleValue fieldimportdesc = (OrmLocaleValue) dynObj.get("fieldimportdesc");
                if (fieldimportdesc.size() > 0) {
                    fieldmap.put("fieldimportdesc", SerializationUtils.toJsonString(fieldimportdesc));
                }
                fieldmap.put("isshow", dynObj.getBoolean("isshow"));
                map.put(dynObj.getString("number"), SerializationUtils.toJsonString(fieldmap));
            }
            return SerializationUtils.toJsonString(map);
        }
        return null;
    }

    /**
     * Keeps only entries whose isshow is exactly Boolean.TRUE, and maps each key to its localized
     * name, or to "" when displayname is missing. Because the whole JSON text has "employee."
     * removed, keys lose that prefix as well.
     */
    public static LinkedHashMap<String, String> getShowFieldDisplay(String fieldExcelDisplayInfo) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>(3);
        String json = HIESUtil.trimTplFieldEntitydescription(fieldExcelDisplayInfo);
        if (StringUtils.isNotBlank(json)) {
            json = json.replaceAll("employee\\.", "");
            Map<String, String> entityDescriptionMap = (Map<String, String>) SerializationUtils.fromJsonString(json,
                    Map.class);
            entityDescriptionMap.forEach((key, value) -> {
                Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(value, Map.class);
                if (Boolean.TRUE.equals(map.get("isshow"))) {
                    Object displayname = map.get("displayname");
                    if (ObjectUtils.isNotEmpty(displayname)) {
                        LocaleString lang = SerializationUtils.fromJsonString((String) displayname, LocaleString.class);
                        result.put(key, lang.getLocaleValue());
                    } else {
                        result.put(key, "");
                    }
                }
            });
        }
        return result;
    }

    /**
     * Only entries with a non-empty fieldimportdesc appear in the result, so the map can be empty
     * even when the JSON is not.
     */
    public static Map<String, String> getFieldImportDesc(String fieldExcelDisplayInfo) {
        Map<String, String> result = new HashMap<>();
        String json = HIESUtil.trimTplFieldEntitydescription(fieldExcelDisplayInfo);
        if (StringUtils.isNotBlank(json)) {
            json = json.replaceAll("employee\\.", "");
            Map<String, String> entityDescriptionMap = (Map<String, String>) SerializationUtils.fromJsonString(json, Map.class);
            entityDescriptionMap.forEach((key, value) -> {
                Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(value, Map.class);
                Object fieldimportdesc = map.get("fieldimportdesc");
                if (ObjectUtils.isNotEmpty(fieldimportdesc)) {
                    LocaleString lang = SerializationUtils.fromJsonString((String) fieldimportdesc, LocaleString.class);
                    result.put(key, lang.getLocaleValue());
                }
            });
        }
        return result;
    }

    /**
     * Unlike getShowFieldDisplay, this ignores isshow and leaves out entries that have no
     * displayname.
     */
    public static Map<String, String> getFieldDisplayname(String fieldExcelDisplayInfo) {
        Map<String, String> result = new HashMap<>();
        String json = HIESUtil.trimTplFieldEntitydescription(fieldExcelDisplayInfo);
        if (StringUtils.isNotBlank(json)) {
            json = json.replaceAll("employee\\.", "");
            Map<String, String> entityDescriptionMap = (Map<String, String>) SerializationUtils.fromJsonString(json, Map.class);
            entityDescriptionMap.forEach((key, value) -> {
                Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(value, Map.class);
                Object displayname = map.get("displayname");
                if (ObjectUtils.isNotEmpty(displayname)) {
                    LocaleString lang = SerializationUtils.fromJsonString((String) displayname, LocaleString.class);
                    result.put(key, lang.getLocaleValue());
                }
            });
        }
        return result;
    }

    /**
     * 获取文件的下载地址
     *
     * @param surl 文件地址
     */
    public static String getDownloadUrl(String surl, String entityId, String permId) {
        // The parameter carries the entity number, file path and permission item with a primary
        // key of 0. It is logged as JSON before the attachment service generates the URL.
        DisposableUrlParam param = new DisposableUrlParam();
        param.setEntityNum(entityId);
        param.setPath(surl);
        param.setPermItem(permId);
        param.setPkId(0L);
        LOGGER.info("getDownloadUrl,param:{}", JSONObject.toJSONString(param));
        return AttachmentServiceHelper.genCustomAttachUrl(param);
    }
}
