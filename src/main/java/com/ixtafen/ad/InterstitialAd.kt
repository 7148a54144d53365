/*
 * Shows a full-screen ad from either an ATInterstitial or a native ad shown inside
 * InterstitialDialog, whichever is available. The interstitial loads as soon as the object is
 * built. Its callbacks return through an InterstitialProxy listener, and a failed load goes
 * through the base class's scheduleRetry, which comes back as onRetry. When both sources are
 * ready, showAd compares the eCPM of each source's top ad. Fill, shows and revenue are reported to
 * the base class.
 */
package com.ixtafen.ad

import androidx.fragment.app.FragmentActivity
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.ixtafen.abstractadlib.AdLoadListener
import com.ixtafen.ad.custom.InterstitialDialog
import com.ixtafen.proxy.ads.InterstitialProxy
import com.ixtafen.util.AppLogger

internal class InterstitialAd(activity: FragmentActivity) :
    com.ixtafen.abstractadlib.InterstitialAd(activity), ATInterstitialListener, AdLoadListener {

    private var interstitialAd: ATInterstitial = ATInterstitial(activity, activity.getString(R.string.top_on_interstitial_id))
    /**
     * The native fallback uses layout type 3 with width and height of -1. This object also
     * subscribes to its load notifier in init.
     */
    private var nativeFallback = NativeAdController(activity, 3, -1, -1)
    private val adListener: ATInterstitialListener

    init {
        val listenerProxy = InterstitialProxy(this)
            .withAdjustLtvToken("901l5m")
            .withContext(activity)
        adListener = listenerProxy.createListener()
        interstitialAd.setAdListener(adListener)
        interstitialAd.load()
        nativeFallback.loadNotifier.addListener(this)
    }

    /**
     * Both the SDK's isAdReady and a ready status from checkAdStatus must hold. A null status
     * counts as not ready.
     */
    private val isInterstitialReady: Boolean
        get() = interstitialAd.isAdReady() && interstitialAd.checkAdStatus()?.isReady == true

    private fun showCustomAd(activity: FragmentActivity) {
        val dialog = InterstitialDialog(activity, nativeFallback)
        dialog.showInFragment(activity.supportFragmentManager)
        // The dialog is shown before the controller's prepare() is called.
        nativeFallback.prepare()
    }

    override fun showAd(activity: FragmentActivity) {
        when {
            // Both sources available: show the one with the higher eCPM
            isInterstitialReady && nativeFallback.isNativeEnabled -> {
                // A missing eCPM counts as 0.0. A tie goes to native, including when both are
                // 0.0.
                val interstitialECPM = interstitialAd.checkAdStatus()?.getATTopAdInfo()?.ecpm ?: 0.0
                val nativeECPM = nativeFallback.atNative.checkAdStatus()?.getATTopAdInfo()?.ecpm ?: 0.0
                // Example: an interstitial eCPM of 1.2 against a native eCPM of 0.8 shows the
                // interstitial, and 0.8 against 1.2 shows the dialog.
                if (interstitialECPM > nativeECPM) {
                    interstitialAd.show(activity)
                } else {
                    showCustomAd(activity)
                }
            }
            isInterstitialReady -> {
                interstitialAd.show(activity)
            }
            nativeFallback.isNativeEnabled -> {
                showCustomAd(activity)
            }
        }
    }

    override fun isReady() = isInterstitialReady || nativeFallback.isNativeEnabled

    /**
     * A new ATInterstitial is built for the given activity, replacing the old one. It reuses the
     * same proxied adListener, so callbacks still arrive here.
     */
    override fun loadAd(activity: FragmentActivity) {
        interstitialAd = ATInterstitial(
            activity,
            activity.getString(R.string.top_on_interstitial_id))
        interstitialAd.setAdListener(adListener)
        interstitialAd.load()
    }

    /**
     * This reloads whichever instance is current, including one swapped in by loadAd.
     */
    override fun onRetry() {
        interstitialAd.load()
    }

    override fun onInterstitialAdLoaded() {
        reportFill()
        AppLogger.log(TAG, "onAdLoaded")
    }

    override fun onInterstitialAdLoadFail(error: AdError?) {
        scheduleRetry()
        AppLogger.log(TAG, "onAdLoadFailed", error?.code, error?.desc)
    }

    /**
     * Load failures reported by the native fallback's notifier cause no action here.
     */
    override fun onAdLoadFailed(isRewarded: Boolean, highPriority: Boolean, category: String) {}

    override fun onInterstitialAdClicked(info: ATAdInfo?) {
        onReset()
    }

    override fun onInterstitialAdShow(info: ATAdInfo?) {
        reportShow(adNames[info?.networkFirmId])
        AppLogger.log(TAG, "onAdShow", adNames[info?.networkFirmId])
    }

    /**
     * Revenue is reported when the ad closes, not when it is shown, and only if info is present.
     */
    override fun onInterstitialAdClose(info: ATAdInfo?) {
        onAdClosed()
        AppLogger.log(TAG, "onAdClose", adNames[info?.networkFirmId])
        info?.let {
            reportRevenue(adNames[it.networkFirmId], it.publisherRevenue.toDouble(), it.currency)
        }
    }

    override fun onInterstitialAdVideoStart(info: ATAdInfo?) {
    }

    override fun onInterstitialAdVideoEnd(info: ATAdInfo?) {
    }

    override fun onInterstitialAdVideoError(error: AdError?) {
    }

    companion object {
        private const val TAG = "AdNotifierInterstitialTag"
    }
}
