/*
 * Tests EHcacheDiskCacheManager, which creates a temporary "hies_diskCache" directory when
 * constructed, stores byte arrays by key, counts entries and bytes, and deletes its directory on
 * close. The directory is found by comparing temp-dir listings taken before and after
 * construction.
 */
package kd.hr.hies.common.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class EHcacheDiskCacheManagerTest {
    /**
     * Lists entries in java.io.tmpdir whose names start with "hies_diskCache".
     */
    private static Set<Path> cacheDirs() throws Exception {
        try (Stream<Path> s = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
            return new HashSet<>(s.filter(p -> p.getFileName().toString().startsWith("hies_diskCache")).toList());
        }
    }

    @Test
    void keepsBytesOnDiskUntilClosed() throws Exception {
        Set<Path> before = cacheDirs();
        EHcacheDiskCacheManager cache = new EHcacheDiskCacheManager();
        Set<Path> created = cacheDirs();
        // Subtracting the earlier listing isolates directories made by this instance; exactly one
        // must appear.
        created.removeAll(before);
        assertEquals(1, created.size());

        cache.put("k", new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, cache.getByte("k"));
        assertNull(cache.getByte("missing"));
        // A null value throws NullPointerException and is not counted, leaving one entry of 3
        // bytes.
        assertThrows(NullPointerException.class, () -> cache.put("n", null));
        assertEquals(1, cache.getCacheCount().get());
        assertEquals(3, cache.getCacheSize().get());

        cache.close();
        assertFalse(Files.exists(created.iterator().next()));
    }
}
