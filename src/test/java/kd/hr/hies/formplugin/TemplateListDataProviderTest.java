/*
 * Opens the template list hies_diaetplconf_list and checks the columns its data provider fills on
 * each row. It covers description, from allocation policy and apply scope; queryentity, which
 * falls back to the template's entity; and importtype, which only import templates keep.
 */
package kd.hr.hies.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The extra columns of the template list (hies_diaetplconf_list). */
class TemplateListDataProviderTest {

    /**
     * Saves a template of the given type. Entity is always LIST_ENT and import type always "new",
     * so the list decides which of these it shows.
     */
    private static void template(String number, String tmpltype, String policy, String scope, String queryEntity) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = helper.generateEmptyDynamicObject();
        tpl.set("number", number);
        tpl.set("tmpltype", tmpltype);
        tpl.set("importtype", "new");
        tpl.set("allocationpolicy", policy);
        tpl.set("applyscope", scope);
        tpl.set("entity", "LIST_ENT");
        tpl.set("queryentity", queryEntity);
        helper.saveOne(tpl);
    }

    @Test
    void fillsScopeQueryEntityAndImportType() {
        // A is a global import with no query entity, B an export for chosen users, and C an import
        // whose scope holds two codes with leading and trailing commas.
        template("LIST_A", "IMPT", "0", null, null);
        template("LIST_B", "EXPT", "1", "3", "LIST_QUERY");
        template("LIST_C", "IMPT", "1", ",3,1,", null);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("hies_diaetplconf_list");
        ListView list = (ListView) FormView.open(p, null);
        // Earlier runs may leave rows with the same number, so the merge keeps the first of them
        // instead of throwing.
        Map<Object, DynamicObject> rows = list.getRows().stream().collect(Collectors.toMap(r -> r.get("number"), r -> r, (a, b) -> a));
        DynamicObject a = rows.get("LIST_A");
        DynamicObject b = rows.get("LIST_B");
        // Policy "0" gives the global-share text whatever the scope. A null query entity falls
        // back to the entity, LIST_ENT.
        assertEquals("全局共享", a.get("description"));
        assertEquals("LIST_ENT", a.get("queryentity"));
        assertEquals("new", a.get("importtype"));
        assertEquals("指定用户", b.get("description"));
        assertEquals("LIST_QUERY", b.get("queryentity"));
        // An export template shows an empty import type even though "new" was saved.
        assertEquals("", b.get("importtype"));
        // The scope ",3,1," becomes two names joined by a comma, and the names are not in the
        // order of the stored codes.
        assertEquals("指定组织,指定用户", rows.get("LIST_C").get("description"));
    }
}
