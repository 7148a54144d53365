/*
 * Reads typed values from shared preferences and returns the caller's default when a key is absent
 * or reading it throws.
 */
package com.ixtafen.config.prefs

import android.content.SharedPreferences

class PrefsReader(private val prefs: SharedPreferences) {

    fun openEditor(): SharedPreferences.Editor = prefs.edit()

    fun hasKey(key: String): Boolean {
        return prefs.contains(key)
    }

    fun readLong(key: String, defValue: Long) = readValue(key, defValue) { prefs, key, defValue ->
        prefs.getLong(key, defValue)
    }

    fun readInt(key: String, defValue: Int) = readValue(key, defValue) { prefs, key, defValue ->
        prefs.getInt(key, defValue)
    }

    /**
     * A null result from getString is mapped to defValue, so the result is never null.
     */
    fun readString(key: String, defValue: String) = readValue(key, defValue) { prefs, key, defValue ->
        prefs.getString(key, defValue) ?: defValue
    }

    /**
     * Checks contains first, so a missing key never reaches call. Any exception from call, such as
     * a type mismatch when the key holds another type, also yields o.
     */
    fun <T> readValue(key: String, o: T, call: (prefs: SharedPreferences, key: String, defValue: T) -> T): T {
        return if (prefs.contains(key)) {
            try {
                call(prefs, key, o)
            } catch (e: Exception) {
                o
            }
        } else {
            o
        }
    }
}
