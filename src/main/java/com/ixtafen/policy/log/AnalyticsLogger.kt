package com.ixtafen.policy.log

import com.ixtafen.config.logging.BaseLogger

/**
 * Log of the real-name authentication, switched by the debug panel or "debug.ewpolicy.log".
 */
object AnalyticsLogger : BaseLogger() {

    override val tag get() = "EwAnalyticsLog-Policy"

    var isLog: Boolean
        get() = isLogEnabled
        set(value) = setLocalDebug(value)

    init {
        setRemoteDebug(readSystemProperty("debug.ewpolicy.log"))
    }
}
