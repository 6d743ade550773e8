/*
 * Keeps one CacheStore per business key in a shared concurrent map, creating it on the first
 * Builder.build for that key and returning that same instance afterwards. Builder fields are read
 * only when a new store is created, so the first build for a key fixes its level, sizes and
 * directory.
 */
package app.cache;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CacheFactory {

    public static final Map caches = new ConcurrentHashMap();

    public static Map getCaches() {
        return caches;
    }

    public static CacheFactory.Builder builder(String businessKey) {
        return (new CacheFactory.Builder(businessKey));
    }

    public CacheFactory() {
    }

    public static class Builder {

        public String businessKey;
        public CacheStore.CacheLevel level;
        public int memorySize;
        public int diskSize;
        public String cacheDir;

        public CacheStore build() {
            String key = this.businessKey;

            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("businessKey must not be empty.");
            }

            // The class lock makes the lookup and the insert one step, so two threads building the
            // same key end up with a single store.
            synchronized (CacheFactory.class) {
                if (CacheFactory.getCaches().containsKey(key)) {
                    return (CacheStore) CacheFactory.getCaches().get(key);
                } else {
                    CacheStore cache = new CacheStore(cacheDir, level, memorySize, diskSize);
                    CacheFactory.getCaches().put(key, cache);
                    return cache;
                }
            }
        }

        public Builder(String cacheKey) {
            // Defaults are memory only, 100 memory entries, 200 disk files and directory
            // "default_cache"; businessKey is then replaced by the argument, and build rejects it
            // if null or empty.
            this.businessKey = "default_cache";
            this.level = CacheStore.CacheLevel.MEMORY_ONLY;
            this.memorySize = 100;
            this.diskSize = 200;
            this.cacheDir = "default_cache";

            this.businessKey = cacheKey;
        }
    }
}
