/*
 * Sends splash ad shows and clicks to Adjust under the token given to the constructor. Each of the
 * two callbacks builds a new AdjustEvent with "splash" as ad_adtype. ad_event is "1" for show and
 * "2" for click. Loading, no-ad, timeout and dismiss callbacks are no-ops, so a dismissed splash
 * produces no Adjust event.
 */
package com.ixtafen.proxy.ads2

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.ixtafen.proxy.util.AdNetworkResolver
import com.ixtafen.proxy.util.Lib

class AdjustSplashListener(private val eventToken: String) : ATSplashAdListener {

    init { Lib.Adjust.require() }

    override fun onAdLoaded(isTimeout: Boolean) {}

    override fun onNoAdError(error: AdError?) {}

    override fun onAdShow(info: ATAdInfo?) {
        val event = AdjustEvent(eventToken)
        // Falls back to "unknown" if info or its placement id is null.
        event.addCallbackParameter("ad_pid", info?.networkPlacementId ?: "unknown")
        event.addCallbackParameter("ad_adtype", "splash")
        event.addCallbackParameter("ad_adnet", AdNetworkResolver.resolve(info?.networkFirmId))
        event.addCallbackParameter("ad_event", "1")
        // Integer division drops the milliseconds, so 3_500 ms is sent as "3".
        event.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        Adjust.trackEvent(event)
    }

    override fun onAdClick(info: ATAdInfo?) {
        val event = AdjustEvent(eventToken)
        event.addCallbackParameter("ad_pid", info?.networkPlacementId ?: "unknown")
        event.addCallbackParameter("ad_adtype", "splash")
        event.addCallbackParameter("ad_adnet", AdNetworkResolver.resolve(info?.networkFirmId))
        // "2" distinguishes the click from the show's "1".
        event.addCallbackParameter("ad_event", "2")
        event.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        Adjust.trackEvent(event)
    }

    override fun onAdDismiss(info: ATAdInfo?, extraInfo: ATSplashAdExtraInfo?) {}

    override fun onAdLoadTimeout() {}
}
