/*
 * Returns a library interstitial ad for the activity. AdManager receives this factory second.
 */
package com.ixtafen.cross_stitch

import androidx.fragment.app.FragmentActivity
import com.ixtafen.abstractadlib.InterstitialAd

object RewardAdFactory : (FragmentActivity) -> InterstitialAd {
    override fun invoke(activity: FragmentActivity): InterstitialAd = com.ixtafen.ad.InterstitialAd(activity)
}
