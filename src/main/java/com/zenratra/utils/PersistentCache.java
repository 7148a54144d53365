/*
 * Wraps one private SharedPreferences file, eas_sdk_cache, behind typed get and put calls. Every
 * write goes through apply, so the new value is visible to reads at once and is written to disk in
 * the background.
 */
package com.zenratra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The data SDK's small persistent key-value store (counters and the failed upload body).
 */
public class PersistentCache {
    private final SharedPreferences prefs;

    /**
     * Private, so instances come only from from(Context), which fixes the file name and mode.
     */
    private PersistentCache(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PersistentCache from(Context context) {
        // Each call makes a new wrapper, but they all open the same named file, so separate
        // instances read and write one shared set of keys.
        return new PersistentCache(context.getSharedPreferences("eas_sdk_cache", Context.MODE_PRIVATE));
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        // An absent key reads as null, which callers such as the init path test with
        // StringUtils.isEmpty before storing a fresh value.
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Removes the key, so a later getString returns null and getInt returns the caller's default.
     */
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
