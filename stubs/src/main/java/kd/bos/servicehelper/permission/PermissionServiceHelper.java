// Stand-in for the host platform: a user's roles (perm_userrole rows) and permitted organizations (perm_userorg rows: user, app, entity, org or allorg).
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class PermissionServiceHelper {
    public static Set<String> getRolesByUser(long userId) {
        return QueryServiceHelper.query("perm_userrole", "role", new QFilter[] {new QFilter("user", "=", userId)})
                .stream().map(row -> row.getString("role")).collect(Collectors.toSet());
    }

    /** All orgs of the view when a row grants all orgs; otherwise the granted orgs that belong to the view. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
            String permItemId) {
        DynamicObjectCollection rows = QueryServiceHelper.query("perm_userorg", "org,allorg", new QFilter[] {
                new QFilter("user", "=", userId), new QFilter("app", "=", appId), new QFilter("entity", "=", entityNum)});
        List<Long> viewOrgs = OrgUnitServiceHelper.getAllOrg(orgViewType);
        if (rows.stream().anyMatch(row -> row.getBoolean("allorg"))) {
            return new HasPermOrgResult(true, viewOrgs);
        }
        return new HasPermOrgResult(false, rows.stream().map(row -> row.getLong("org")).filter(viewOrgs::contains)
                .distinct().collect(Collectors.toList()));
    }
}
