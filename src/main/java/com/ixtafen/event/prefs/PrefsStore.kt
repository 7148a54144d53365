/*
 * Wraps a SharedPreferences instance so typed reads fall back to a caller default. getString,
 * getInt and getLong all route through read, while edit hands out the underlying editor for
 * writes.
 */
package com.ixtafen.event.prefs

import android.content.SharedPreferences

// Safe wrapper around SharedPreferences with fallbacks.
class PrefsStore(private var prefs: SharedPreferences) {
    /**
     * Returns def without running call when the key is absent, and also when call throws an
     * Exception, such as an int key read through getString.
     */
    fun <T> read(key: String, def: T, call: (SharedPreferences, String, T) -> T): T {
        return if (prefs.contains(key))
            try {
                call(prefs, key, def)
            } catch (e: Exception) {
                def
            }
        else {
            def
        }
    }
    fun contains(key: String): Boolean = prefs.contains(key)

    fun getString(key: String, def: String): String {
        return read(key, def) { prefs, key, def -> prefs.getString(key, def) ?: def }
    }

    fun getInt(key: String, def: Int): Int {
        return read(key, def) { prefs, key, def -> prefs.getInt(key, def) }
    }

    fun getLong(key: String, def: Long): Long {
        return read(key, def) { prefs, key, def -> prefs.getLong(key, def) }
    }

    // Return editor for batched writes.
    fun edit(): SharedPreferences.Editor = prefs.edit()
}
