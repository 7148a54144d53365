/*
 * Returns a native ad controller for the activity, passing width, height and adSpace through
 * unchanged. AdManager receives this factory fourth.
 */
package com.ixtafen.cross_stitch

import androidx.fragment.app.FragmentActivity
import com.ixtafen.abstractadlib.BaseNativeAd

object SplashAdFactory : (FragmentActivity, Int, Int, Int) -> BaseNativeAd {
    override fun invoke(activity: FragmentActivity, width: Int, height: Int, adSpace: Int): BaseNativeAd =
        com.ixtafen.ad.NativeAdController(activity, width, height, adSpace)
}
