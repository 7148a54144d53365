package app.event.report

import app.analytics.core.params.ParamPool

interface EventTracker {

    /**
     * Implementations get the changed key, its new and old value and the pool it changed in.
     */
    fun track(key: String, newValue: Any, oldValue: Any?, pool: ParamPool?)

    companion object {
        @JvmStatic
        fun getInstance() = EventRegistry.instance()
    }
}
