package app.event.report.store

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Pool kept in the SharedPreferences file [name] of the running application, so values survive a
 * restart. Int, Long, Float, Boolean and String are kept; anything else is kept as its string.
 */
class StatusPool(private val name: String) : ParamPool() {
    private val prefs: SharedPreferences by lazy {
        val application = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Application
        application.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    override fun get(key: String): Any? = prefs.all[key]

    override fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
