/*
 * Logs interstitial shows, clicks and closes to EwEventSDK as "ad_show", "ad_click" and "ad_ok",
 * passing the Context held by the listener. Each event's parameters come from
 * buildInterstitialParams, called with the network resolved from the callback's firm id. Loading,
 * load failure and video callbacks log nothing. Closing the ad counts as the "ad_ok" outcome here.
 */
package com.ixtafen.proxy.ads2

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialListener
import com.ixtafen.event.EwEventSDK
import com.ixtafen.proxy.util.AdNetworkResolver
import com.ixtafen.proxy.util.Lib
import sdk.analytics.helper.AnalyticsHelper

class InterstitialEventListener(private val context: Context) : ATInterstitialListener {

    /**
     * Runs at construction, before any callback can be delivered.
     */
    init { Lib.EwEventSDK.require() }

    /**
     * Builds a fresh map per event with fixed type "interstitial" and the given provider. ad_id is
     * included only if AnalyticsHelper returns a non-null value, and is left out otherwise.
     */
    private fun buildInterstitialParams(provider: String): Map<String, String> =
        HashMap<String, String>().also {
            it["ad_type"] = "interstitial"
            it["ad_provider"] = provider
            AnalyticsHelper.getProperty("ad_id")?.let { id -> it["ad_id"] = id }
        }

    override fun onInterstitialAdLoaded() {}

    override fun onInterstitialAdLoadFail(error: AdError?) {}

    override fun onInterstitialAdClicked(info: ATAdInfo?) {
        EwEventSDK.getEventLogger().logEvent(context, "ad_click", buildInterstitialParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    override fun onInterstitialAdShow(info: ATAdInfo?) {
        EwEventSDK.getEventLogger().logEvent(context, "ad_show", buildInterstitialParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    /**
     * A close is logged as "ad_ok", with the same parameters as show and click.
     */
    override fun onInterstitialAdClose(info: ATAdInfo?) {
        EwEventSDK.getEventLogger().logEvent(context, "ad_ok", buildInterstitialParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    override fun onInterstitialAdVideoStart(info: ATAdInfo?) {}

    override fun onInterstitialAdVideoEnd(info: ATAdInfo?) {}

    override fun onInterstitialAdVideoError(error: AdError?) {}
}
