// Stand-in for the host platform: string helpers.
package kd.hr.hbp.common.util;

import kd.bos.util.StringUtils;

public class HRStringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String[] split(String s, boolean removeEmpty, char... separators) {
        return StringUtils.split(s, removeEmpty, separators);
    }

    public static String substringBetween(String s, String open, String close) {
        return org.apache.commons.lang3.StringUtils.substringBetween(s, open, close);
    }
}
