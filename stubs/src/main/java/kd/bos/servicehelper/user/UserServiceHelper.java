// Stand-in for the host platform: the current user and a user's main organisation (bos_user.mainorg).
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class UserServiceHelper {
    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The id of the user's main organisation; 0 when the user or the organisation is unknown. */
    public static long getUserMainOrgId(long userId) {
        DynamicObject user = new HRBaseServiceHelper("bos_user").loadSingle(userId);
        DynamicObject org = user == null ? null : user.getDynamicObject("mainorg");
        return org == null ? 0L : (Long) org.getPkValue();
    }
}
