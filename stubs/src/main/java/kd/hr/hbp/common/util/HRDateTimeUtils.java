// Stand-in for the host platform: date-time formatting.
package kd.hr.hbp.common.util;

import java.util.Date;

public class HRDateTimeUtils {
    public static String getDateStrWithoutMin(Date date) {
        return DateUtils.dateToString(date, "yyyy-MM-dd");
    }

    public static String format(Date date, String pattern) {
        return DateUtils.dateToString(date, pattern);
    }
}
