/*
 * Holds a lazily cached SharedPreferences value of type Int, Boolean, Float, Long or String and
 * notifies listeners when setValue changes it. The first getValue reads the key once, or stores
 * the provider's value or the default when the key is absent. After that load, reads come from the
 * cache. When tagged, the instance registers itself with CacheValueItem.
 */
package app.prefs.flags

import android.content.Context
import app.prefs.prefs
import com.ixtafen.debugger.CacheValueItem
import com.ixtafen.notifier.Notifier
import com.ixtafen.notifier.ValueListener

class PrefLive<T>(
    private val context: Context,
    spName: String,
    val defaultValue: T,
    val tag: String?,
    private val provider: (() -> T?)?
) : Notifier<ValueListener<T>>() {

    /**
     * Passes a null provider, so an absent key falls back to defaultValue.
     */
    constructor(context: Context, spName: String, defaultValue: T, tag: String?) :
        this(context, spName, defaultValue, tag, null)

    val key: String = spName
    /**
     * Becomes true on the first load or set and is never reset.
     */
    var isLoaded = false
        private set
    private var cachedValue: T = defaultValue

    init {
        if (tag != null) {
            CacheValueItem.register(CacheValueItem(this))
        }
    }

    private fun loadValue(value: T): T {
        if (!isLoaded) {
            val prefs = context.prefs
            val result: Any?
            if (prefs.contains(key)) {
                // Other types are not read and keep the cached value.
                result = when (value) {
                    is Int -> prefs.getInt(key, 0)
                    is Boolean -> prefs.getBoolean(key, true)
                    is Float -> prefs.getFloat(key, 0F)
                    is Long -> prefs.getLong(key, 0L)
                    is String -> prefs.getString(key, "")
                    else -> value
                }
            } else {
                val v = provider?.invoke()
                result = v ?: value
                val editor = prefs.edit()
                // The branch follows the default's type, and the result is cast to it, so a
                // provider value is stored under that type.
                when (value) {
                    is Int -> editor.putInt(key, result as Int)
                    is Boolean -> editor.putBoolean(key, result as Boolean)
                    is Float -> editor.putFloat(key, result as Float)
                    is Long -> editor.putLong(key, result as Long)
                    is String -> editor.putString(key, result as String)
                }
                editor.apply()
            }
            isLoaded = true
            @Suppress("UNCHECKED_CAST")
            return result as T
        }
        return value
    }

    @get:JvmName("value")
    @set:JvmName("value")
    var value: T
        get() = getValue()
        set(v) = setValue(v)

    /**
     * Loading from storage does not notify listeners; only setValue does.
     */
    fun getValue(): T {
        val v = loadValue(cachedValue)
        if (v != cachedValue) {
            cachedValue = v
        }
        return cachedValue
    }

    fun setValue(value: T) {
        // An equal value that is already loaded causes no write and no notification.
        if (value != cachedValue || !isLoaded) {
            isLoaded = true
            val editor = context.prefs.edit()
            when (value) {
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                is Long -> editor.putLong(key, value)
                is String -> editor.putString(key, value)
            }
            editor.apply()
            cachedValue = value
            // Listeners run after the write is queued and the cache is updated, and they receive
            // the new value with this instance as the source.
            notifyListeners { onValueChanged(value, this@PrefLive) }
        }
    }

}
