/*
 * Keeps ids in one static HashMap, so every MemoryStore instance shares the same entries for the
 * life of the process.
 */
package oaid;

import java.util.HashMap;
import java.util.Map;

public class MemoryStore implements KeyValueStore {
    public static volatile Map store = new HashMap();
    @Override
    public void put(String key, String value) {
        store.put(key, value);
    }

    @Override
    public boolean containsKey(String key) {
        return store.containsKey(key);
    }

    @Override
    public String get(String key) {
        return (String) store.get(key);
    }
}
