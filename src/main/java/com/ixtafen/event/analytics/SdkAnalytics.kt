/*
 * Builds the concrete analytics object: construction enables the requested platforms and reloads
 * persisted user properties into the base cache. It then starts the SDK behind f when that
 * platform should log, and re-records the cache into AnalyticsHelper when the stored library
 * version is below 40. setUserProperty keeps the cache, a JSON mirror and the persisted string in
 * step before delegating to the base. The resume and pause overrides forward to Umeng when it
 * should log.
 */
package com.ixtafen.event.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.callback.EventSink
import com.ixtafen.event.debug.EventDebugger
import com.ixtafen.event.log.EventLogger
import com.ixtafen.event.observer.CallbackSet
import com.ixtafen.event.prefs.PrefsFactory
import com.ixtafen.event.runtime.LibVersionTracker
import sdk.property.store.AnalyticsHelper
import com.zenratra.sdk.dataacqu.f
import com.zenratra.sdk.dataacqu.h.InitCallback
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject
import java.util.HashMap

class SdkAnalytics(context: Application, analyticsPlatforms: Array<EwEventSDK.EventPlatform>, listeners: CallbackSet<EventSink>) : AnalyticsBase(listeners) {
    /**
     * Last resume time in milliseconds, keyed by activity simple name, so activities sharing a
     * simple name share an entry.
     */
    private val activityResumeTimes = HashMap<String, Long>()
    /**
     * JSON mirror of the user properties, persisted under "properties_map".
     */
    private val propertiesJson: JSONObject

    init {
        // Must precede the should-log checks below; if a requested platform is unavailable it
        // throws and construction aborts.
        enablePlatforms(analyticsPlatforms)

        val store = PrefsFactory.openStore(context)
        val properties = store.getString("properties_map", "{}")
        // Unparseable stored JSON falls back to an empty object, so startup continues with no
        // cached properties.
        propertiesJson = try {
            JSONObject(properties)
        } catch (e: Exception) {
            JSONObject()
        }
        propertiesJson.keys().forEach {
            getUserProperties()[it] = propertiesJson.optString(it)
        }

        if (shouldLogYifan()) {
            // Both callbacks call onInitComplete, so completion runs whether init succeeds or
            // fails; without this platform it runs immediately.
            f.e(context, object : InitCallback {
                override fun onInitSuccess() {
                    EventDebugger.addLibraryInfo(context)
                    EventLogger.logInfo("YFDataAgent---onInitSuccess")
                    onInitComplete(context)
                }

                override fun onInitError(error: String) {
                    EventLogger.logInfo("YFDataAgent---onInitFailed")
                    onInitComplete(context)
                }
            })
        } else {
            onInitComplete(context)
        }

        //版本号低于40时把User Properties重新记录一遍
        if (LibVersionTracker.storedVersion < 40) {
            for ((key, value) in getUserProperties()) {
                AnalyticsHelper.putString(key, value)
            }
        }
        // Runs after the version check above, which reads storedVersion.
        LibVersionTracker.save(context)
    }

    private fun onInitComplete(context: Context) {}

    override fun onResume(activity: Activity) {
        EventLogger.logInfo("onResume", activity.javaClass.simpleName)
        if (shouldLogUmeng()) {
            MobclickAgent.onResume(activity)
        }
        activityResumeTimes[activity.javaClass.simpleName] = System.currentTimeMillis()
    }

    override fun onPause(activity: Activity) {
        EventLogger.logInfo("onPause", activity.javaClass.simpleName)
        if (shouldLogUmeng()) {
            MobclickAgent.onPause(activity)
        }
    }

    override fun onDestroy(activity: Activity) {
        EventLogger.logInfo("onDestroy", activity.javaClass.simpleName)
    }

    override fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        val value = propertyValue.toString()
        // Persists only when the string form changes, so setting 5 and then "5" writes once; the
        // base call still runs every time, notifying platforms and listeners.
        if (value != getUserProperties()[propertyName]) {
            getUserProperties()[propertyName] = value
            propertiesJson.put(propertyName, value)
            PrefsFactory.saveString(context, "properties_map", propertiesJson.toString())
        }
        super.setUserProperty(context, propertyName, propertyValue)
    }

}
