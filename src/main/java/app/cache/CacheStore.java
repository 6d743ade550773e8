/*
 * Wraps one Cache chosen from a CacheLevel and exposes it with String-typed get and put. The
 * constructor builds a MemoryCache, a DiskCache under the app's cache directory, or both joined by
 * a ChainedCache with memory in front; every later call goes to that one Cache.
 */
package app.cache;

import app.util.AppContext;

import java.io.File;

public class CacheStore {

    public final Cache cache;

    public enum CacheLevel {
        MEMORY_ONLY,
        DISK_ONLY,
        MEMORY_AND_DISK,
        ;

        /**
         * Returns a new array on each call, listing the three levels in declaration order.
         */
        public static CacheLevel[] allLevels() {
            return new CacheLevel[]{
                    MEMORY_ONLY,
                    DISK_ONLY,
                    MEMORY_AND_DISK
            };
        }
    }

    /**
     * 构造函数，用于初始化缓存策略。
     *
     * @param cacheDir   缓存目录的名称，用于存放磁盘缓存文件。
     * @param cacheLevel 缓存级别，决定缓存存储在内存、磁盘还是两者兼有。
     * @param memorySize 内存缓存的最大条目数。
     * @param diskSize   磁盘缓存的最大文件数。
     */
    public CacheStore(String cacheDir, CacheLevel cacheLevel, int memorySize, int diskSize) {
        // A null cacheLevel matches neither branch, leaves both stores null and ends in the
        // IllegalArgumentException.
        MemoryCache memoryCache = null;
        DiskCache diskCache = null;

        // 根据缓存级别初始化内存缓存和磁盘缓存
        if (cacheLevel == CacheLevel.MEMORY_ONLY || cacheLevel == CacheLevel.MEMORY_AND_DISK) {
            memoryCache = new MemoryCache(memorySize);
        }
        if (cacheLevel == CacheLevel.DISK_ONLY || cacheLevel == CacheLevel.MEMORY_AND_DISK) {
            // The disk store lives in a subdirectory named cacheDir inside the context's cache
            // directory, so stores given the same cacheDir share files.
            File file = new File(AppContext.getInstance().getContext().getCacheDir(), cacheDir);
            diskCache = new DiskCache(file, diskSize);
        }

        // 根据内存缓存和磁盘缓存的可用性决定最终使用的缓存策略
        if (memoryCache != null && diskCache != null) {
            // Memory is the front, so reads hit it first and disk hits are copied into it.
            cache = new ChainedCache(memoryCache, diskCache);
        } else if (memoryCache != null) {
            cache = memoryCache;
        } else if (diskCache != null) {
            cache = diskCache;
        } else {
            // 如果没有启用任何缓存策略，则抛出异常
            throw new IllegalArgumentException("No cache level enabled");
        }
    }

    public String getString(String key) {
        return (String) cache.get(key);
    }

    public void putString(String key, String value) {
        cache.put(key, value);
    }
}
