/*
 * Only two of the ad callbacks log anything, play start as "ad_show" and click as "ad_click". Both
 * send the same map, built by buildVideoParams, whose provider is the network resolved from the ad
 * info. Every other callback is left empty.
 */
package com.ixtafen.proxy.ads2

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixtafen.event.EwEventSDK
import com.ixtafen.proxy.util.AdNetworkResolver
import com.ixtafen.proxy.util.Lib
import sdk.analytics.helper.AnalyticsHelper

/**
 * Logs rewarded video shows (at play start) and clicks. The reward itself is logged as "ad_ok" by
 * BaseVideoAd, so nothing is logged here for it.
 */
class RewardEventListener(private val context: Context) : ATRewardVideoListener {

    /**
     * Construction throws IllegalStateException here if the event library is absent.
     */
    init { Lib.EwEventSDK.require() }

    /**
     * A new map is built for each event. ad_id is added only when the analytics helper holds that
     * property, so it is left out rather than sent empty.
     */
    private fun buildVideoParams(provider: String): Map<String, String> =
        HashMap<String, String>().also {
            it["ad_type"] = "video"
            it["ad_provider"] = provider
            AnalyticsHelper.getProperty("ad_id")?.let { id -> it["ad_id"] = id }
        }

    override fun onRewardedVideoAdLoaded() {}

    override fun onRewardedVideoAdFailed(error: AdError?) {}

    override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
        // info may be null; resolve then gets null and reports the provider as "unknown".
        EwEventSDK.getEventLogger().logEvent(context, "ad_show", buildVideoParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {}

    override fun onRewardedVideoAdPlayFailed(error: AdError?, info: ATAdInfo?) {}

    override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
        EwEventSDK.getEventLogger().logEvent(context, "ad_click", buildVideoParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    override fun onRewardedVideoAdClosed(info: ATAdInfo?) {}

    override fun onReward(info: ATAdInfo?) {}
}
