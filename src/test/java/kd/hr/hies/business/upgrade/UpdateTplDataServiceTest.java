/*
 * Tests UpdateTplDataService.updateAll, which fills a template's empty query entity with its main
 * entity and leaves an existing query entity unchanged. A second run does not fill templates added
 * after the first, so the upgrade acts once.
 */
package kd.hr.hies.business.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.Test;

class UpdateTplDataServiceTest {
    private static final HRBaseServiceHelper TPLS = new HRBaseServiceHelper("hies_diaetplconf");

    private static Object template(String entity, String queryEntity) {
        DynamicObject tpl = TPLS.generateEmptyDynamicObject();
        tpl.set("entity", entity);
        tpl.set("queryentity", queryEntity);
        return ((DynamicObject) TPLS.saveOne(tpl)).getPkValue();
    }

    @Test
    void upgradeFillsTheQueryEntityOnce() {
        Object empty = template("hiest_svc", null);
        Object set = template("hiest_svc", "hiest_svcdyn");
        UpdateTplDataService.updateAll();
        assertEquals("hiest_svc", TPLS.loadSingle(empty).getString("queryentity.id"));
        assertEquals("hiest_svcdyn", TPLS.loadSingle(set).getString("queryentity.id"));

        // A template saved after the first run keeps its null query entity through the second
        // updateAll.
        Object later = template("hiest_svc", null);
        UpdateTplDataService.updateAll();
        assertNull(TPLS.loadSingle(later).get("queryentity"));
    }
}
