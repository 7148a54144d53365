/*
 * Reads string settings by key and converts them to booleans or ints. getString first tries the
 * system property "debug." plus key, and falls back to ChannelUtil when that is empty. The typed
 * getters return their default when the value is absent or any error occurs.
 */
package com.ixtafen.util

import android.content.Context

object SettingsReader {

    @JvmStatic
    fun getBoolean(context: Context, key: String, default: Boolean = false): Boolean {
        try {
            var string = getString(context, key)
            if (string != null) {
                string = string.trim()
                // After trimming, "TRUE" or "1" gives true, while any other present value, such as
                // "yes", gives false rather than the default.
                return "true".equals(string, ignoreCase = true) || "1" == string
            }
        } catch (e: Exception) {
            // Do nothing.
        }
        return default
    }

    @JvmStatic
    fun getInt(context: Context, key: String, default: Int): Int {
        var result = default
        try {
            val string = getString(context, key)
            if (string != null) {
                // The value is not trimmed here, so " 5" throws and the default is returned.
                result = string.toInt()
            }
        } catch (e: Exception) {}
        return result
    }

    @JvmStatic
    fun getString(context: Context, key: String): String? {
        var value = SystemPropertyUtil.getProperty("debug.$key")
        // An unset system property reads as "", not null.
        if (value.isNullOrEmpty()) {
            value = ChannelUtil.getChannel(context, key)
        }
        return value
    }

}
