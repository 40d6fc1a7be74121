// Stand-in for the host's cache API: builds cache settings. In this single-process host every cache is
// local, so local/remote/flushable/replicateViaCopy change nothing; the expiry is kept.
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

public class CacheSettingsBuilder {

    private long expireAfterWriteMillis;
    private long expireAfterAccessMillis;

    public CacheSettingsBuilder local() {
        return this;
    }

    public CacheSettingsBuilder remote() {
        return this;
    }

    public CacheSettingsBuilder flushable() {
        return this;
    }

    public CacheSettingsBuilder replicateViaCopy() {
        return this;
    }

    public CacheSettingsBuilder expireAfterWrite(long time, TimeUnit unit) {
        this.expireAfterWriteMillis = unit.toMillis(time);
        return this;
    }

    public CacheSettingsBuilder expireAfterAccess(long time, TimeUnit unit) {
        this.expireAfterAccessMillis = unit.toMillis(time);
        return this;
    }

    public CacheSettings build() {
        return new CacheSettings(expireAfterWriteMillis, expireAfterAccessMillis);
    }
}
