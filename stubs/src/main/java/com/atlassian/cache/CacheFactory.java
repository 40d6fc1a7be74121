// Stand-in for the host's cache API: hands out named in-memory caches.
package com.atlassian.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private final Map<String, Cache<?, ?>> caches = new ConcurrentHashMap<>();

    /** The same name gives the same cache. The plug-in passes no loader: a miss reads as null. */
    @SuppressWarnings("unchecked")
    public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings) {
        // This stub ignores the loader argument, while the real factory calls a given loader to
        // fill a miss.
        return (Cache<K, V>) caches.computeIfAbsent(name, n -> new Cache<K, V>(settings));
    }
}
