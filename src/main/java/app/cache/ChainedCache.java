/*
 * Layers two caches: a read tries front and, on a miss, reads back and copies a found value into
 * front so the next read is served there. Writes go to front, then back. A null side is skipped.
 */
package app.cache;

/**
 * 实现了Cache接口的链式缓存类。
 * 该类使用两个Cache实例（前端和后端）来实现缓存逻辑。
 * 当从缓存中获取数据时，首先尝试从前端缓存中获取，如果不存在，则从后端缓存中获取。
 * 如果在后端缓存中找到数据，则将其放入前端缓存中。
 * 当向缓存中放入数据时，同时在前端和后端缓存中放入数据。
 */
public class ChainedCache implements Cache {

    public final Cache front;
    public final Cache back;

    public ChainedCache(Cache front, Cache back) {
        this.front = front;
        this.back = back;
    }

    @Override
    public Object get(Object key) {
        // A null value counts as a miss and falls through to back.
        Object value = this.front != null ? this.front.get(key) : null;
        if (value != null) {
            return value;
        }
        value = this.back != null ? this.back.get(key) : null;
        if (value != null && this.front != null) {
            this.front.put(key, value);
        }
        return value;
    }

    @Override
    public void put(Object key, Object value) {
        if (this.front != null) {
            this.front.put(key, value);
        }
        if (this.back != null) {
            this.back.put(key, value);
        }
    }
}
