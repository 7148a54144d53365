/*
 * Base class for native ads: subclasses implement loading, readiness and rendering, and call the
 * protected hooks as provider events arrive. Failed loads go through scheduleRetry, which reposts
 * loadAd on the main handler with growing delays and reports the failure to loadNotifier
 * listeners. onAdFilled resets the retry counter and reports success. Request and first-fill
 * timings are logged as ad_counting events, each guarded by a flag on the shared
 * AdManager.adState.
 */
package com.ixtafen.abstractadlib

import android.app.Activity
import android.view.ViewGroup
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.notifier.ListenerNotifier
import com.ixtafen.util.MainHandler
import java.util.concurrent.TimeUnit

abstract class BaseNativeAd(protected val activity: Activity) {
    /**
     * Construction time; onAdFilled measures the fill timing from here, while the request timing
     * in init is measured from AdManager.setupTime.
     */
    private val startTime = System.currentTimeMillis()
    val loadNotifier = ListenerNotifier<AdLoadListener>()

    init {
        val state = AdManager.adState
        state.addFlagsIfUnset(64) {
            // Seconds between the ad manager's start and the creation of this ad
            val duration = ((startTime - AdManager.setupTime) / 1000).toInt()
            EwEventSDK.getEventLogger().logEvent(activity, "ad_counting", mapOf("target_key" to "ad_request", "ad_type" to "native", "amount" to duration))
            true
        }
    }

    abstract fun loadAd()

    protected abstract fun isReady(): Boolean

    abstract fun renderAd(container: ViewGroup, layoutParams: ViewGroup.LayoutParams)

    /**
     * True only when the remote switch (default true) is on and the subclass reports a ready ad.
     */
    val isNativeEnabled get() = EwConfigSDK.getBoolean("ew_native_switch", true) && isReady()

    private var retryCount = 0

    protected fun scheduleRetry() {
        retryCount ++
        val delay = TimeUnit.SECONDS.toMillis(2L shl retryCount.coerceAtMost(6))
        MainHandler.postDelayed({
            loadAd()
        }, delay)
        loadNotifier.notifyListeners { onAdLoadFailed(false, false, "native") }
    }

    protected fun onAdFilled() {
        val state = AdManager.adState
        state.addFlagsIfUnset(128) {
            val duration = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            EwEventSDK.getEventLogger().logEvent(activity, "ad_counting", mapOf("target_key" to "ad_fill", "ad_type" to "native", "amount" to duration))
            true
        }
        // Reset so the next failure starts again at the shortest delay.
        retryCount = 0
        loadNotifier.notifyListeners { onAdLoaded(false, false, "native") }
    }

    protected fun trackRevenue(adProvider: String, amount: Double, adCurrency: String) {
        EwEventSDK.getEventLogger().logEvent(activity, "ad_revenue", mapOf("ad_type" to "native", "ad_provider" to adProvider, "revenue" to amount, "ad_currency" to adCurrency))
    }

    protected fun recordShow(adProvider: String) {
        Adjust.trackEvent(AdjustEvent("rw2as3"))
        loadNotifier.notifyListeners { onAdShown(false, false, "native") }
        EwEventSDK.getEventLogger().logEvent(activity, "ad_show", mapOf("ad_type" to "native", "ad_provider" to adProvider))
    }

    open fun onResume() {
        // No-op by default
    }

    open fun onPause() {
        // No-op by default
    }

    companion object
}
