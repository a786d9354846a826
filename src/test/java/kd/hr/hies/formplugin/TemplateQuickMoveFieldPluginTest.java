/*
 * Tests the quick-move form hies_quickmove. A field picked in the child form hies_subentityfieldf7
 * is returned on OK as a target index with a before/after position.
 */
package kd.hr.hies.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;

/** Quick-move a field (hies_quickmove). */
class TemplateQuickMoveFieldPluginTest {

    /**
     * fieldnodes is passed through to the picker unchanged.
     */
    private static FormView open(OperationStatus status) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("hies_quickmove");
        p.setStatus(status);
        p.setCustomParam("fieldnodes", "a,b");
        return FormView.open(p, null);
    }

    @Test
    void picksATargetFieldAndReturnsItsIndex() {
        FormView move = open(OperationStatus.EDIT);
        move.click("choosefield", -1);
        FormView picker = move.getChildren().get(0);
        assertEquals("hies_subentityfieldf7", picker.getFormShowParameter().getFormId());
        assertEquals("a,b", picker.getFormShowParameter().getCustomParam("fieldnodes"));
        // The picker returns the node id and caption. The caption is shown in choosefield, and the
        // id "entry_field_3" comes back as targetFieldIndex 2.
        picker.returnDataToParent(Map.of("currNodeId", "entry_field_3", "currNodeName", "名称"));
        picker.close();
        assertEquals("名称", move.getModel().getValue("choosefield"));
        move.setValue("position", "before", -1);
        move.click("btnok", -1);
        assertEquals(Map.of("targetFieldIndex", 2, "position", "before"), move.getReturnData());
    }

    @Test
    void needsAFieldAndOpensNoPickerInViewStatus() {
        FormView move = open(OperationStatus.EDIT);
        // OK without a chosen field returns false, shows a tip and leaves the form open.
        assertFalse(move.click("btnok", -1));
        assertEquals("tip: 选择字段不能为空", move.getMessages().get(0));
        assertFalse(move.isClosed());
        FormView view = open(OperationStatus.VIEW);
        // In VIEW status clicking choosefield opens no picker.
        view.click("choosefield", -1);
        assertTrue(view.getChildren().isEmpty());
    }
}
