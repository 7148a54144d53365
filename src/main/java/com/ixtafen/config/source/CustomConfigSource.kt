/*
 * Serves config values from the SDK's parameter cache as remote-sourced strings. `initialize`
 * waits 200 ms on the main thread. It then parses the params config, which `getConfigValue` also
 * reads from this cache, and notifies the SDK listener and every load listener.
 */
package com.ixtafen.config.source

import android.app.Application

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.callback.LoadListener
import com.ixtafen.config.value.OverridableConfigValue
import com.ixtafen.config.value.StringConfigValue
import com.ixtafen.config.logging.AnalyticsLogger
import com.ixtafen.config.observer.ObserverSet
import com.ixtafen.config.util.MainThreadHandler

class CustomConfigSource : RemoteConfigSource() {
    override val storageName: String
        get() = "custom_config_data"

    override fun getConfigValue(key: String): OverridableConfigValue? {
        // Returns null when either the cache is absent or it has no entry for the key.
        val value = EwConfigSDK.paramsCache?.getRemoteValue(key)
        if (value != null) return StringConfigValue(EwConfigSDK.ValueSource.REMOTE, value)
        return null
    }

    override fun initialize(application: Application, listener: ObserverSet<LoadListener>) {
        super.initialize(application, listener)
        // The whole load and notification runs on the main thread after the delay, so callers of
        // `initialize` learn of readiness only through the listeners.
        MainThreadHandler.instance.postDelayed({
            loadParamsConfig()
            AnalyticsLogger.logInfo("onParamsLoaded")
            EwConfigSDK.configListener?.onReady()
            listener.forEach {
                it.onLoaded()
            }
        }, 200)
    }
}
