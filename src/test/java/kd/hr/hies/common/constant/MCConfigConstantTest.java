/*
 * Checks that MCConfigConstant reads its settings from JVM system properties and returns fixed
 * defaults when a property is unset or cannot be parsed as its type. It also checks that
 * getAllConfigInfo reports all the settings in one map. The tests set the properties directly, so
 * clear() has to run after each test to keep one test's values out of the next.
 */
package kd.hr.hies.common.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MCConfigConstantTest {
    @AfterEach
    void clear() {
        System.clearProperty(MCConfigConstant.KEY_HR_HIES_QUEUE_SIZE);
        System.clearProperty(MCConfigConstant.KEY_HR_HIES_F7_MAX_COUNT_FOR_TPL_DOWNLOAD);
        System.clearProperty(MCConfigConstant.KEY_HR_HIES_DEBUGOFFLINETASK);
        System.clearProperty(MCConfigConstant.KEY_HR_HIES_WORKER_MAXTHREAD);
    }

    @Test
    void readsSettingsWithDefaults() {
        // With nothing set, the defaults are 3000 for the queue size and 20 for the template
        // download count; isPrintMonitorLog returns the string "true", not a boolean.
        assertEquals(3000, MCConfigConstant.getQueueSize());
        assertEquals(20, MCConfigConstant.getMaxF7CountForTplDownload());
        assertEquals("true", MCConfigConstant.isPrintMonitorLog());
        assertFalse(MCConfigConstant.debugOffLineTask());
        System.setProperty(MCConfigConstant.KEY_HR_HIES_QUEUE_SIZE, "5000");
        // The upper-case "TRUE" still reads as true.
        System.setProperty(MCConfigConstant.KEY_HR_HIES_DEBUGOFFLINETASK, "TRUE");
        assertEquals(5000, MCConfigConstant.getQueueSize());
        assertTrue(MCConfigConstant.debugOffLineTask());
        Map<String, Object> all = MCConfigConstant.getAllConfigInfo();
        // The map holds 12 entries, and the queue size entry shows the live property value 5000,
        // not the default.
        assertEquals(12, all.size());
        assertEquals(5000, all.get(MCConfigConstant.KEY_HR_HIES_QUEUE_SIZE));
        assertEquals(200, all.get(MCConfigConstant.KEY_HR_HIES_F7_OUTJVMHEAP_SIZE));
    }

    @Test
    void unparsableValuesFallBack() {
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so it fails int parsing and falls
        // back to the default, the same as "x" does.
        System.setProperty(MCConfigConstant.KEY_HR_HIES_QUEUE_SIZE, "3000000000");
        System.setProperty(MCConfigConstant.KEY_HR_HIES_F7_MAX_COUNT_FOR_TPL_DOWNLOAD, "x");
        // "8.5" is not an integer either, so the worker thread setting falls back to 4.
        System.setProperty(MCConfigConstant.KEY_HR_HIES_WORKER_MAXTHREAD, "8.5");
        assertEquals(3000, MCConfigConstant.getQueueSize());
        assertEquals(20, MCConfigConstant.getMaxF7CountForTplDownload());
        assertEquals(4, MCConfigConstant.getWorkerMaxThread());
    }
}
