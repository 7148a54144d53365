/*
 * Drives one SdkInitBuilder chain as the app does, then checks each enabled part against the
 * stubbed SDKs. The policy callback must run once with the debug flag and channel, and the
 * analytics SDK must get the channel and start. Remote settings must reach EwConfigSDK, events
 * must reach the analytics stub, attribution events must be kept, and a rewarded video must load.
 * The ad stub answers on the main looper, and the test idles that looper after each step that may
 * post work.
 */
package com.ixtafen.proxy.init

import android.os.Looper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.core.api.ATSDK
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class SdkInitBuilderTest {

    @Test
    fun initAsTheAppCallsItStartsConfigEventsTrackingAndAdsAndRunsThePolicyCallbackOnce() {
        val app = RuntimeEnvironment.getApplication()
        // Empty id and key leave the ad stub not started, so the video can fill at the end only if
        // init() started the ad SDK with the keys it was given.
        ATSDK.init(app, "", "")
        // Clearing the static started flag first means the later check can pass only if init()
        // itself started analytics.
        UMConfigure.started = false
        val calls = mutableListOf<Pair<Boolean, String>>()
        SdkInitBuilder(app)
            .enableConfig()
            .enableAnalytics()
            .setChannel("jrtt", true)
            .setDebugMode(false)
            .setAppKey("app-key")
            .setAnalyticsAppKey("analytics-key")
            .setConfigSource(EwConfigSDK.getUmengSource())
            .setEventPlatforms(EwEventSDK.getPrimaryPlatform(), EwEventSDK.getSecondaryPlatform())
            .enableEvents()
            .setTrackingToken("tracking-token", false)
            .enableTracking()
            .enableAds()
            .setAdAppKeys("ad-app-id", "ad-app-key")
            .setPolicyCallback { debug, channel -> calls += debug to channel }
            .init()

        assertEquals(listOf(false to "jrtt"), calls)
        // The callback gets the debug setting, not the policy consent.
        assertEquals("jrtt", UMConfigure.channel)
        assertTrue(UMConfigure.started)

        UMRemoteConfig.getInstance().onConfigFetched(mapOf("video_coins" to "30"))
        // Idling the main looper runs anything the fetch posted, so the value is read only after
        // that work has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(30, EwConfigSDK.getConfigSource().getIntValue("video_coins", 0))
        UMRemoteConfig.getInstance().onConfigFetched(emptyMap())

        EwEventSDK.logEvent(app, "user_golds", mapOf("golds" to 5))
        assertTrue(MobclickAgent.events.any { it.key == "user_golds" })

        Adjust.trackEvent(AdjustEvent("token"))
        assertTrue(Adjust.trackedEvents.any { it.eventToken == "token" })

        var loaded = false
        val video = ATRewardVideoAd(app, "video")
        // A dynamic proxy implements the whole listener interface; only onRewardedVideoAdLoaded
        // sets the flag, and every other call returns null.
        video.setAdListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ATRewardVideoListener::class.java)) { _, method, _ ->
            if (method.name == "onRewardedVideoAdLoaded") loaded = true
            null
        } as ATRewardVideoListener)
        video.load()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(loaded)
    }
}
