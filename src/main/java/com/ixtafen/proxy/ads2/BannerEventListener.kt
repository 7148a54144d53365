/*
 * Logs banner shows and clicks through EwEventSDK's event logger as "ad_show" and "ad_click". The
 * stored Context is passed to each call. Parameters come from buildBannerParams, called with the
 * network name that AdNetworkResolver returns for the callback's firm id. Other banner callbacks
 * log nothing.
 */
package com.ixtafen.proxy.ads2

import android.content.Context
import com.anythink.banner.api.ATBannerListener
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.ixtafen.event.EwEventSDK
import com.ixtafen.proxy.util.AdNetworkResolver
import com.ixtafen.proxy.util.Lib
import sdk.analytics.helper.AnalyticsHelper

class BannerEventListener(private val context: Context) : ATBannerListener {

    /**
     * Executed when the listener is constructed, before it can receive callbacks.
     */
    init { Lib.EwEventSDK.require() }

    /**
     * Builds a new map on every call, so events share no state. ad_id is added only when
     * AnalyticsHelper returns a non-null value; otherwise the key is absent rather than empty.
     */
    private fun buildBannerParams(provider: String): Map<String, String> =
        HashMap<String, String>().also {
            it["ad_type"] = "banner"
            it["ad_provider"] = provider
            AnalyticsHelper.getProperty("ad_id")?.let { id -> it["ad_id"] = id }
        }

    override fun onBannerLoaded() {}

    override fun onBannerFailed(error: AdError?) {}

    override fun onBannerShow(info: ATAdInfo?) {
        EwEventSDK.getEventLogger().logEvent(context, "ad_show", buildBannerParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    override fun onBannerClicked(info: ATAdInfo?) {
        EwEventSDK.getEventLogger().logEvent(context, "ad_click", buildBannerParams(AdNetworkResolver.resolve(info?.networkFirmId)))
    }

    override fun onBannerClose(info: ATAdInfo?) {}

    override fun onBannerAutoRefreshed(info: ATAdInfo?) {}

    override fun onBannerAutoRefreshFail(error: AdError?) {}
}
