package com.ixtafen.event

import android.app.Activity
import android.app.Application
import android.content.Context
import com.ixtafen.event.analytics.SdkAnalytics
import com.ixtafen.event.callback.EventCallback
import com.ixtafen.event.callback.EventSink
import com.ixtafen.event.debug.EventDebugger
import com.ixtafen.event.log.EventLogger
import com.ixtafen.event.observer.CallbackSet
import com.ixtafen.event.runtime.LibVersionTracker

/**
 * The event SDK: one object over SdkAnalytics, reached under several names (getInstance, instance,
 * getEventLogger, getEventPlatform, f, e). Until init has run, events and properties are dropped.
 */
object EwEventSDK {

    enum class EventPlatform {
        FIREBASE, UMENG, YIFAN;

        /** Logs through the SDK, which routes the event by each platform's rules. */
        fun logEvent(context: Context, event: String, params: Map<String, Any?>) =
            EwEventSDK.logEvent(context, event, params)
    }

    /** Routing of one platform: onlyThisPlatform sends events to that platform alone. */
    class PlatformConfig {
        var onlyThisPlatform = false
    }

    private val firebaseConfig = PlatformConfig()
    private val umengConfig = PlatformConfig()
    private val yifanConfig = PlatformConfig()
    private val sinks = CallbackSet<EventSink>()
    private var analytics: SdkAnalytics? = null
    private var eventListener: EventCallback? = null

    /**
     * Starts the SDK with the platforms events go to. The lib version is read before SdkAnalytics,
     * which saves it.
     */
    @JvmStatic
    fun init(application: Application, vararg platforms: EventPlatform) {
        LibVersionTracker.init(application)
        analytics = SdkAnalytics(application, arrayOf(*platforms), sinks)
    }

    @JvmStatic
    fun addEventSink(sink: EventSink) = sinks.add(sink)

    @JvmStatic
    fun removeEventSink(sink: EventSink) = sinks.remove(sink)

    @JvmStatic
    fun getEventListener(): EventCallback? = eventListener

    @JvmStatic
    fun setEventListener(listener: EventCallback?) {
        eventListener = listener
    }

    @JvmStatic
    fun getFirebaseConfig() = firebaseConfig

    @JvmStatic
    fun getUmengConfig() = umengConfig

    @JvmStatic
    fun getYifanConfig() = yifanConfig

    @JvmStatic
    fun getPrimaryPlatform() = EventPlatform.UMENG

    @JvmStatic
    fun getSecondaryPlatform() = EventPlatform.YIFAN

    @JvmStatic
    fun getInstance(): EwEventSDK = this

    @get:JvmName("instanceValue")
    val instance: EwEventSDK
        get() = this

    @JvmStatic
    fun getEventLogger(): EwEventSDK = this

    @JvmStatic
    fun getEventPlatform(): EwEventSDK = this

    @JvmStatic
    fun f(): EwEventSDK = this

    @JvmStatic
    fun e(): EwEventSDK = this

    /** Token events, as `a.s(token)`. */
    object a {
        @JvmStatic
        fun s(token: String) = EwEventSDK.logEvent(token)
    }

    /**
     * A token event goes to the token monitor of the debug panel.
     */
    @JvmStatic
    fun logEvent(token: String) {
        EventLogger.logInfo("logEvent token", token)
        EventDebugger.logEvent(token)
    }

    /** Null values are left out; the default parameters are merged in. */
    @JvmStatic
    fun logEvent(context: Context, event: String, params: Map<String, Any?>) {
        val map = HashMap<String, Any>()
        params.forEach { (key, value) -> if (value != null) map[key] = value }
        analytics?.logEventWithMap(context, event, map)
    }

    @JvmStatic
    fun setUserProperty(context: Context, name: String, value: Any) {
        analytics?.setUserProperty(context, name, value)
    }

    @JvmStatic
    fun getProperty(name: String): String? = analytics?.getUserProperty(name)

    @JvmStatic
    fun addDefaultEventParameters(context: Context, key: String, value: Any) {
        analytics?.addDefaultEventParameter(context, key, value)
    }

    /** Activity destroyed. */
    @JvmStatic
    fun l(activity: Activity) {
        analytics?.onDestroy(activity)
    }

    /** Activity paused. */
    @JvmStatic
    fun m(activity: Activity) {
        analytics?.onPause(activity)
    }

    /** Activity resumed. */
    @JvmStatic
    fun n(activity: Activity) {
        analytics?.onResume(activity)
    }
}
