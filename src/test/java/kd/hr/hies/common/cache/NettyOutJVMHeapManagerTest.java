/*
 * Tests NettyOutJVMHeapManager, which copies strings into one off-heap buffer and returns an
 * offset and length Pair that get() uses to read the text back. The buffer size comes from the
 * system property "hr.hies.outJVMHeapSize", cleared after each test so a small setting does not
 * leak into the next. Once a put has overflowed, every later put returns null; release() frees the
 * buffer.
 */
package kd.hr.hies.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.hr.hies.common.dto.Pair;

class NettyOutJVMHeapManagerTest {
    @AfterEach
    void clearSetting() {
        System.clearProperty("hr.hies.outJVMHeapSize");
    }

    @Test
    void keepsTextsOffHeapAndReadsThemBack() {
        NettyOutJVMHeapManager manager = new NettyOutJVMHeapManager();
        Pair<Integer, Integer> first = manager.put("first text");
        Pair<Integer, Integer> second = manager.put("second text, a little longer");
        // Writes are appended: the first starts at 0, the second starts where the first ends, and
        // putPos is the sum of both lengths.
        assertEquals(0, first.getFirst());
        assertEquals(first.getSecond(), second.getFirst());
        assertEquals(first.getSecond() + second.getSecond(), manager.getPutPos());
        assertEquals("second text, a little longer", manager.get(second));
        assertEquals("first text", manager.get(first));
        manager.release();
    }

    @Test
    void putReturnsNullOnceTheBufferIsFull() {
        // A small buffer setting, so a large text can fit once but not twice.
        System.setProperty("hr.hies.outJVMHeapSize", "10");
        NettyOutJVMHeapManager manager = new NettyOutJVMHeapManager();
        Random random = new Random(7);
        StringBuilder sb = new StringBuilder();
        // Seeded random characters keep the content hard to compress and the same length on every
        // run.
        for (int i = 0; i < 3_000_000; i++) {
            sb.append((char) (0x4e00 + random.nextInt(20000)));
        }
        String incompressible = sb.toString();
        assertNotNull(manager.put(incompressible));
        // The second copy no longer fits, and after that overflow even a short text is refused.
        assertNull(manager.put(incompressible));
        assertNull(manager.put("small"), "after an overflow every put gives null");
        manager.release();
    }
}
