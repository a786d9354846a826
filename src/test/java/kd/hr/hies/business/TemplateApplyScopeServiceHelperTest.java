/*
 * Tests TemplateApplyScopeServiceHelper, which returns the template ids a user may apply, drawn
 * from global templates and from templates scoped by user, role, org and org-role lists. Sub-org
 * expansion follows admin-org structure long numbers joined by "!". The BeforeAll fixture builds a
 * small org tree, roles and a user, then one template per scope rule. Each returned filter is
 * checked to be an "id" filter whose value is the collection of allowed ids.
 */
package kd.hr.hies.business;

import static kd.hr.hies.TestStore.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TemplateApplyScopeServiceHelperTest {
    private static long orgA, orgB, orgBC, orgBX, orgBCY, orgOff, user;
    private static long global, unsetGlobal, fullGlobal, byUser, byRole, byOrgs, byOrgA, byOrgRole, byOrgAndSubOrgs;
    /**
     * Each org also gets a structure row whose long number is the one passed in; sub-org lookups
     * match on these long numbers.
     */
    private static long org(String longNumber, String enable) {
        long id = save("bos_org", "number", longNumber, "enable", enable).getLong("id");
        save("haos_adminorgstruct", "adminorg", id, "structlongnumber", longNumber);
        return id;
    }

    /** A template with one row per {entry, field, value, field, value...} group. */
    private static long template(String policy, String source, Object[]... rows) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = helper.generateEmptyDynamicObject();
        tpl.set("allocationpolicy", policy);
        // Leaving source unset gives unsetGlobal, which behaves like a normal global in the scope
        // checks.
        if (source != null) {
            tpl.set("source", source);
        }
        for (Object[] row : rows) {
            DynamicObject entry = tpl.getDynamicObjectCollection((String) row[0]).addNew();
            // Field and value pairs start at index 1, so each row array must have odd length or
            // the value lookup goes past the end.
            for (int i = 1; i < row.length; i += 2) {
                entry.set((String) row[i], row[i + 1]);
            }
        }
        return ((DynamicObject) helper.saveOne(tpl)).getLong("id");
    }

    @BeforeAll
    static void data() {
        // Tree: A holds B and BC; B holds X and the disabled Z; BC holds Y. "TAS_A!TAS_BC" starts
        // with the text "TAS_A!TAS_B", so a plain prefix match would wrongly put BC under B.
        orgA = org("TAS_A", "1");
        orgB = org("TAS_A!TAS_B", "1");
        orgBC = org("TAS_A!TAS_BC", "1");
        orgBX = org("TAS_A!TAS_B!TAS_X", "1");
        orgBCY = org("TAS_A!TAS_BC!TAS_Y", "1");
        orgOff = org("TAS_A!TAS_B!TAS_Z", "0");
        save("perm_role", "id", "TAS_R1", "number", "TAS_R1");
        save("perm_role", "id", "TAS_R2", "number", "TAS_R2");
        user = save("bos_user", "number", "TAS_U", "mainorg", orgBCY).getLong("id");
        save("perm_userrole", "user", user, "role", "TAS_R1");

        // Policy "0" marks a global template and "1" a scoped one.
        global = template("0", "normal");
        unsetGlobal = template("0", null);
        fullGlobal = template("0", "full");
        byUser = template("1", "normal", new Object[]{"userlist", "user", user});
        byRole = template("1", "normal", new Object[]{"rolelist", "role", "TAS_R1"});
        byOrgs = template("1", "normal", new Object[]{"orglist", "org", orgB, "isincludesuborg", true},
                new Object[]{"orglist", "org", orgBC, "isincludesuborg", true});
        byOrgA = template("1", "normal", new Object[]{"orglist", "org", orgA});
        byOrgAndSubOrgs = template("1", "normal", new Object[]{"orglist", "org", orgB},
                new Object[]{"orglist", "org", orgBC, "isincludesuborg", true});
        byOrgRole = template("1", "normal",
                new Object[]{"orgrolelist", "orgrolenumber", orgB, "orgrole", "TAS_R2", "isincludesuborgrole", true});
    }

    private static Collection<?> ids(QFilter filter) {
        assertEquals("id", filter.getProperty());
        return (Collection<?>) filter.getValue();
    }

    private static void assertScope(Collection<?> ids, List<Long> in, List<Long> out) {
        in.forEach(id -> assertTrue(ids.contains(id), "missing " + id));
        out.forEach(id -> assertFalse(ids.contains(id), "unexpected " + id));
    }

    @Test
    void currentUserGetsGlobalUserRoleAndOrgTemplates() {
        // The current user is restored to 1L in finally so the other tests do not run as this
        // user.
        RequestContext.get().setCurrUserId(user);
        try {
            // The user has role R1 and main org BCY: byOrgs matches because BC includes its
            // sub-orgs, while byOrgA (A without sub-orgs) and byOrgRole (role R2) do not.
            assertScope(ids(TemplateApplyScopeServiceHelper.getCurrentUserTemplate()),
                    List.of(global, fullGlobal, byUser, byRole, byOrgs), List.of(byOrgA, byOrgRole));
        } finally {
            RequestContext.get().setCurrUserId(1L);
        }
    }

    @Test
    void scopesFollowRolesOrgsAndSubOrgs() {
        // With the last argument false, the full-source global is left out. At X, byOrgs and
        // byOrgRole match through B with sub-orgs, while byOrgAndSubOrgs does not, because its B
        // row has no sub-org flag.
        assertScope(ids(TemplateApplyScopeServiceHelper.getTemplateQFilter(-1L, Set.of("TAS_R2"), orgBX, false)),
                List.of(global, unsetGlobal, byOrgs, byOrgRole), List.of(fullGlobal, byUser, byRole, byOrgA, byOrgAndSubOrgs));
        // With no roles at Y, only BC with sub-orgs matches; A without sub-orgs does not.
        assertScope(ids(TemplateApplyScopeServiceHelper.getTemplateQFilter(-1L, Set.of(), orgBCY, false)),
                List.of(byOrgAndSubOrgs), List.of(byOrgA));
        // At A itself, byOrgA matches, and with true the full-source global is included; templates
        // rooted at B below A do not reach up to A.
        assertScope(ids(TemplateApplyScopeServiceHelper.getTemplateQFilter(-1L, Set.of("TAS_R2"), orgA, true)),
                List.of(fullGlobal, byOrgA), List.of(byOrgs, byOrgRole));
        assertScope(ids(TemplateApplyScopeServiceHelper.getTemplateQFilter(-1L, Set.of("TAS_R1"), orgBX, true)),
                List.of(byRole, byOrgs), List.of(byOrgRole));
    }

    @Test
    void subOrgsFollowLongNumbersWithTheSeparator() {
        // The given orgs are part of the result, and the separator keeps BC out of B's subtree;
        // TRUE drops the disabled Z, FALSE keeps it, and an unknown id gives an empty set.
        assertEquals(Set.of(orgB, orgBX, orgBC, orgBCY),
                TemplateApplyScopeServiceHelper.getSubAdminOrgList(Set.of(orgB, orgBC), Boolean.TRUE));
        assertEquals(Set.of(orgB, orgBX, orgOff),
                TemplateApplyScopeServiceHelper.getSubAdminOrgList(Set.of(orgB), Boolean.FALSE));
        assertTrue(TemplateApplyScopeServiceHelper.getSubAdminOrgList(Set.of(-7L), Boolean.TRUE).isEmpty());
    }
}
