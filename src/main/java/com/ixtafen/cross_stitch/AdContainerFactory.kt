/*
 * Builds a splash ad that draws into the given container and passes jumpCallback through by name,
 * so SplashAd decides when to call it.
 */
package com.ixtafen.cross_stitch

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.ixtafen.abstractadlib.BaseSplashAd
import com.ixtafen.ad.SplashAd

object AdContainerFactory : (FragmentActivity, ViewGroup, () -> Unit) -> BaseSplashAd {
    override fun invoke(activity: FragmentActivity, container: ViewGroup, jumpCallback: () -> Unit): BaseSplashAd {
        return SplashAd(
            activity, container, jumpCallback = jumpCallback
        )
    }
}
