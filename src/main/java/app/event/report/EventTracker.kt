package app.event.report

import app.analytics.core.params.ParamPool

interface EventTracker {

    /**
     * Implementations get the event id, its value, extra data and the shared parameter pool.
     */
    fun track(eventID: String, value: Any?, extra: Any?, param: ParamPool)
}
