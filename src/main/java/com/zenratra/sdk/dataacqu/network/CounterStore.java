package com.zenratra.sdk.dataacqu.network;

import android.content.Context;

import com.zenratra.utils.PersistentCache;

/**
 * 持久化计数器
 */
public class CounterStore {

    private static PersistentCache cache;

    public static void init(Context ctx) {
        // Only the first context is kept; later init calls leave the cache unchanged.
        if (cache == null) {
            cache = PersistentCache.from(ctx);
        }
    }

    public static PersistentCache getCache() {
        return cache;
    }

    /**
     * Adds delta to the stored value and returns the new total. Before init it writes nothing
     * and returns 0.
     */
    public static int incrementCounter(String key, int delta) {
        int count = 0;
        if (cache != null) {
            int old = cache.getInt(key, 0);
            count = old + delta;
            cache.putInt(key, count);
        }
        return count;
    }
}
