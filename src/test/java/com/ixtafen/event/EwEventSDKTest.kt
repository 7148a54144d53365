/*
 * Checks that EwEventSDK sends each logged event to every platform it was initialised with and to
 * added sinks, and that it merges default parameters. It also checks that a platform's
 * onlyThisPlatform setting is honoured, and that user properties are stored so a later init reads
 * them back. Each test calls init first, then reads the recorded Umeng and Firebase event lists
 * and the sink's list. Because the SDK is a process singleton, tearDown removes the sink and
 * resets the Umeng flag after every test.
 */
package com.ixtafen.event

import android.app.Application
import app.event.report.AnalyticsHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtafen.event.EwEventSDK.EventPlatform
import com.ixtafen.event.callback.EventSink
import com.umeng.analytics.MobclickAgent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Its own sandbox (a distinct instrumentedPackages entry that names no class): the SDK is a process singleton. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.event"])
class EwEventSDKTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val firebase = FirebaseAnalytics.getInstance(app)
    /**
     * Collects every event the sink receives as a pair of name and argument map.
     */
    private val sunk = ArrayList<Pair<String, Map<String, Any?>>>()
    private val sink = object : EventSink {
        override fun onEvent(event: String, args: Map<String, Any?>) {
            sunk += event to args
        }

        override fun onProperty(name: String, value: String) {}
    }

    @After
    fun tearDown() {
        EwEventSDK.removeEventSink(sink)
        // Resets the flag that one test sets, so the setting cannot reach the next test through
        // the singleton.
        EwEventSDK.getUmengConfig().onlyThisPlatform = false
    }

    @Test
    fun eventReachesEachEnabledPlatformWithDefaultParams() {
        EwEventSDK.init(app, EventPlatform.UMENG, EventPlatform.FIREBASE)
        EwEventSDK.addEventSink(sink)
        EwEventSDK.getInstance().addDefaultEventParameters(app, "ad_id", "wheel")
        // The null-valued "none" entry is expected to be dropped from every platform's parameters.
        EwEventSDK.getEventLogger().logEvent(app, "res_use", mapOf("count" to 2, "none" to null))

        val umeng = MobclickAgent.events.last()
        assertEquals("res_use", umeng.key)
        // Default parameter ad_id is merged into Umeng's map next to count, and none is absent.
        assertEquals(mapOf("ad_id" to "wheel", "count" to 2), umeng.value)
        val fire = firebase.events.last()
        assertEquals("res_use", fire.key)
        assertEquals(2, fire.value.getInt("count"))
        // Firebase holds ad_id among its default event parameters.
        assertEquals("wheel", firebase.defaultEventParameters.getString("ad_id"))
        assertEquals("res_use" to mapOf("ad_id" to "wheel", "count" to 2), sunk.last())
    }

    @Test
    fun onlyThisPlatformKeepsTheEventFromTheOthers() {
        EwEventSDK.init(app, EventPlatform.UMENG, EventPlatform.FIREBASE)
        EwEventSDK.getUmengConfig().onlyThisPlatform = true
        // Counted before logging, so the check compares only the effect of this call.
        val firebaseCount = firebase.events.size
        EwEventSDK.logEvent(app, "pre_use", mapOf("n" to 1))
        assertEquals("pre_use", MobclickAgent.events.last().key)
        assertEquals(firebaseCount, firebase.events.size)
    }

    @Test
    fun userPropertyIsPersistedAndReadBack() {
        EwEventSDK.init(app, EventPlatform.UMENG, EventPlatform.FIREBASE)
        // The Int 120 is read back as the string "120" from the SDK and from Firebase, while
        // AnalyticsHelper.store holds the Int itself.
        EwEventSDK.f().setUserProperty(app, "latest_golds", 120)
        assertEquals("120", EwEventSDK.getProperty("latest_golds"))
        assertEquals("120", firebase.userProperties["latest_golds"])
        assertEquals(120, AnalyticsHelper.store["latest_golds"])

        // A new start reads the stored properties back.
        EwEventSDK.init(app, EventPlatform.UMENG)
        // After re-initialising with Umeng alone, the stored value is still returned, and a
        // property that was never set gives null.
        assertEquals("120", EwEventSDK.getProperty("latest_golds"))
        assertNull(EwEventSDK.getProperty("latest_works"))
    }
}
