package com.ixtafen.event.log

// Debug logging helper for the event tracker.
object EventLogger : BaseLogger() {
    private var tag = "EwAnalyticsLog-Event"

    /**
     * Runs once, on first access to the object. Either property turns logging on.
     */
    init {
        // Enable logs by system properties (debug.ewanalytics.event.log / debug.ixtafen.log).
        setForceEnabled(readSystemProperty("debug.ewanalytics.event.log") || readSystemProperty("debug.ixtafen.log"))
    }

    override fun getTag(): String {
        return tag
    }
}
