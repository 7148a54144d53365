/*
 * Provides tagged logging for the config code. Every message is formatted once and sent to
 * IxtafenLog when that library is on the classpath. It is also written to logcat when any of three
 * debug flags is set: the local flag set at runtime, the remote flag a subclass sets from system
 * properties, or the `debug.ewanalytics.log` property read when the logger is built.
 */
package com.ixtafen.config.logging

import android.annotation.SuppressLint
import android.util.Log

import com.ixtafen.lib.log.IxtafenLog

abstract class BaseLogger {

    abstract val tag: String
    private var remoteDebug: Boolean = false
    private var localDebug: Boolean = false
    private var debugLogEnabled = readSystemProperty("debug.ewanalytics.log")

    companion object {
        // True when the optional IxtafenLog library is on the classpath
        private val ixtafenLogAvailable: Boolean = try {
            // Touching the class literal makes the class load, so a missing library surfaces here
            // as a Throwable such as NoClassDefFoundError rather than as an Exception.
            IxtafenLog::class.java
            true
        } catch (e: Throwable) {
            false
        }
    }

    @SuppressLint("PrivateApi")
    protected fun readSystemProperty(key: String) : Boolean {
        try {
            val c = Class.forName("android.os.SystemProperties")
            // SystemProperties is not public API, so its static `get(String)` is reached through
            // reflection; any failure is printed and the result counts as false.
            val get = c.getMethod("get",
                String::class.java)
            val value = get.invoke(c, key).toString()
            // Only "true" in any letter case or "1" turns the flag on; an empty or other value
            // leaves it off.
            if ("true".equals(value, ignoreCase = true) || "1" == value) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun formatMessage(msg: String, outs: Array<*>, prefix: String?): String {
        // Each extra value follows a tab, so ("load", "a", 1) gives "load: \ta\t1"; a null item
        // prints as "null".
        val sb = StringBuffer("$msg: ")
        for (item in outs) {
            sb.append("\t").append(item.toString())
        }
        return sb.toString()
    }

    /**
     * Sent to IxtafenLog whenever that library is present, whatever the debug flags say.
     */
    fun logInfo(msg: String, vararg outs: Any?) {
        val message = formatMessage(msg, outs, null)
        if (ixtafenLogAvailable) {
            IxtafenLog.logLibInfo(tag, message)
        }
        if (isLogEnabled) {
            Log.i(tag, message)
        }
    }

    val isLogEnabled: Boolean
        get() = localDebug || remoteDebug || debugLogEnabled

    fun setLocalDebug(enabled: Boolean) {
        localDebug = enabled
    }

    protected fun setRemoteDebug(enabled: Boolean) {
        remoteDebug = enabled
    }
}
