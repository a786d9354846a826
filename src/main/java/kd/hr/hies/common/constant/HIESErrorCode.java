/*
 * Lists error codes as three-digit strings, with no meanings attached in the code itself.
 */
package kd.hr.hies.common.constant;

/**
 * 项目错误码
 */
public interface HIESErrorCode {

    /**
     * Compared as strings, so the leading zeros in "001" are part of the code.
     */
    final static String CODE_001 = "001";

    final static String CODE_900 = "900";

    final static String CODE_901 = "901";

    final static String CODE_902 = "902";

    final static String CODE_903 = "903";

    final static String CODE_904 = "904";

    final static String CODE_905 = "905";

    final static String CODE_906 = "906";

    final static String CODE_907 = "907";

    final static String CODE_908 = "908";

    final static String CODE_909 = "909";

    final static String CODE_910 = "910";

    final static String CODE_999 = "999";
}
