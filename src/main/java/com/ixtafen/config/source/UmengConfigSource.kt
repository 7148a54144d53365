/*
 * Reads config from Umeng's remote config, checking an extra store backed by its "ew_extra_config"
 * value first. `initialize` turns off auto-update, so fetched values take effect only when
 * activated. It registers a callback chain: fetch complete activates the config, and activation
 * parses the params config and then posts the main-thread notification. That notification sets
 * status to 2 and tells the load listeners and then the SDK listener.
 */
package com.ixtafen.config.source

import android.app.Application

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.callback.LoadListener
import com.ixtafen.config.debug.RemoteConfigDebug
import com.ixtafen.config.prefs.AnalyticsPrefs
import com.ixtafen.config.value.OverridableConfigValue
import com.ixtafen.config.value.StringConfigValue
import com.ixtafen.config.logging.AnalyticsLogger
import com.ixtafen.config.observer.ObserverSet
import com.ixtafen.config.resolve.ExtraConfigStore
import com.ixtafen.config.util.MainThreadHandler

import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener

class UmengConfigSource : RemoteConfigSource() {

    /**
     * Stays null until the end of `initialize`, so lookups before then go straight to Umeng.
     */
    private var extraConfigStore: ExtraConfigStore? = null

    override fun getConfigValue(key: String): OverridableConfigValue? {
        // A hit in the extra store returns without consulting Umeng's own value for the key.
        extraConfigStore?.get(key)?.also {
            return it
        }
        val value = UMRemoteConfig.getInstance()?.getConfigValue(key)
        // Umeng's raw string is wrapped as a remote-sourced value; a null result means the key is
        // unknown.
        if (value != null) return StringConfigValue(EwConfigSDK.ValueSource.REMOTE, value)
        return null
    }

    override fun initialize(application: Application, listener: ObserverSet<LoadListener>) {
        super.initialize(application, listener)
        AnalyticsLogger.logInfo("initialize Umeng Remote Config")
        val remoteConfig = UMRemoteConfig.getInstance()
        remoteConfig.setConfigSettings(
                RemoteConfigSettings.Builder()
                        .setAutoUpdateModeEnabled(false)
                        .build()
        )
        RemoteConfigDebug.addUmengVersion()
        AnalyticsPrefs.openPrefs(application)
        status = 1
        remoteConfig.setOnNewConfigfecthed(object : OnConfigStatusChangedListener {
            override fun onFetchComplete() {
                // Activating here is what later triggers `onActiveComplete`, so fetch and
                // activation always run in that order.
                remoteConfig.activeFetchConfig()
                AnalyticsLogger.logInfo("Umeng Remote Config Fetch Complete!")
            }

            override fun onActiveComplete() {
                // The params rules are parsed on the callback's thread before notification, so
                // listeners see them already loaded.
                loadParamsConfig()
                MainThreadHandler.instance.post { notifyParamsLoaded(this@UmengConfigSource, listener) }
                AnalyticsLogger.logInfo("initialize Umeng Remote Config Success!")
            }

            private fun notifyParamsLoaded(source: UmengConfigSource, listener: ObserverSet<LoadListener>) {
                // Status and all notifications change on the main thread, after the post from
                // `onActiveComplete`.
                source.status = 2
                AnalyticsLogger.logInfo("onParamsLoaded")
                listener.forEach {
                    it.onLoaded()
                }
                EwConfigSDK.configListener?.onReady()
            }
        })

        // The supplier reads Umeng on each call and gives an empty string when the extra-config
        // key is missing.
        extraConfigStore = ExtraConfigStore(application) { UMRemoteConfig.getInstance()?.getConfigValue("ew_extra_config") ?: "" }
    }

    override val storageName: String
        get() = "umeng_config_data"
}
