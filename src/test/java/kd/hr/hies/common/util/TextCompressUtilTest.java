/*
 * Checks that TextCompressUtil turns text into a GZIP stream and back, and that it returns null
 * rather than throwing for null, empty or non-GZIP input.
 */
package kd.hr.hies.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TextCompressUtilTest {
    @Test
    void compressesAndRestoresText() {
        String text = "导入模板-import template ".repeat(50);
        byte[] gzip = TextCompressUtil.compress(text);
        // The bytes 0x1f then 0x8b open every GZIP stream, so these two checks show the output is
        // GZIP framed.
        assertEquals((byte) 0x1f, gzip[0]);
        assertEquals((byte) 0x8b, gzip[1]);
        assertEquals(text, TextCompressUtil.decompress(gzip));
    }

    @Test
    void nullEmptyAndCorruptInputGiveNull() {
        assertNull(TextCompressUtil.compress(null));
        assertNull(TextCompressUtil.compress(""));
        assertNull(TextCompressUtil.decompress(null));
        assertNull(TextCompressUtil.decompress("not gzip".getBytes(StandardCharsets.UTF_8)));
    }
}
