package app.cache;

/**
 * 缓存接口，用于定义基本的缓存操作。
 * 提供了通用的键值对存储和获取功能。
 */
public interface Cache {

    /**
     * 根据提供的键获取对应的值。
     *
     * @param key 要获取的值对应的键。
     * @return 键对应的值，如果键不存在则返回null。
     */
    public Object get(Object key);

    /**
     * 向缓存中添加或更新键值对。
     *
     * @param key   要添加或更新的值对应的键。
     * @param value 要添加或更新的值。
     */
    public void put(Object key, Object value);
}
