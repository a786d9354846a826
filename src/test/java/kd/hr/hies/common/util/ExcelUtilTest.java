/*
 * Exercises ExcelUtil's spreadsheet helpers and its JSON field display info. The first test writes
 * a two-row header into a streaming workbook and records column groups with buildMergeInfo. It
 * applies them with doMerge, then reopens the saved file with XSSFWorkbook to check the merged
 * regions and the cell texts. The other tests cover column width calculation and the JSON built
 * from field item objects, which maps field numbers to display names, import descriptions and
 * visibility.
 */
package kd.hr.hies.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.business.export.ExportSheetStyle;
import kd.hr.hies.business.export.MergeColBO;

class ExcelUtilTest {
    /**
     * JUnit creates a fresh directory for each test and removes it afterward, so the written
     * workbook needs no cleanup.
     */
    @TempDir
    Path dir;

    @Test
    void writesAndMergesHeaderCells() throws Exception {
        Path file = dir.resolve("h.xlsx");
        try (SXSSFWorkbook wb = new SXSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            SXSSFSheet sheet = wb.createSheet("s");
            ExportSheetStyle styles = new ExportSheetStyle(wb);
            // group spans columns b and c: first maps the field that starts a group, and last maps
            // the field that ends it. Entry "x" matches no written field, so it must not produce a
            // merged region.
            MergeColBO group = new MergeColBO(0, 0, "Group");
            Map<String, MergeColBO> first = new HashMap<>(Map.of("b", group, "x", new MergeColBO(0, 0, "unused")));
            Map<String, MergeColBO> last = new HashMap<>(Map.of("c", group));
            // The field titles go on row index 1; row 0 is left for doMerge to fill with group
            // captions and spanning cells.
            SXSSFRow title = ExcelUtil.getRow(sheet, 1);
            String[] fields = {"a", "b", "c", "d"};
            for (int col = 0; col < fields.length; col++) {
                ExcelUtil.createCell(wb, title, col, styles.getHeadTextStyle("LEFT")).setCellValue(fields[col].toUpperCase());
                // Called once per column in column order, with the field key that links the column
                // to an entry in the maps.
                ExcelUtil.buildMergeInfo(col, col, true, first, last, fields[col]);
            }
            // After the merge, ungrouped columns a and d span both header rows (A1:A2, D1:D2),
            // while b and c share one top cell, B1:C1, that holds "Group".
            ExcelUtil.doMerge(sheet, styles, 3, first, title, 0, true);
            wb.write(out);
        }
        try (InputStream in = Files.newInputStream(file); XSSFWorkbook wb = new XSSFWorkbook(in)) {
            XSSFSheet sheet = wb.getSheetAt(0);
            // Exactly three regions: none comes from "x", and the grouped columns get no region of
            // their own.
            assertEquals(Set.of("A1:A2", "B1:C1", "D1:D2"), sheet.getMergedRegions().stream()
                    .map(CellRangeAddress::formatAsString).collect(Collectors.toSet()));
            assertEquals("A", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("Group", sheet.getRow(0).getCell(1).getStringCellValue());
            // The group caption is centered even though the title cells were created with a LEFT
            // style.
            assertEquals(HorizontalAlignment.CENTER, sheet.getRow(0).getCell(1).getCellStyle().getAlignment());
            assertEquals("D", sheet.getRow(0).getCell(3).getStringCellValue());
            assertEquals(List.of("A", "B", "C", "D"), List.of(0, 1, 2, 3).stream()
                    .map(c -> sheet.getRow(1).getCell(c).getStringCellValue()).collect(Collectors.toList()));
        }
    }

    @Test
    void headerRules() throws Exception {
        try (SXSSFWorkbook wb = new SXSSFWorkbook()) {
            SXSSFSheet sheet = wb.createSheet("s");
            SXSSFRow title = ExcelUtil.getRow(sheet, 1);
            // With the last flag false, doMerge does nothing even when the styles and maps are
            // null; with true it uses them and throws NullPointerException.
            ExcelUtil.doMerge(sheet, null, 0, null, title, 0, false);
            assertEquals(0, sheet.getNumMergedRegions());
            assertThrows(NullPointerException.class, () -> ExcelUtil.doMerge(sheet, null, 0, null, title, 0, true));
        }
        // Widths are in units of 1/256 of a character. The four Latin letters and the two Chinese
        // characters both give 256 * 12 = 3072.
        assertEquals(256 * 12, ExcelUtil.calcColumnWidth("Name", 0));
        assertEquals(256 * 12, ExcelUtil.calcColumnWidth("名称", 0));
        // A null title gives 2048, which is 8 characters.
        assertEquals(2048, ExcelUtil.calcColumnWidth(null, 0));
        // A nonzero second argument decides the width instead of the title: 10 gives 320.
        assertEquals(320, ExcelUtil.calcColumnWidth("Name", 10));
        // A 300-character title is capped at 51200, which is 200 * 256.
        assertEquals(51200, ExcelUtil.calcColumnWidth("x".repeat(300), 0));
    }

    /**
     * Builds an unsaved field item of the test entity; a null name or description leaves that
     * localized field unset.
     */
    private static DynamicObject item(String number, String name, String importDesc, boolean show) {
        DynamicObject obj = new HRBaseServiceHelper("test_fielditem").generateEmptyDynamicObject();
        obj.set("number", number);
        obj.set("name", name == null ? null : new LocaleString(name));
        obj.set("fieldimportdesc", importDesc == null ? null : new LocaleString(importDesc));
        obj.set("isshow", show);
        return obj;
    }

    @Test
    void buildsAndReadsFieldDisplayInfo() {
        // The second item has a dotted number and isshow false, and the third has no name.
        String json = ExcelUtil.getFieldDisplayInfo(List.of(item("number", "编码", "必填", true),
                item("employee.name", "姓名", null, false), item("code", null, null, true)));
        // Only shown items appear, with code mapped to an empty name. getFieldDisplayname keeps
        // the hidden item but shortens "employee.name" to its last segment.
        assertEquals(Map.of("number", "编码", "code", ""), ExcelUtil.getShowFieldDisplay(json));
        assertEquals(Map.of("number", "编码", "name", "姓名"), ExcelUtil.getFieldDisplayname(json));
        // Only the item with an import description is listed.
        assertEquals(Map.of("number", "必填"), ExcelUtil.getFieldImportDesc(json));
        // The JSON's name for propName wins over DisplayName; when the JSON holds an empty name,
        // DisplayName "Code" is kept.
        assertEquals("编码", ExcelUtil.getFinalFieldDisplayName(Map.of("DisplayName", "Number",
                "EntityDescription", json, "propName", "number")));
        assertEquals("Code", ExcelUtil.getFinalFieldDisplayName(Map.of("DisplayName", "Code",
                "EntityDescription", json, "propName", "code")));

        // fieldDy is a template tree row that points at field material of test_permbill and has a
        // stored description; the items map is keyed "entity.field".
        DynamicObject fieldDy = new HRBaseServiceHelper("hies_diaetplconf").generateEmptyDynamicObject()
                .getDynamicObjectCollection("tpltreeentryentity").addNew();
        fieldDy.set("childentity", "test_permbill");
        fieldDy.set("fieldnumber", "material");
        fieldDy.set("entitydescription", "{\"employee.name\":\"x\"}");
        Map<String, List<DynamicObject>> items = Map.of("test_permbill.material", List.of(item("number", "编码", null, true)));
        // In "tpl" mode, a key found in items gives JSON built fresh from those items, and the
        // stored description is ignored.
        assertEquals(ExcelUtil.getFieldDisplayInfo(items.get("test_permbill.material")),
                ExcelUtil.getFieldExcelDisplayInfo(items, fieldDy, null, "tpl"));
        // In "preView" mode, the stored description is used with its keys shortened to the last
        // segment.
        assertEquals("{\"name\":\"x\"}", ExcelUtil.getFieldExcelDisplayInfo(items, fieldDy, null, "preView"));
        fieldDy.set("fieldnumber", "org");
        // With no items for test_permbill.org, the stored description comes back unchanged; a null
        // row gives null.
        assertEquals("{\"employee.name\":\"x\"}", ExcelUtil.getFieldExcelDisplayInfo(items, fieldDy, null, "tpl"));
        assertNull(ExcelUtil.getFieldExcelDisplayInfo(items, null, null, "tpl"));
        // An empty item list gives null, and blank JSON reads as an empty map.
        assertNull(ExcelUtil.getFieldDisplayInfo(List.of()));
        assertEquals(Map.of(), ExcelUtil.getShowFieldDisplay(" "));
        // In the test environment, the enabled languages come back as zh_CN then en_US.
        assertEquals(List.of("zh_CN", "en_US"), ExcelUtil.getEnabledLangList());
    }
}
