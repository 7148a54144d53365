/*
 * Base for interstitial ads that adds a time-based throttle, an optional pre-show dialog, retry
 * backoff and reporting around format-specific load and show methods. AdManager builds one
 * instance, assigns the notifiers, and moves it between activities through attachActivity, which
 * also starts a load. Subclasses call reportFill, reportShow, onAdClosed and scheduleRetry from
 * their ad callbacks, and these update lastShownTime, retryCount and the notifiers. The throttle
 * time lives in the companion, so all instances share it.
 */
package com.ixtafen.abstractadlib

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.dialog.DialogStateHandler
import com.ixtafen.dialog.StateDialogFragment
import com.ixtafen.event.EwEventSDK
import com.ixtafen.notifier.Notifier
import com.ixtafen.util.MainHandler
import java.util.concurrent.TimeUnit

abstract class InterstitialAd(activity: FragmentActivity) {

    companion object {
        private var lastShownTime = 0L
    }

    private val createTime = System.currentTimeMillis()
    private var dialogFragment: StateDialogFragment? = null
    private var retryCount = 0
    protected var activity: FragmentActivity = activity
        private set
    private var dialogBuilder: ((context: Context) -> Dialog)? = null
    /**
     * Both notifiers must be assigned before any report, close or retry call, which
     * AdManager.preload does right after construction.
     */
    lateinit var adLoadNotifier: Notifier<AdLoadListener>
    lateinit var adCloseNotifier: Notifier<AdCloseListener>

    init {
        // The amount is whole seconds from AdManager.init to the creation of this instance.
        AdManager.adState.addFlagsIfUnset(4) {
            EwEventSDK.getEventLogger().logEvent(this.activity, "ad_counting", mapOf(
                "target_key" to "ad_request",
                "ad_type" to "interstitial",
                "amount" to ((createTime - AdManager.setupTime) / 1000).toInt()
            ))
            true
        }
    }

    abstract fun isReady(): Boolean

    abstract fun loadAd(activity: FragmentActivity)

    abstract fun showAd(context: FragmentActivity)

    abstract fun onRetry()

    protected fun onReset() {}

    fun attachActivity(activity: FragmentActivity) {
        this.activity = activity
        loadAd(activity)
    }

    fun clearDialog() {
        replaceDialog(null)
    }

    fun checkInterstitial(isRandom: Boolean): Boolean? {
        // A non-random check ignores the throttle. For a random one, with a limit of 30 and the
        // last show 20 seconds ago, 20000 <= 30000 yields null; a negative limit always yields
        // null.
        return if (!isRandom) isReady() else {
            val disabledTime = EwConfigSDK.getConfigSource().getIntValue("ew_interstitial_time_limited", 30)
            if (isRandom && (disabledTime < 0 || (System.currentTimeMillis() - lastShownTime) <= disabledTime * 1000)) null else isReady()
        }
    }

    fun tryShow(activity: FragmentActivity, isRandom: Boolean): Boolean? {
        // The explicit path shows without checking isReady or updating lastShownTime; reportShow
        // from the subclass stamps the time later.
        if (!isRandom) {
            showAd(activity)
            return true
        }
        val disabledTime = EwConfigSDK.getConfigSource().getIntValue("ew_interstitial_time_limited", 30)
        val random = !isRandom || (disabledTime >= 0 && (System.currentTimeMillis() - lastShownTime) > disabledTime * 1000)
        if (!random) {
            return null
        }
        // Stamping the time before showing keeps a second random call in the same window from
        // passing the throttle.
        return if (isReady()) {
            lastShownTime = System.currentTimeMillis()
            showWithDialog(activity)
            true
        } else {
            false
        }
    }

    private fun showWithDialog(context: FragmentActivity) {
        // With a dialog, the ad shows 3 seconds later and the dialog is kept so that clearDialog
        // at 6 seconds dismisses it if still showing; without one, the ad shows at once.
        val dialog: Dialog? = dialogBuilder?.invoke(context)
        if (dialog != null) {
            val manager = context.supportFragmentManager
            val dialogFragment = DialogStateHandler.createFragment(dialog, manager)
            MainHandler.postDelayed({
                showAd(context)
                replaceDialog(dialogFragment)
            }, 3000)
            MainHandler.postDelayed(::clearDialog, 6000)
        } else {
            showAd(context)
        }
    }

    /** Dismisses the previous dialog if it is still showing and keeps the given one. */
    fun replaceDialog(dialogFragment: StateDialogFragment?) {
        val lastDialogFragment = this.dialogFragment
        if (lastDialogFragment != null && lastDialogFragment.isDialogShowing()) {
            MainHandler.runOnMain(lastDialogFragment::dismissSafely)
        }
        this.dialogFragment = dialogFragment
    }

    protected fun onAdClosed() {
        // Restarting the throttle at close means the limit counts from when the user left the ad,
        // and onRetry then starts the next load.
        lastShownTime = System.currentTimeMillis()
        adCloseNotifier.notifyListeners {
            onAdClosed(false, false, true, "interstitial")
        }
        onRetry()
    }

    protected fun scheduleRetry() {
        adLoadNotifier.notifyListeners {
            onAdLoadFailed(false, true, "interstitial")
        }
        // Incremented before the shift, so the first failure waits 4 seconds, the second 8, and
        // the sixth and later ones 128.
        retryCount++
        // Exponential backoff, capped at 2 << 6 seconds
        MainHandler.postDelayed(::onRetry, TimeUnit.SECONDS.toMillis(2L shl minOf(retryCount, 6)))
    }

    protected fun reportFill() {
        AdManager.adState.addFlagsIfUnset(8) {
            EwEventSDK.getEventLogger().logEvent(activity, "ad_counting", mapOf(
                "target_key" to "ad_fill",
                "ad_type" to "interstitial",
                "amount" to ((System.currentTimeMillis() - createTime) / 1000).toInt()
            ))
            true
        }
        adLoadNotifier.notifyListeners {
            onAdLoaded(false, true, "interstitial")
        }
        // Resetting here makes the next failure start the backoff from 4 seconds again.
        retryCount = 0
    }

    protected fun reportRevenue(adProvider: String, revenue: Double, adCurrency: String) {
        EwEventSDK.getEventLogger().logEvent(activity, "ad_revenue",
            mapOf(
                "ad_type" to "interstitial",
                "ad_provider" to adProvider,
                "revenue" to revenue,
                "ad_currency" to adCurrency
            )
        )
    }

    protected fun reportShow(adProvider: String) {
        lastShownTime = System.currentTimeMillis()
        adLoadNotifier.notifyListeners {
            onAdShown(false, true, "interstitial")
        }
        Adjust.trackEvent(AdjustEvent("ADJUST_INTERSTITIAL_EVENT_TOKEN"))
        EwEventSDK.getEventLogger().logEvent(activity, "ad_show", mapOf(
            "ad_type" to "interstitial",
            "ad_provider" to adProvider
        ))
    }
}
