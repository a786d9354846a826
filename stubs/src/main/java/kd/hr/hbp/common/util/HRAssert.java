// Stand-in for the host platform: argument checks that throw IllegalArgumentException.
package kd.hr.hbp.common.util;

public class HRAssert {
    public static void notNull(Object obj, String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNull(Object obj, String message, Object... args) {
        if (obj == null) {
            throw new IllegalArgumentException(String.format(message, args));
        }
    }

    public static void notBlank(String s, String message) {
        if (HRStringUtils.isBlank(s)) {
            throw new IllegalArgumentException(message);
        }
    }
}
