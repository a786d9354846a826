// Stand-in for the host platform: the current user (RequestContext) and a user's main organization (bos_user.mainorg).
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {
    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** 0 when the user or its main org is not there. */
    public static long getUserMainOrgId(long userId) {
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "mainorg", new QFilter[] {new QFilter("id", "=", userId)});
        return user == null || user.get("mainorg") == null ? 0L : user.getLong("mainorg");
    }
}
