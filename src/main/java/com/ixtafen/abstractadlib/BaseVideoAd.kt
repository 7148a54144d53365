/*
 * Base class for rewarded video ads, driven by subclass calls as provider events arrive. Load
 * failures notify adLoadNotifier and retry load on the main handler with growing delays, and a
 * fill resets the counter. A reward sets a flag that onAdClosed passes to adCloseNotifier
 * listeners before clearing it and reloading. The activity used for logging and showing can be
 * swapped through setActivity.
 */
package com.ixtafen.abstractadlib

import android.app.Activity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.event.EwEventSDK
import com.ixtafen.notifier.ListenerNotifier
import com.ixtafen.util.MainHandler
import java.util.concurrent.TimeUnit

abstract class BaseVideoAd(activity: Activity) {
    private val startTime = System.currentTimeMillis()

    /**
     * Both notifiers are lateinit and must be assigned before any load, show or close callback
     * fires, or the access throws.
     */
    lateinit var adLoadNotifier: ListenerNotifier<AdLoadListener>
    lateinit var adCloseNotifier: ListenerNotifier<AdCloseListener>
    /**
     * Declared before the init block, so the logging there reads an initialised activity through
     * the getter.
     */
    private var currentActivity: Activity = activity
    protected val activity: Activity
        get() = currentActivity
    private var retryCount = 0
    private var rewarded = false

    init {
        val state = AdManager.adState
        state.addFlagsIfUnset(16) {
            // Seconds between the ad manager's start and the creation of this ad
            val duration = ((startTime - AdManager.setupTime) / 1000).toInt()
            EwEventSDK.getEventLogger().logEvent(this.activity, "ad_counting", mapOf("target_key" to "ad_request", "ad_type" to "video","amount" to duration))
            true
        }
    }

    protected fun onLoadFailed() {
        adLoadNotifier.notifyListeners { onAdLoadFailed(true, false, "video") }

        retryCount ++
        val delay = TimeUnit.SECONDS.toMillis(4L shl retryCount.coerceAtMost(4))
        MainHandler.postDelayed({
            load()
        }, delay)
    }

    protected fun onAdFilled() {
        val state = AdManager.adState
        state.addFlagsIfUnset(32) {
            val duration = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            EwEventSDK.getEventLogger().logEvent(activity, "ad_counting", mapOf("target_key" to "ad_fill", "ad_type" to "video","amount" to duration))
            true
        }
        adLoadNotifier.notifyListeners { onAdLoaded(true, false, "video") }
        retryCount = 0
    }

    protected fun trackRevenue(adProvider: String, amount: Double, adCurrency: String) {
        EwEventSDK.getEventLogger().logEvent(activity, "ad_revenue", mapOf("ad_type" to "video", "ad_provider" to adProvider, "revenue" to amount,  "ad_currency" to adCurrency))
    }

    protected fun onAdRewarded(adProvider: String) {
        rewarded = true
        Adjust.trackEvent(AdjustEvent("xp0kx2"))
        EwEventSDK.getEventLogger().logEvent(activity, "ad_ok", mapOf("ad_type" to "video", "ad_provider" to adProvider))
    }

    protected fun onAdClosed() {
        // Copy the reward flag so listeners get this show's value even though the field is cleared
        // next.
        val rewarded = rewarded
        adCloseNotifier.notifyListeners { onAdClosed(rewarded, true, false, "video") }
        this.rewarded = false
        load()
        Adjust.trackEvent(AdjustEvent("4dloim"))
    }

    protected fun onAdShown(adProvider: String) {
        // Clearing here keeps a reward from an earlier show from reaching the next close.
        rewarded = false
        adLoadNotifier.notifyListeners { onAdShown(true, false, "video") }
        Adjust.trackEvent(AdjustEvent("hw92b4"))
        EwEventSDK.getEventLogger().logEvent(activity, "ad_show", mapOf("ad_type" to "video", "ad_provider" to adProvider))
    }

    /**
     * Reloads without notifying close listeners, unlike onAdClosed.
     */
    protected fun onDismiss() {
        load()
        Adjust.trackEvent(AdjustEvent("2pmur6"))
    }

    abstract fun isLoaded(): Boolean
    abstract fun load()
    abstract fun show(activity: Activity)

    fun setActivity(activity: Activity) {
        currentActivity = activity
        onActivityUpdated(activity)
    }

    abstract fun onActivityUpdated(activity: Activity)
}
