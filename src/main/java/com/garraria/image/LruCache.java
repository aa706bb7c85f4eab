package com.garraria.image;

import java.util.Set;

/**
 * Memory cache of the image loader: android.util.LruCache that also lists its keys.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Keys in access order, least recently used first; a copy, so the cache may change while it is
     * read.
     */
    public Set<K> keys() {
        return snapshot().keySet();
    }
}
