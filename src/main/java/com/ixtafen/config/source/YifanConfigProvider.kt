package com.ixtafen.config.source

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.callback.LoadListener
import com.ixtafen.config.debug.RemoteConfigDebug
import com.ixtafen.config.value.OverridableConfigValue
import com.ixtafen.config.value.StringConfigValue
import com.ixtafen.config.logging.AnalyticsLogger
import com.ixtafen.config.observer.ObserverSet
import com.ixtafen.config.resolve.ExtraConfigStore
import com.zenratra.sdk.cconfig.RemoteConfigSettings
import com.zenratra.sdk.cconfig.YFRemoteConfig
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener

/**
 * Values from the extra config store take precedence over values fetched by the remote SDK.
 */
class YifanConfigProvider : RemoteConfigSource() {

    private var configCache: ExtraConfigStore? = null

    override fun getStorageName(): String = "yifan_config_data"

    override fun getConfigValue(key: String): OverridableConfigValue? {
        // Before initialize assigns configCache, only the remote SDK is consulted.
        configCache?.get(key)?.let { return it }
        // Returns null when the SDK instance or the key is absent.
        return YFRemoteConfig.getInstance()?.getConfigValue(key)?.let {
            StringConfigValue(EwConfigSDK.ValueSource.REMOTE, it)
        }
    }

    override fun initialize(application: Application, listener: ObserverSet<LoadListener>) {
        super.initialize(application, listener)
        AnalyticsLogger.instance.logInfo("initialize Yifan Remote Config")
        // Throws if the SDK instance is null.
        val config = YFRemoteConfig.getInstance()!!
        val settings = RemoteConfigSettings.Builder()
        settings.setAutoUpdateModeEnabled(false)
        config.setConfigSettings(settings.build())
        RemoteConfigDebug.instance.addYiFangVersion()
        setStatus(1)
        // The listener is registered before configCache is assigned, so an early callback still
        // reads values straight from the remote SDK.
        config.setOnNewConfigfecthed(ConfigStatusListener(config, this, listener))
        configCache = ExtraConfigStore(application) {
            // A missing "ew_extra_config" value becomes an empty string rather than null.
            YFRemoteConfig.getInstance()?.getConfigValue("ew_extra_config").orEmpty()
        }
    }

    /**
     * Turns SDK status callbacks into persisted timestamps, log lines and LoadListener
     * notifications.
     */
    class ConfigStatusListener internal constructor(
            private val config: YFRemoteConfig,
            private val provider: YifanConfigProvider,
            private val listener: ObserverSet<LoadListener>
    ) : ConfigStatusChangedListener {
        override fun onStatusChanged(status: Int, time: Long) {
            val provider = provider
            val config = config
            val listener = listener
            // Status codes other than these three are ignored.
            when (status) {
                Constants.STATUS_CHANGED -> {
                    // Each branch acts only when setRemoteConfigSource returns false; otherwise
                    // the status is dropped without logging or notifying.
                    if (!DebugHandler.instance.setRemoteConfigSource(DebugHandler.RemoteConfigSource.YIFAN)) {
                        // A change stores the callback time, while a success stores the SDK's own
                        // timestamp.
                        SharedPrefs.putLong(provider, time)
                        AnalyticsLogger.instance.logInfo("yifan provider status changed : $time")
                        listener.notify { onStateChange(provider) }
                    }
                }
                Constants.STATUS_SUCCESSED -> {
                    if (!DebugHandler.instance.setRemoteConfigSource(DebugHandler.RemoteConfigSource.YIFAN)) {
                        SharedPrefs.putLong(provider, config.getTimestamp())
                        // The patch is loaded before listeners are told of success.
                        EwConfigSDK.loadPatch(provider)
                        AnalyticsLogger.instance.logInfo("yifan provider load success : ${config.getTimestamp()}")
                        listener.notify { onSuccess(provider) }
                    }
                }
                // A failure persists nothing and only notifies.
                Constants.STATUS_FAILED -> {
                    if (!DebugHandler.instance.setRemoteConfigSource(DebugHandler.RemoteConfigSource.YIFAN)) {
                        AnalyticsLogger.instance.logInfo("yifan provider load failed : $time")
                        listener.notify { onFailed(provider) }
                    }
                }
            }
        }
    }
}
