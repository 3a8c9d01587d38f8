// Stand-in for Atlassian Cache's loader of a missing value.
package com.atlassian.cache;

import javax.annotation.Nonnull;

public interface CacheLoader<K, V> {

    @Nonnull
    V load(@Nonnull K key);
}
