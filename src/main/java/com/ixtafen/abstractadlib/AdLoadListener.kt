package com.ixtafen.abstractadlib

/**
 * Defaults are no-ops so implementers override only what they need. Only video passes isRewarded
 * true.
 */
interface AdLoadListener {
    fun onAdShown(isRewarded: Boolean, highPriority: Boolean, category: String) {
        // no-op by default
    }

    fun onAdLoaded(isRewarded: Boolean, highPriority: Boolean, category: String) {
        // no-op by default
    }

    fun onAdLoadFailed(isRewarded: Boolean, highPriority: Boolean, category: String) {
        // no-op by default
    }
}
