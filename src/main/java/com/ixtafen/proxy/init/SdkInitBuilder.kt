package com.ixtafen.proxy.init

import android.app.Application
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.anythink.core.api.ATSDK
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.umeng.commonsdk.UMConfigure

/**
 * The app's start-up of the SDKs. Each call records a setting; [init] starts what was enabled.
 */
class SdkInitBuilder(private val application: Application) {
    private var configEnabled = false
    private var analyticsEnabled = false
    private var eventsEnabled = false
    private var trackingEnabled = false
    private var adsEnabled = false
    private var channel = ""
    private var policyAccepted = false
    private var debugMode = false
    private var appKey = ""
    private var analyticsAppKey = ""
    private var configSource: EwConfigSDK.RemoteSource? = null
    private var eventPlatforms: Array<out EwEventSDK.EventPlatform> = emptyArray()
    private var trackingToken = ""
    private var trackingSandbox = false
    private var adAppId = ""
    private var adAppKey = ""
    private var policyCallback: ((Boolean, String) -> Unit)? = null

    fun enableConfig() = apply { configEnabled = true }

    fun enableAnalytics() = apply { analyticsEnabled = true }

    fun enableEvents() = apply { eventsEnabled = true }

    fun enableTracking() = apply { trackingEnabled = true }

    fun enableAds() = apply { adsEnabled = true }

    /** policyAccepted: whether the user has agreed to the privacy policy. */
    fun setChannel(channel: String, policyAccepted: Boolean) = apply {
        this.channel = channel
        this.policyAccepted = policyAccepted
    }

    fun setDebugMode(debug: Boolean) = apply { debugMode = debug }

    fun setAppKey(appKey: String) = apply { this.appKey = appKey }

    fun setAnalyticsAppKey(appKey: String) = apply { analyticsAppKey = appKey }

    fun setConfigSource(source: EwConfigSDK.RemoteSource) = apply { configSource = source }

    fun setEventPlatforms(vararg platforms: EwEventSDK.EventPlatform) = apply { eventPlatforms = platforms }

    fun setTrackingToken(token: String, sandbox: Boolean) = apply {
        trackingToken = token
        trackingSandbox = sandbox
    }

    fun setAdAppKeys(appId: String, appKey: String) = apply {
        adAppId = appId
        adAppKey = appKey
    }

    /** The callback gets the debug setting and the channel. */
    fun setPolicyCallback(callback: (Boolean, String) -> Unit) = apply { policyCallback = callback }

    /**
     * Runs the policy callback first and in this call, since the app reads what it sets up right
     * after init. Until the policy is accepted, the analytics library is only pre-started, which
     * sends nothing.
     */
    fun init() {
        policyCallback?.invoke(debugMode, channel)
        if (analyticsEnabled) {
            UMConfigure.setLogEnabled(debugMode)
            if (policyAccepted) {
                UMConfigure.init(application, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, analyticsAppKey)
            } else {
                UMConfigure.preInit(application, appKey, channel)
            }
        }
        if (eventsEnabled) {
            EwEventSDK.init(application, *eventPlatforms)
        }
        if (configEnabled) {
            configSource?.let { EwConfigSDK.init(application, it) } ?: EwConfigSDK.Builder(application).build()
        }
        if (trackingEnabled) {
            val environment = if (trackingSandbox) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
            Adjust.onCreate(AdjustConfig(application, trackingToken, environment))
        }
        if (adsEnabled) {
            ATSDK.init(application, adAppId, adAppKey)
        }
    }
}
