// Stand-in for the host platform: measures the time since it was created and logs it.
package kd.hr.hbp.common.util.time;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CostTimeHelper {
    private static final Log LOGGER = LogFactory.getLog(CostTimeHelper.class);
    private final long start = System.currentTimeMillis();

    public static CostTimeHelper create() {
        return new CostTimeHelper();
    }

    /** Logs the milliseconds since creation under the tag. */
    public void logCost(String tag) {
        LOGGER.info("{} cost:{}ms", tag, System.currentTimeMillis() - start);
    }
}
