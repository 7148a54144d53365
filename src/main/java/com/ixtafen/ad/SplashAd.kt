/*
 * Loads a splash ad into a given container and reports the outcome to BaseSplashAd, along with the
 * skip option and jump callback passed in. The constructor starts a load, or handles a ready ad at
 * once. A missing ad or a timeout both lead to handleNoAd. Dismissal marks the splash ready and
 * tracks revenue.
 */
package com.ixtafen.ad

import android.app.Activity
import android.view.ViewGroup
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.ixtafen.abstractadlib.BaseSplashAd
import com.ixtafen.proxy.ads.SplashAdProxy
import com.ixtafen.util.AppLogger

internal class SplashAd(activity: Activity, private val container: ViewGroup, skippable: Boolean = false, jumpCallback: () -> Unit) :
    BaseSplashAd(activity, skippable, jumpCallback), ATSplashAdListener {

    private var splashAd: ATSplashAd

    init {
        val listenerProxy = SplashAdProxy(this)
            .withAdjustLtvToken("901l5m")
            .withContext(activity)
        // The timeout argument here is 5000.
        splashAd = ATSplashAd(activity, activity.getString(R.string.top_on_splash_id),
            listenerProxy.createListener(), 5000, "")

        val map = HashMap<String, Any>()
        map["key_width"] = -1
        map["key_height"] = -1
        map["ad_click_confirm_status"] = true
        splashAd.setLocalExtra(map)

        // If an ad is already available, the loaded path runs at once with no new request.
        if (splashAd.isAdReady) {
            handleAdLoaded()
        } else {
            splashAd.loadAd()
        }
    }

    override fun loadAd() {
        splashAd.loadAd()
    }

    override fun show() {
        splashAd.show(activity, container)
    }

    override fun onNoAdError(error: AdError?) {
        handleNoAd()
    }

    override fun onAdLoaded(isTimeout: Boolean) {
        // A load flagged as timed out is ignored here. The timeout case goes through
        // onAdLoadTimeout to handleNoAd instead.
        if (!isTimeout) {
            handleAdLoaded()
        }
    }

    override fun onAdLoadTimeout() {
        handleNoAd()
    }

    override fun onAdShow(info: ATAdInfo?) {
        AppLogger.log(TAG_AD_IMP, "onAdShow", 1)
        recordShow(adNames[info?.networkFirmId])
    }

    override fun onAdClick(info: ATAdInfo?) {
        AppLogger.log(TAG_AD_IMP, "onAdClick", 2)
    }

    /**
     * Revenue is tracked on dismissal, not on show, and only when info is present.
     */
    override fun onAdDismiss(info: ATAdInfo?, extraInfo: ATSplashAdExtraInfo?) {
        AppLogger.log(TAG_AD_IMP, "onAdDismiss", "anythink_network")
        markReady()

        info?.let {
            trackRevenue(adNames[it.networkFirmId], it.publisherRevenue.toDouble(), it.currency)
        }
    }

    companion object {
        private const val TAG_AD_IMP = "AdNotifierSplashImpTag"
    }
}
