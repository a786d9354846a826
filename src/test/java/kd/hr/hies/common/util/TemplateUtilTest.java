/*
 * Tests TemplateUtil lookups that read bos_entityobject rows and saved templates: finding the
 * templates whose related entities include a given entity, and listing the entities eligible for
 * templates. The entity helper saves a metadata row with model type, template and import flags,
 * the number as id, and an app id of "app_" plus the number.
 */
package kd.hr.hies.common.util;

import static kd.hr.hies.TestStore.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class TemplateUtilTest {
    private static void entity(String number, String modelType, boolean template, boolean importable) {
        save("bos_entityobject", "id", number, "number", number, "modeltype", modelType, "istemplate", template,
                "enableimport", importable, "bizappid", "app_" + number, "dentityid", number);
    }

    @Test
    void findsTemplatesThatReferToAnEntity() {
        entity("tu_person", "BillFormModel", false, true);
        HRBaseServiceHelper tpl = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject a = tpl.generateEmptyDynamicObject();
        a.set("number", "tu_a");
        a.getDynamicObjectCollection("entityrelation").addNew().set("rentity", "tu_person");
        tpl.saveOne(a);
        DynamicObject b = tpl.generateEmptyDynamicObject();
        b.set("number", "tu_b");
        tpl.saveOne(b);
        // Only template a, whose relation rows name tu_person, is found.
        Set<Long> ids = TemplateUtil.getRelTplId("tu_person");
        assertEquals(Set.of((Long) a.getPkValue()), ids);
    }

    @Test
    void listsEntitiesEligibleForTemplates() {
        entity("tu_bill", "BillFormModel", false, true);
        entity("tu_base", "BaseFormModel", false, false);
        entity("tu_list", "QueryListModel", false, false);
        entity("tu_tpl", "BillFormModel", true, true);
        // With false, only importable non-template bill entities qualify. With true, base and
        // query-list models are added whether importable or not, and templates stay out.
        List<String> withoutList = TemplateUtil.getValidEntityNumbers(false);
        assertTrue(withoutList.contains("tu_bill"));
        assertTrue(!withoutList.contains("tu_base") && !withoutList.contains("tu_list") && !withoutList.contains("tu_tpl"));
        List<String> withList = TemplateUtil.getValidEntityNumbers(true);
        assertTrue(withList.containsAll(List.of("tu_bill", "tu_base", "tu_list")));
        assertTrue(!withList.contains("tu_tpl"));
        // ordered by the app, which is not selected
        save("bos_entityobject", "id", "tu_a1", "number", "tu_a1", "modeltype", "BillFormModel", "enableimport", true, "bizappid", "zz");
        save("bos_entityobject", "id", "tu_z1", "number", "tu_z1", "modeltype", "BillFormModel", "enableimport", true, "bizappid", "0");
        List<String> ordered = TemplateUtil.getValidEntityNumbers(false);
        // bizappid 0 sorts first and zz last, with app_tu_bill in between.
        assertTrue(ordered.indexOf("tu_z1") < ordered.indexOf("tu_bill") && ordered.indexOf("tu_bill") < ordered.indexOf("tu_a1"));
    }
}
