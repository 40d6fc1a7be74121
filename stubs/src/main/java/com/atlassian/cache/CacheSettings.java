// Stand-in for the host's cache API: the settings of a cache (its expiry; 0 = none).
package com.atlassian.cache;

public class CacheSettings {

    final long expireAfterWriteMillis;
    final long expireAfterAccessMillis;

    CacheSettings(long expireAfterWriteMillis, long expireAfterAccessMillis) {
        this.expireAfterWriteMillis = expireAfterWriteMillis;
        this.expireAfterAccessMillis = expireAfterAccessMillis;
    }
}
