// Stand-in for the host's cache API: computes missing cache values. The plug-in only ever passes null.
package com.atlassian.cache;

public interface CacheLoader<K, V> {
}
