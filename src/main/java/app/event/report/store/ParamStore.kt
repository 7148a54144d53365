package app.event.report.store

import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory pool; a null value removes the key.
 */
open class ParamStore : ParamPool() {
    private val values = ConcurrentHashMap<String, Any>()

    override fun get(key: String): Any? = values[key]

    override fun put(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    /** The stored match result of a filter, null when it was never evaluated. */
    fun getFilterResult(key: String): Boolean? = get(key) as? Boolean
}
