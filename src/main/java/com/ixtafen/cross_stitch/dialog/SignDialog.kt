/*
 * Builds the daily sign-in dialog, which shows five reward days, pays today's coins and records
 * the streak in Preferences. loadSignState turns the stored signDate and signTimes into the arrays
 * of coins, date labels and states, and populateItems renders them as item views. Claiming goes
 * through claimReward, which may first show a rewarded video or an interstitial. A main-thread
 * Handler then sequences the steps: message 7 runs completeSign, which writes the new streak and
 * grants coins, and message 1 runs finishSign. While a video is playing, busy blocks both buttons
 * and the dialog cannot be dismissed until onAdClosed releases it.
 */
package com.ixtafen.cross_stitch.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.databinding.DialogSignBinding
import com.ixtafen.cross_stitch.helper.GainLocation
import com.ixtafen.cross_stitch.helper.InterstitialLocation
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.helper.VideoLocation
import com.ixtafen.cross_stitch.config.DailyBonusConfig
import com.ixtafen.cross_stitch.widget.SignItemView
import com.ixtafen.dialog.StateDialogFragment
import com.ixtafen.util.VersionInfo
import com.inapp.cross.stitch.jrtt.R

class SignDialog(val activity: FragmentActivity) : DFBaseAlertDialog(activity), Handler.Callback, AdCloseListener {
    companion object {
        /**
         * Registration factory that picks the portrait dialog or SignLandDialog from the current
         * orientation when the fragment builds its handler.
         */
        val dialogType = StateDialogFragment.Registration("SignDialogTag", 4, object : (Context)->StateDialogFragment.StateHandler {
            override fun invoke(context: Context): StateDialogFragment.StateHandler {
                return if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    SignDialog(context as FragmentActivity)
                } else {
                    SignLandDialog(context as FragmentActivity)
                }
            }
        })

        /**
         * Returns null when already signed today. Otherwise it may write
         * back: a signDate more than one ahead is pulled to today + 1, and a gap of more than one
         * resets signTimes to 0. Example: signDate 10, today 13 resets the streak, so the reward
         * is getCoinReward(0).
         */
        fun todayCoinReward(): Int? {
            val pf = Preferences.instance
            val today = pf.today
            if (today <= pf.signDate.value) {
                return null
            }
            if (pf.signDate.value - today > 1) {
                pf.signDate.value = today + 1
            }
            if (today - pf.signDate.value > 1) {
                pf.signTimes.value = 0
            }
            return DailyBonusConfig.getCoinReward(pf.signTimes.value)
        }

        private fun allowDismiss(dialog: SignDialog) {
            dialog.fragment?.dialog?.setCanceledOnTouchOutside(true)
            dialog.fragment?.dialog?.setCancelable(true)
        }

        private fun updateTranslation(i: Int, dialog: SignDialog, animator: ValueAnimator) {
            // The animated fraction runs from 0 to 1, so with i = -600 each child slides smoothly
            // from 0 to -600 pixels.
            val v = animator.animatedValue as Float * i
            for (k in 0 until dialog.container.childCount) {
                val child = dialog.container.getChildAt(k)
                child.translationY = v
            }
        }

        private fun onPositiveClick(dialog: SignDialog, view: View) {
            // busy is set while a rewarded video is open, so taps are ignored until onAdClosed
            // clears it.
            if (dialog.busy) {
                return
            }
            dialog.claimReward()
        }

        private fun onNegativeClick(dialog: SignDialog, view: View) {
            if (dialog.busy) {
                return
            }
            dialog.dismissFragment()
        }
    }

    private val binding = DialogSignBinding.inflate(inflater)
    private val container = LinearLayout(context)
    /**
     * Set only when today can be signed: the item at todayIndex and the item after it.
     */
    private var todayView: DoneCallback? = null
    private var nextView: DoneCallback? = null
    /**
     * Set only for a claimable today at index 0, 2 or 4, and sent as an Adjust event after a
     * successful sign.
     */
    private var adjustEventToken: String? = null
    private var canSignToday = false
    private var todayIndex = 0
    private var currentDay = 0
    private var busy = false
    private var rewardDone = false

    private val dateTexts = arrayOf("", "", "", "", "")
    private val coinCounts = intArrayOf(80, 80, 80, 80, 80)
    /**
     * State codes set by loadSignState: 1 is claimable today, 2 is tomorrow after today is already
     * signed, 3 is a day already signed, and 4 is a day not yet reached.
     */
    private val states = IntArray(5)

    private var coinReward = 80
    /**
     * Shared with the today and next item views through setHandler, so message codes not sent from
     * this class can also arrive here.
     */
    private val handler = Handler(Looper.getMainLooper(), this)

    init {
        // The state must be loaded before the items are built and before the positive button is
        // decided.
        loadSignState()

        // Fixed 242 dp height, converted to pixels with the stored density.
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (242 * Preferences.instance.density).toInt())
        params.gravity = Gravity.CENTER_HORIZONTAL
        container.layoutParams = params
        container.gravity = Gravity.CENTER_HORIZONTAL
        container.orientation = LinearLayout.VERTICAL
        binding.content.addView(container)
        populateItems(container)

        val root = binding.root
        setContentView(root)
        if (canSignToday) {
            setPositiveButton(R.string.receive, null)
        }
        setNegativeButton(R.string.cancel, null)
        AdManager.closeNotifier.addListener(this)
    }

    private fun finishSign(today: Boolean) {
        // Runs both for finishing a claim and for closing without one.
        binding.content.lock()
        if (today) {
            // The today item then reports back through the handler; message 2 either advances the
            // next item or scrolls in a new block.
            todayView?.onSignAction() ?: Unit
        } else {
            fragment?.dismissSafely()
        }
    }

    private fun claimReward() {
        val allowAds = !Preferences.instance.isVipEnabled
            && VersionInfo.getFlavor() != "jrtt"
        // Ads are skipped for VIP users and for the jrtt flavor; the interstitial is tried only
        // when no video could be shown.
        val shownVideo = allowAds && VideoLocation.DAILY_BONUS.showVideo(activity)
        if (shownVideo) {
            // The reward waits for onAdClosed, so the dialog is locked against cancel and outside
            // taps until then.
            busy = true
            rewardDone = false
            fragment?.dialog?.setCanceledOnTouchOutside(false)
            fragment?.dialog?.setCancelable(false)
        } else if (allowAds && InterstitialLocation.DAILY_BONUS.showInterstitial(activity, false)) {
            rewardDone = true
            // completeSign runs first, and the item animation follows 200 ms later.
            handler.sendEmptyMessage(7)
            handler.sendEmptyMessageDelayed(1, 200)
        } else {
            completeSign()
            finishSign(true)
            rewardDone = true
        }
    }

    private fun animateItems() {
        // Called after completeSign, so the reloaded state already counts today's sign and may
        // start a new block.
        loadSignState()
        for (i in 1..4) {
            val item = LayoutInflater.from(context).inflate(R.layout.item_daily_sign, null) as SignItemView
            item.bindViews()
            item.setCoinsText("" + coinCounts[i])
            item.setDateText(dateTexts[i])
            item.setState(states[i])
            container.addView(item)
        }

        // Four fresh items are added under the five existing ones; shifting every child up by the
        // top of child 4 leaves the last old item at the top of the view.
        val height = -container.getChildAt(4).top
        val animator = ValueAnimator.ofFloat(0f, 1f)
        val dialog = this
        animator.addUpdateListener { updateTranslation(height, dialog, it) }
        animator.duration = 500
        animator.start()
    }

    private fun completeSign() {
        canSignToday = false
        val dialog = fragment?.dialog
        // Hides the receive button so the claim cannot be repeated.
        if (dialog is AlertDialog) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility = View.GONE
        }

        val pf = Preferences.instance
        // Setting signDate to currentDay makes loadSignState report canSignToday false until
        // today moves past it.
        pf.signTimes.value++
        pf.signDate.value = currentDay
        // coinReward was set by loadSignState from the today slot, or keeps its default of 80.
        Item.COIN.gain(GainLocation.DAILY_SIGN, coinReward)

        adjustEventToken?.let { eventToken -> Adjust.trackEvent(AdjustEvent(eventToken)) }
    }

    private fun populateItems(layout: LinearLayout) {
        for (i in 0..4) {
            val item = LayoutInflater.from(context).inflate(R.layout.item_daily_sign, null) as SignItemView
            item.bindViews()
            item.setCoinsText("" + coinCounts[i])
            item.setDateText(dateTexts[i])
            item.setState(states[i])
            layout.addView(item)
            // Only the today item and the one after it receive the handler; the ad icon marks
            // today when an ad would run on claiming.
            if (canSignToday) {
                if (i == todayIndex) {
                    todayView = item
                    item.setHandler(handler)
                    if (Preferences.instance.isVipEnabled || VersionInfo.getFlavor() == "jrtt") {
                    } else if (VideoLocation.DAILY_BONUS.hasVideo()) {
                        item.setAdIcon()
                    } else if (InterstitialLocation.DAILY_BONUS.hasInterstitial(false)) {
                        item.setAdIcon()
                    }
                } else if (i == todayIndex + 1) {
                    nextView = item
                    item.setHandler(handler)
                }
            }
        }
    }

    private fun loadSignState() {
        val pf = Preferences.instance
        currentDay = pf.today
        canSignToday = currentDay > pf.signDate.value
        // Pulls a signDate that lies more than one day ahead back to tomorrow.
        if (pf.signDate.value - currentDay > 1) {
            pf.signDate.value = currentDay + 1
        }
        // A gap of more than one day breaks the streak, so signTimes returns to 0.
        if (currentDay - pf.signDate.value > 1) {
            pf.signTimes.value = 0
        }
        // The five items start at the first day of the current four-day block
        val previousSignTimes = pf.signTimes.value
        val previousDays = previousSignTimes - 1
        // Integer division truncates toward zero. signTimes 5 gives previousDays 4 and firstDay 5,
        // so the days are 5 to 9. signTimes 0 gives -1 / 4 = 0, so firstDay is 1.
        val preceding = previousDays / 4 * 4
        val firstDay = preceding + 1
        for (idx in 0..4) {
            val targetDay = firstDay + idx
            // Day d uses the reward for streak index d - 1.
            coinCounts[idx] = DailyBonusConfig.getCoinReward(targetDay - 1)
            if (targetDay <= pf.signTimes.value) {
                states[idx] = 3
            } else {
                states[idx] = 4
            }
            // Today is signTimes + 1 when it is still claimable and signTimes once it is signed.
            // Example: signTimes 5, claimable, firstDay 5: idx 1 (day 6) becomes today with state
            // 1, and idx 2 (day 7) becomes tomorrow.
            if (targetDay == pf.signTimes.value + if (canSignToday) 1 else 0) {
                dateTexts[idx] = context.getString(R.string.today)
                if (canSignToday) {
                    states[idx] = 1
                    coinReward = coinCounts[idx]
                    todayIndex = idx
                    when (idx) {
                        0 -> adjustEventToken = "tjpnm0"
                        2 -> adjustEventToken = "kffguf"
                        4 -> adjustEventToken = "inw1vg"
                    }
                }
            } else if (targetDay == pf.signTimes.value + if (canSignToday) 2 else 1) {
                dateTexts[idx] = context.getString(R.string.tomorrow)
                if (!canSignToday) {
                    states[idx] = 2
                }
            } else {
                dateTexts[idx] = String.format(context.getString(R.string.day), targetDay)
            }
        }
    }

    override fun onDismissed(stateSaved: Boolean, dialog: DialogInterface) {
        AdManager.closeNotifier.removeListener(this)
        // Drops any pending complete or finish steps so that completeSign cannot run after the
        // dialog is gone.
        handler.removeMessages(7)
        handler.removeMessages(1)
        super.onDismissed(stateSaved, dialog)
    }

    override fun onDialogCreated(dialog: AlertDialog) {
        var button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // The click listener is replaced so the button no longer dismisses by default;
        // onPositiveClick sends it through claimReward.
        if (canSignToday && button != null) {
            button.setTextColor(context.resources.getColor(R.color.dialog_posi))
            button.typeface = Typeface.DEFAULT_BOLD
            button.setOnClickListener { onPositiveClick(this, it) }
        }
        button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        button?.typeface = Typeface.DEFAULT_BOLD
        button?.setTextColor(Color.BLACK)
        button?.setOnClickListener { onNegativeClick(this, it) }
    }

    override val stateConfig get() = dialogType

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> finishSign(true)
            2 -> {
                if (nextView == null) {
                    animateItems()
                } else {
                    nextView!!.onSignAction()
                }
            }

            // Messages 3 and 4 close the dialog, 5 makes it cancelable again, and 6 closes it
            // through finishSign(false).
            3, 4 -> fragment?.dismissSafely()
            5 -> {
                fragment?.dialog?.setCanceledOnTouchOutside(true)
                fragment?.dialog?.setCancelable(true)
            }

            6 -> finishSign(false)
            7 -> completeSign()
        }
        // Every message counts as handled, including unknown codes.
        return true
    }

    override fun onAdClosed(rewarded: Boolean, closed: Boolean, shown: Boolean, location: String) {
        // Every ad close ends the busy state, whether or not a reward was earned.
        busy = false
        if (closed) {
            // Posted to the main looper because this callback may arrive on another thread; only
            // closed ads allow dismissing again.
            handler.post { allowDismiss(this) }
        }
        // A closed video without a reward leaves today unsigned and the receive button visible.
        if (closed && rewarded) {
            VideoLocation.DAILY_BONUS.getReward()
            handler.sendEmptyMessage(7)
            handler.sendEmptyMessageDelayed(1, 200)
        }
    }

    /**
     * Implemented by the item views, which run their sign animation when called.
     */
    interface DoneCallback {
        fun onSignAction()
    }
}
