// Stand-in for Atlassian Cache's settings builder; the in-memory caches need none of its settings.
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

public class CacheSettingsBuilder {

    public CacheSettingsBuilder remote() {
        return this;
    }

    public CacheSettingsBuilder replicateViaInvalidation() {
        return this;
    }

    public CacheSettingsBuilder expireAfterAccess(long expire, TimeUnit timeUnit) {
        return this;
    }

    public CacheSettingsBuilder expireAfterWrite(long expire, TimeUnit timeUnit) {
        return this;
    }

    public CacheSettings build() {
        return new CacheSettings();
    }
}
