/*
 * Exposes one process-wide string cache through the Cache interface, backed by the store
 * CacheFactory registers under "agent_background_cache" with builder defaults (memory only, 100
 * entries), created once by the nested holder.
 */
package app.cache;

public class AppCache implements Cache {

    public final CacheStore cache =
            CacheFactory.builder("agent_background_cache")
            .build();

    public String getString(String key) {
        return cache.getString(key);
    }

    public void putString(String key, String value) {
        this.cache.putString(key, value);
    }

    public abstract static class InstanceHolder {

        public static final AppCache INSTANCE = new AppCache();

        public static AppCache getInstance() {
            return INSTANCE;
        }
    }

    public static AppCache getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public Object get(Object key) {
        // Keys and values are cast to String, so other types throw ClassCastException.
        return getString((String) key);
    }

    @Override
    public void put(Object key, Object value) {
        putString((String) key, (String) value);
    }
}
