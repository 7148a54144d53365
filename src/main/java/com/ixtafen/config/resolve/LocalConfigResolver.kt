/*
 * Resolves keys with no local cache: an override first, then a non-blank backend value, then the
 * default as STATIC. Every result is reported to the hooks and logged before it is returned.
 */
package com.ixtafen.config.resolve

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.debug.RemoteConfigDebug
import com.ixtafen.config.logging.AnalyticsLogger
import com.ixtafen.config.value.ConfigValue
import com.ixtafen.config.value.StringConfigValue

internal class LocalConfigResolver(sourceType: Int): BaseConfigResolver(sourceType) {

    override fun resolve(key: String, defaultValue: String?): ConfigValue {
        val finalValue = findOverride(key) ?: backend.getConfigValue(key)?.takeIf { it.asString().isNotBlank() } ?: StringConfigValue(ValueSource.STATIC, defaultValue)

        // The source stays FORCE_APP after this point, so valueOr's STATIC check never matches
        // here and defaults are converted back from their string.
        finalValue.overridden = true
        finalValue.source = ValueSource.FORCE_APP
        EwConfigSDK.analyticsHook?.onValueSet(key, finalValue)
        EwConfigSDK.configListener?.onValueAdded(key, finalValue)
        finalValue.overridden = false

        val logger = AnalyticsLogger
        if (logger.isLogEnabled) {
            logger.logInfo("getValue", "[${key}:${finalValue.asString()}]", "source:${finalValue.source.name.lowercase()}")
        }
        // Passes true as the third argument on every call.
        backend.applyValue(key, finalValue, true)
        RemoteConfigDebug.putDebugValue(key, finalValue)
        return finalValue
    }
}
