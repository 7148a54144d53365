/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class
 * and parses them as booleans.
 */
package com.ixtafen.util

object SystemPropertyUtil {

    private var enabled = true

    @JvmStatic
    fun getBooleanProperty(key: String, def: Boolean = false): Boolean {
        if (!enabled) {
            return def
        }
        return try {
            val prop = getProperty(key)?.trim()
            // Example: " TRUE " trims to "TRUE" and gives true, and "1" also gives true. "0" or
            // "yes" give false. A null or empty value, or any exception, gives def.
            if (prop.isNullOrEmpty()) {
                def
            } else {
                "true".equals(prop, true) || prop == "1"
            }
        } catch (e: Exception) {
            def
        }
    }

    @JvmStatic
    fun getProperty(key: String): String? {
        return try {
            val spClz = Class.forName("android.os.SystemProperties")
            val method = spClz.getMethod("get", String::class.java)
            method.isAccessible = true
            method.invoke(null, key)?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
