/*
 * Base for banner ads that wraps format-specific loading and display with shared reporting.
 * Subclasses implement load and display and call reportFill, reportShow and reportRevenue from
 * their ad callbacks, while showBanner lets display run only when the ew_banner_switch config
 * value is on.
 */
package com.ixtafen.abstractadlib

import android.app.Activity
import android.view.Gravity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK

abstract class BannerAd(protected val activity: Activity) {

    companion object {
        /**
         * Set once for the whole class when it is first used, so every banner measures fill time
         * from the same moment rather than from its own construction.
         */
        private val startTime = System.currentTimeMillis()
        var bannerInterval = 150
    }

    private var requestCount = 0

    init {
        // Requires AdManager.init to have run, since adState is lateinit; the amount is whole
        // seconds from setup to startTime, so 4500 ms gives 4.
        AdManager.adState.addFlagsIfUnset(1) {
            EwEventSDK.getEventLogger().logEvent(activity, "ad_counting", mapOf(
                "target_key" to "ad_request",
                "ad_type" to "banner",
                "amount" to ((startTime - AdManager.setupTime) / 1000).toInt()
            ))
            true
        }
    }

    fun showBanner(gravity: Int = Gravity.BOTTOM) {
        if (EwConfigSDK.getBoolean("ew_banner_switch", true)) {
            display(gravity)
        }
    }

    abstract fun load()

    protected abstract fun display(gravity: Int)

    protected fun reportFill() {
        // Flag 2 keys the fill log apart from flag 1 for banner requests and flags 4 and 8 used by
        // interstitials.
        AdManager.adState.addFlagsIfUnset(2) {
            EwEventSDK.getEventLogger().logEvent(activity, "ad_counting", mapOf(
                "target_key" to "ad_fill",
                "ad_type" to "banner",
                "amount" to ((System.currentTimeMillis() - startTime) / 1000).toInt()
            ))
            true
        }
        requestCount = 0
    }

    protected fun reportRevenue(adProvider: String, revenue: Double, adCurrency: String) {
        EwEventSDK.getEventLogger().logEvent(activity, "ad_revenue",
            mapOf(
                "ad_type" to "banner",
                "ad_provider" to adProvider,
                "revenue" to revenue,
                "ad_currency" to adCurrency
            )
        )
    }

    protected fun reportShow(adProvider: String) {
        Adjust.trackEvent(AdjustEvent("ADJUST_BANNER_EVENT_TOKEN"))
        EwEventSDK.getEventLogger().logEvent(activity, "ad_show", mapOf(
            "ad_type" to "banner",
            "ad_provider" to adProvider
        ))
    }
}
