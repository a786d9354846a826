/*
 * Tests CheckPwdHelper's password checks: length bounds, a mix of upper-case, lower-case and
 * digits, a six-character rule that needs a special character, rejection of spaces and Chinese
 * text, and errors raised on bad arguments.
 */
package kd.hr.hies.business;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CheckPwdHelperTest {
    @Test
    void checksLengthAndCharacterClasses() {
        // "Abc123" has exactly six characters, so the minimum length is inclusive.
        assertTrue(CheckPwdHelper.checkPwdRule("Abc123", 6));
        assertTrue(CheckPwdHelper.checkPwdRule("Abcd1234", 6, 10));
        // This password is within 6 to 10 but has no upper-case letter, so it fails; the next one
        // fails on its eleven characters.
        assertFalse(CheckPwdHelper.checkPwdRule("abcd1234", 6, 10));
        assertFalse(CheckPwdHelper.checkPwdRule("Abcd1234567", 6, 10));
        assertTrue(CheckPwdHelper.checkPwdRule("aB3xyZ"));
        // The one-argument form rejects '#', while check6BitPwdRule below passes only with such a
        // character.
        assertFalse(CheckPwdHelper.checkPwdRule("aB3xy#"));
        assertTrue(CheckPwdHelper.check6BitPwdRule("aB3#xy"));
        assertFalse(CheckPwdHelper.check6BitPwdRule("aB3xyz"));
    }

    @Test
    void rejectsSpacesAndWideCharacters() {
        assertTrue(CheckPwdHelper.checkPwdLegal("Abc123"));
        assertFalse(CheckPwdHelper.checkPwdLegal("Abc 123"));
        assertFalse(CheckPwdHelper.checkPwdLegal("Abc123 "));
        assertFalse(CheckPwdHelper.checkPwdLegal("密码"));
        assertTrue(CheckPwdHelper.isContainChinese("ab密"));
    }

    @Test
    void assertionsGuardTheArguments() {
        // A blank password, a zero minimum and a minimum above the maximum each raise
        // AssertionError instead of returning false.
        assertThrows(AssertionError.class, () -> CheckPwdHelper.checkPwdRule(" ", 6, 10));
        assertThrows(AssertionError.class, () -> CheckPwdHelper.checkPwdRule("Abc123", 0, 10));
        assertThrows(AssertionError.class, () -> CheckPwdHelper.checkPwdRule("Abc123", 8, 6));
    }
}
