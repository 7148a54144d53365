/*
 * Reports banner impressions and clicks from the AnyThink banner callbacks to Adjust, tagging
 * every event with the token given to the constructor. The show and click callbacks each build a
 * fresh AdjustEvent with the same five callback parameters. They differ only in ad_event. Load,
 * failure, close and auto-refresh callbacks send nothing.
 */
package com.ixtafen.proxy.ads2

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.banner.api.ATBannerListener
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.ixtafen.proxy.util.AdNetworkResolver
import com.ixtafen.proxy.util.Lib

class AdjustBannerListener(private val eventToken: String) : ATBannerListener {

    /**
     * Runs during construction, so it has run before the instance can be registered for any
     * callback.
     */
    init { Lib.Adjust.require() }

    override fun onBannerLoaded() {}

    override fun onBannerFailed(error: AdError?) {}

    override fun onBannerClicked(info: ATAdInfo?) {
        // ad_pid becomes "unknown" when info is null or has no placement id. ad_date is whole
        // seconds, truncated by integer division, so 5_999 ms gives "5".
        val event = AdjustEvent(eventToken)
        event.addCallbackParameter("ad_pid", info?.networkPlacementId ?: "unknown")
        event.addCallbackParameter("ad_adtype", "banner")
        event.addCallbackParameter("ad_adnet", AdNetworkResolver.resolve(info?.networkFirmId))
        // Clicks carry "2" here, while onBannerShow sends "1" with an otherwise identical payload.
        event.addCallbackParameter("ad_event", "2")
        event.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        Adjust.trackEvent(event)
    }

    override fun onBannerShow(info: ATAdInfo?) {
        val event = AdjustEvent(eventToken)
        event.addCallbackParameter("ad_pid", info?.networkPlacementId ?: "unknown")
        event.addCallbackParameter("ad_adtype", "banner")
        event.addCallbackParameter("ad_adnet", AdNetworkResolver.resolve(info?.networkFirmId))
        event.addCallbackParameter("ad_event", "1")
        event.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        Adjust.trackEvent(event)
    }

    override fun onBannerClose(info: ATAdInfo?) {}

    override fun onBannerAutoRefreshed(info: ATAdInfo?) {}

    override fun onBannerAutoRefreshFail(error: AdError?) {}
}
