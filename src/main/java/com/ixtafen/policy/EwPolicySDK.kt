/*
 * Serves as the entry point of a minor-protection and policy-notice SDK. The Builder restores
 * persisted state and the auth mode at start-up, starts server-time and network checks, and can
 * wire up automatic display of the health-tips dialog. Age comes from a stored birthday or a debug
 * override, and timing from server time read in the GMT+8 zone. Together they decide whether the
 * dialog is skipped and when scheduleDisplay fires its accepted or rejected notification. The
 * schedule flag, policy mode, loaded flag and listener set live in the companion object, so they
 * are shared by the whole process.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.callback.HealthTipsCallback
import com.ixtafen.policy.callback.PolicyStateListener
import com.ixtafen.policy.content.PolicyTextBuilder
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PolicyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog
import com.ixtafen.policy.state.PolicyStateRecord
import com.ixtafen.policy.util.AgeUtil
import com.ixtafen.policy.util.AuthStateStore
import com.ixtafen.policy.util.ListenerNotifier
import com.ixtafen.policy.util.PolicyDebug
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.policy.util.PolicyPrefs
import com.ixtafen.policy.util.ServerTimeUtil
import com.ixtafen.policy.util.TimeWindowUtil
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The private constructor leaves the companion's instance as the only object of this class.
 */
class EwPolicySDK private constructor() {
    enum class DisagreeAction(val code: Int) {
        Exit(1),
        ShowDialog(2),
        ShowToast(3),
        OnLineCtrl(4)
    }

    /**
     * Codes do not follow declaration order (Invisible is 1 but declared third), so map values by
     * code rather than by ordinal.
     */
    enum class DisagreeState(val code: Int) {
        OnBottom(2),
        OnLeft(3),
        Invisible(1),
        OnLineCtrl(4)
    }

    /**
     * Entries are looked up by code, as EwPolicyWebView does, because GP_Hydodo and GP_HAPPY_DRAW
     * share the same accountName and the name alone does not identify an entry.
     */
    @Suppress("SpellCheckingInspection")
    enum class PolicyAccount(val accountName: String, val code: Int) {
        MAINLAND_CHINA("样例工作室", 1),
        GP_FOCUS_APPS("Alpha Studio", 2),
        GP_IXTAFEN("Beta Studio", 3),
        GP_CREATIVE_APPS("Gamma Studio", 4),
        GP_PUZZLE_GAME_FOR_FREE("Delta Studio", 5),
        GP_HAPPY_COLORING("Epsilon Studio", 6),
        GP_COLOR_FIT("Zeta Studio", 7),
        GP_DRAW_APP("Eta Studio", 8),
        GP_Hydodo("Theta Studio", 9),
        GP_COLOR_JOY("Iota Studio", 10),
        GP_HUNDONG_SOULBOX("Kappa Studio", 11),
        GP_HAPPY_DRAW("Theta Studio", 12),
    }

    /**
     * Codes run from 4 down to -1; the value persisted under "auth_state" is matched by code, and
     * UnAuth's -1 is the default when nothing is stored.
     */
    enum class AuthMode(val code: Int) {
        RealAuth(4),

        DatabaseCompareAuth(3),

        ServiceAutoPassAuth(2),

        LocalIDCardNoAuth(1),

        SkippedAuth(0),

        UnAuth(-1)
    }

    /**
     * Configuration calls must come before start2, which reads notifyOnAccept and
     * authStateRequested once. withPolicyMode and withAuthStateCheck instead write straight into
     * the shared policyMode.
     */
    class Builder(
        private val application: Application
    ) {
        private var listener: HealthTipsCallback? = null
        /**
         * Holds the most recently resumed activity weakly, so a dialog can be shown on it without
         * keeping it alive; it is cleared when that activity pauses.
         */
        private var currentActivity: WeakReference<Activity>? = null
        private var notifyOnAccept = false
        private var authStateRequested = false
        /**
         * Set when a state change arrives while no activity is tracked; the next qualifying resume
         * shows the dialog and clears the flag.
         */
        private var pendingNotify = false

        /**
         * Arms the timed notification, then turns every listener notification, accepted or
         * rejected, into a showPolicy call on the current activity, or defers it through
         * pendingNotify when none is tracked.
         */
        private fun setupPolicyCallbacks() {
            instance.scheduleDisplay(application)
            addStateListener(object : PolicyStateListener {
                override fun onStateChanged(isAllowed: Boolean) {
                    listener ?: return
                    val activity = currentActivity?.get()
                    if (activity != null) {
                        showPolicy(activity, listener!!)
                    } else {
                        pendingNotify = true
                    }
                }
            })
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                private val excludedPackages = arrayOf(
                    "", "", "", "",
                    "", "", "", "", "", "", "",
                    "", "", "", "", "", "",
                    "", "", "", "", "", "",
                    "", "", ""
                )

                override fun onActivityResumed(activity: Activity) {
                    // An activity whose package name contains any listed non-empty entry is
                    // ignored: it neither becomes currentActivity nor consumes a pending
                    // notification.
                    excludedPackages.forEach { pkg ->
                        if (pkg.isNotEmpty() && activity.packageName.contains(pkg)) return
                    }
                    if (currentActivity?.get() != activity) {
                        currentActivity = WeakReference(activity)
                    }
                    if (pendingNotify) {
                        // If listener is null this returns before clearing pendingNotify, so the
                        // flag stays set.
                        showPolicy(activity, listener ?: return)
                        pendingNotify = false
                    }
                }

                override fun onActivityPaused(activity: Activity) {
                    // Clears only when the pausing activity is the tracked one, so a pause that
                    // arrives after another activity's resume does not wipe the newer reference.
                    if (currentActivity?.get() == activity) {
                        currentActivity = null
                    }
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityDestroyed(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
            })
        }

        /**
         * Called on a background thread from start2. Nothing happens when no network is available,
         * and the time-window refresh runs only after that check passes and only when
         * withAuthStateCheck was called.
         */
        private fun checkNetwork(builder: Builder) {
            if (PolicyHttpUtil.isAvailable(builder.application)) {
                PolicyHttpUtil.ping("https://www.apple.com", 3, builder.application)
                if (builder.authStateRequested) {
                    TimeWindowUtil.refresh(builder.application)
                }
            }
        }

        /**
         * Supplying a callback is what makes start2 set up automatic display.
         */
        fun withListener(listener: HealthTipsCallback) = apply {
            this.listener = listener
            this.notifyOnAccept = true
        }

        /**
         * Writes the policy state record and marks state as loaded, so loadAuthMode and
         * checkPolicyState skip their own reloads. It then restores the auth mode when requested
         * and starts server time and the network check.
         */
        fun start2() {
            AuthStateStore.database().update(
                PolicyStateRecord(
                    application,
                    "policy_state"
                )
            )

            setStateLoaded(true)

            if (authStateRequested) {
                val state = PolicyPrefs.getInt(application, "auth_state", AuthMode.UnAuth.code)
                // A stored code that matches no AuthMode leaves the store's current mode
                // unchanged.
                AuthMode.values().find { it.code == state }
                    ?.apply { AuthStateStore.setAuthMode(this) }
            }

            ServerTimeUtil.init(application)
            val builder = this
            Thread {
                checkNetwork(builder)
            }.start()

            // Runs after ServerTimeUtil.init, so scheduleDisplay reads server time only once that
            // initialisation has been called.
            if (notifyOnAccept) {
                setupPolicyCallbacks()
            }
        }

        fun withPolicyMode(mode: Int) = apply {
            instance.setPolicyMode(mode)
        }

        /**
         * Forces policy mode 1, makes start2 restore the saved auth mode, and makes the network
         * check refresh the time window.
         */
        fun withAuthStateCheck() = apply {
            instance.setPolicyMode(1)
            authStateRequested = true
        }
    }

    companion object {
        val instance: EwPolicySDK = EwPolicySDK()

        /**
         * True while a delayed notification is pending; it stops scheduleDisplay from posting a
         * second one until the first fires.
         */
        private var notifyScheduled = false
        /**
         * Stays 2 until withPolicyMode or withAuthStateCheck changes it.
         */
        private var policyMode = 2
        /**
         * Set by start2. When true, loadAuthMode and checkPolicyState rely on the state already
         * held in AuthStateStore.
         */
        private var stateLoaded = false
        private val listeners = ListenerNotifier<PolicyStateListener>()

        /**
         * Both notify helpers reset notifyScheduled after notifying, so a later scheduleDisplay
         * call can arm again.
         */
        private fun notifyRejected() {
            listeners.notifyListeners { onStateChanged(false) }
            notifyScheduled = false
        }

        private fun notifyAccepted() {
            listeners.notifyListeners { onStateChanged(true) }
            notifyScheduled = false
        }

        @JvmStatic
        fun setStateLoaded(loaded: Boolean) {
            stateLoaded = loaded
        }

        @JvmStatic
        fun newWebPolicyBuilder(context: Context) = PolicyTextBuilder(context)

        @JvmStatic
        fun newDisagreeDialogBuilder(activity: FragmentActivity) = NetworkErrorDialog.NetworkErrorDialogFragment(activity)

        @JvmStatic
        fun newNoticeBuilderFor(activity: FragmentActivity) = SchoolAgeDialog.Builder(activity)

        @JvmStatic
        fun newRealNameAuthBuilder(context: Context) = RealNameAuthDialog.FragmentBuilder(context)

        @JvmStatic
        fun newRealNameAuthBuilderInActivity(activity: FragmentActivity) = RealNameAuthDialog.FragmentBuilder(activity)

        /**
         * Returns false without showing anything when a health-tips dialog is already up or
         * shouldSkipPolicy is true.
         */
        @JvmStatic
        fun showPolicyInActivity(activity: FragmentActivity, listener: HealthTipsCallback): Boolean {
            if (HealthTipsDialog.isShown || shouldSkipPolicy(activity)) return false
            newHealthTipsBuilderInActivity(activity, listener).show2()
            return true
        }

        /**
         * Same gate as the activity variant; this is the one the Builder calls on resumed
         * activities.
         */
        @JvmStatic
        fun showPolicy(context: Context, listener: HealthTipsCallback): Boolean {
            if (HealthTipsDialog.isShown || shouldSkipPolicy(context)) return false
            newHealthTipsBuilder(context, listener).show2()
            return true
        }

        @JvmStatic
        fun newHealthTipsBuilder(context: Context, listener: HealthTipsCallback) =
            HealthTipsDialog.HealthTipsDialogFragment(context).setCallback(listener)

        @JvmStatic
        fun newHealthTipsBuilderInActivity(activity: FragmentActivity, listener: HealthTipsCallback) =
            HealthTipsDialog.HealthTipsDialogFragment(activity).setCallback(listener)

        @JvmStatic
        fun newPolicyTipBuilder(activity: FragmentActivity) = PolicyDialog.PolicyDialogBuilder(activity)

        /**
         * The getter calls ServerTimeUtil on every access instead of caching a value.
         */
        @JvmStatic
        val serverTime: Long get() = ServerTimeUtil.currentTime()

        @JvmStatic
        fun getAuthMode(): AuthMode = AuthStateStore.getAuthMode()

        /**
         * Before start2 has run, re-reads the persisted code; in both cases the answer comes from
         * AuthStateStore.
         */
        @JvmStatic
        fun loadAuthMode(context: Context): AuthMode {
            if (!stateLoaded) {
                val state = PolicyPrefs.getInt(context, "auth_state", AuthMode.UnAuth.code)
                AuthMode.values()
                    .find { it.code == state }
                    ?.apply { AuthStateStore.setAuthMode(this) }
            }
            return AuthStateStore.getAuthMode()
        }

        @JvmStatic
        fun checkPolicyState(context: Context): Boolean {
            if (!stateLoaded) {
                AuthStateStore.database().update(
                    PolicyStateRecord(
                        context,
                        "policy_state"
                    )
                )
            }
            return AuthStateStore.database().check(1L)
        }

        @JvmStatic
        fun addStateListener(listener: PolicyStateListener) {
            listeners.addListener(listener)
        }

        @JvmStatic
        fun getUserAge(context: Context): Int {
            // A debug birth time overrides the stored birthday; with neither, 0L is passed to
            // AgeUtil.
            val time = PolicyDebug.birthTimeMillis ?: PolicyPrefs.getLong(context, "user_birthday", 0L)
            return AgeUtil.getAge(time)
        }

        @JvmStatic
        fun isMinor(context: Context): Boolean {
            val time = PolicyDebug.birthTimeMillis ?: PolicyPrefs.getLong(context, "user_birthday", 0L)
            return AgeUtil.isMinor(time)
        }

        /**
         * Adults always skip. For a minor it returns true only when the server time, read in
         * GMT+8, is in the 20:00 hour and it is either Friday or TimeWindowUtil.isInWindow accepts
         * the calendar. A minor at 20:30 on a Friday gets true; at 19:59 on the same day the
         * result is false.
         */
        @JvmStatic
        fun shouldSkipPolicy(context: Context): Boolean {
            val time = PolicyDebug.birthTimeMillis ?: PolicyPrefs.getLong(context, "user_birthday", 0L)
            if (!AgeUtil.isMinor(time)) return true
            return Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA).also {
                it.time = Date(serverTime)
            }.run {
                if (get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY || TimeWindowUtil.isInWindow(this)) {
                    get(Calendar.HOUR_OF_DAY) == 20
                } else {
                    false
                }
            }
        }
    }

    /**
     * Posts nothing for adults, or unless it is Friday or TimeWindowUtil's window applies, or
     * between 21:00 and 23:59. Otherwise it makes exactly one main-thread Handler post, guarded by
     * notifyScheduled.
     */
    internal fun scheduleDisplay(context: Context) {
        if (notifyScheduled) return
        if (!isMinor(context)) return
        Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA).apply {
            time = Date(serverTime)
        }.run {
            val hour = get(Calendar.HOUR_OF_DAY)
            if (get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY && !TimeWindowUtil.isInWindow(this)) {
                return
            }
            if (hour in 21..23) {
                return
            }
            notifyScheduled = true
            // Within the 20:00 hour wait until 21:00, otherwise wait until 20:00
            if (hour == 20) {
                // Waits for the rest of the current hour: serverTime modulo one hour gives the
                // time past the hour, because GMT+8 is a whole-hour offset. At 20:40 this is
                // 3,600,000 - 2,400,000 = 1,200,000 ms, so it fires at 21:00.
                Handler(Looper.getMainLooper()).postDelayed({
                    notifyRejected()
                }, 1000 * 60 * 60 - (serverTime % (1000 * 60 * 60)))
            } else {
                // At 18:15 the delay is 2 h minus 15 min = 6,300,000 ms, so notifyAccepted fires
                // at 20:00.
                Handler(Looper.getMainLooper()).postDelayed({
                    notifyAccepted()
                }, (20 - hour) * 1000 * 60 * 60 - (serverTime % (1000 * 60 * 60)))
            }
        }
    }

    /**
     * Backed by the companion's policyMode, so every caller sees the same value.
     */
    fun getPolicyMode() = policyMode
    fun setPolicyMode(mode: Int) {
        policyMode = mode
    }
}
