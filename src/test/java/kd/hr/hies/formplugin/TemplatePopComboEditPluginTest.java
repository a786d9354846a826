/*
 * Tests the option picker hies_popcombo, which lists the items passed in, ticks the already chosen
 * values and returns the ticked values on OK. Its checks depend on maxselect and on the template
 * type.
 */
package kd.hr.hies.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboItem;

/** The option picker hies_popcombo. */
class TemplatePopComboEditPluginTest {

    /**
     * The items mix ComboItem objects with a plain caption/value map, so the picker must read both
     * forms. "values" holds the choices to tick up front.
     */
    private static FormView open(String tmpltype, int maxselect) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("hies_popcombo");
        p.setCustomParam("items", List.of(new ComboItem(new LocaleString("编码"), "number"),
                new ComboItem(new LocaleString("名称"), "name"), new ComboItem(new LocaleString("内码"), "id"),
                Map.of("caption", "纯文本", "value", "plain")));
        p.setCustomParam("values", List.of("id", "number"));
        p.setCustomParam("maxselect", maxselect);
        p.setCustomParam("tmpltype", tmpltype);
        return FormView.open(p, null);
    }

    @Test
    void listsTheOptionsAndReturnsTheTickedValues() {
        FormView popup = open("EXPT", 2);
        assertEquals("名称", popup.getModel().getValue("name", 1));
        assertEquals("id", popup.getModel().getValue("value", 2));
        assertEquals("纯文本", popup.getModel().getValue("name", 3), "a plain caption");
        EntryGrid grid = popup.getControl("entryentity");
        // Ticked rows follow the item order: number is row 0 and id is row 2, though "values"
        // lists id first.
        assertEquals(List.of(0, 2), List.of(grid.getSelectRows()[0], grid.getSelectRows()[1]));
        popup.click("btnok", -1);
        assertTrue(popup.isClosed());
        // The return holds the ticked values in row order, so "number" comes before "id".
        assertEquals(List.of("number", "id"), popup.getReturnData());
    }

    @Test
    void checksTheSelection() {
        // An export template needs at least one tick and at most maxselect. Both errors keep the
        // popup open.
        FormView popup = open("EXPT", 1);
        popup.selectRows("entryentity");
        popup.click("btnok", -1);
        assertEquals("error: 请至少勾选一个属性。", popup.getMessages().get(0));
        popup.selectRows("entryentity", 0, 1);
        popup.click("btnok", -1);
        assertEquals("tip: 最多支持选择1条数据。", popup.getMessages().get(1));
        assertFalse(popup.isClosed());

        FormView impt = open("IMPT", 1);
        impt.selectRows("entryentity");
        impt.click("btnok", -1);
        // An import template accepts an empty selection and returns an empty list.
        assertEquals(List.of(), impt.getReturnData(), "an import template may return nothing");
    }
}
