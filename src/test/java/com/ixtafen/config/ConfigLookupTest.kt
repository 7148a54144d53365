/*
 * Robolectric tests of value lookup in the config SDK through the Umeng source. They cover the
 * priority of debugger values, system properties, remote values, cached values and defaults; the
 * change_value rule; online params; load listeners of the file source; and ew_extra_config
 * conditions. setUp seeds the ew_analytics preferences with a cached config and stored
 * random-condition results and turns the debug property on. It then starts the SDK and delivers an
 * empty fetch.
 */
package com.ixtafen.config

import android.app.Application
import android.os.Looper
import com.ixtafen.config.EwConfigSDK.RemoteSource
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.callback.LoadListener
import com.ixtafen.config.debug.ConfigItem
import com.ixtafen.config.debug.RemoteConfigDebug
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.event.EwEventSDK
import com.umeng.cconfig.UMRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

/**
 * Its own sandbox (a distinct instrumentedPackages entry that names no class), because the config SDK reads debug.ewanalytics.config
 * once, when its resolver class loads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.config"], application = Application::class)
class ConfigLookupTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val umeng get() = RemoteSource.UMENG

    @Before
    fun setUp() {
        // Set before init, as the class comment requires; per-key overrides are read later from
        // debug.ewanalytics.config.<key>.
        ShadowSystemProperties.override("debug.ewanalytics.config", "true")
        // commit writes synchronously, so init sees the seed: cached is 9, pinned and followed are
        // 1, and the stored random results are false for condition 4 and true for condition 5.
        app.getSharedPreferences("ew_analytics", 0).edit()
            .putString("umeng_config_data", """{"cached":"9","pinned":"1","followed":"1"}""")
            .putString("conditionRandomMap", """{"4":false,"5":true}""")
            .commit()
        EwConfigSDK.init(app, RemoteSource.UMENG)
        fetch()
    }

    private fun fetch(vararg values: Pair<String, String>) {
        // Delivers remote values as Umeng would, then idles the main looper so any work posted
        // there finishes before the assertions.
        UMRemoteConfig.getInstance().onConfigFetched(mapOf(*values))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun lookupOrderIsDebuggerPropertyRemoteCacheDefault() {
        // Traced priority: an absent key gives its default 7, and cached gives the seeded 9 until
        // a fetch brings 5. forced is first 3 from the fetch.
        assertEquals(7, umeng.getIntValue("absent", 7))
        assertEquals(9, umeng.getIntValue("cached", 1))
        fetch("cached" to "5", "forced" to "3")
        assertEquals(5, umeng.getIntValue("cached", 1))
        assertEquals(3, umeng.getIntValue("forced", 1))
        // A system property for forced, 4, outranks the remote 3.
        ShadowSystemProperties.override("debug.ewanalytics.config.forced", "4")
        assertEquals(4, umeng.getIntValue("forced", 1))
        // With debugConfig on, the debugger value 6 stored under config_forced outranks both the
        // property and the remote value, and the value reports FORCE_DEBUG as its source.
        RemoteConfigDebug.debugConfig.value = true
        DebuggerRegistry.putValue("config_forced", "6")
        assertEquals(6, umeng.getIntValue("forced", 1))
        assertEquals(ValueSource.FORCE_DEBUG, umeng.get("forced").source)
        // Switched back off so the debugger override does not stay on.
        RemoteConfigDebug.debugConfig.value = false
        // Each key keeps one row in the debug panel however often it is looked up.
        assertEquals(1, RemoteConfigDebug.debugGroup.count { (it as? ConfigItem)?.key == "forced" })
    }

    @Test
    fun changeValueRuleDecidesBetweenRemoteAndCache() {
        // params_config sets change_value per key. pinned, with false, keeps its cached 1 despite
        // the remote 2. followed, with true, takes the remote 2 and reports FORCE_REMOTE.
        fetch(
            "params_config" to """{"pinned":{"change_value":false},"followed":{"change_value":true}}""",
            "pinned" to "2", "followed" to "2"
        )
        assertEquals(1, umeng.getIntValue("pinned", 0))
        val followed = umeng.get("followed")
        assertEquals(ValueSource.FORCE_REMOTE, followed.source)
        assertEquals(2, followed.asInt())
    }

    @Test
    fun onlineParamIsTheRemoteValueOnly() {
        // getOnlineParam returns only fetched values: cached gives "5", and a key that was never
        // fetched gives null.
        fetch("cached" to "5")
        assertEquals("5", umeng.getOnlineParam("cached"))
        assertNull(umeng.getOnlineParam("absent"))
    }

    @Test
    fun fileSourceTellsItsListenersOnceItsCacheIsRead() {
        var loaded = false
        // The listener is added before a second init, which makes the file source read its cache.
        RemoteSource.IXTAFEN.addOnParamsLoadedListener(object : LoadListener {
            override fun onLoaded() { loaded = true }
        })
        EwConfigSDK.init(app, RemoteSource.UMENG)
        val end = System.currentTimeMillis() + 10_000
        // Idles the main looper every 10 ms and fails after 10 seconds if onLoaded never arrives;
        // loadState must then report 2.
        while (!loaded) {
            assertTrue("no load reported", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, RemoteSource.IXTAFEN.loadState())
    }

    @Test
    fun extraConfigConditionsChooseTheValue() {
        // Sets the user property tier to gold through the event SDK, so the properties conditions
        // have something to match.
        EwEventSDK.init(app, EwEventSDK.EventPlatform.UMENG)
        EwEventSDK.setUserProperty(app, "tier", "gold")
        fetch(
            "ew_extra_config" to """{"switch":true,
            "conditions":[
              {"cond_version":1,"version_name":{"rule":"gte","value":"1.2"}},
              {"cond_version":2,"version_name":{"rule":"lt","value":"1.10"},"languages":["en"],"countries":["US"]},
              {"cond_version":3,"properties":[{"name":"tier","value":"gold"}]},
              {"cond_version":6,"properties":[{"name":"tier","value":"silver"}]},
              {"cond_version":4,"random_per":0.5},
              {"cond_version":5,"random_per":0.5}],
            "configs":[
              {"name":"greeting","values":[{"value":"new","condition":1},{"value":"en","condition":2}]},
              {"name":"vip","values":[{"value":"gold","condition":3}]},
              {"name":"vip_silver","values":[{"value":"silver","condition":6}]},
              {"name":"bucket","values":[{"value":"A","condition":4},{"value":"B","condition":5}]}]}"""
        )
        // greeting must be "en", the value tied to condition 2.
        assertEquals("en", umeng.getStringValue("greeting", "none"))
        // vip matches condition 3, since tier is gold.
        assertEquals("gold", umeng.getStringValue("vip", "none"))
        // Condition 6 needs tier silver, so it fails and the default "none" comes back.
        assertEquals("none", umeng.getStringValue("vip_silver", "none"))
        // Random conditions 4 and 5 use the results stored in setUp, false and true, so the bucket
        // is B.
        assertEquals("B", umeng.getStringValue("bucket", "none"))
    }
}
