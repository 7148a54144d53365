package com.ixtafen.abstractadlib

import android.app.Activity
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.util.AppLogger

/**
 * Base for splash ads. [jumpCallback] leaves the splash and is invoked at most once.
 */
abstract class BaseSplashAd(
        protected val activity: Activity,
        private var jumpWhenReady: Boolean,
        private val jumpCallback: () -> Unit
) {
    private val startTime = System.currentTimeMillis()
    private var jumpDone = false
    private var adLoaded = false
    /**
     * Starts true. Only a load while jumpWhenReady clears it, and markReady or handleNoAd set it
     * back.
     */
    private var canJump = true

    init {
        val state = AdManager.adState
        state.addFlagsIfUnset(256) {
            // Seconds between the ad manager's start and the creation of this ad
            val duration = ((startTime - AdManager.setupTime) / 1000).toInt()
            EwEventSDK.getEventLogger().logEvent(activity, "ad_counting", mapOf("target_key" to "ad_request", "ad_type" to "splash","amount" to duration))
            true
        }
    }

    abstract fun loadAd()
    abstract fun show()

    /**
     * Requests the jump: shows the loaded ad if splash ads are enabled,
     * otherwise jumps when [canJump] is set.
     */
    fun requestJump() {
        // Set before the checks, so a load that finishes later goes straight to show().
        jumpWhenReady = true
        // With the splash switch off, a loaded ad is not shown, and the jump happens only if
        // canJump is set.
        if (adLoaded && EwConfigSDK.getBoolean("ew_splash_switch", true)) {
            show()
        } else if (canJump) {
            invokeJumpOnce()
        }
    }

    /** Invoke the jump callback at most once. */
    protected fun invokeJumpOnce() {
        // Several paths can reach here, including requestJump, markReady and handleNoAd. The flag
        // keeps jumpCallback to a single call.
        if (jumpDone) return
        jumpDone = true
        jumpCallback()
    }

    /**
     * Allows the jump and jumps if [jumpWhenReady].
     */
    protected fun markReady() {
        canJump = true
        if (jumpWhenReady) {
            invokeJumpOnce()
        }
    }

    /**
     * Handle no-ad: set [canJump] = true and jump the page if [jumpWhenReady].
     */
    protected fun handleNoAd() {
        AppLogger.log("AdNotifierSplashImpTag", "onNoAdError")
        canJump = true
        if (jumpWhenReady) {
            invokeJumpOnce()
        }
    }

    /** Sub-classes call this when load succeeds; we call show() if [jumpWhenReady]. */
    protected fun handleAdLoaded() {
        val state = AdManager.adState
        state.addFlagsIfUnset(512) {
            val duration = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            EwEventSDK.getEventLogger().logEvent(activity, "ad_counting", mapOf("target_key" to "ad_fill", "ad_type" to "splash","amount" to duration))
            true
        }
        adLoaded = true
        AppLogger.log("AdNotifierSplashImpTag", "onAdLoaded", "anythink_network")
        if (jumpWhenReady && !jumpDone) {
            if (!EwConfigSDK.getBoolean("ew_splash_switch", true)) {
                invokeJumpOnce()
                return
            }
            // Blocks requestJump from leaving the page while the ad is on screen. markReady lifts
            // the block.
            canJump = false
            show()
        }
    }

    protected fun trackRevenue(adProvider: String, amount: Double, adCurrency: String) {
        EwEventSDK.getEventLogger().logEvent(activity, "ad_revenue", mapOf("ad_type" to "splash", "ad_provider" to adProvider, "revenue" to amount,  "ad_currency" to adCurrency))
    }
    protected fun recordShow(adProvider: String) {
        EwEventSDK.getEventLogger().logEvent(activity, "ad_show", mapOf("ad_type" to "splash", "ad_provider" to adProvider))
    }
}
