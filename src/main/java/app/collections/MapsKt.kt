package app.collections

import java.util.NoSuchElementException

public fun <K, V> Map<K, V>.getOrThrow(key: K): V {
    // A map with a default answers through that default and does not throw.
    if (this is MapWithDefault<K, V>) return this.getOrImplicitDefault(key)
    val value = get(key)
    // A null value only counts as missing when the key is absent
    if (value == null && !containsKey(key)) {
        throw NoSuchElementException("Key $key is missing in the map.")
    }
    // When the key is present, a stored null is returned as is.
    @Suppress("UNCHECKED_CAST")
    return value as V
}
