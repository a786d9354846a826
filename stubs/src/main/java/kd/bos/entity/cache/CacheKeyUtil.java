// Stand-in for the host platform: parts of cache keys taken from the current request.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {
    /** The account id of the current request. */
    public static String getAcctId() {
        return RequestContext.get().getAccountId();
    }
}
