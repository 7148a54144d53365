/*
 * Maps each interstitial placement to a location tag and delegates availability checks and display
 * to AdManager, with VIP users excluded. When log is set, a show attempt that AdManager answers
 * with true or false logs an ad_call event. A successful show increments the stored interstitial
 * count and makes the tag the default ad_id for both analytics channels.
 */
package com.ixtafen.cross_stitch.helper

import androidx.fragment.app.FragmentActivity
import app.analytics.AnalyticsHelper
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.event.EwEventSDK

enum class InterstitialLocation(private val location: String) {
    AUTO_CHECK_AD("AutoCheckAd"), DAILY_BONUS("CheckIn"), GAME_WAIT("GameWait"), PAGE_SWITCH("PageSwitch");

    /**
     * VIP users never get an interstitial; a null answer from AdManager also counts as
     * unavailable.
     */
    fun hasInterstitial(log: Boolean): Boolean {
        if (Preferences.instance.isVipEnabled) return false
        return AdManager.tryInterstitial(log) == true
    }

    fun showInterstitial(activity: FragmentActivity, log: Boolean): Boolean {
        val success = if (Preferences.instance.isVipEnabled) {
            false
        } else {
            // Tri-state result: false and true log no_ad or has_ad when log is set, while null
            // returns false without logging.
            when (AdManager.tryShowInterstitial(activity, log)) {
                false -> {
                    if (log) {
                        EwEventSDK.getEventPlatform().logEvent(activity, "ad_call",
                            mapOf("flags" to "no_ad", "ad_id" to location, "ad_type" to "interstitial"))
                    }
                    false
                }
                true -> {
                    if (log) {
                        EwEventSDK.getEventPlatform().logEvent(activity, "ad_call",
                            mapOf("flags" to "has_ad", "ad_id" to location, "ad_type" to "interstitial"))
                    }
                    true
                }
                null -> false
            }
        }

        // Only a shown ad updates the counter and the default ad_id, so later events carry the
        // last shown placement.
        if (success) {
            val interstitialCount = Preferences.instance.interstitialCount
            interstitialCount.value = interstitialCount.value + 1
            if (location.isNotEmpty()) {
                AnalyticsHelper.instance.addDefaultParameter("ad_id", location)
                EwEventSDK.getEventPlatform().addDefaultEventParameters(activity, "ad_id", location)
            }
        }
        return success
    }
}
