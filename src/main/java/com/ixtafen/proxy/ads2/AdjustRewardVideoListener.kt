/*
 * Reports rewarded-video plays and clicks to Adjust under the constructor's token. The start of
 * playback, not loading or reward, is what sends ad_event "1", and a click sends "2". Both report
 * ad_adtype "video". Load, failure, play end, close and reward callbacks send nothing, so a reward
 * grant leaves no Adjust event from this class.
 */
package com.ixtafen.proxy.ads2

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixtafen.proxy.util.AdNetworkResolver
import com.ixtafen.proxy.util.Lib

class AdjustRewardVideoListener(private val eventToken: String) : ATRewardVideoListener {

    init { Lib.Adjust.require() }

    override fun onRewardedVideoAdLoaded() {}

    override fun onRewardedVideoAdFailed(error: AdError?) {}

    /**
     * Playback failures are not reported, even though info is available here.
     */
    override fun onRewardedVideoAdPlayFailed(error: AdError?, info: ATAdInfo?) {}

    override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
        val event = AdjustEvent(eventToken)
        // Missing info or placement id yields "unknown".
        event.addCallbackParameter("ad_pid", info?.networkPlacementId ?: "unknown")
        event.addCallbackParameter("ad_adtype", "video")
        event.addCallbackParameter("ad_adnet", AdNetworkResolver.resolve(info?.networkFirmId))
        event.addCallbackParameter("ad_event", "1")
        // Seconds since the epoch via integer division: 61_900 ms gives "61".
        event.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        Adjust.trackEvent(event)
    }

    override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {}

    override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
        val event = AdjustEvent(eventToken)
        event.addCallbackParameter("ad_pid", info?.networkPlacementId ?: "unknown")
        event.addCallbackParameter("ad_adtype", "video")
        event.addCallbackParameter("ad_adnet", AdNetworkResolver.resolve(info?.networkFirmId))
        // Clicks during playback carry "2", unlike play start's "1".
        event.addCallbackParameter("ad_event", "2")
        event.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        Adjust.trackEvent(event)
    }

    override fun onRewardedVideoAdClosed(info: ATAdInfo?) {}

    override fun onReward(info: ATAdInfo?) {}
}
