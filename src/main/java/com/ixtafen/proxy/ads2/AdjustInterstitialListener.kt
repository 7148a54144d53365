/*
 * Sends interstitial shows and clicks to Adjust as events under the constructor's token, one new
 * AdjustEvent per callback. ad_adtype is always "interstitial", and ad_event separates the two
 * cases. Every other callback, including close and the video lifecycle ones, is a no-op, so only
 * these two reach Adjust.
 */
package com.ixtafen.proxy.ads2

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialListener
import com.ixtafen.proxy.util.AdNetworkResolver
import com.ixtafen.proxy.util.Lib

class AdjustInterstitialListener(private val eventToken: String) : ATInterstitialListener {

    /**
     * Called at construction time, before any callback can reach this instance.
     */
    init { Lib.Adjust.require() }

    override fun onInterstitialAdLoaded() {}

    override fun onInterstitialAdLoadFail(error: AdError?) {}

    override fun onInterstitialAdClicked(info: ATAdInfo?) {
        val event = AdjustEvent(eventToken)
        // A null info, or a null placement id, falls back to "unknown" rather than omitting the
        // key.
        event.addCallbackParameter("ad_pid", info?.networkPlacementId ?: "unknown")
        event.addCallbackParameter("ad_adtype", "interstitial")
        event.addCallbackParameter("ad_adnet", AdNetworkResolver.resolve(info?.networkFirmId))
        // "2" marks a click; onInterstitialAdShow sends "1".
        event.addCallbackParameter("ad_event", "2")
        // Milliseconds divided by 1000 as Long, so 12_345 ms becomes "12".
        event.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        Adjust.trackEvent(event)
    }

    override fun onInterstitialAdShow(info: ATAdInfo?) {
        val event = AdjustEvent(eventToken)
        event.addCallbackParameter("ad_pid", info?.networkPlacementId ?: "unknown")
        event.addCallbackParameter("ad_adtype", "interstitial")
        event.addCallbackParameter("ad_adnet", AdNetworkResolver.resolve(info?.networkFirmId))
        event.addCallbackParameter("ad_event", "1")
        event.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        Adjust.trackEvent(event)
    }

    override fun onInterstitialAdClose(info: ATAdInfo?) {}

    override fun onInterstitialAdVideoStart(info: ATAdInfo?) {}

    override fun onInterstitialAdVideoEnd(info: ATAdInfo?) {}

    override fun onInterstitialAdVideoError(error: AdError?) {}
}
