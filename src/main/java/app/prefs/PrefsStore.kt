/*
 * Wraps SharedPreferences so typed reads return the caller's default instead of failing.
 */
package app.prefs

import android.content.SharedPreferences

class PrefsStore internal constructor(private var prefs: SharedPreferences) {

    fun contains(key: String) = prefs.contains(key)

    /**
     * Returns the raw editor; changes take effect only after the caller applies or commits it.
     */
    fun edit() = prefs.edit()

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return getValue(key, defValue, SharedPreferences::getBoolean)
    }

    fun getFloat(key: String, defValue: Float): Float {
        return getValue(key, defValue, SharedPreferences::getFloat)
    }

    fun getInt(key: String, defValue: Int): Int {
        return getValue(key, defValue, SharedPreferences::getInt)
    }

    fun getLong(key: String, defValue: Long): Long {
        return getValue(key, defValue, SharedPreferences::getLong)
    }

    fun getString(key: String, defValue: String): String {
        // A stored null is replaced by the default, keeping the return non-null.
        return getValue(key, defValue) { k, v ->
            getString(k, v) ?: v
        }
    }

    fun <T> getValue(key: String, o: T, call: SharedPreferences.(String, T) -> T): T {
        // Returns the default when the key is absent or the typed getter throws, e.g. a
        // ClassCastException when the stored value has another type.
        return if (prefs.contains(key)) {
            try {
                prefs.call(key, o)
            } catch (e: Exception) {
                o
            }
        } else {
            o
        }
    }
}
