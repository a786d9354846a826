/*
 * Keeps byte arrays in a disk-only Ehcache store that lives in a fresh temporary directory for the
 * lifetime of one instance. The constructor creates the directory, starts a cache manager
 * persisting there and registers one String-to-byte[] cache; put and getByte then look that cache
 * up by name on every call. Callers must finish all reads and writes before close, which logs
 * directory statistics, shuts the manager down and deletes the directory. The directory size and
 * file-count getters report the largest value seen so far, not the current one.
 */
package kd.hr.hies.common.cache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hies.common.constant.MCConfigConstant;
import kd.hr.hies.common.util.ImportFileUtil;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.CacheConfiguration;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.expiry.ExpiryPolicy;

/**
 * 磁盘缓存管理类
 */
public class EHcacheDiskCacheManager {

    private static final Log LOGGER = LogFactory.getLog(EHcacheDiskCacheManager.class);

    /**
     * Built and initialized in the constructor with its persistence root set to tempDir, so its
     * store files are created under that directory.
     */
    private  CacheManager cacheManager;

    /**
     * Unique per instance because createTempDirectory appends a random part to the prefix; close
     * deletes it.
     */
    private Path tempDir;

    /**
     * The same name is used to create the cache and to fetch it in put and getByte, so all three
     * must agree.
     */
    private String cacheName = "diskCache1";

    /**
     * Raw value bytes and put calls are only ever added, never subtracted, so writing the same key
     * twice with 10 bytes each gives a count of 2 and a size of 20.
     */
    private AtomicInteger cacheSize = new AtomicInteger(0);
    private AtomicInteger cacheCount = new AtomicInteger(0);
    /**
     * High-water marks, starting at 0 and raised only by getDirectorySize and
     * getDirectoryFileCount.
     */
    private long cacheDirectoryFileMaxSize;
    private long cacheDirectoryFileMaxCount;



    /**
     * Fails with IOException if the temporary directory cannot be created; build(true) initializes
     * the manager so createCache can be called right after.
     */
    public EHcacheDiskCacheManager() throws IOException {
            tempDir = Files.createTempDirectory("hies_diskCache");
            LOGGER.info("EHcacheDiskCacheManager 创建磁盘缓存临时目录："+tempDir);
            cacheManager = CacheManagerBuilder.newCacheManagerBuilder()
                    .with(CacheManagerBuilder.persistence(tempDir.toFile()))
                    .build(true);
            // The only pool is 300 MB on disk, and the false flag means entries are not kept once
            // the manager closes; with NO_EXPIRY entries never expire by time.
            CacheConfiguration<String, byte[]> cacheConfig = CacheConfigurationBuilder
                    .newCacheConfigurationBuilder(
                            String.class,
                            byte[].class,
                            ResourcePoolsBuilder.newResourcePoolsBuilder()
                                    .disk(MCConfigConstant.EHCACHE_DISK_CACHE_SIZE, MemoryUnit.MB, false)
                                    .build())
                    .withExpiry(ExpiryPolicy.NO_EXPIRY)
                    .build();
            cacheManager.createCache(cacheName, cacheConfig);
            LOGGER.info("EHcacheDiskCacheManager 创建磁盘缓存成功。最大占用:{}MB",MCConfigConstant.EHCACHE_DISK_CACHE_SIZE);
    }

    /**
     * A null value throws, either inside cache.put or at value.length, before the counters change,
     * so they only count stored values.
     */
    public void put(String key, byte[] value) {
        Cache<String, byte[]> cache = cacheManager.getCache(cacheName, String.class, byte[].class);
        cache.put(key, value);
        cacheCount.incrementAndGet();
        // Counts payload bytes only, which can differ from the on-disk footprint measured by
        // getDirectorySize.
        cacheSize.addAndGet(value.length);
    }


    /**
     * Returns null for a missing key; any exception from the lookup or read is rethrown as a
     * RuntimeException with the capacity message and the original as its cause.
     */
    public byte[] getByte(String key) {
        byte[] result;
        try {
            Cache<String, byte[]> cache = cacheManager.getCache(cacheName, String.class, byte[].class);
            result = cache.get(key);
        } catch (Exception e) {
            throw new RuntimeException("磁盘缓存已达到容量上限，无法存储更多数据",e);
        }
        return result;
    }


    public void close(){
        // Statistics are gathered first, while the store files still exist; the manager is closed
        // before the directory is removed because it owns those files, and a failed delete is only
        // logged.
        LOGGER.info("EHcacheDiskCacheManager 关闭磁盘缓存  缓存文件数量：{}，大小：{}",getDirectoryFileCount(),getDirectorySize());
        cacheManager.close();
        try {
            ImportFileUtil.deleteDirectory(tempDir);
            LOGGER.info("EHcacheDiskCacheManager 删除磁盘缓存临时目录："+tempDir);
        } catch (IOException e) {
            LOGGER.error(e);
        }
    }

    /**
     * Hands out the live counter itself, so callers see later puts and can also change the value.
     */
    public AtomicInteger getCacheSize() {
        return cacheSize;
    }

    public AtomicInteger getCacheCount() {
        return cacheCount;
    }

    /**
     * 获取目录文件数
     */
    public long getDirectoryFileCount() {
        // Recursively walks tempDir counting regular files; a walk failure counts as 0, and the
        // result never drops, e.g. walks finding 5 and then 3 files both return 5.
        long count = 0;
        try {
            count = Files.walk(tempDir)
                    .filter(Files::isRegularFile)
                    .count();
        } catch (IOException e) {
            LOGGER.warn("获取目录文件数量失败",e);
            count = 0;
        }
        if(count>cacheDirectoryFileMaxCount){
            cacheDirectoryFileMaxCount = count;
            return count;
        }else {
            return cacheDirectoryFileMaxCount;
        }
    }

    public long getDirectorySize() {
        long size = 0;
        try {
            // A file whose size cannot be read adds 0 instead of failing the whole sum; the same
            // high-water rule as the file count applies to the total.
            size = Files.walk(tempDir)
                    .filter(Files::isRegularFile)
                    .mapToLong(path -> {
                        try {
                            return Files.size(path);
                        } catch (IOException e) {
                            return 0;
                        }
                    }).sum();
        } catch (IOException e) {
            LOGGER.warn("获取目录大小失败",e);
            size = 0;
        }
        if(size>cacheDirectoryFileMaxSize){
            cacheDirectoryFileMaxSize = size;
            return size;
        }else {
            return cacheDirectoryFileMaxSize;
        }
    }

}
