/*
 * Robolectric tests of AdManager, with the SDKs started as the app starts them. They cover
 * rewarded video loading, showing, rewarding and reloading; the interstitial cooldown and remote
 * switch; banner placement and splash jumping; and the analytics and Adjust events that ad
 * activity sends. An EventSink records every event the event SDK dispatches, and the main looper
 * is idled after each step that posts work.
 */
package com.ixtafen.abstractadlib

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.adjust.sdk.Adjust
import com.ixtafen.ad.NativeAdController
import com.ixtafen.ad.RewardVideoAd
import com.ixtafen.ad.SplashAd
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.callback.EventSink
import com.ixtafen.proxy.init.SdkInitBuilder
import com.umeng.cconfig.UMRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private lateinit var activity: FragmentActivity
    /**
     * Every event the sink receives, as name and arguments in arrival order; tests filter it by
     * name and ad_type.
     */
    private val events = mutableListOf<Pair<String, Map<String, Any?>>>()
    private val sink = object : EventSink {
        override fun onEvent(event: String, args: Map<String, Any?>) { events += event to args }
        override fun onProperty(name: String, value: String) {}
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the SDKs and the ad manager as App.onCreate does. */
    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // One builder chain starts config, analytics, events, tracking and ads before AdManager is
        // set up.
        SdkInitBuilder(app).enableConfig().enableAnalytics().setChannel("jrtt", true)
            .setConfigSource(EwConfigSDK.getUmengSource())
            .setEventPlatforms(EwEventSDK.getPrimaryPlatform()).enableEvents()
            .setTrackingToken("token", true).enableTracking()
            .enableAds().setAdAppKeys("app", "key").init()
        // Factories for each ad kind (rewarded video, interstitial, banner, native and splash),
        // through which AdManager builds its ad objects.
        AdManager.init(app, { RewardVideoAd(it) }, { com.ixtafen.ad.InterstitialAd(it) },
            { activity, root -> com.ixtafen.ad.BannerAd(activity, root) },
            { activity, type, width, height -> NativeAdController(activity, type, width, height) },
            { activity, container, jump -> SplashAd(activity, container, jumpCallback = jump) })
        EwEventSDK.addEventSink(sink)
        // Cleared so each test sees only the Adjust events it caused itself.
        Adjust.trackedEvents.clear()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        EwEventSDK.removeEventSink(sink)
        // Delivers an empty remote config after each test, the counterpart of the
        // ew_interstitial_switch value that one test delivers.
        UMRemoteConfig.getInstance().onConfigFetched(emptyMap())
    }

    @Test
    fun rewardedVideoLoadsShowsRewardsAndTellsTheCloseListeners() {
        AdManager.preload(activity)
        idle()
        // After preload and an idle, the rewarded ad is ready, so tryVideo reports true.
        assertEquals(true, AdManager.tryVideo())
        val closes = mutableListOf<Boolean>()
        val listener = object : AdCloseListener {
            override fun onAdClosed(isRewarded: Boolean, closed: Boolean, impression: Boolean, category: String) {
                closes += isRewarded
            }
        }
        // The listener is registered only around this one show, so it records exactly this close.
        AdManager.closeNotifier.addListener(listener)
        AdManager.showVideo(activity)
        idle()
        AdManager.closeNotifier.removeListener(listener)
        assertEquals(listOf(true), closes)
        // It loads again after the close.
        assertEquals(true, AdManager.tryVideo())
    }

    @Test
    fun randomInterstitialIsRefusedInsideTheCooldownAndTheRemoteSwitchTurnsItOff() {
        AdManager.preload(activity)
        idle()
        // The true argument asks for a random interstitial. The first request is shown and logs an
        // ad_show event with type interstitial.
        assertEquals(true, AdManager.tryShowInterstitial(activity, true))
        idle()
        assertTrue(events.any { it.first == "ad_show" && it.second["ad_type"] == "interstitial" })
        // Right after that show, both the check and the show for a random interstitial return null
        // inside the cooldown. A non-random request, with false, is still allowed.
        assertNull(AdManager.tryInterstitial(true))
        assertNull(AdManager.tryShowInterstitial(activity, true))
        assertEquals(true, AdManager.tryInterstitial(false))

        // Once the remote switch is delivered as "false", even a non-random interstitial gets
        // null.
        UMRemoteConfig.getInstance().onConfigFetched(mapOf("ew_interstitial_switch" to "false"))
        idle()
        assertNull(AdManager.tryInterstitial(false))
        assertNull(AdManager.tryShowInterstitial(activity, false))
    }

    @Test
    fun bannerJoinsTheBottomOfItsRootAndSplashJumpsWhenDone() {
        val root = ConstraintLayout(activity)
        // The banner view is added as the root's first child, pinned to the parent's bottom and
        // kept GONE until it is shown.
        val banner = AdManager.createBanner(activity, root)
        val view = root.getChildAt(0)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, (view.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom)
        assertEquals(View.GONE, view.visibility)
        // Showing with Gravity.TOP makes the view visible and pins its top to the parent.
        banner.showBanner(Gravity.TOP)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, (view.layoutParams as ConstraintLayout.LayoutParams).topToTop)

        var jumps = 0
        // A loaded splash does not jump by itself. Only requestJump leaves, exactly once, and by
        // then an ad_show with type splash has been sent.
        val splash = AdManager.createSplash(activity, FrameLayout(activity)) { jumps++ }
        idle()
        assertEquals(0, jumps)
        splash.requestJump()
        idle()
        assertEquals(1, jumps)
        assertTrue(events.any { it.first == "ad_show" && it.second["ad_type"] == "splash" })

        // A jump asked for before the ad has loaded leaves at once, and the ad that loads later stays hidden.
        var early = 0
        // Cleared so the first splash's ad_show cannot satisfy the check that this second splash
        // sends none.
        events.clear()
        AdManager.createSplash(activity, FrameLayout(activity)) { early++ }.requestJump()
        idle()
        assertEquals(1, early)
        assertFalse(events.any { it.first == "ad_show" && it.second["ad_type"] == "splash" })
    }

    @Test
    fun adAnalyticsCountOnceAndCarryTheAdIdToTheEventSdkAndAdjust() {
        // The ad_id set through this helper must appear on the video ad_show event below.
        app.lib.analytics.AnalyticsHelper.setParam("ad_id", "lucky_wheel")
        // Two banners are created, yet the banner ad_counting events hold just one ad_request and
        // one ad_fill.
        AdManager.createBanner(activity, FrameLayout(activity))
        AdManager.createBanner(activity, FrameLayout(activity))
        AdManager.preload(activity)
        idle()
        AdManager.showVideo(activity)
        idle()

        val bannerCounts = events.filter { it.first == "ad_counting" && it.second["ad_type"] == "banner" }
        assertEquals(listOf("ad_request", "ad_fill"), bannerCounts.map { it.second["target_key"] })
        assertTrue(events.any { it.first == "ad_show" && it.second["ad_type"] == "video" && it.second["ad_id"] == "lucky_wheel" })
        assertTrue(events.any { it.first == "ad_revenue" && it.second["ad_type"] == "video" })
        // single requires exactly one Adjust event whose ad_adtype is video. Its token and
        // ad_event are compared as given.
        val shown = Adjust.trackedEvents.single { it.callbackParameters["ad_adtype"] == "video" }
        assertEquals("901l5m", shown.eventToken)
        assertEquals("1", shown.callbackParameters["ad_event"])
        // A second Adjust event with its own token must also have been tracked.
        assertTrue(Adjust.trackedEvents.any { it.eventToken == "xp0kx2" })
    }
}
