// Stand-in for the host platform: the cache of operation business-rule settings, by entity; clearCache empties it.
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpBizRuleSetServiceHelper {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static Map<String, Object> getCache() {
        return CACHE;
    }

    public static void clearCache() {
        CACHE.clear();
    }
}
