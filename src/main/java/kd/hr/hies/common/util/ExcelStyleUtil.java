/*
 * Date and time display masks for Excel cells. getDefaultMask gives the SimpleDateFormat pattern
 * used when a field has no mask of its own: "yyyy-MM-dd" for "date", "yyyy-MM-dd HH:mm:ss" for
 * "datetime" and "HH:mm:ss" for "time".
 */
package kd.hr.hies.common.util;

public class ExcelStyleUtil {

    private ExcelStyleUtil() {
    }

    /**
     * The default pattern for the kind "date", "datetime" or "time"; null for any other kind.
     */
    public static String getDefaultMask(String kind) {
        if (kind == null) {
            return null;
        }
        switch (kind) {
            case "date":
                return "yyyy-MM-dd";
            case "datetime":
                return "yyyy-MM-dd HH:mm:ss";
            case "time":
                return "HH:mm:ss";
            default:
                return null;
        }
    }
}
