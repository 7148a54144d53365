package com.ixtafen.event.log

import android.annotation.SuppressLint
import android.util.Log
import com.ixtafen.lib.log.IxtafenLog

abstract class BaseLogger {
    companion object {
        /**
         * Checks whether IxtafenLog is on the classpath. Any Throwable, such as
         * NoClassDefFoundError, means it is absent, and its calls are then skipped.
         */
        private val hasIxtafenLog = try {
            IxtafenLog::class.java
            true
        } catch (e: Throwable) {
            false
        }
    }

    private var verbose = false
    private var forceEnabled = false
    private var debugEnabled = readSystemProperty("debug.ewanalytics.log")

    abstract fun getTag(): String

    @SuppressLint("PrivateApi")
    protected fun readSystemProperty(key: String): Boolean {
        try {
            // SystemProperties is reached by reflection because it is not public API. Any failure
            // reads as false.
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("get", String::class.java)
            val value = method.invoke(null, key).toString()
            // Only "true" in any letter case, or "1", counts as enabled.
            return value.equals("true", ignoreCase = true) || "1" == value
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    protected fun setForceEnabled(enabled: Boolean) {
        forceEnabled = enabled
    }

    fun setVerbose(enabled: Boolean) {
        verbose = enabled
    }

    fun isEnabled(): Boolean {
        // Any one of the three flags is enough to enable logging.
        return verbose || forceEnabled || debugEnabled
    }

    private fun formatMessage(msg: String, args: Array<out Any?>, fmt: String? = null): String {
        val sb = StringBuffer("$msg: ")
        for (arg in args) {
            sb.append("\t").append(arg?.toString())
        }
        return sb.toString()
    }

    fun logInfo(msg: String, vararg args: Any?) {
        val message = formatMessage(msg, args)
        // IxtafenLog gets every message when present. Logcat gets it only while logging is
        // enabled.
        if (hasIxtafenLog) {
            IxtafenLog.logLibInfo(getTag(), message)
        }
        if (isEnabled()) {
            Log.i(getTag(), message)
        }
    }

    // The tag argument is ignored; the logger's own tag is used.
    fun logError(tag: String, msg: String, vararg args: Any?) {
        val message = formatMessage(msg, args)
        if (hasIxtafenLog) {
            IxtafenLog.logLibError(getTag(), message)
        }
        if (isEnabled()) {
            Log.e(getTag(), message)
        }
    }
}
