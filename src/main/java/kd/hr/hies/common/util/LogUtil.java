/*
 * Logging helpers that skip per-record messages for batches over ten items, log query filters with
 * long text trimmed, and render objects as JSON through fastjson.
 */
package kd.hr.hies.common.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public class LogUtil {
    private static final Log logger = LogFactory.getLog(LogUtil.class);
    
    /**
     * Logs only when dataCount is at most 10, so large batches don't flood the log: 10 logs, 11 is
     * silent. The warn and error variants use the same limit.
     */
    public static void infoByPermit(Log logger, int dataCount, String msg, Object... params) {
        if (dataCount <= 10) {
            logger.info(msg, params);
        }
    }

    public static void warnByPermit(Log logger, int dataCount, String msg, Object... params) {
        if (dataCount <= 10) {
            logger.warn(msg, params);
        }
    }

    public static void errorByPermit(Log logger, int dataCount, String msg, Object... params) {
        if (dataCount <= 10) {
            logger.error(msg, params);
        }
     }

    /**
     * Empty entries are skipped, yet the logged count is the full array length. Text longer than
     * 500 characters is cut to its first 400 and last 100 with "..." between.
     */
    public static void printQfilters(QFilter[] qFilters, String key) {
        if(qFilters!=null) {
            StringBuilder logqf = new StringBuilder();
            for (QFilter qf : qFilters) {
                if(ObjectUtils.isEmpty(qf)){
                    continue;
                }
                logqf.append(qf).append(";");
            }
            if (logqf.length() > 500) {
                String start = logqf.substring(0, 400);
                String end = logqf.substring(logqf.length() - 100, logqf.length());
                logger.info(key + " count:{},filter:{}", qFilters.length, start + "..." + end);
            } else {
                logger.info(key + " count:{},filter:{}", qFilters.length, logqf.toString());
            }
        }
    }

    public static String getObjectData(Object obj){
        return JSONObject.toJSONString(obj);
    }
}
