/*
 * Checks PermissionUtil and the HR position and admin-org filter helpers against a fixture built
 * once in setUpStore. In that fixture, user 4701 holds orgs A and B for test_permbill in test_app,
 * plus data rules on the org field, the material field and the bill itself, plus field-control
 * rows. Each test runs as that user, and the current user is reset to 1 afterwards. Some tests
 * switch to USER + 1, who has all-org permission, or USER + 2, who has no permission rows. Results
 * are read through numbers(), which keeps only PU-prefixed rows.
 */
package kd.hr.hies.common.util;

import static kd.hr.hies.TestStore.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

class PermissionUtilTest {
    /**
     * The owner of every fixture permission row.
     */
    private static final long USER = 4701L;
    private static final String BILL = "test_permbill";
    private static final String APP = "test_app";
    /**
     * Ids are assigned by the store in setUpStore and shared by all tests.
     */
    private static long orgA;
    private static long orgB;
    private static long orgC;
    private static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /**
     * Adds a PU-prefix filter so that only rows saved by these tests are counted, then returns
     * their numbers.
     */
    private static Set<String> numbers(String entity, QFilter... filters) {
        List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
        all.add(new QFilter("number", "like", "PU%"));
        return QueryServiceHelper.query(entity, "number", all.toArray(new QFilter[0])).stream()
                .map(row -> row.getString("number")).collect(Collectors.toSet());
    }

    /**
     * Saves a data rule for USER. A null prop makes the rule apply to the entity's own rows;
     * getDataRuleScript later returns only that one.
     */
    private static void rule(String entity, String prop, String ruleProp, String cp, String value) {
        save("perm_datarule", "user", USER, "app", APP, "entity", entity, "prop", prop, "ruleprop", ruleProp,
                "rulecp", cp, "rulevalue", value);
    }

    private static IDataEntityProperty field(String key) {
        return EntityMetadataCache.getDataEntityType(BILL).getProperty(key);
    }

    @BeforeAll
    static void setUpStore() {
        orgA = id(save("bos_org", "number", "PU_A"));
        orgB = id(save("bos_org", "number", "PU_B"));
        orgC = id(save("bos_org", "number", "PU_C"));
        // PU_D is saved under org view 02 and is expected to be left out of the all-org list.
        save("bos_org", "number", "PU_D", "orgview", "02");
        save("bos_devportal_bizapp", "id", APP, "number", "testapp");
        // USER is granted orgs A and B for the bill but not org C.
        for (long org : new long[] {orgA, orgB}) {
            save("perm_userorg", "user", USER, "app", APP, "entity", BILL, "org", org);
        }
        // USER + 1 has all-org permission and no org rows.
        save("perm_userorg", "user", USER + 1, "app", APP, "entity", BILL, "allorg", true);
        // These rules exclude org PU_B, materials PU_M9 and PU_M8, and bills whose numbers do not
        // start with PU.
        rule(BILL, "org", "number", "<>", "PU_B");
        rule(BILL, "material", "number", "not in", "PU_M9,PU_M8");
        rule(BILL, null, "billno", "like", "PU%");
        // Field a cannot be read, b can be neither read nor written, c cannot be written, and d
        // has no restriction.
        save("perm_fieldctrl", "user", USER, "app", APP, "entity", BILL, "field", "a", "noread", true);
        save("perm_fieldctrl", "user", USER, "app", APP, "entity", BILL, "field", "b", "noread", true, "nowrite", true);
        save("perm_fieldctrl", "user", USER, "app", APP, "entity", BILL, "field", "c", "nowrite", true);
        save("perm_fieldctrl", "user", USER, "app", APP, "entity", BILL, "field", "d");
        // Every material except PU_M1 is set up to fail exactly one condition of the F7 filter.
        save("test_material", "number", "PU_M1", "createorg", orgA);
        save("test_material", "number", "PU_M2", "createorg", orgC);
        save("test_material", "number", "PU_M3", "createorg", orgA, "enable", "0");
        save("test_material", "number", "PU_M4", "createorg", orgA, "status", "A");
        save("test_material", "number", "PU_M5", "createorg", orgB);
        save("test_material", "number", "PU_M7", "createorg", orgA, "initstatus", "1");
        save("test_material", "number", "PU_M9", "createorg", orgA);
        save("test_material", "number", "PUXX", "createorg", orgA);
    }

    @BeforeEach
    void asUser() {
        // Permission calls take the user from the request context.
        RequestContext.get().setCurrUserId(USER);
    }

    @AfterEach
    void resetUser() {
        // Resets the user so that the fixture user does not carry over into other tests.
        RequestContext.get().setCurrUserId(1L);
    }

    @Test
    void f7FiltersSelectPermittedUsableRows() {
        HasPermOrgResult perm = PermissionUtil.getEntityHasPermOrg(BILL, APP);
        Map<String, List<QFilter>> cache = new HashMap<>();
        // The built filters are also cached under entity number plus "_" plus field key, and later
        // calls with the same map reuse them.
        QFilter[] filters = PermissionUtil.getF7QfilterForTplDownload(BILL, "test_material", field("material"), APP,
                perm, cache, "k", new StringBuilder());
        // M2: org not permitted; M3 disabled; M4 not audited; M5: org B excluded by the org data rule;
        // M7 not initialised; M9 by the field's data rule; PUXX by the field's own filter
        assertEquals(Set.of("PU_M1"), numbers("test_material", filters));
        assertEquals(Arrays.asList(filters), cache.get(BILL + "_material"));

        // The org field's own list offers orgs A and B; the org data rule does not remove B here.
        QFilter orgs = PermissionUtil.getF7BdQFilter(BILL, APP, field("org"), perm, MethodUtil.getBdMainProp("bos_org"));
        assertEquals(Set.of("PU_A", "PU_B"), numbers("bos_org", orgs));

        // Only P1 is standard, has an applicable org entity, is not deleted, is the current
        // version and is enabled. P6 differs from it only by being disabled.
        save("hr_position", "number", "PU_P1", "isstandardpos", "1", "applicableorgentity", "x");
        save("hr_position", "number", "PU_P2", "isstandardpos", "0");
        save("hr_position", "number", "PU_P3", "isstandardpos", "1");
        save("hr_position", "number", "PU_P4", "isstandardpos", "1", "applicableorgentity", "x", "isdeleted", "1");
        save("hr_position", "number", "PU_P5", "isstandardpos", "1", "applicableorgentity", "x", "iscurrentversion", false);
        save("hr_position", "number", "PU_P6", "isstandardpos", "1", "applicableorgentity", "x", "enable", "0");
        assertEquals(Set.of("PU_P1"), numbers("hr_position", PermissionUtil.getDefaultQFilterForImpt(BILL,
                field("position"), "hr_position", false).toArray(new QFilter[0])));
        // With the last flag true, disabled rows pass, so P6 is added.
        assertEquals(Set.of("PU_P1", "PU_P6"), numbers("hr_position", PermissionUtil.getDefaultQFilterForImpt(BILL,
                field("position"), "hr_position", true).toArray(new QFilter[0])));

        // Only admin orgs with otclassify 1010 that are not deleted pass.
        save("haos_adminorghrf7", "number", "PU_O1", "otclassify", 1010L);
        save("haos_adminorghrf7", "number", "PU_O2", "otclassify", 1020L);
        save("haos_adminorghrf7", "number", "PU_O3", "otclassify", 1010L, "isdeleted", "1");
        assertEquals(Set.of("PU_O1"), numbers("haos_adminorghrf7", PermissionUtil.getDefaultQFilterForImpt(BILL,
                field("adminorg"), "haos_adminorghrf7", false).toArray(new QFilter[0])));
    }

    @Test
    void f7FilterRules() {
        // a cached list wins over building a new one
        List<QFilter> cached = Collections.singletonList(new QFilter("number", "=", "PU_M5"));
        // The cached list is returned as is, even though it admits PU_M5.
        Map<String, List<QFilter>> cache = new HashMap<>(Map.of(BILL + "_material", cached));
        assertEquals(Set.of("PU_M5"), numbers("test_material", PermissionUtil.getF7QfilterForTplDownload(BILL,
                "test_material", field("material"), APP, null, cache, "k", new StringBuilder())));
        // all-org permission: the main org field offers every org of the view
        HasPermOrgResult all = new HasPermOrgResult(true, Collections.emptyList());
        assertEquals(Set.of("PU_A", "PU_B", "PU_C"), numbers("bos_org", PermissionUtil.getF7BdQFilter(BILL, APP,
                field("org"), all, MethodUtil.getBdMainProp("bos_org"))));
        // a single use org
        assertEquals(Set.of("PU_M2"), numbers("test_material", PermissionUtil.getBaseDataQFilter("test_material", orgC)));
        assertThrows(IllegalArgumentException.class, () -> PermissionUtil.getBaseDataQFilter(BILL, orgC));
        assertNull(PermissionUtil.getF7BdCondQFilter(BILL, field("position")));
        // position show-basedata settings: "0" non-standard only, "2" both, other values only not-deleted
        assertEquals("isdeleted = '0' AND (isstandardpos = '0')", HRPositionUtil.getBaseFilter(position("0")).toString());
        // Setting 2 joins the two position kinds with OR.
        assertTrue(HRPositionUtil.getBaseFilter(position("2")).toString().contains("OR"));
        assertEquals("isdeleted = '0'", HRPositionUtil.getBaseFilter(position("9")).toString());
        // The admin-org base filter checks only isdeleted, even when given a position field.
        assertEquals("isdeleted = '0'", HRAdminOrgUtil.getBaseFilter(field("position")).toString());
        assertTrue(HRPositionUtil.isPositionProp(field("position")) && !HRPositionUtil.isPositionProp(field("adminorg")));
        assertTrue(HRAdminOrgUtil.isAdminOrgProp(field("adminorg")) && !HRAdminOrgUtil.isAdminOrgProp(field("org")));
    }

    /**
     * A bare position field property carrying only the show-basedata setting is enough for
     * getBaseFilter.
     */
    private static IDataEntityProperty position(String showBasedata) {
        kd.bos.ext.hr.entity.property.PositionFieldProp prop = new kd.bos.ext.hr.entity.property.PositionFieldProp();
        prop.setShowBasedata(showBasedata);
        return prop;
    }

    @Test
    void permissionContextOfUserSetUpInStore() {
        // Gives the permitted org ids, A then B.
        assertEquals(List.of(orgA, orgB), PermissionUtil.getPermMainBU("org", "testapp", BILL, BILL));
        assertEquals("billno like 'PU%'", PermissionUtil.getDataRuleScript("view", BILL, APP).toString());
        save(BILL, "billno", "PU1");
        save(BILL, "billno", "X1");
        // The resulting filter keeps bill PU1 and drops X1.
        QFilter rule = PermissionUtil.getDataRule(BILL, "47150e89000000ac", new HashMap<>());
        assertEquals(List.of("PU1"), QueryServiceHelper.query(BILL, "billno", new QFilter[] {rule}).stream()
                .map(row -> row.getString("billno")).collect(Collectors.toList()));
        // Fields with any restriction are returned. d, with none, is left out.
        assertEquals(Set.of("a", "b", "c"), PermissionUtil.getFieldControlRules(APP, BILL));
        assertEquals("org", PermissionUtil.getDataDimensionField(BILL));
        assertTrue(PermissionUtil.getEntityHasPermOrgId(BILL).containsAll(List.of(orgA, orgB, orgC)));

        // use-org control of a base entity whose app comes from its form metadata
        DynamicObject form = save("bos_formmeta", "id", "PU_FORM", "number", "test_material");
        // The form links the material to test_app2, where USER holds only org B, so only PU_M5,
        // created in B, passes.
        save("bos_devportal_unitrelform", "form", form.getPkValue(), "bizapp", "test_app2");
        save("perm_userorg", "user", USER, "app", "test_app2", "entity", "test_material", "org", orgB);
        assertEquals(Set.of("PU_M5"), numbers("test_material", PermissionUtil.getPermMainBUQFilter("test_material")));
    }

    @Test
    void permissionContextRules() {
        // A blank org field gives -2, the same as all-org permission gives for USER + 1.
        assertEquals(List.of(-2L), PermissionUtil.getPermMainBU(" ", "testapp", BILL, BILL));
        // The results are null in three cases: a use-org filter for a non-base entity, a data
        // dimension for the material, and a data rule for the position field.
        assertNull(PermissionUtil.getPermMainBUQFilter(BILL));
        assertNull(PermissionUtil.getDataDimensionField("test_material"));
        assertNull(PermissionUtil.getDataRuleForBdProp(BILL, APP, "position", "47150e89000000ac"));
        RequestContext.get().setCurrUserId(USER + 1);
        assertEquals(List.of(-2L), PermissionUtil.getPermMainBU("org", "testapp", BILL, BILL));
        // USER + 1 has no field controls and no data rules, which gives null and an empty script.
        assertNull(PermissionUtil.getFieldControlRules(APP, BILL));
        assertEquals("", PermissionUtil.getDataRuleScript("view", BILL, APP).toString());
        RequestContext.get().setCurrUserId(USER + 2);
        // A user with no permission rows gets -1.
        assertEquals(List.of(-1L), PermissionUtil.getPermMainBU("org", "testapp", BILL, BILL));
    }
}
