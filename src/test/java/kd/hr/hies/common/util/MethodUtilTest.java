/*
 * Exercises MethodUtil, and a few HIESUtil helpers, against the test entities hiest_bill,
 * hiest_bd, hiest_grade and hiest_svc. The areas covered are base-data role lookups, template
 * entity lists, F7 column captions and ordering, multi-level entry header layout, field tips and
 * default comments, formula field extraction, task cache keys, and small collection and string
 * helpers. The template test first saves bos_entityobject rows and a hies_diaetplconf template
 * through the store, then reads that template back. The cache test writes keys straight into the
 * hies app cache and checks which ones removeTaskKey leaves behind.
 */
package kd.hr.hies.common.util;

import static kd.hr.hies.TestStore.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hies.common.bo.MultiLevelHeaderBO;
import kd.hr.hies.common.constant.ImportCacheKeyType;

class MethodUtilTest {
    @Test
    void describesBaseDataMainProperties() {
        // getBdMainProp maps role keys to the property that fills each role on the entity. On
        // hiest_bd every role is filled by a property of the same name.
        Map<String, Object> bd = MethodUtil.getBdMainProp("hiest_bd");
        assertEquals("name", bd.get("name"));
        assertEquals("number", bd.get("number"));
        assertEquals("status", bd.get("status"));
        assertEquals("enable", bd.get("enable"), "an enable bill-status field stands in for the forbid status");
        assertEquals("masterid", bd.get("masterid"));
        // A bill fills only the number role, with its bill number. hies_diaesysparam and an empty
        // entity number both give an empty map, not null.
        assertEquals(Map.of("number", "billno"), MethodUtil.getBdMainProp("hiest_bill"));
        assertTrue(MethodUtil.getBdMainProp("hies_diaesysparam").isEmpty());
        assertTrue(MethodUtil.getBdMainProp("").isEmpty());

        // The result is keyed by field name, with one role map per reference field. The combo
        // field kind has no entry.
        Map<String, Map<String, Object>> fields = MethodUtil.getEntityBdMainProp("hiest_bill");
        assertEquals("name", fields.get("bd").get("name"));
        assertEquals("name", fields.get("rowbd").get("name"), "entry fields are included");
        assertEquals("empnumber", fields.get("person").get("number"), "query props get the HR person columns");
        assertFalse(fields.containsKey("kind"));
        assertEquals("number", fields.get("item").get("number"), "item-class fields are included");

        MainEntityType bill = EntityMetadataCache.getDataEntityType("hiest_bill");
        // getBdNumberNameText gives the captions of the referenced entity's number and name.
        // getAllRefBdSelectedAtrr gives, for each reference field, the properties selected on it.
        assertEquals(Map.of("number", "编码", "name", "名称"), MethodUtil.getBdNumberNameText(bill.getAllFields().get("bd")));
        assertEquals(Map.of("bd", Set.of("number", "org.name")), MethodUtil.getAllRefBdSelectedAtrr("hiest_bill"));
    }

    @Test
    void mapsTemplateEntitiesToTheirBaseDataFields() {
        // Both entities are registered in bos_entityobject with their number as id, so the
        // template's entity references can be found.
        for (String number : new String[] {"hiest_bill", "hiest_bd"}) {
            save("bos_entityobject", "id", number, "number", number);
        }
        HRBaseServiceHelper templates = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = templates.generateEmptyDynamicObject();
        tpl.set("number", "mu_tpl");
        tpl.set("entity", "hiest_bill");
        tpl.getDynamicObjectCollection("entityrelation").addNew().set("rentity", "hiest_bd");
        templates.saveOne(tpl);
        // The helpers read the reloaded template, not the object that was saved.
        DynamicObject stored = templates.loadSingle(tpl.getPkValue());

        // The main entity comes first, then the related entity.
        assertEquals(List.of("hiest_bill", "hiest_bd"), MethodUtil.getTplAllEntitys(stored));
        Map<String, Map<String, Map<String, Object>>> names = MethodUtil.initEntityF7MainPropName(stored);
        assertEquals("name", names.get("hiest_bill").get("bd").get("name"));
        assertEquals("name", names.get("hiest_bd").get("org").get("name"));
        // With no main entity the nested map is empty. A null template gives an empty list rather
        // than an exception.
        stored.set("entity", null);
        assertTrue(MethodUtil.initEntityF7MainPropName(stored).isEmpty());
        assertTrue(MethodUtil.getTplAllEntitys(null).isEmpty());
    }

    @Test
    void readsF7ListColumnsAndOrder() {
        // Keys are column property paths in display order, and values are their captions.
        Map<String, String> columns = MethodUtil.getSortF7fields("hiest_bd");
        assertEquals(Arrays.asList("name", "number", "org.name"), List.copyOf(columns.keySet()),
                "name and number first; sequence, entry, list-only and column-less fields dropped");
        assertEquals("组织名称", columns.get("org.name"));
        assertEquals(Map.of("gradename", "职等名称", "gradecode", "职等编码"), MethodUtil.getSortF7fields("hiest_grade"),
                "the entity's own name and number properties keep their captions");
        // Each order-by is a property followed by ASC or DESC, in configured order.
        assertEquals(Arrays.asList("number ASC", "org.name DESC"), MethodUtil.getSortF7OrderBys("hiest_bd"));
        // Captions are joined with a full-width semicolon. The unknown path is dropped rather than
        // causing a failure.
        assertEquals("编码；组织名称", MethodUtil.tranSortF7fieldNames("hiest_bill", "bd", "number,org.name,unknown"));
        // For an item-class field the setting is JSON keyed by entity number. Each entry becomes
        // the entity caption, a full-width colon, the captions, then a full-width stop.
        assertEquals("测试资料：编码；组织名称。", MethodUtil.tranSortF7fieldNames("hiest_bill", "item", "{\"hiest_bd\":\"number,org.name\"}"));
        assertEquals("编码", MethodUtil.tranSortF7fieldNames("hiest_bill", "item", "number"), "text that is no JSON is a plain list");
        // Field item maps to its type field itemtype. The second call inverts this, giving each
        // type field the set of item fields it controls.
        assertEquals(Map.of("item", "itemtype"), MethodUtil.itemClassPropMapTypes("hiest_bill"));
        assertEquals(Map.of("itemtype", Set.of("item")), MethodUtil.itemClassTypePropMapProps("hiest_bill"));
        // Combo captions map to their stored values.
        assertEquals(Map.of("甲", "a", "乙", "b", "丙", "c"), MethodUtil.getComboValueKey("hiest_bill", "kind"));
    }

    @Test
    void laysOutMultiLevelEntryHeaders() {
        // Cells are keyed by field or group id and carry zero-based inclusive row and column
        // bounds. buildEntryFields reports the number of header rows on the right.
        Map<String, MultiLevelHeaderBO> layout = MethodUtil.parseTableLayout("hiest_bill", "entryentity", null).getLeft();
        assertEquals(3, (int) MethodUtil.buildEntryFields("hiest_bill", "entryentity", null).getRight());
        // Each group comes just before its first child, in column order.
        assertEquals(List.of("qty", "G1", "price", "G2", "remark", "flag", "rowbd"), List.copyOf(layout.keySet()));
        // A leaf directly under the entry spans all three header rows. G1 spans columns 1 to 3 in
        // row 0, and G2, nested in G1, spans columns 2 to 3 in row 1.
        assertCell(layout.get("qty"), 0, 2, 0, 0);
        assertCell(layout.get("G1"), 0, 0, 1, 3);
        assertCell(layout.get("price"), 1, 2, 1, 1);
        assertCell(layout.get("G2"), 1, 1, 2, 3);
        assertCell(layout.get("flag"), 2, 2, 3, 3);
        assertCell(layout.get("rowbd"), 0, 2, 4, 4);
        // In hiest_svc, GA covers two columns in row 0 and GB sits below it in row 1.
        Map<String, MultiLevelHeaderBO> lines = MethodUtil.parseTableLayout("hiest_svc", "lines", null).getLeft();
        assertCell(lines.get("GA"), 0, 0, 0, 1);
        assertCell(lines.get("GB"), 1, 1, 0, 0);
        // Keeping only qty, G1 and price leaves two header rows: G1 in row 0 and price in row 1.
        assertEquals(2, (int) MethodUtil.buildEntryFields("hiest_bill", "entryentity", List.of("qty", "G1", "price")).getRight());
        // An unknown entry key gives no fields but still counts one header row.
        assertTrue(MethodUtil.getEntryFields("hiest_bill", "noentry").isEmpty());
        assertEquals(1, (int) MethodUtil.buildEntryFields("hiest_bill", "noentry", null).getRight());
    }

    /**
     * All four bounds are compared as one list, so a failure shows them together, labelled with
     * the cell id.
     */
    private static void assertCell(MultiLevelHeaderBO bo, int firstRow, int lastRow, int firstCol, int lastCol) {
        assertEquals(List.of(firstRow, lastRow, firstCol, lastCol),
                List.of(bo.getFirstRow(), bo.getLastRow(), bo.getFirstCol(), bo.getLastCol()), bo.getId());
    }

    @Test
    void givesFieldTipsAndDefaultComments() {
        // With the flag set, each tip carries a leading label and a colon. Without it, only the
        // tip text is returned.
        assertEquals(Map.of("kind", "类型说明:选择类型"), MethodUtil.getFieldTips("hiest_bill", true));
        assertEquals(Map.of("kind", "选择类型"), MethodUtil.getFieldTips("hiest_bill", false));
        MainEntityType bill = EntityMetadataCache.getDataEntityType("hiest_bill");
        // getDefaultComment takes the form's control layouts keyed by control key.
        Map<String, kd.bos.metadata.form.ControlAp<?>> aps = new LinkedHashMap<>();
        kd.bos.metadata.form.FormMetadata.of("hiest_bill").getItems().forEach(ap -> aps.put(ap.getKey(), ap));
        // Date and time fields get a format example. The id field gets numbered text starting with
        // "1.", and billno gets an empty string.
        assertEquals("日期示例：yyyy/MM/dd。", MethodUtil.getDefaultComment(bill.getAllFields().get("bizdate"), aps, false));
        assertEquals("时间示例：HH:mm:ss。", MethodUtil.getDefaultComment(bill.getAllFields().get("biztime"), aps, false));
        assertTrue(MethodUtil.getDefaultComment(bill.getAllFields().get("id"), aps, false).startsWith("1.内码"));
        assertEquals("", MethodUtil.getDefaultComment(bill.getAllFields().get("billno"), aps, false));
        // A multi-select combo lists items joined by the enumeration comma. 寅 is expected to be
        // left out.
        String combo = MethodUtil.getDefaultComment(bill.getAllFields().get("kinds"), aps, false);
        assertTrue(combo.contains("子、丑") && !combo.contains("寅"), combo);
    }

    @Test
    void findsFieldsUsedInFormulas() {
        // Field numbers are the text between dollar pairs, kept whole when dotted.
        assertEquals(Set.of("a", "b.c"), MethodUtil.getFormulaRelFieldNumbers("$a$+$b.c$*2"));
        // With an entity, the entry prefix and the dynamicFlag_ marker are stripped and only the
        // field key is kept. kindx, not matched as a field of hiest_bill, is dropped.
        assertEquals(Set.of("qty", "bd"),
                MethodUtil.getFormulaRelFieldNumbers("hiest_bill", "$entryentity.qty$ + $$dynamicFlag_bd.number$ + $kindx$"));
        // Empty formula text gives an empty set.
        assertTrue(MethodUtil.getFormulaRelFieldNumbers("hiest_bill", "").isEmpty());
        // A key matches either exactly or as the first dotted segment, so bdx does not count as
        // bd.
        assertTrue(MethodUtil.contains(Set.of("bd.number"), "bd"));
        assertFalse(MethodUtil.contains(Set.of("bdx"), "bd"));

        // A field-tree row for bd, captioned 资料, supplies the display-name prefix.
        DynamicObjectCollection rows = new HRBaseServiceHelper("hies_diaetplconf").generateEmptyDynamicObject()
                .getDynamicObjectCollection("tpltreeentryentity");
        DynamicObject row = rows.addNew();
        row.set("isfield", true);
        row.set("fieldnumber", "bd");
        row.set("fieldname", "资料");
        // Keys are dollar-wrapped paths. Values are the row caption followed by the property
        // caption, in brackets.
        Map<String, String> captions = MethodUtil.getFieldPathDisplayNames(EntityMetadataCache.getDataEntityType("hiest_bill")
                .getAllFields(), false, "hiest_bill", rows);
        assertEquals("[资料组织名称]", captions.get("$bd.org.name$"), "a property selected on the reference");
    }

    @Test
    void buildsAndClearsTaskCacheKeys() {
        // A key is hr_, the type's short form (imp for import), _task_, the task id, and the
        // suffix.
        assertEquals("hr_imp_task_7_status", MethodUtil.getTaskCachePath("7", ImportCacheKeyType.IMPORT, "status"));
        HRAppCache.get("hies").put("hr_exp_task_9_status", "run");
        HRAppCache.get("hies").put("hr_exp_task_9_urls", "u");
        HRAppCache.get("hies").put("hr_exp_task_10_status", "run");
        // An unrecognised type removes nothing.
        HIESUtil.removeTaskKey("9", "other");
        assertEquals("run", HRAppCache.get("hies").get("hr_exp_task_9_status", String.class));
        // The export type removes every key of task 9 and leaves task 10's keys.
        HIESUtil.removeTaskKey("9", ImportCacheKeyType.EXPORT);
        assertNull(HRAppCache.get("hies").get("hr_exp_task_9_status", String.class));
        assertNull(HRAppCache.get("hies").get("hr_exp_task_9_urls", String.class));
        assertEquals("run", HRAppCache.get("hies").get("hr_exp_task_10_status", String.class));
    }

    @Test
    void smallHelpers() {
        // The list is split into the given number of parts, and the remainder goes one item each
        // to the first parts. So 10 items in 3 parts gives sizes 4, 3, 3, and 2 items in 3 parts
        // leaves the last part empty.
        List<List<Integer>> parts = MethodUtil.averageAssign(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), 3);
        assertEquals(List.of(List.of(1, 2, 3, 4), List.of(5, 6, 7), List.of(8, 9, 10)), parts);
        assertEquals(List.of(List.of(1), List.of(2), List.of()), MethodUtil.averageAssign(Arrays.asList(1, 2), 3));
        LinkedHashMap<String, String> map = new LinkedHashMap<>(Map.of("a", "1"));
        // Keys and values trade places.
        assertEquals(Map.of("1", "a"), MethodUtil.reversalMap(map));
        assertTrue(MethodUtil.arrayToList(null).isEmpty());
        // The level-one key is the first dotted segment and the last key is the final segment. An
        // empty string makes getLastKey throw.
        assertEquals("org", MethodUtil.getLevelOneKey("org.parent.name"));
        assertEquals("name", MethodUtil.getLastKey("org.parent.name"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> MethodUtil.getLastKey(""));
        LinkedHashMap<String, Integer> order = new LinkedHashMap<>();
        order.put("x", 1);
        order.put("y", 2);
        order.put("z", 3);
        // Only the two named keys change places; y stays in the middle.
        MethodUtil.swapPositions(order, "x", "z");
        assertEquals(List.of("z", "y", "x"), List.copyOf(order.keySet()));
        // 3661 seconds is 1 h, 1 min, 1 s. A negative count gives null.
        assertEquals("01:01:01", MethodUtil.formatTimeStr(3661));
        assertNull(MethodUtil.formatTimeStr(-1));
        // Column letters count in base 26 with A as 1, so AB is 1*26+2 = 28.
        assertEquals(28, HIESUtil.excelNum2Digit("AB"));
        // src values are taken in document order, whether double- or single-quoted.
        assertEquals(List.of("a.png", "b.png"), MethodUtil.getImageSrcs("<img src=\"a.png\"><p/><img src='b.png'>"));
    }
}
