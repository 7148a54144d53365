/*
 * Serves config values from the YFRemoteConfig SDK, giving priority to entries in an
 * ExtraConfigStore built from the ew_extra_config value. initialize turns off the SDK's automatic
 * updates, sets status to 1, registers ConfigStatusListener and creates the store. On a successful
 * fetch, the listener reloads params. It then sets status to 2 on the main thread and notifies the
 * load listeners and the SDK's config listener.
 */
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
import com.ixtafen.config.util.MainThreadHandler
import com.zenratra.sdk.cconfig.RemoteConfigSettings
import com.zenratra.sdk.cconfig.YFRemoteConfig
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener

class YifanConfigProvider : RemoteConfigSource() {

    private var configCache: ExtraConfigStore? = null

    override val storageName: String
        get() = "yifan_config_data"

    override fun getConfigValue(key: String): OverridableConfigValue? {
        // Store entries win over raw SDK values. Before initialize the store is null, so reads
        // fall through to the SDK.
        configCache?.get(key)?.let { return it }
        return YFRemoteConfig.getInstance()?.getConfigValue(key)?.let {
            // SDK strings are wrapped as REMOTE values. A null SDK instance or a missing value
            // gives null.
            StringConfigValue(EwConfigSDK.ValueSource.REMOTE, it)
        }
    }

    override fun initialize(application: Application, listener: ObserverSet<LoadListener>) {
        super.initialize(application, listener)
        AnalyticsLogger.logInfo("initialize Yifan Remote Config")
        // Throws NullPointerException if getInstance returns null, so the SDK must exist before
        // this runs.
        val config = YFRemoteConfig.getInstance()!!
        val settings = RemoteConfigSettings.Builder()
        settings.setAutoUpdateModeEnabled(false)
        config.setConfigSettings(settings.build())
        RemoteConfigDebug.addYiFangVersion()
        status = 1
        config.setOnNewConfigfecthed(ConfigStatusListener(config, this, listener))
        // The lambda gives the store the current ew_extra_config string, or an empty one when the
        // SDK or the value is missing.
        configCache = ExtraConfigStore(application) {
            YFRemoteConfig.getInstance()?.getConfigValue("ew_extra_config").orEmpty()
        }
    }

    /**
     * Turns SDK status callbacks into log lines and, on success, loads the rules and tells the
     * load listeners and the config listener on the main thread, as the Umeng source does.
     */
    class ConfigStatusListener internal constructor(
            private val config: YFRemoteConfig,
            private val provider: YifanConfigProvider,
            private val listener: ObserverSet<LoadListener>
    ) : ConfigStatusChangedListener {
        override fun onStatusChanged(status: Int, time: Long) {
            when (status) {
                ConfigStatusChangedListener.STATUS_CHANGED -> {
                    AnalyticsLogger.logInfo("yifan provider status changed : $time")
                }
                ConfigStatusChangedListener.STATUS_SUCCESSED -> {
                    provider.loadParamsConfig()
                    AnalyticsLogger.logInfo("yifan provider load success : ${config.getTimestamp()}")
                    // Posting queues the status change and the notifications on the main thread,
                    // so they run after this callback returns.
                    MainThreadHandler.instance.post {
                        provider.status = 2
                        listener.forEach { it.onLoaded() }
                        EwConfigSDK.configListener?.onReady()
                    }
                }
                // A failure only logs.
                ConfigStatusChangedListener.STATUS_FAILED -> {
                    AnalyticsLogger.logInfo("yifan provider load failed : $time")
                }
            }
        }
    }
}
