/*
 * Routes analytics events, default event parameters and user properties to up to three backends:
 * Firebase, Umeng, and the one reached through f. Per call, the should-log checks pick the
 * backends by combining the availability flags, the flags set by enablePlatforms and each
 * platform's onlyThisPlatform config. Each logEvent variant first logs to Firebase, then merges
 * the default parameters with the event's own into one map for Umeng and f.n. It then notifies the
 * CallbackSet listeners, EventDebugger, EventLogger and the SDK-level event listener. Availability
 * is fixed in init, so enablePlatforms can only run after it, and the enabled flags matter only
 * once it has run.
 */
package com.ixtafen.event.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.callback.EventSink
import com.ixtafen.event.debug.EventDebugger
import com.ixtafen.event.exception.EwAnalyticsException
import com.ixtafen.event.log.EventLogger
import com.ixtafen.event.observer.CallbackSet
import sdk.property.store.AnalyticsHelper
import com.zenratra.sdk.dataacqu.f
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

open class AnalyticsBase(private val listeners: CallbackSet<EventSink>) {
    companion object {
        /**
         * Shared by all instances through the companion; when true, Umeng logs only if its own
         * onlyThisPlatform is set.
         */
        private var fallbackDisabled = false
    }

    /**
     * Availability flags gate whether a backend may be used at all; the enabled flags below are
     * the opt-in set by enablePlatforms.
     */
    private var firebaseAvailable = false
    private var umengAvailable = false

    private var yifanAvailable = false

    private var firebaseEnabled = false
    private var umengEnabled = false
    private var yifanEnabled = false
    /**
     * String-valued cache of user properties; getUserProperties returns this same map, so subclass
     * writes land here directly.
     */
    private val userProperties: HashMap<String, String> = HashMap()
    /**
     * Each log call copies this into a fresh HashMap before merging, so the map handed to
     * platforms and listeners does not change with later default edits.
     */
    private val defaultEventParams = ConcurrentHashMap<String, Any>()

    init {
        initSdkAvailability()
    }

    /**
     * Copies every non-null value into the given map, overwriting existing keys, and returns that
     * same map, so bundle params override defaults with the same key.
     */
    private fun bundleToMap(bundle: Bundle, map: HashMap<String, Any>): HashMap<String, Any> {
        val keySet = bundle.keySet()
        for (key in keySet) {
            val value = bundle[key]
            if (value != null) {
                map.put(key, value)
            }
        }
        return map
    }

    /**
     * Runs once from init, before enablePlatforms can consult these flags.
     */
    private fun initSdkAvailability() {
        // Touching the class fails when the Firebase dependency is missing
        try {
            FirebaseAnalytics::class.java
            firebaseAvailable = true
        } catch (e: Throwable) {
        }

        try {
            umengAvailable = true
        } catch (e: Throwable) {
        }

        try {
            yifanAvailable = true
        } catch (e: Throwable) {
        }

    }

    private fun shouldLogFirebase(): Boolean {
        // True when Firebase is available and either it is marked onlyThisPlatform, or neither
        // other platform claims exclusivity and Firebase was enabled; e.g. Firebase enabled but
        // Umeng onlyThisPlatform gives false.
        return firebaseAvailable && (EwEventSDK.getFirebaseConfig().onlyThisPlatform || (!EwEventSDK.getUmengConfig().onlyThisPlatform && !EwEventSDK.getYifanConfig().onlyThisPlatform && firebaseEnabled))
    }

    /**
     * The boolean result lets callers add the platform name to the log text.
     */
    private fun logFirebase(context: Context, event: String, bundle: Bundle?): Boolean {
        if (!shouldLogFirebase()) {
            return false
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
        return true
    }


    protected fun shouldLogUmeng(): Boolean {
        // Same rule as Firebase, except fallbackDisabled also blocks the non-exclusive path.
        return umengAvailable && (EwEventSDK.getUmengConfig().onlyThisPlatform || (!fallbackDisabled && !EwEventSDK.getFirebaseConfig().onlyThisPlatform && !EwEventSDK.getYifanConfig().onlyThisPlatform && umengEnabled))
    }

    private fun logUmeng(context: Context, event: String, map: Map<String, Any>?): Boolean {
        if (!shouldLogUmeng()) {
            return false
        }
        // A null map takes the parameterless onEvent overload; otherwise the merged map goes
        // through onEventObject.
        if (map == null) {
            MobclickAgent.onEvent(context, event)
        } else {
            MobclickAgent.onEventObject(context, event, map)
        }
        return true
    }


    protected fun shouldLogYifan(): Boolean {
        return yifanAvailable && (EwEventSDK.getYifanConfig().onlyThisPlatform || (!EwEventSDK.getFirebaseConfig().onlyThisPlatform && !EwEventSDK.getUmengConfig().onlyThisPlatform && yifanEnabled))
    }

    private fun logYifan(event: String, map: Map<String, Any>?): Boolean {
        if (!shouldLogYifan()) {
            return false
        }
        f.n(event, map)
        return true
    }

    /**
     * Returns the live cache, not a copy.
     */
    protected fun getUserProperties(): HashMap<String, String> {
        return userProperties
    }

    /**
     * No-op defaults; SdkAnalytics overrides them.
     */
    open fun onResume(activity: Activity) {}
    open fun onPause(activity: Activity) {}
    open fun onDestroy(activity: Activity) {}

    /**
     * Firebase receives the whole current set, replacing its previous defaults, while Umeng and f
     * get the defaults merged into each event's map instead; repeating a key overwrites it.
     */
    fun addDefaultEventParameter(context: Context, key: String, value: Any) {
        defaultEventParams[key] = value
        if (shouldLogFirebase()) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(toBundle(defaultEventParams))
        }
        EventLogger.logInfo("addDefaultEventParameters", "key:$key", "value:$value")
    }

    fun logEvent(context: Context, event: String) {
        val builder = StringBuilder("platform:[")
        // Firebase gets no per-event parameters here; the defaults reach it through
        // setDefaultEventParameters.
        val bundle = null
        // Null when empty, so Umeng takes the plain onEvent path and listeners receive emptyMap.
        val defaults = if (defaultEventParams.isNotEmpty()) HashMap(defaultEventParams) else null
        var map: HashMap<String, Any>?

        if (logFirebase(context, event, bundle)) {
            builder.append("firebase,")
        }

        map = defaults
        if (logUmeng(context, event, map)) {
            builder.append("umeng,")
        }

        if (logYifan(event, map)) {
            builder.append("yifan")
        }

        listeners.notifyListeners {
            onEvent(event, map ?: emptyMap())
        }
        EventDebugger.logEventWithParams(context, event, map)

        // With all three platforms the text is "platform:[firebase,umeng,yifan]"; with only
        // Firebase and Umeng it ends "umeng,]".
        builder.append(']')
        EventLogger.logInfo("logEvent", event, builder.toString())
        EwEventSDK.getEventListener()?.onEvent(event, map)
    }

    /**
     * Firebase gets the raw params bundle, while the other platforms get the defaults overlaid by
     * params; e.g. defaults {ch=a} with params {ch=b, n=1} yield {ch=b, n=1}.
     */
    fun logEventWithBundle(context: Context, event: String, params: Bundle) {
        val builder = StringBuilder("platform:[")
        val bundle = params
        var map: HashMap<String, Any>?
        val defaults = HashMap(defaultEventParams)

        if (logFirebase(context, event, bundle)) {
            builder.append("firebase,")
        }

        bundleToMap(params, defaults)
        map = defaults
        if (logUmeng(context, event, map)) {
            builder.append("umeng,")
        }

        if (logYifan(event, map)) {
            builder.append("yifan")
        }

        builder.append(']')
        EventLogger.logInfo("logEvent", event, map, builder.toString())
        listeners.notifyListeners {
            onEvent(event, map)
        }
        EventDebugger.logEventWithParams(context, event, map)
        EwEventSDK.getEventListener()?.onEvent(event, map)
    }

    fun logEventWithMap(context: Context, event: String, params: Map<String, Any>) {
        val builder = StringBuilder("platform:[")
        val bundle: Bundle?
        var map: HashMap<String, Any>?

        if (shouldLogFirebase()) {
            bundle = toBundle(params)
            builder.append("firebase,")
            logFirebase(context, event, bundle)
        } else {
            bundle = null
        }

        val defaults = HashMap(defaultEventParams)
        // putAll after copying lets event params win over defaults with the same key.
        defaults.putAll(params)
        map = defaults
        if (logUmeng(context, event, map)) {
            builder.append("umeng,")
        }

        if (logYifan(event, map)) {
            builder.append("yifan")
        }

        listeners.notifyListeners {
            onEvent(event, map)
        }
        EventDebugger.logEventWithParams(context, event, map)

        builder.append(']')
        EventLogger.logInfo("logEvent", event, map, builder.toString())
        EwEventSDK.getEventListener()?.onEvent(event, map)
    }

    fun getUserProperty(name: String): String? {
        return userProperties[name]
    }

    fun removeDefaultEventParameter(context: Context, key: String) {
        // Removing an absent key logs value:null, and Firebase is still reset with the remaining
        // set.
        val value = defaultEventParams.remove(key)
        if (shouldLogFirebase()) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(toBundle(defaultEventParams))
        }
        EventLogger.logInfo("removeDefaultEventParameters", "key:$key", "value:$value")
    }

    /**
     * Firebase and listeners get the string form, f.r gets the original typed value, and
     * AnalyticsHelper stores it by runtime type.
     */
    open fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        val value = propertyValue.toString()
        if (shouldLogFirebase()) {
            FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, value)
        }

        if (shouldLogYifan()) {
            f.r(mapOf<String, Any?>(propertyName to propertyValue))
        }

        // A Double is stored through putFloat, narrowing e.g. 0.1 to 0.1f; unmatched types are
        // stored as their toString.
        when (propertyValue) {
            is Boolean -> AnalyticsHelper.putBoolean(propertyName, propertyValue)
            is Int -> AnalyticsHelper.putInt(propertyName, propertyValue)
            is Long -> AnalyticsHelper.putLong(propertyName, propertyValue)
            is Float -> AnalyticsHelper.putFloat(propertyName, propertyValue)
            is Double -> AnalyticsHelper.putFloat(propertyName, propertyValue.toFloat())
            is String -> AnalyticsHelper.putString(propertyName, propertyValue)
            else -> AnalyticsHelper.putString(propertyName, propertyValue.toString())
        }
        listeners.notifyListeners {
            onProperty(propertyName, value)
        }
        EventDebugger.logProperty(context, propertyName, propertyValue.toString())
        EventLogger.logInfo("setUserProperty", "propertyName:$propertyName", "propertyValue:$value")
    }

    /**
     * Maps known types to typed Bundle puts; anything else, such as a List, arrives as its
     * toString.
     */
    private fun toBundle(map: Map<String, Any>): Bundle {
        val bundle = Bundle()
        val entrySet = map.entries
        for ((key, value) in entrySet) {
            when (value) {
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is String -> bundle.putString(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    /**
     * Only switches platforms on, never off. A requested platform that is not available throws
     * EwAnalyticsException, and flags already set for platforms checked earlier (FIREBASE, then
     * UMENG, then YIFAN) stay set.
     */
    fun enablePlatforms(platforms: Array<EwEventSDK.EventPlatform>) {
        if (platforms.contains(EwEventSDK.EventPlatform.FIREBASE)) {
            if (!firebaseAvailable) {
                throw EwAnalyticsException("未集成com.google.firebase:firebase-analytics依赖库")
            }
            firebaseEnabled = true
        }

        if (platforms.contains(EwEventSDK.EventPlatform.UMENG)) {
            if (!umengAvailable) {
                throw EwAnalyticsException("未集成com.umeng.umsdk:common依赖库")
            }
            umengEnabled = true
        }

        if (platforms.contains(EwEventSDK.EventPlatform.YIFAN)) {
            if (!yifanAvailable) {
                throw EwAnalyticsException("未集成com.zenratra.sdk:dataacqu依赖库")
            }
            yifanEnabled = true
        }
    }
}
