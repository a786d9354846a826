// Stand-in for the host platform: the factory of shared caches, kept in this process.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.tempfile.TempFileCacheDownloadable;

public abstract class CacheFactory {
    private static final CacheFactory COMMON = new LocalCacheFactory();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public abstract DistributeSessionlessCache getDistributeSessionlessCache();

    public abstract TempFileCache getTempFileCache();

    private static class LocalCacheFactory extends CacheFactory {
        private final DistributeSessionlessCache sessionless = new LocalSessionlessCache();
        private final TempFileCache tempFiles = new TempFileCacheDownloadable("tempfile");

        @Override
        public DistributeSessionlessCache getDistributeSessionlessCache() {
            return sessionless;
        }

        @Override
        public TempFileCache getTempFileCache() {
            return tempFiles;
        }
    }

    private static class LocalSessionlessCache implements DistributeSessionlessCache {
        private final Map<String, String> values = new ConcurrentHashMap<>();

        @Override
        public Object get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public long inc(String key) {
            return Long.parseLong(values.compute(key, (k, v) -> String.valueOf(v == null ? 1L : Long.parseLong(v) + 1)));
        }
    }
}
