// Stand-in for the host's cache API: an in-memory cache whose entries expire as its settings ask.
package com.atlassian.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * In the library, Cache is an interface. This stub is a concrete class that keeps every entry in
 * one HashMap guarded by the instance lock, and drops expired entries only while get or put runs.
 */
public class Cache<K, V> {

    private static final class Entry<V> {
        final V value;
        final long written;
        long accessed;

        Entry(V value, long now) {
            this.value = value;
            this.written = now;
            this.accessed = now;
        }
    }

    private final CacheSettings settings;
    private final Map<K, Entry<V>> entries = new HashMap<>();

    Cache(CacheSettings settings) {
        this.settings = settings;
    }

    /** Returns null on a miss. */
    public synchronized V get(K key) {
        Entry<V> entry = live(key, System.currentTimeMillis());
        return entry == null ? null : entry.value;
    }

    public synchronized V get(K key, Supplier<? extends V> supplier) {
        Entry<V> entry = live(key, System.currentTimeMillis());
        if (entry != null) {
            return entry.value;
        }
        V value = supplier.get();
        put(key, value);
        return value;
    }

    /** A null value removes the key. */
    public synchronized void put(K key, V value) {
        long now = System.currentTimeMillis();
        entries.values().removeIf(e -> expired(e, now));
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, new Entry<>(value, now));
        }
    }

    private Entry<V> live(K key, long now) {
        Entry<V> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (expired(entry, now)) {
            entries.remove(key);
            return null;
        }
        entry.accessed = now;
        return entry;
    }

    private boolean expired(Entry<V> entry, long now) {
        return (settings.expireAfterWriteMillis > 0 && now - entry.written >= settings.expireAfterWriteMillis)
                || (settings.expireAfterAccessMillis > 0 && now - entry.accessed >= settings.expireAfterAccessMillis);
    }
}
