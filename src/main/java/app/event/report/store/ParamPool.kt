/*
 * Sets out the key-value contract for analytics parameter pools: subclasses supply only get and
 * put, and every typed helper here goes through those two.
 */
package app.event.report.store

/**
 * A pool of analytics parameters (user properties, filter results, rolled random values).
 */
abstract class ParamPool {
    abstract operator fun get(key: String): Any?

    abstract fun put(key: String, value: Any?)

    /**
     * Any stored value is returned as its string form, and an absent key gives null.
     */
    fun getParamValue(key: String): String? = get(key)?.toString()
    /**
     * The safe cast gives null when the key is missing or the value has another type; for example,
     * a stored Long 5L read through getInt gives null.
     */
    fun getInt(key: String) = get(key) as? Int
    fun getLong(key: String) = get(key) as? Long
    fun getBoolean(key: String) = get(key) as? Boolean
    fun putInt(key: String, value: Int) = put(key, value)
    fun putLong(key: String, value: Long) = put(key, value)
    fun putBoolean(key: String, value: Boolean) = put(key, value)
    fun putFloat(key: String, value: Float) = put(key, value)
    fun putString(key: String, value: String) = put(key, value)
    fun setInt(key: String, value: Int) = put(key, value)
    fun setFloat(key: String, value: Float) = put(key, value)
}
