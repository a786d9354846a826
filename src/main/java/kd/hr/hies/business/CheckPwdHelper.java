/*
 * Validates password strings against fixed regular expressions, and all checks are static methods
 * with no shared mutable state. checkPwdLegal rejects whitespace and strings made only of
 * characters above 0xFF. The checkPwdRule overloads test the length and whether digits, uppercase
 * and lowercase letters are all present. check6BitPwdRule additionally demands a non-word
 * character.
 */
package kd.hr.hies.business;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.constant.HIESConstant;

@ExcludeFromJacocoGeneratedReport
public class CheckPwdHelper {
    /**
     * 是否包含数字
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile(".*\\d+.*");
    /**
     * 是否包含大写字母
     */
    private static final Pattern UPPERCASE_PATTERN = Pattern.compile(".*[A-Z]+.*");
    /**
     * 是否包含小写字母
     */
    private static final Pattern LOWERCASE_PATTERN = Pattern.compile(".*[a-z]+.*");
    /**
     * 6位字母数字密码，须同时包含数字、大写、小写字母
     */
    private static final Pattern COMPOSE_PWD_PATTERN = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[a-zA-Z0-9]{6}$");
    /**
     * 校验密码中的特殊字符（含中英文标点）
     */
    private static final Pattern COMPOSE_PWD_PATTERN2 = Pattern
        .compile(".*[`~!@#$%^&*()_+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+.*");

    /**
     * The four negative lookaheads reject strings made only of alphanumerics, only of
     * lowercase/digit/non-word, only of letters/non-word, or only of uppercase/digit/non-word. A
     * match therefore needs exactly 6 characters with at least one uppercase, lowercase, digit and
     * non-word character, e.g. "aB3#xy".
     */
    public static final Pattern COMPOSE_PWD_PATTERN3 = Pattern
        .compile("^(?![A-Za-z0-9]+$)(?![a-z0-9\\W]+$)(?![A-Za-z\\W]+$)(?![A-Z0-9\\W]+$)[a-zA-Z0-9\\W]{6}$");
    /**
     * 正则组合
     */
    private static final Set<Pattern> SIMPLE_PATTERNS = Sets.newHashSet(NUMBER_PATTERN, UPPERCASE_PATTERN, LOWERCASE_PATTERN);

    /**
     * Never instantiated; every member is static.
     */
    private CheckPwdHelper() {
    }

    public static boolean checkPwdLegal(String pwd) {
        String pattern = "\\s+";
        // Leading whitespace leaves an empty first element, e.g. " ab" gives ["", "ab"], so it
        // fails here. Trailing empty elements are dropped ("ab " gives ["ab"]), which is why the
        // trim comparison follows.
        String[] split = pwd.split(pattern);
        if (split.length > 1) {
            // 是否包含空格
            return false;
        } else if (!pwd.equals(pwd.trim())) {
            // 是否前后包含空字符串
            return false;
        }
        // 是否包含中文字符
        pattern = "[^\\x00-\\xff]+";
        // find looks for such characters anywhere, so false is returned as soon as one character
        // lies outside 0x00–0xFF.
        return !Pattern.compile(pattern).matcher(pwd).find();
    }

    // 长度为定长，且包含数字、大写、小写字母
    public static boolean checkPwdRule(String pwd, int fixLen) {
        return checkPwdRule(pwd, fixLen, fixLen);
    }

    // 检查变长
    public static boolean checkPwdRule(String pwd, int minLen, int maxLen) {
        assert !HRStringUtils.isBlank(pwd) : "pwd cannot be empty";
        assert minLen >= 1 : "minLen must be greater than 1";
        assert maxLen >= 1 : "Method must be greater than 1";
        assert maxLen >= minLen : "maxLen must be greater than maxLen";
        int textLen = pwd.length();
        // Equal bounds demand an exact length. Otherwise the range is inclusive, e.g. min 6 and
        // max 10 accept length 8 and reject 11.
        boolean checkLenCond = minLen == maxLen ? textLen == minLen : textLen >= minLen && textLen <= maxLen;
        if (checkLenCond) {
            // 密码是否包含数字、大写、小写
            int matchCount = 0;
            // Each pattern is wrapped in ".*" so matches() behaves like a search. The count must
            // reach the set size of 3 for the password to pass.
            for (Pattern pattern : SIMPLE_PATTERNS) {
                Matcher matcher = pattern.matcher(pwd);
                if (matcher.matches()) {
                    ++matchCount;
                }
            }
            return matchCount == SIMPLE_PATTERNS.size();
        } else {
            return false;
        }
    }

    public static boolean checkPwdRule(String pwd) {
        // Exactly 6 letters or digits, with at least one digit, one lowercase and one uppercase
        // letter; any other character fails.
        return COMPOSE_PWD_PATTERN.matcher(pwd).matches();
    }

    /**
     * 6位密码设置规则（须同时包含大写字母、小写字母、特殊字符和数字）
     *
     * @param pwd 密码
     * @return true/false
     */
    public static boolean check6BitPwdRule(String pwd) {
        return COMPOSE_PWD_PATTERN3.matcher(pwd).matches();
    }

    public static boolean isContainChinese(String pwd) {
        // find() scans for any matching substring rather than requiring a full match.
        return HIESConstant.CHINESE_PATTERN.matcher(pwd).find();
    }

}
