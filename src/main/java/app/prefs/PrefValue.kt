/*
 * Wraps one SharedPreferences key as a typed value with a lazy in-memory cache. The first getValue
 * reads the stored value, picking the getter by the runtime type of the cached value, which starts
 * as defaultValue. If the key is absent, it takes the provider's result or the default and writes
 * that back. After that first load, reads return the cache without touching storage, while
 * setValue writes through and updates the cache. JsonObjectEntry and JsonArrayEntry values are
 * stored as JSON strings built by writeTo.
 */
package app.prefs

import android.content.Context
import com.ixtafen.debugger.SpValueItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * 将SharedPreferences中的值转换、缓存为普通类型值
 */
class PrefValue<T>(
    private val context: Context,
    spName: String,
    val defaultValue: T,
    val tag: String? = null,
    private val provider: (() -> T?)? = null
) {

    val key: String = spName
    /**
     * Becomes true on the first load or the first set and is never reset, so storage is read at
     * most once per instance.
     */
    var isLoaded = false
        private set
    /**
     * Serves as both type hint and fallback for loadValue, so a null default matches no typed
     * branch and comes back unchanged.
     */
    private var cachedValue: T = defaultValue

    init {
        if (tag != null) {
            // Only tagged values are registered with SpValueItem.
            SpValueItem.register(SpValueItem(this))
        }
    }

    private fun loadValue(value: T): T {
        if (!isLoaded) {
            val prefs = context.prefs
            val result: Any?
            if (prefs.contains(key)) {
                // The branch follows the runtime type of the value rather than T; for example, a
                // default of 5 selects getInt.
                result = when (value) {
                    is Int -> prefs.getInt(key, 0)
                    is Boolean -> prefs.getBoolean(key, true)
                    is Float -> prefs.getFloat(key, 0F)
                    is Long -> prefs.getLong(key, 0L)
                    is String -> prefs.getString(key, "")
                    is JSONObject -> JSONObject(prefs.getString(key, ""))
                    is JSONArray -> JSONArray(prefs.getString(key, ""))
                    is JsonObjectEntry -> {
                        // the entry is filled in place and kept
                        value.writeTo(JSONObject(prefs.getString(key, "")))
                        // The same entry object is returned, so getValue sees it as equal and
                        // keeps the cached reference.
                        value
                    }
                    is JsonArrayEntry -> {
                        value.writeTo(JSONArray(prefs.getString(key, "")))
                        value
                    }
                    else -> value
                }
            } else {
                // A non-null provider result wins over the default; a null result falls back to
                // it.
                val v = provider?.invoke()
                result = v ?: value
                val editor = prefs.edit()
                // The type of the chosen result decides how the value is written back, so later
                // loads find the key.
                when (result) {
                    is Int -> editor.putInt(key, result)
                    is Boolean -> editor.putBoolean(key, result)
                    is Float -> editor.putFloat(key, result)
                    is Long -> editor.putLong(key, result)
                    is String -> editor.putString(key, result)
                    is JsonObjectEntry -> editor.putString(key, JSONObject().also { result.writeTo(it) }.toString())
                    is JsonArrayEntry -> editor.putString(key, JSONArray().also { result.writeTo(it) }.toString())
                }
                editor.apply()
            }
            isLoaded = true
            @Suppress("UNCHECKED_CAST")
            return result as T
        }
        return value
    }

    /**
     * Renaming the accessors avoids a JVM signature clash with the getValue and setValue functions
     * below.
     */
    @get:JvmName("value")
    @set:JvmName("value")
    var value: T
        get() = getValue()
        set(v) = setValue(v)

    fun get() = getValue()

    fun set(v: T) = setValue(v)

    fun getValue(): T {
        val v = loadValue(cachedValue)
        if (v != cachedValue) {
            cachedValue = v
        }
        return cachedValue
    }

    fun setValue(value: T) {
        // The !isLoaded check forces the first set to be written even when it equals the default;
        // a set before any get also means storage is never read afterwards.
        if (value != cachedValue || !isLoaded) {
            isLoaded = true
            val editor = context.prefs.edit()
            when (value) {
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                is Long -> editor.putLong(key, value)
                is String -> editor.putString(key, value)
                is JSONObject -> editor.putString(key, value.toString())
                is JSONArray -> editor.putString(key, value.toString())
                is JsonObjectEntry -> editor.putString(key, JSONObject().also { value.writeTo(it) }.toString())
                is JsonArrayEntry -> editor.putString(key, JSONArray().also { value.writeTo(it) }.toString())
            }
            editor.apply()
            cachedValue = value
        }
    }

}
