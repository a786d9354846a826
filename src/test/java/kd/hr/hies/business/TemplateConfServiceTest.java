/*
 * Tests TemplateConfService.getHRPersonFieldMap, which maps a template's child entity to the
 * person filter field configured for it in "hies_tplfieldcondicfg". An entry appears only when
 * that field is an imported field row of the template and the config is enabled; entry-level
 * fields are never returned, and the template type decides which child entities count.
 */
package kd.hr.hies.business;

import static kd.hr.hies.TestStore.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.Test;

class TemplateConfServiceTest {

    /** A template of the type on the entity, with one imported field row per child entity and field pair. */
    private static long template(String entityType, String entity, boolean isImport, String... childAndField) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = helper.generateEmptyDynamicObject();
        tpl.set("entitytype", entityType);
        tpl.set("entity", entity);
        // Arguments are consumed in child-entity and field-number pairs, one field row each.
        for (int i = 0; i < childAndField.length; i += 2) {
            DynamicObject row = tpl.getDynamicObjectCollection("tpltreeentryentity").addNew();
            row.set("isfield", true);
            row.set("isimport", isImport);
            row.set("childentity", childAndField[i]);
            row.set("fieldnumber", childAndField[i + 1]);
        }
        return ((DynamicObject) helper.saveOne(tpl)).getLong("id");
    }

    @Test
    void personFilterFieldPerEntity() {
        // Both entity objects are registered so templates and configs can refer to them by number.
        for (String number : new String[]{"hiest_svc", "hiest_svcdyn"}) {
            save("bos_entityobject", "id", number, "number", number);
        }
        HRBaseServiceHelper configs = new HRBaseServiceHelper("hies_tplfieldcondicfg");
        DynamicObject cfg = configs.generateEmptyDynamicObject();
        cfg.set("biz_obj", "hiest_svc");
        cfg.set("person_filter", "emp");
        configs.saveOne(cfg);

        // Of the rows memo, org and emp, only emp is the configured person field, so an SE
        // template on hiest_svcdyn yields just hiest_svc to emp.
        assertEquals(Map.of("hiest_svc", "emp"), TemplateConfService.getHRPersonFieldMap(
                template("SE", "hiest_svcdyn", true, "hiest_svcdyn", "memo", "hiest_svc", "org", "hiest_svc", "emp")));
        assertEquals(Map.of("hiest_svc", "emp"), TemplateConfService.getHRPersonFieldMap(
                template("MESS", "hiest_svc", true, "hiest_svc", "emp")));
        // A MESS template on hiest_svcdyn with a hiest_svc row yields nothing, while one on
        // hiest_svc itself does.
        assertTrue(TemplateConfService.getHRPersonFieldMap(template("MESS", "hiest_svcdyn", true, "hiest_svc", "emp")).isEmpty());
        // Rows not marked for import never count, and an unknown template key gives an empty map.
        assertTrue(TemplateConfService.getHRPersonFieldMap(template("SE", "hiest_svc", false, "hiest_svc", "emp")).isEmpty());
        assertTrue(TemplateConfService.getHRPersonFieldMap(-9L).isEmpty());

        // Entry fields never count, even when configured.
        cfg.set("person_filter", "lineemp");
        configs.saveOne(cfg);
        assertTrue(TemplateConfService.getHRPersonFieldMap(template("SE", "hiest_svc", true, "hiest_svc", "lineemp")).isEmpty());
        // A disabled config is ignored even though emp is configured again.
        cfg.set("enable", "0");
        cfg.set("person_filter", "emp");
        configs.saveOne(cfg);
        assertTrue(TemplateConfService.getHRPersonFieldMap(template("SE", "hiest_svc", true, "hiest_svc", "emp")).isEmpty());
    }
}
