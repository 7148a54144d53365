/*
 * Creates a reward video ad bound to the given activity whenever AdManager invokes this factory.
 */
package com.ixtafen.cross_stitch

import androidx.fragment.app.FragmentActivity
import com.ixtafen.abstractadlib.BaseVideoAd
import com.ixtafen.ad.RewardVideoAd

object ActivityAdFactory : (FragmentActivity) -> BaseVideoAd {
    override fun invoke(activity: FragmentActivity): BaseVideoAd = RewardVideoAd(activity)
}
