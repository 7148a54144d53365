/*
 * Names each place in the app that can offer a rewarded video and ties it to an analytics ad_id.
 * hasVideo and showVideo ask AdManager whether a video is ready and log the answer. showVideo also
 * tags later events with the ad_id before playing. getReward counts rewarded views in preferences
 * and fires milestone events.
 */
package com.ixtafen.cross_stitch.helper

import android.app.Activity
import app.lib.analytics.AnalyticsHelper
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.event.EwEventSDK
import com.ixtafen.util.VersionInfo

enum class VideoLocation(private val location: String, private val adjust: String) {
    AUTO_CHECK_POPUP_COINS("PopupCoins", ""),
    AUTO_CHECK_DAILY_BONUS("PopupCheckIn", ""),
    POPUP_COINS("PopupCoins", ""),
    DAILY_BONUS("CheckIn", ""),
    SHIELD("Shield", ""),
    TURNTABLE("Turntable", ""),
    PROGRESS_REWARD("Progress_Reward", "");

    fun hasVideo(): Boolean{
        // A null from tryVideo counts as no video here, while showVideo returns false on null
        // before logging anything.
        val result = AdManager.tryVideo() == true
        if(location.isNotEmpty()) {
            EwEventSDK.f().logEvent(
                App.instance, "ad_btnshow", mapOf(
                    "flags" to if (result) "has_ad" else "no_ad",
                    "ad_id" to location,
                    "ad_type" to "video"
                )
            )
        }
        return result
    }

    fun showVideo(activity: Activity): Boolean {
        val result = AdManager.tryVideo() ?: return false
        EwEventSDK.f().logEvent(
            activity, "ad_call", mapOf(
                "flags" to if (result) "has_ad" else "no_ad",
                "ad_id" to location,
                "ad_type" to "video"
            )
        )
        if (!result) return false
        // ad_id is set as a default parameter before the video is shown, so later events carry
        // this location.
        AnalyticsHelper.setParam("ad_id", location)
        EwEventSDK.f().addDefaultEventParameters(activity, "ad_id", location)
        AdManager.showVideo(activity)
        return true
    }

    fun getReward() = with(Preferences) {
        videoCount.value++
        if (VersionInfo.firstVersion >= 108) {
            when (videoCount.value) {
                2 -> EwEventSDK.a.s("kyfeyk")
                3 -> EwEventSDK.a.s("o8w492")
                5 -> EwEventSDK.a.s("au87tz")
                8 -> EwEventSDK.a.s("rmwmec")
            }
        }
        if(adjust.isNotEmpty()){
            EwEventSDK.a.s(adjust)
        }
    }
}
