package app.collection;

import java.util.LinkedHashMap;

/**
 * A map container kept in insertion order.
 */
public final class ArrayMap<K, V> extends LinkedHashMap<K, V> {
}
