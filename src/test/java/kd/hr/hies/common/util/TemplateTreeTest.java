/*
 * Tests TemplateUtil on a template field tree, where each row points to its parent through pid and
 * the root has pid 0. The first test edits import flags and descriptions on DataModel rows,
 * computes entry row counts, and reads imported main-entity fields from a template object. The
 * second test copies a template with fresh keys, reads the global plugin setting from a saved
 * system parameter, and checks how the route app id follows the bos.deployed.apps system property.
 */
package kd.hr.hies.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.DataModel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class TemplateTreeTest {
    /** Root (id 1), the main entity's group of fields and an entry group (id 2) with one field. */
    private static DataModel tree() {
        // Rows are created in array order, so row index and id differ. Group entry (id 2) is row
        // 3, and its field remark is row 4.
        DataModel model = new DataModel(EntityMetadataCache.getDataEntityType("hies_tplfieldconf_new"));
        Object[][] rows = {{1L, 0L, "tt_bill", "tt_bill", false}, {3L, 1L, "tt_bill", "name", true}, {4L, 1L, "tt_bill", "qty", true},
            {2L, 1L, "tt_bill", "entry", false}, {5L, 2L, "tt_entry", "remark", true}};
        for (Object[] r : rows) {
            int row = model.createNewEntryRow("treeentryentity");
            model.getEntryRowEntity("treeentryentity", row).set("id", r[0]);
            model.setValue("pid", r[1], row);
            model.setValue("childentity", r[2], row);
            model.setValue("fieldnumber", r[3], row);
            model.setValue("isfield", r[4], row);
        }
        return model;
    }

    @Test
    void editsAndReadsTreeRows() {
        DataModel model = tree();
        // Setting must-input on row 1 also sets its import flag.
        TemplateUtil.setIsMustInput(model, true, 1);
        assertEquals(Boolean.TRUE, model.getValue("isimport", 1), "a required field is imported");
        TemplateUtil.setIsMustInput(model, false, 1);
        assertEquals(Boolean.TRUE, model.getValue("isimport", 1), "clearing must-input keeps the import");
        TemplateUtil.setIsImport(model, true, 4);
        TemplateUtil.setIsImportFalse(model, 1);

        // Descriptions arrive as JSON keyed by language. The literal backslash-r-backslash-n in
        // the text becomes the system line separator.
        JSONObject desc = new JSONObject();
        desc.put("zh_CN", "第一行\\r\\n第二行");
        desc.put("en_US", "Line 1");
        TemplateUtil.setImportDesc(model, desc, 2);
        LocaleString saved = (LocaleString) model.getValue("fieldimportdesc", 2);
        assertEquals("第一行" + HIESUtil.getSysLineSeparator() + "第二行", saved.getLocaleValue());
        assertEquals("Line 1", saved.get("en_US"), "both languages are kept");
        // An empty string gives an empty locale value.
        TemplateUtil.setImportDesc(model, "", 3);
        assertEquals("", ((LocaleString) model.getValue("fieldimportdesc", 3)).getLocaleValue());

        LinkedHashMap<String, Integer> maxRows = TemplateUtil.getEntryMaxRows(model);
        assertEquals(Map.of("2", 3), maxRows, "the entry group's one row plus its title, after the first row");
        // computeRealRowNum gives 3 for remark, the entry's field, and null for a main-entity
        // field.
        assertEquals(3, TemplateUtil.computeRealRowNum(model, model.getEntryRowEntity("treeentryentity", 4)));
        assertNull(TemplateUtil.computeRealRowNum(model, model.getEntryRowEntity("treeentryentity", 1)));

        HRBaseServiceHelper templates = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = templates.generateEmptyDynamicObject();
        // getFields takes the entity number from the referenced entity object.
        tpl.set("entity", new HRBaseServiceHelper("bos_entityobject").generateEmptyDynamicObject());
        tpl.getDynamicObject("entity").set("number", "tt_bill");
        // These rows also set isimport; qty is not imported.
        Object[][] rows = {{1L, 0L, "tt_bill", "tt_bill", false, false}, {3L, 1L, "tt_bill", "name", true, true},
            {2L, 1L, "tt_bill", "entry", false, true}, {5L, 2L, "tt_entry", "remark", true, true}, {6L, 1L, "tt_bill", "qty", true, false}};
        for (Object[] r : rows) {
            DynamicObject row = TemplateUtil.getFieldDynColl(tpl).addNew();
            row.set("id", r[0]);
            row.set("pid", r[1]);
            row.set("childentity", r[2]);
            row.set("fieldnumber", r[3]);
            row.set("isfield", r[4]);
            row.set("isimport", r[5]);
        }
        assertEquals(Set.of("tt_bill"), TemplateUtil.getFields(tpl), "imported main-entity fields map to their parent's number");
        // Once name, the only imported main-entity field, is switched off, the result is null
        // rather than an empty set.
        TemplateUtil.getFieldDynColl(tpl).get(1).set("isimport", false);
        assertNull(TemplateUtil.getFields(tpl));
    }

    @Test
    void copiesWithNewKeysAndFindsPluginsAndRoutes() {
        HRBaseServiceHelper templates = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject source = templates.generateEmptyDynamicObject();
        source.set("number", "tt_copy");
        source.getDynamicObjectCollection("tpltreeentryentity").addNew().set("fieldnumber", "name");
        templates.saveOne(source);
        DynamicObject copy = templates.generateEmptyDynamicObject();
        // Values are copied, but the head and each entry row get new primary keys.
        MethodUtil.copyWithPkid(source, copy);
        assertEquals("tt_copy", copy.getString("number"));
        assertNotEquals(source.getPkValue(), copy.getPkValue());
        DynamicObject row = copy.getDynamicObjectCollection("tpltreeentryentity").get(0);
        assertEquals("name", row.getString("fieldnumber"));
        assertNotEquals(source.getDynamicObjectCollection("tpltreeentryentity").get(0).getPkValue(), row.getPkValue());

        HRBaseServiceHelper params = new HRBaseServiceHelper("hies_diaesysparam");
        DynamicObject param = params.generateEmptyDynamicObject();
        param.set("plugin", "kd.demo.Plugin");
        params.saveOne(param);
        assertEquals("kd.demo.Plugin", HIESUtil.getGlobalPlugins());

        // Without the property, the app id is returned as given. With it set, the property value
        // is used, and the finally block clears it again.
        assertEquals("hrmp", MethodUtil.getRouteAppId("hrmp"));
        System.setProperty("bos.deployed.apps", "imp-exp");
        try {
            assertEquals("imp-exp", MethodUtil.getRouteAppId("hrmp"));
        } finally {
            System.clearProperty("bos.deployed.apps");
        }
    }
}
