/*
 * Compresses strings to GZIP bytes and back, using UTF-8 in both directions. compress returns null
 * for null or empty text. decompress returns null for null input or on any failure. Errors are
 * logged and never thrown to the caller.
 */
package kd.hr.hies.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * description: gzip 字符串压缩  
 */
public class TextCompressUtil {

    private static final Log LOGGER = LogFactory.getLog(TextCompressUtil.class);

    /**
     * The same charset must be used by compress and decompress, or text round-trips incorrectly.
     */
    private static final String ENCODE = "utf-8";

    /**
     * 文本压缩，空文本返回null
     */
    public static byte[] compress(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes(ENCODE));
        } catch (Exception e) {
            LOGGER.error("GZipUtils.compress error", e);
        } finally {
            if (gzip != null) {
                try {
                    // Closing the GZIP stream writes the trailer into out, which is why
                    // toByteArray is called only after the finally block.
                    gzip.close();
                } catch (Exception e) {
                    LOGGER.error("GZipUtils.compress gzip close error", e);
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * 文本解压，失败时返回null
     */
    public static String decompress(byte[] source) {
        if (source == null) {
            return null;
        }
        String decompressedStr = null;
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPInputStream gZipIns = null;
        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(source);
            gZipIns = new GZIPInputStream(in);
            // The stream is read in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gZipIns.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding happens only after the whole stream is read, so UTF-8 characters split
            // across chunks decode correctly.
            decompressedStr = new String(out.toByteArray(), ENCODE);
        } catch (Exception e) {
            LOGGER.error("GZipUtils.decompress error", e);
        } finally {
            // The streams are closed in reverse order of opening, and each close failure is logged
            // separately.
            if (gZipIns != null) {
                try {
                    gZipIns.close();
                } catch (Exception e) {
                    LOGGER.error("GZipUtils.decompress gZipIns close error", e);
                }

            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LOGGER.error("GZipUtils.decompress in close error", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    LOGGER.error("GZipUtils.decompress out close error", e);
                }
            }
        }
        return decompressedStr;
    }
}
