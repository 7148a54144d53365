/*
 * Resolves typed configuration values through one backend source, which is chosen from an integer
 * type when the resolver is built. Each typed getter passes through valueOr into the subclass's
 * resolve, then converts the returned value. If the value came from no source or fails to convert,
 * the getter returns the caller's default. The companion's findOverride lets debug stores replace
 * any key before the backend is consulted.
 */
package com.ixtafen.config.resolve

import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.debug.RemoteConfigDebug
import com.ixtafen.config.source.BaseConfigSource
import com.ixtafen.config.source.CustomConfigSource
import com.ixtafen.config.source.EmptyConfigSource
import com.ixtafen.config.source.FileConfigSource
import com.ixtafen.config.source.FirebaseConfigSource
import com.ixtafen.config.source.UmengConfigSource
import com.ixtafen.config.source.YifanConfigProvider
import com.ixtafen.config.util.RemoteSourceChecker
import com.ixtafen.config.util.SystemPropertyReader
import com.ixtafen.config.value.ConfigValue
import com.ixtafen.config.value.OverridableConfigValue
import com.ixtafen.config.value.StringConfigValue
import com.ixtafen.debugger.DebuggerRegistry

internal abstract class BaseConfigResolver(fixSourceType: Int) {

    // 不可用的来源退回到空配置源(6)
    val sourceType = when (fixSourceType) {
        1 -> !RemoteSourceChecker.hasFirebase
        2 -> !RemoteSourceChecker.hasUmeng
        3 -> !RemoteSourceChecker.hasYifan
        // Type 5 and every number other than 1 to 3 keep their requested type. For example, 2
        // without Umeng becomes 6, while 2 with Umeng stays 2.
        5 -> false
        else -> false
    }.let { if (it) 6 else fixSourceType }

    /**
     * Built once per resolver. Type 6, and any number without a branch, falls through to
     * EmptyConfigSource.
     */
    protected val backend: BaseConfigSource = when (sourceType) {
        1 -> FirebaseConfigSource()
        2 -> UmengConfigSource()
        3 -> YifanConfigProvider()
        4 -> CustomConfigSource()
        5 -> FileConfigSource()
        else -> EmptyConfigSource()
    }

    /**
     * Resolves with the default's string form. Example: getInt("k", 3) with a backend value "abc"
     * makes asInt throw, and 3 is returned.
     */
    private inline fun <T: Any> valueOr(
        key: String,
        defaultValue: T,
        transformer: ConfigValue.() -> T,
    ): T {
        val value = resolve(key, defaultValue.toString())
        // STATIC means resolve fell back to the default, so the typed default is returned without
        // being parsed again.
        if (value.source != ValueSource.STATIC) {
            try {
                return value.transformer()
            } catch (ignored: Exception) {
            }
        }
        return defaultValue
    }

    fun getBoolean(key: String, defaultValue: Boolean) = valueOr(key, defaultValue) { asBoolean() }

    fun getDouble(key: String, defaultValue: Double) = valueOr(key, defaultValue) { asDouble() }

    fun getFloat(key: String, defaultValue: Float) = valueOr(key, defaultValue) { asFloat() }

    fun getInt(key: String, defaultValue: Int) = valueOr(key, defaultValue) { asInt() }

    fun getLong(key: String, defaultValue: Long) = valueOr(key, defaultValue) { asLong() }

    fun getString(key: String, defaultValue: String) = valueOr(key, defaultValue) { asString() }

    /**
     * Reports the backend's status field, not a counter kept here.
     */
    fun getVersion(): Int = backend.status

    abstract fun resolve(key: String, defaultValue: String?): ConfigValue

    companion object {
        /**
         * Read once when the class loads, so changing the property later has no effect until
         * restart.
         */
        private val debugEnabled = SystemPropertyReader.getBooleanProperty("debug.ewanalytics.config")

        val isDebugEnabled get() = debugEnabled

        /**
         * Checks the debugger store first (FORCE_DEBUG), then the system property (FORCE_ADB).
         * Blank strings count as absent, and null tells the caller to use the backend.
         */
        fun findOverride(key: String): OverridableConfigValue? {
            if (RemoteConfigDebug.isDebugEnabled) {
                DebuggerRegistry.getStoredValue("config_$key")?.takeIf { it.isNotBlank() }?.let {
                    return StringConfigValue(ValueSource.FORCE_DEBUG, it)
                }
            }
            if (Companion.isDebugEnabled) {
                SystemPropertyReader.getSystemProperty("debug.ewanalytics.config.$key")?.takeIf { it.isNotBlank() }?.let {
                    return StringConfigValue(ValueSource.FORCE_ADB, it)
                }
            }
            return null
        }
    }

}
