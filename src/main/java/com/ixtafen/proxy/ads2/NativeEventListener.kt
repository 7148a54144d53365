/*
 * Logs native ad impressions as "ad_show" and clicks as "ad_click" through EwEventSDK. The Context
 * given at construction is passed along. The ATNativeAdView arguments are never read. Video start,
 * progress and end callbacks log nothing.
 */
package com.ixtafen.proxy.ads2

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.ixtafen.event.EwEventSDK
import com.ixtafen.proxy.util.AdNetworkResolver
import com.ixtafen.proxy.util.Lib
import sdk.analytics.helper.AnalyticsHelper

class NativeEventListener(private val context: Context) : ATNativeEventListener {

    /**
     * Called during construction, so it precedes every callback.
     */
    init { Lib.EwEventSDK.require() }

    /**
     * Returns a new map each call. ad_id appears only when AnalyticsHelper.getProperty returns
     * non-null.
     */
    private fun buildNativeParams(provider: String): Map<String, String> =
        HashMap<String, String>().also {
            it["ad_type"] = "native"
            it["ad_provider"] = provider
            AnalyticsHelper.getProperty("ad_id")?.let { id -> it["ad_id"] = id }
        }

    /**
     * The impression is what this listener logs as a show.
     */
    override fun onAdImpressed(view: ATNativeAdView?, info: ATAdInfo?) {
        EwEventSDK.getEventLogger().logEvent(context, "ad_show", buildNativeParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    override fun onAdClicked(view: ATNativeAdView?, info: ATAdInfo?) {
        EwEventSDK.getEventLogger().logEvent(context, "ad_click", buildNativeParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    override fun onAdVideoStart(view: ATNativeAdView?) {}

    override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {}

    override fun onAdVideoEnd(view: ATNativeAdView?) {}
}
