// Stand-in for the host platform: string helpers (the data-entity layer's, under the HR name).
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.StringUtils;

public class HRStringUtils {
    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNotBlank(String s) {
        return StringUtils.isNotBlank(s);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static String[] split(String s, boolean removeEmpty, char... separators) {
        return kd.bos.util.StringUtils.split(s, removeEmpty, separators);
    }

    public static String substringBetween(String s, String open, String close) {
        return StringUtils.substringBetween(s, open, close);
    }
}
