// Stand-in for the host platform: the cache of operation business-rule sets, emptied after rule data changes.
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpBizRuleSetServiceHelper {
    /** Rule sets by entity number, as the host's operations load them. */
    private static final Map<String, Object> RULE_SETS = new ConcurrentHashMap<>();

    public static void clearCache() {
        RULE_SETS.clear();
    }
}
