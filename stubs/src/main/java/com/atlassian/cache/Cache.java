// Stand-in for Atlassian Cache: loads a key through its loader once and keeps the value.
package com.atlassian.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache<K, V> {

    private final Map<K, V> values = new ConcurrentHashMap<>();

    private final CacheLoader<K, V> loader;

    Cache(CacheLoader<K, V> loader) {
        this.loader = loader;
    }

    public V get(K key) {
        return values.computeIfAbsent(key, loader::load);
    }
}
