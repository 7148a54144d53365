/*
 * Wraps the library banner ad around the given activity and root view. The fully qualified name
 * keeps it apart from the imported BannerAd type.
 */
package com.ixtafen.cross_stitch

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.ixtafen.abstractadlib.BannerAd

object BannerAdFactory : (FragmentActivity, ViewGroup) -> BannerAd {
    override fun invoke(activity: FragmentActivity, rootView: ViewGroup): BannerAd =
        com.ixtafen.ad.BannerAd(
            activity, rootView
        )

}
