/*
 * Stores and looks up identifier strings by key, such as "OAID".
 */
package oaid;

public interface KeyValueStore {
     void put(String key, String id);

    boolean containsKey(String key);

    String get(String key);
}
