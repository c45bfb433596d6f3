package app.collection;

import java.util.TreeMap;

/**
 * A map container kept in key order.
 */
public final class IndexedMap<K, V> extends TreeMap<K, V> {
}
