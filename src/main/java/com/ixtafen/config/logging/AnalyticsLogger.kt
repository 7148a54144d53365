/*
 * Sets up the config logger under a fixed tag, with remote debug switched on by either of two
 * system properties.
 */
package com.ixtafen.config.logging

object AnalyticsLogger : BaseLogger() {

    override val tag get() = TAG

    private var TAG: String = "EwAnalyticsLog-Config"

    init {
        setRemoteDebug(readSystemProperty("debug.ewanalytics.config.log") || readSystemProperty("debug.ixtafen.log"))
    }
}
