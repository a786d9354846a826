// Stand-in for the host platform: a user's roles, read from the user-role assignments (perm_userrole).
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionServiceHelper {
    /** The ids of the roles assigned to the user. */
    public static Set<String> getRolesByUser(long userId) {
        Set<String> roles = new TreeSet<>();
        for (DynamicObject row : new HRBaseServiceHelper("perm_userrole").query("role",
                new QFilter[]{new QFilter("user", "=", userId)})) {
            roles.add(row.getString("role.id"));
        }
        return roles;
    }
}
