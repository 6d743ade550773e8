/*
 * Holds string values in a LinkedHashMap kept in access order, so once it holds more than maxSize
 * entries it drops the least recently used one; getString and putString share the instance lock.
 */
package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个基于内存的缓存类，实现了{@link Cache}接口。
 * 该类提供了一种LRU（最近最少使用）的缓存策略。
 */
public class MemoryCache implements Cache {

    public final LinkedHashMap lruMap;

    /**
     * 构造函数，初始化LRU缓存。
     *
     * @param maxSize 缓存的最大容量。
     */
    public MemoryCache(int maxSize) {
        // The true flag orders entries by access, and removeEldestEntry runs after each insert:
        // with maxSize 100, adding a 101st key drops the entry touched longest ago.
        lruMap = new LinkedHashMap(maxSize, 0.75f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry eldest) {
                return size() > maxSize;
            }
        };
    }

    /**
     * 获取键对应的值。
     *
     * @param key 要获取的值对应的键。
     * @return 键对应的值，如果不存在则返回null。
     */
    public synchronized String getString(String key) {
        return (String) lruMap.get(key);
    }

    /**
     * 将键值对放入缓存中。
     *
     * @param key   要存入的值对应的键。
     * @param value 要存入的值。
     */
    public synchronized void putString(String key, String value) {
        // 检查值是否已经存在，避免重复存储
        String oldValue = (String) lruMap.get(key);
        // The lookup above also marks the key as recently used, so a skipped equal write still
        // refreshes its position.
        if (oldValue != null && oldValue.equals(value)) {
            return;
        }
        lruMap.put(key, value);
    }

    @Override
    public Object get(Object key) {
        return getString((String) key);
    }

    @Override
    public void put(Object key, Object value) {
        putString((String) key, (String) value);
    }
}
