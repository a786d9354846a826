/*
 * Tests the field-condition config form hies_tplfieldcondicfg, opened as a child of the template
 * list. Choosing a business object fills its app and the combo options for person filters and
 * entry names. Entry rows are checked as entry and person fields change, and saving closes the
 * form and reports success to the list. An "isView" parameter of "1" opens the form read only.
 */
package kd.hr.hies.formplugin;

import static kd.hr.hies.TestStore.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;

/** The field-condition config (hies_tplfieldcondicfg), opened from the template list. */
class TplFieldCondiCfgEditTest {
    /**
     * Seeds one app and four entity objects. The leave bill belongs to the app, the free base form
     * has none, the "done" bill already has a saved config, and the "tpl" bill is a template. The
     * F7 test relies on these four cases.
     */
    @BeforeAll
    static void data() {
        save("bos_devportal_bizapp", "id", "TFCC_APP", "number", "tfccapp");
        save("bos_entityobject", "id", "TFCC_LEAVE", "number", "hiest_leave", "modeltype", "BillFormModel", "bizappid", "TFCC_APP",
                "istemplate", false);
        save("bos_entityobject", "id", "TFCC_FREE", "number", "hiest_free", "modeltype", "BaseFormModel", "istemplate", false);
        save("bos_entityobject", "id", "TFCC_DONE", "number", "hiest_done", "modeltype", "BillFormModel", "istemplate", false);
        save("bos_entityobject", "id", "TFCC_TPL", "number", "hiest_tpl", "modeltype", "BillFormModel", "istemplate", true);
        save("hies_tplfieldcondicfg", "number", "TFCC_CFG_DONE", "biz_obj", "TFCC_DONE");
    }

    /**
     * Shows the form from an opened list, so it has a parent to report to, then fetches the child
     * view from the session by its page id.
     */
    private static FormView open(String isView) {
        FormShowParameter list = new FormShowParameter();
        list.setFormId("hies_diaetplconf_list");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("hies_tplfieldcondicfg");
        p.setCustomParam("isView", isView);
        FormView.open(list, null).showForm(p);
        return (FormView) kd.bos.mvc.SessionManager.getCurrent().getView(p.getPageId());
    }

    /**
     * Reads the values of a combo's current options.
     */
    private static List<String> items(FormView view, String key) {
        return ((ComboEdit) view.getControl(key)).getComboItems().stream().map(i -> i.getValue()).collect(Collectors.toList());
    }

    @Test
    void choosesAnEligibleUnconfiguredBusinessObject() {
        FormView cfg = open(null);
        // The F7 offers objects without a config that are not templates, so hiest_done and
        // hiest_tpl are left out.
        ListView f7 = (ListView) cfg.showF7("biz_obj", -1);
        List<String> numbers = f7.getRows().stream().map(r -> r.getString("number")).collect(Collectors.toList());
        assertTrue(numbers.contains("hiest_free"));
        assertFalse(numbers.contains("hiest_done") || numbers.contains("hiest_tpl"));

        cfg.setValue("biz_obj", "TFCC_LEAVE", -1);
        // The app comes from the chosen object's bizappid.
        assertEquals("TFCC_APP", ((DynamicObject) cfg.getModel().getValue("biz_app")).getPkValue());
        assertEquals(List.of("applier"), items(cfg, "person_filter"));
        assertEquals(List.of("agent", "approver", "reviewer"), items(cfg, "person_filter2"));
        // Entry names are offered only once an entry row exists.
        cfg.getModel().createNewEntryRow("entry1");
        assertEquals(List.of("entryA", "entryB"), items(cfg, "entrynum"));
        // Clearing the object empties the person and entry options again.
        cfg.setValue("biz_obj", null, -1);
        assertTrue(items(cfg, "person_filter").isEmpty() && items(cfg, "entrynum").isEmpty());
    }

    @Test
    void checksEntryRowsThenSavesAndCloses() {
        FormView cfg = open(null);
        // The app is derived from the object, so it cannot be edited.
        assertFalse(cfg.isEnabled("biz_app"));
        cfg.setValue("biz_obj", "TFCC_LEAVE", -1);
        cfg.getModel().batchCreateNewEntryRow("entry1", 2);
        // Each set below breaks one rule in turn: a person field without an entry, then a person
        // field not in row 0's entry, then the same entry on two rows. The last rejected value is
        // cleared.
        cfg.setValue("person_filter2", "agent", 1);
        cfg.setValue("entrynum", "entryA", 0);
        cfg.setValue("person_filter2", "approver", 0);
        cfg.setValue("entrynum", "entryA", 1);
        assertEquals(List.of("error: 请先选择单据体名称", "error: 当前人员字段不属于所选单据体", "error: 不允许重复选择单据体"),
                cfg.getMessages());
        assertEquals("", cfg.getModel().getValue("entrynum", 1));
        // agent is accepted in row 0, so the later rejection of agent in row 1 is only for the
        // repeat.
        cfg.setValue("person_filter2", "agent", 0);
        cfg.setValue("entrynum", "entryB", 1);
        cfg.setValue("person_filter2", "agent", 1);
        assertEquals("error: 不允许重复选择人员筛选条件", cfg.getMessages().get(3));
        assertEquals("", cfg.getModel().getValue("person_filter2", 1));
        cfg.setValue("person_filter2", "approver", 1);
        // Clearing a row's entry also clears its person field.
        cfg.setValue("entrynum", "", 1);
        assertEquals("", cfg.getModel().getValue("person_filter2", 1), "a cleared entry clears its person field");

        // Puts a rule-set entry for the chosen object into the cache; after saving, the cache is
        // empty.
        OpBizRuleSetServiceHelper.getCache().put("hiest_leave", "rules");
        cfg.setValue("number", "TFCC_CFG_NEW", -1);
        // Saving closes the form, reports success to the list, and stores the object and the entry
        // name.
        cfg.invokeOperation("save");
        assertTrue(cfg.isClosed() && OpBizRuleSetServiceHelper.getCache().isEmpty());
        assertEquals(List.of("success: 保存成功。"), ((FormView) cfg.getParentView()).getMessages());
        DynamicObject saved = BusinessDataServiceHelper.load("hies_tplfieldcondicfg", "number,biz_obj,entry1.entrynum",
                new QFilter[] {new QFilter("number", "=", "TFCC_CFG_NEW")})[0];
        assertEquals("TFCC_LEAVE", saved.getDynamicObject("biz_obj").getPkValue());
        assertEquals("entryA", saved.getDynamicObjectCollection("entry1").get(0).getString("entrynum"));
    }

    @Test
    void saveAndCloseButtonsRunTheirOperations() {
        FormView cfg = open(null);
        cfg.setValue("biz_obj", "TFCC_LEAVE", -1);
        cfg.setValue("number", "TFCC_CFG_BTN", -1);
        // The save button runs the same save and close, and one record is stored under the new
        // number.
        cfg.click("btnsave", -1);
        assertTrue(cfg.isClosed());
        assertEquals(1, BusinessDataServiceHelper.load("hies_tplfieldcondicfg", "number",
                new QFilter[] {new QFilter("number", "=", "TFCC_CFG_BTN")}).length);
        // In view mode the close button closes the form.
        FormView view = open("1");
        view.click("btnclose", -1);
        assertTrue(view.isClosed());
    }

    @Test
    void viewModeLocksTheObjectAndCancelCloses() {
        // View mode disables the object field, hides save and cancel, and shows only close.
        FormView view = open("1");
        assertFalse(view.isEnabled("biz_obj"));
        assertFalse(view.isVisible("btnsave") || view.isVisible("btncancel"));
        assertTrue(view.isVisible("btnclose"));
        FormView edit = open(null);
        // In edit mode cancel closes the form.
        edit.click("btncancel", -1);
        assertTrue(edit.isClosed());
    }
}
