/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get; lookup
 * failures yield null.
 */
package com.ixtafen.config.util

internal object SystemPropertyReader {
    fun getSystemProperty(key: String): String? {
        return try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getMethod = systemPropertiesClass.getMethod("get", String::class.java)
            getMethod?.isAccessible = true
            getMethod?.invoke(null, key)?.let {
                return it.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getBooleanProperty(key: String, defValue: Boolean = false): Boolean {
        return try {
            // toBoolean is true only for "true" in any case, so other text, even empty, gives
            // false rather than defValue.
            getSystemProperty(key)?.toBoolean() ?: defValue
        } catch (ignored: Exception) {
            defValue
        }
    }
}
