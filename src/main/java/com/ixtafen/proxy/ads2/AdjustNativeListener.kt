/*
 * Tracks native ad impressions and clicks in Adjust under the token given to the constructor. Each
 * tracked callback builds its own AdjustEvent with placement id, "native" type, resolved network,
 * event code and a seconds timestamp. The ATNativeAdView arguments are never read. The video
 * callbacks send nothing.
 */
package com.ixtafen.proxy.ads2

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.ixtafen.proxy.util.AdNetworkResolver
import com.ixtafen.proxy.util.Lib

class AdjustNativeListener(private val eventToken: String) : ATNativeEventListener {

    init { Lib.Adjust.require() }

    /**
     * The impression callback is this listener's counterpart to a show, so it sends ad_event "1".
     */
    override fun onAdImpressed(view: ATNativeAdView?, info: ATAdInfo?) {
        val event = AdjustEvent(eventToken)
        // "unknown" is used when info is null or its placement id is null.
        event.addCallbackParameter("ad_pid", info?.networkPlacementId ?: "unknown")
        event.addCallbackParameter("ad_adtype", "native")
        event.addCallbackParameter("ad_adnet", AdNetworkResolver.resolve(info?.networkFirmId))
        event.addCallbackParameter("ad_event", "1")
        event.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        Adjust.trackEvent(event)
    }

    override fun onAdClicked(view: ATNativeAdView?, info: ATAdInfo?) {
        val event = AdjustEvent(eventToken)
        event.addCallbackParameter("ad_pid", info?.networkPlacementId ?: "unknown")
        event.addCallbackParameter("ad_adtype", "native")
        event.addCallbackParameter("ad_adnet", AdNetworkResolver.resolve(info?.networkFirmId))
        // Clicks use "2"; every other parameter is built as in onAdImpressed.
        event.addCallbackParameter("ad_event", "2")
        event.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        Adjust.trackEvent(event)
    }

    override fun onAdVideoStart(view: ATNativeAdView?) {}

    override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {}

    override fun onAdVideoEnd(view: ATNativeAdView?) {}
}
