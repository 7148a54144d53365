/*
 * Central registry configured once with a factory lambda per ad format, then used to build, show
 * or check ads. init stores the factories, opens adState and stamps setupTime, and must run before
 * preload or any create call, since those read lateinit properties. preload keeps one video and
 * one interstitial instance wired to the shared notifiers, while splash, native and banner ads are
 * built fresh on each call.
 */
package com.ixtafen.abstractadlib

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.prefs.flags.LongFlags
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.notifier.Notifier

object AdManager {

    val loadNotifier = Notifier<AdLoadListener>()
    val closeNotifier = Notifier<AdCloseListener>()
    lateinit var adState: LongFlags
    private lateinit var buildNativeInstance: (FragmentActivity, Int, Int, Int) -> BaseNativeAd
    private lateinit var buildBannerInstance: (FragmentActivity, ViewGroup) -> BannerAd
    private lateinit var buildVideoInstance: (FragmentActivity) -> BaseVideoAd
    private lateinit var buildInterstitialInstance: (FragmentActivity) -> InterstitialAd
    private lateinit var buildSplashInstance: (FragmentActivity, ViewGroup, () -> Unit) -> BaseSplashAd

    /**
     * Milliseconds at init; the ad classes subtract it from their own start times to log how many
     * seconds passed before their first request.
     */
    var setupTime = 0L
        private set

    private var videoAd: BaseVideoAd? = null
    private var interstitialAd: InterstitialAd? = null

    fun init(
        context: Context,
        buildVideoCallback: (FragmentActivity)->BaseVideoAd,
        buildInterstitialCallback: (FragmentActivity)->InterstitialAd,
        buildBannerCallback: (FragmentActivity, ViewGroup)->BannerAd,
        buildNativeCallback: (FragmentActivity, Int, Int, Int)->BaseNativeAd,
        buildSplashCallback: (FragmentActivity, ViewGroup, () -> Unit) -> BaseSplashAd,
    ) {
        buildVideoInstance = buildVideoCallback
        buildInterstitialInstance = buildInterstitialCallback
        buildBannerInstance = buildBannerCallback
        buildNativeInstance = buildNativeCallback
        buildSplashInstance = buildSplashCallback
        adState = LongFlags(context, "adSpState")
        setupTime = System.currentTimeMillis()
    }

    fun preload(activity: FragmentActivity) {
        // The first call builds each ad and hands it the shared notifiers; later calls move the
        // existing instance to the new activity, so registered listeners keep receiving events.
        if (videoAd == null) {
            videoAd = buildVideoInstance(activity).apply {
                adLoadNotifier = AdManager.loadNotifier
                adCloseNotifier = AdManager.closeNotifier
            }
        } else {
            videoAd!!.setActivity(activity)
        }
        if (interstitialAd == null) {
            interstitialAd = buildInterstitialInstance(activity).apply {
                adLoadNotifier = AdManager.loadNotifier
                adCloseNotifier = AdManager.closeNotifier
            }
        } else {
            interstitialAd!!.attachActivity(activity)
        }
    }

    fun showVideo(activity: Activity) {
        // The tracking event is sent whenever the switch is on, even if preload has not yet
        // created videoAd.
        if (EwConfigSDK.getConfigSource().getBooleanValue("ew_video_switch", true)) {
            Adjust.trackEvent(AdjustEvent("ADJUST_VIDEO_EVENT_TOKEN"))
            videoAd?.show(activity)
        }
    }

    /**
     * Null means the switch is off or no video ad exists yet; otherwise it is the ad's loaded
     * state.
     */
    fun tryVideo(): Boolean?{
        return if (EwConfigSDK.getConfigSource().getBooleanValue("ew_video_switch", true)) {
            videoAd?.isLoaded()
        } else null
    }

    /**
     * Besides the switch being off and a missing instance, null can also come from the
     * interstitial throttle inside tryShow.
     */
    fun tryShowInterstitial(activity: FragmentActivity, isRandom: Boolean): Boolean? {
        return if (EwConfigSDK.getConfigSource().getBooleanValue("ew_interstitial_switch", true)) {
            interstitialAd?.tryShow(activity, isRandom)
        } else null
    }

    /**
     * Each create call runs its factory again and keeps no reference, so the caller owns the
     * returned ad.
     */
    fun createSplash(activity: FragmentActivity, container: ViewGroup, jumpCallback: () -> Unit): BaseSplashAd {
        return buildSplashInstance(activity, container, jumpCallback)
    }

    fun createNative(activity: FragmentActivity, layoutId: Int, width: Int, height: Int): BaseNativeAd {
        return buildNativeInstance(activity, layoutId, width, height)
    }

    fun createBanner(activity: FragmentActivity, rootView: ViewGroup): BannerAd {
        return buildBannerInstance(activity, rootView)
    }

    fun tryInterstitial(isRandom: Boolean): Boolean? {
        return if (EwConfigSDK.getConfigSource().getBooleanValue("ew_interstitial_switch", true)) {
            interstitialAd?.checkInterstitial(isRandom)
        } else null
    }
}
