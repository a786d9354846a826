/*
 * Checks HR helpers that read field metadata of the test entities hiest_bill, hiest_his and
 * hiest_pos. The helpers cover conditional must-input rules on entry rows, history-model detection
 * and the plugins it calls for, and the data-init filter. They also cover template field
 * configuration and how fields are classified for unique-value checks and base data references.
 * Templates are built in memory from hies_diaetplconf, with addRow appending tpltreeentryentity
 * rows, so nothing is saved.
 */
package kd.hr.hies.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class FieldRuleTest {
    private static final MainEntityType BILL = EntityMetadataCache.getDataEntityType("hiest_bill");

    /**
     * Builds an unsaved entry row holding only qty and remark, the values the rule conditions in
     * these tests depend on.
     */
    private static DynamicObject row(int qty, String remark) {
        EntityType entry = BILL.getAllEntities().get("entryentity");
        DynamicObject row = new DynamicObject(entry);
        row.set("qty", qty);
        row.set("remark", remark);
        return row;
    }

    @Test
    void mustInputDependsOnTheRuleConditionOfTheRow() {
        EntityType entry = BILL.getAllEntities().get("entryentity");
        // qty is required only when the row meets its rule condition: 6 with remark "x" meets it,
        // while 5 with "x" and 9 with "y" do not.
        assertTrue(HRFieldRuleHelper.isMustInputForEntry(BILL, entry, row(6, "x"), "qty"));
        assertFalse(HRFieldRuleHelper.isMustInputForEntry(BILL, entry, row(5, "x"), "qty"));
        assertFalse(HRFieldRuleHelper.isMustInputForEntry(BILL, entry, row(9, "y"), "qty"));
        assertTrue(HRFieldRuleHelper.isMustInputForEntry(BILL, entry, row(0, null), "remark"), "no condition: always required");
        assertFalse(HRFieldRuleHelper.isMustInputForEntry(BILL, entry, row(0, null), "price"), "not must-input");
        // rowbd's condition cannot be evaluated, and the helper returns false instead of throwing;
        // an unknown field also gives false.
        assertFalse(HRFieldRuleHelper.isMustInputForEntry(BILL, entry, row(9, "x"), "rowbd"), "a broken condition gives false");
        assertFalse(HRFieldRuleHelper.isMustInputForEntry(BILL, entry, row(9, "x"), "nosuchfield"));
        // Only fields whose must-input rule has a condition are listed, so the unconditional
        // remark is absent.
        assertEquals(Map.of("hiest_bill", Set.of("qty", "rowbd")), ImportDataUtil.getMustInputFieldsWithCondition(Set.of("hiest_bill")));
    }

    @Test
    void historyModelAndPluginNeeds() {
        // hiest_his is a sequence history model entity, hiest_pos is a history model entity but
        // not a sequence one, and hiest_bill is neither.
        assertTrue(HisModelUtil.isHisModelEntity("hiest_his"));
        assertTrue(HisModelUtil.isSequenceHisModelEntity("hiest_his"));
        assertTrue(HisModelUtil.isHisModelEntity("hiest_pos"));
        assertFalse(HisModelUtil.isSequenceHisModelEntity("hiest_pos"));
        assertFalse(HisModelUtil.isHisModelEntity("hiest_bill"));
        assertTrue(HIESUtil.needLoadHisModelPlugin("hiest_his"), "boid and iscurrentversion");
        assertTrue(HIESUtil.needLoadHisModelPlugin("hiest_pos"), "a position field");
        assertFalse(HIESUtil.needLoadHisModelPlugin("hiest_bill"));
        // hiest_his gets the filter initstatus = '2'; hiest_pos gets null because its init field
        // has no column.
        assertEquals("initstatus = '2'", MethodUtil.getDataInitQFilter("hiest_his").toString());
        assertNull(MethodUtil.getDataInitQFilter("hiest_pos"), "an init field without a column");
        assertNull(MethodUtil.getDataInitQFilter("hiest_bill"));

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = helper.generateEmptyDynamicObject();
        tpl.set("entitytype", "MEMS");
        // The pid 0 row is the entity node, and the pid 1 rows are its fields; their collection
        // indexes run 0 to 3 in the order added.
        addRow(tpl, 0, "hiest_his", "hiest_his", false, false);
        addRow(tpl, 1, "hiest_his", "bsed", true, true);
        addRow(tpl, 1, "hiest_his", "bsled", false, true);
        addRow(tpl, 1, "hiest_his", "name", false, false);
        Map<String, Map<String, DynamicObject>> config = HIESUtil.getTplFieldConfig(tpl);
        // Only bsed is marked isimport, so it is the only field kept for hiest_his.
        assertEquals(Set.of("bsed"), config.get("hiest_his").keySet());
        // The multi-version plugin needs bsled to be imported; setting isimport on index 2, the
        // bsled row, switches it on. A null template gives false.
        assertFalse(HIESUtil.needLoadHisModelMultiVersionPlugin(tpl), "bsled is not imported");
        tpl.getDynamicObjectCollection("tpltreeentryentity").get(2).set("isimport", true);
        assertTrue(HIESUtil.needLoadHisModelMultiVersionPlugin(tpl));
        assertFalse(HIESUtil.needLoadHisModelMultiVersionPlugin(null));

        // For entitytype MEMS, the answer turns true once an entityrelation row links id to boid;
        // with type SE it is false even with that row.
        assertFalse(HIESUtil.needRelationInStoreForMEMS(tpl));
        DynamicObject relation = tpl.getDynamicObjectCollection("entityrelation").addNew();
        relation.set("relationleftprop", "id");
        relation.set("relationrightprop", "boid");
        assertTrue(HIESUtil.needRelationInStoreForMEMS(tpl));
        tpl.set("entitytype", "SE");
        assertFalse(HIESUtil.needRelationInStoreForMEMS(tpl));
    }

    private static void addRow(DynamicObject tpl, long pid, String entity, String field, boolean imported, boolean must) {
        DynamicObject row = tpl.getDynamicObjectCollection("tpltreeentryentity").addNew();
        row.set("pid", pid);
        row.set("childentity", entity);
        row.set("fieldnumber", field);
        row.set("isimport", imported);
        row.set("ismustinput", must);
    }

    @Test
    void classifiesFieldsForUniqueValuesAndReferences() {
        Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> fields = BILL.getAllFields();
        // id, the multi-select combo and the decimal field are skipped for unique values, while
        // the integer qty and billno are not; with the flag true, hiest_pos initbatch is skipped.
        assertTrue(MethodUtil.ignoreUniqueValField(fields.get("id"), false));
        assertTrue(MethodUtil.ignoreUniqueValField(fields.get("kinds"), false), "multi-select combo");
        assertTrue(MethodUtil.ignoreUniqueValField(fields.get("price"), false), "decimal");
        assertFalse(MethodUtil.ignoreUniqueValField(fields.get("qty"), false), "integer");
        assertFalse(MethodUtil.ignoreUniqueValField(fields.get("billno"), false));
        assertTrue(MethodUtil.ignoreUniqueValField(EntityMetadataCache.getDataEntityType("hiest_pos").getAllFields().get("initbatch"), true));

        Set<String> keys = new HashSet<>();
        Set<String> mulKeys = new HashSet<>();
        Set<String> refBillKeys = new HashSet<>();
        // Fills the three sets in place: the single base data keys, including the entry field
        // rowbd, and the multi-select key bds kept apart.
        HIESUtil.getAllBDFieldKeys(BILL.getProperties(), keys, mulKeys, refBillKeys);
        assertEquals(Set.of("bd", "person", "item", "rowbd"), keys);
        assertEquals(Set.of("bds"), mulKeys);
        // The same sets are passed again; hiest_bill added nothing to refBillKeys, and hiest_pos
        // adds refbill.
        HIESUtil.getAllBDFieldKeys(EntityMetadataCache.getDataEntityType("hiest_pos").getProperties(), keys, mulKeys, refBillKeys);
        assertEquals(Set.of("refbill"), refBillKeys);

        // bd refers to another table, so it is not a self-reference; an unknown field also gives
        // false.
        assertFalse(ImportDataUtil.checkIfF7RefSelf(BILL, "bd"), "another table");
        assertFalse(ImportDataUtil.checkIfF7RefSelf(BILL, "nosuchfield"));
    }
}
