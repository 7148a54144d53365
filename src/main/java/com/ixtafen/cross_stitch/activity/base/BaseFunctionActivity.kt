package com.ixtafen.cross_stitch.activity.base

import android.os.Bundle
import com.ixtafen.abstractadlib.AdManager

/**
 * Preloads the ads for each screen, and lets a screen react to the flags a child screen sent back
 * through [showInterstitialAds] once it is in front again.
 */
open class BaseFunctionActivity : SDKActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdManager.preload(this)
    }

    override fun onResume() {
        super.onResume()
        if (returnedFlags != 0) {
            showInterstitialAds()
            returnedFlags = 0
        }
    }

    /** Called when a child screen came back with flags; [hasTransmitFlag] tells which. */
    open fun showInterstitialAds() {}
}
