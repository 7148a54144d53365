/*
 * Logs splash shows, clicks and dismissals to EwEventSDK as "ad_show", "ad_click" and "ad_ok",
 * passing the stored Context. Parameters come from buildSplashParams, with the provider resolved
 * from the callback's firm id. Load, no-ad and timeout callbacks log nothing.
 */
package com.ixtafen.proxy.ads2

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.ixtafen.event.EwEventSDK
import com.ixtafen.proxy.util.AdNetworkResolver
import com.ixtafen.proxy.util.Lib
import sdk.analytics.helper.AnalyticsHelper

class SplashEventListener(private val context: Context) : ATSplashAdListener {

    /**
     * Executed once per instance at construction.
     */
    init { Lib.EwEventSDK.require() }

    /**
     * Builds a new map per event. ad_id is added only when AnalyticsHelper returns a non-null
     * value.
     */
    private fun buildSplashParams(provider: String): Map<String, String> =
        HashMap<String, String>().also {
            it["ad_type"] = "splash"
            it["ad_provider"] = provider
            AnalyticsHelper.getProperty("ad_id")?.let { id -> it["ad_id"] = id }
        }

    override fun onAdLoaded(isTimeout: Boolean) {}

    override fun onNoAdError(error: AdError?) {}

    override fun onAdShow(info: ATAdInfo?) {
        EwEventSDK.getEventLogger().logEvent(context, "ad_show", buildSplashParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    override fun onAdClick(info: ATAdInfo?) {
        EwEventSDK.getEventLogger().logEvent(context, "ad_click", buildSplashParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    /**
     * A dismissal is logged as "ad_ok". extraInfo is not read.
     */
    override fun onAdDismiss(info: ATAdInfo?, extraInfo: ATSplashAdExtraInfo?) {
        EwEventSDK.getEventLogger().logEvent(context, "ad_ok", buildSplashParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    override fun onAdLoadTimeout() {}
}
