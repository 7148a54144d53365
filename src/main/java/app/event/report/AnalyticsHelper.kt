package app.event.report

import app.event.report.store.ParamPool
import app.event.report.store.ParamStore

/**
 * The one process-wide store of analytics parameters and user properties. A put that changes a
 * value is dispatched to the [EventRegistry]'s trackers. Other names of this store point here.
 */
object AnalyticsHelper {
    val instance get() = this

    val store: ParamPool = object : ParamStore() {
        override fun put(key: String, value: Any?) {
            val old = get(key)
            super.put(key, value)
            if (value != null && value != old) {
                EventRegistry.instance().dispatch(key, value, old, this)
            }
        }
    }

    val paramPool get() = store

    fun getProperty(key: String) = store.getParamValue(key)
    fun setParam(key: String, value: String) = store.put(key, value)
    fun addDefaultParameter(key: String, value: String) = store.put(key, value)
    fun putBoolean(key: String, value: Boolean) = store.put(key, value)
    fun putInt(key: String, value: Int) = store.put(key, value)
    fun putLong(key: String, value: Long) = store.put(key, value)
    fun putFloat(key: String, value: Float) = store.put(key, value)
    fun putString(key: String, value: String) = store.put(key, value)
}
