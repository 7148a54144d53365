/*
 * Wraps an ATRewardVideoAd that loads as soon as it is built and sends its callbacks through a
 * RewardVideoProxy listener. Load results go to onAdFilled or onLoadFailed, and play start,
 * reward, close and play failure map to the matching base-class hooks. Revenue is tracked on
 * close.
 */
package com.ixtafen.ad

import android.app.Activity
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixtafen.abstractadlib.BaseVideoAd
import com.ixtafen.proxy.ads.RewardVideoProxy
import com.ixtafen.util.AppLogger

internal class RewardVideoAd(activity: Activity) :
    BaseVideoAd(activity), ATRewardVideoListener {

    private var rewardVideoAd = ATRewardVideoAd(activity,
        activity.getString(R.string.top_on_video_id))

    private val rewardListener: ATRewardVideoListener

    init {
        val listenerProxy = RewardVideoProxy(this)
            .withAdjustLtvToken("901l5m")
            .withContext(activity)
        rewardListener = listenerProxy.createListener()
        rewardVideoAd.setAdListener(rewardListener)
        rewardVideoAd.load()
    }

    override fun isLoaded() = rewardVideoAd.isAdReady

    /**
     * A new ad object is built for the new activity and loaded. It reuses the same listener, so
     * callbacks still reach this class, and the previous instance is dropped.
     */
    override fun onActivityUpdated(activity: Activity) {
        rewardVideoAd = ATRewardVideoAd(activity, activity.getString(R.string.top_on_video_id))
        rewardVideoAd.setAdListener(rewardListener)
        rewardVideoAd.load()
    }

    override fun load() {
        rewardVideoAd.load()
    }

    override fun show(activity: Activity) {
        rewardVideoAd.show(activity)
    }

    override fun onRewardedVideoAdLoaded() {
        onAdFilled()
        AppLogger.log(TAG, "onAdLoaded", rewardVideoAd)
    }

    /**
     * Failure handling, including any retry, is left to the base class's onLoadFailed.
     */
    override fun onRewardedVideoAdFailed(error: AdError?) {
        onLoadFailed()
        AppLogger.log(TAG, "onAdLoadFailed", error?.code, error?.desc, rewardVideoAd)
    }

    override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
        onAdShown(adNames[info?.networkFirmId])
    }

    override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {
    }

    /**
     * A playback failure is handled as a dismissal.
     */
    override fun onRewardedVideoAdPlayFailed(error: AdError?, info: ATAdInfo?) {
        onDismiss()
        AppLogger.log(TAG, "onAdLoadFailed", adNames[info?.networkFirmId], error?.code, error?.desc, this)
    }

    override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
    }

    override fun onRewardedVideoAdClosed(info: ATAdInfo?) {
        AppLogger.log(TAG, "onAdHidden", adNames[info?.networkFirmId], rewardVideoAd)
        onAdClosed()

        // Revenue is tracked only after the video closes, and only when info is present.
        info?.let {
            trackRevenue(adNames[it.networkFirmId], it.publisherRevenue.toDouble(), it.currency)
        }
    }

    override fun onReward(info: ATAdInfo?) {
        AppLogger.log(TAG, "onUserRewarded", adNames[info?.networkFirmId], rewardVideoAd)
        // The network name is looked up from networkFirmId. A null info gives a null key.
        onAdRewarded(adNames[info?.networkFirmId])
    }

    companion object {
        private const val TAG = "AdNotifierVideoTag"
    }
}
