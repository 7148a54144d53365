/*
 * Shows a five-day daily sign-in pad and lets the user claim today's coins once per day, possibly
 * after a rewarded video or an interstitial ad. The constructor first derives the card window,
 * labels, states and today's reward from Preferences in initSignState, and only then builds the
 * cards and buttons from those arrays. A claim starts from the positive button in tryClaim and
 * ends in grantReward, which persists the new streak and sign date and pays out. The work after an
 * ad is routed through the main-thread handler as numbered messages, and onAdClosed resumes a
 * video claim. The ad-close listener registered in init is removed again in onDismissed.
 */
package com.ixtafen.cross_stitch.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.DialogInterface
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.config.DailyBonusConfig
import com.ixtafen.cross_stitch.databinding.DialogSignLandBinding
import com.ixtafen.cross_stitch.helper.GainLocation
import com.ixtafen.cross_stitch.helper.InterstitialLocation
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.helper.VideoLocation
import com.ixtafen.cross_stitch.widget.SignCardItemView
import com.ixtafen.dialog.StateDialogFragment
import com.ixtafen.util.VersionInfo
import com.inapp.cross.stitch.jrtt.R

/**
 * The class is both the handler's callback and an AdManager close listener, so ad results and
 * delayed steps all arrive on the main thread in handleMessage.
 */
class SignLandDialog(val activity: FragmentActivity) : DFBaseAlertDialog(activity), Handler.Callback, AdCloseListener {

    /**
     * Set in buildCards only when a claim is open: the card at todayIndex, and the one after it if
     * that card falls inside the five-card window.
     */
    private var todayCard: SignDialog.DoneCallback? = null
    private var tomorrowCard: SignDialog.DoneCallback? = null
    /**
     * Stays null unless today's card sits at window position 0, 2 or 4, so grantReward tracks an
     * event only on those positions.
     */
    private var adjustEventToken: String? = null

    private var canClaim = false
    private var todayIndex = 0
    private var signDay = 0
    /**
     * True while a rewarded video is out; both buttons ignore clicks until onAdClosed clears it.
     */
    private var rewardPending = false
    private var adShown = false

    private val binding = DialogSignLandBinding.inflate(inflater)
    private val days = Array(5) { "" }
    private val coins = IntArray(5) { 80 }
    /**
     * Per-card state codes assigned in initSignState: 3 signed, 4 not yet, 1 claimable today, 2
     * tomorrow when nothing is claimable.
     */
    private val signStates = IntArray(5)
    private var todayCoinValue = 80

    private val handler = Handler(Looper.getMainLooper(), this)

    init {
        // This must run before buildCards, which reads canClaim, todayIndex, coins, days and
        // signStates.
        initSignState()
        // The pad height is 242 scaled by the screen density.
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (242 * Preferences.density).toInt()
        )
        params.gravity = Gravity.CENTER_HORIZONTAL
        val view = LayoutInflater.from(context).inflate(R.layout.sign_pad_layout, null)
        (view as LinearLayout).let {
            binding.content.addView(it, params)
            buildCards(it)
        }
        setContentView(binding.root)

        if (canClaim) {
            // The null listener is replaced in onDialogCreated, so the button only exists when
            // there is something to claim.
            setPositiveButton(R.string.receive, null)
        }
        setNegativeButton(R.string.cancel, null)

        AdManager.closeNotifier.addListener(this)
    }

    private fun allowOutsideDismiss() {
        fragment?.dialog?.setCanceledOnTouchOutside(true)
        fragment?.dialog?.setCancelable(true)
    }

    /**
     * For today, locks the pad and runs the today card's sign action; otherwise locks it and
     * dismisses the dialog.
     */
    private fun finishSign(today: Boolean) {
        binding.content.lock()
        if (today) {
            todayCard?.onSignAction()
        } else {
            fragment?.dismissSafely()
        }
    }

    private fun tryClaim() {
        // The ad gate applies only to non-VIP users on flavors other than "jrtt"; otherwise the
        // reward is granted at once.
        val needGate = !Preferences.isVipEnabled && VersionInfo.flavor != "jrtt"
        when {
            needGate && VideoLocation.DAILY_BONUS.showVideo(activity) -> {
                rewardPending = true
                adShown = false
                // 播放视频期间禁止关闭对话框
                fragment?.dialog?.setCanceledOnTouchOutside(false)
                fragment?.dialog?.setCancelable(false)
            }
            // When an interstitial shows, the reward is granted right away (message 7) and the
            // card action follows 200 ms later (message 1), so the streak is saved before the card
            // changes.
            needGate && InterstitialLocation.DAILY_BONUS.showInterstitial(activity, false) -> {
                adShown = true
                handler.sendEmptyMessage(7)
                handler.sendEmptyMessageDelayed(1, 200)
            }
            else -> {
                grantReward()
                finishSign(true)
                adShown = true
            }
        }
    }

    override val stateConfig: StateDialogFragment.Registration get() = SignDialog.dialogType
    override fun onDialogCreated(dialog: AlertDialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.let { button ->
            if (canClaim) {
                button.setTextColor(context.resources.getColor(R.color.dialog_posi))
                button.typeface = Typeface.DEFAULT_BOLD
                // A listener set directly on the button stops AlertDialog from dismissing by
                // itself on click, so the dialog stays open through the ad and the sign animation.
                button.setOnClickListener { onPositiveClick() }
            }
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.let { button ->
            button.typeface = Typeface.DEFAULT_BOLD
            button.setTextColor(Color.BLACK)
            button.setOnClickListener { onNegativeClick() }
        }
    }
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> finishSign(true)
            2 -> {
                // When there is no tomorrow card, for example on the last card of the window,
                // message 4 is sent instead and the dialog is dismissed.
                tomorrowCard?.onSignAction() ?: handler.sendEmptyMessage(4)
            }
            3, 4 -> fragment?.dismissSafely()
            5 -> allowOutsideDismiss()
            6 -> finishSign(false)
            7 -> grantReward()
        }
        return true
    }

    // region AdCloseListener
    override fun onAdClosed(rewarded: Boolean, closed: Boolean, extra: Boolean, adTag: String) {
        // This is cleared on any close report while the dialog is registered, rewarded or not.
        rewardPending = false
        if (closed) {
            handler.post { allowOutsideDismiss() }
        }
        // The reward is paid only if the video was both closed and rewarded, using the same
        // grant-then-animate sequence as the interstitial path.
        if (closed && rewarded) {
            VideoLocation.DAILY_BONUS.getReward()
            handler.sendEmptyMessage(7)
            handler.sendEmptyMessageDelayed(1, 200)
        }
    }
    // endregion

    override fun onDismissed(stateSaved: Boolean, dialog: DialogInterface) {
        AdManager.closeNotifier.removeListener(this)
        // Pending grant and sign messages are dropped so neither runs against a dismissed dialog.
        handler.removeMessages(7)
        handler.removeMessages(1)
        super.onDismissed(stateSaved, dialog)
    }
// region Button actions
    private fun onPositiveClick() {
        if (!rewardPending) {
            tryClaim()
        }
    }

    private fun onNegativeClick() {
        if (!rewardPending) {
            dismissFragment()
        }
    }
// endregion

    // region 初始化数据
    private fun buildCards(root: LinearLayout) {
        val row1 = root.findViewById<View>(R.id.linear_1) as LinearLayout
        val row2 = root.findViewById<View>(R.id.linear_2) as LinearLayout
        // Weighted empty views on both ends of the second row center its two cards; the first row
        // holds cards 0 to 2.
        val empty = View(context)
        val lp = LinearLayout.LayoutParams(0, 1)
        lp.weight = 1f
        empty.layoutParams = lp
        row2.addView(empty)
        for (i in 0..4) {
            val card = LayoutInflater.from(context).inflate(R.layout.item_daily_sign_land, root, false) as SignCardItemView
            card.prepare()
            card.setCoinsText(coins[i].toString())
            card.setDateText(days[i])
            card.setState(signStates[i])
            if (i < 3) {
                row1.addView(card)
            } else {
                row2.addView(card)
            }

            // 识别当天的卡，如果可领取，则需要设置按钮和事件
            if (canClaim && i == todayIndex) {
                todayCard = card
                card.setHandler(handler)
                // The ad badge uses the same gate as tryClaim, and appears when either a video or
                // an interstitial is ready.
                if (!Preferences.isVipEnabled && VersionInfo.flavor != "jrtt") {
                    if (VideoLocation.DAILY_BONUS.hasVideo()) {
                        card.showAdBadge()
                    } else {
                        if (InterstitialLocation.DAILY_BONUS.hasInterstitial(false)) {
                            card.showAdBadge()
                        }
                    }
                }
            } else if (canClaim && i == todayIndex + 1) {
                tomorrowCard = card
                card.setHandler(handler)
            }
        }
        val empty1 = View(context)
        val lp1 = LinearLayout.LayoutParams(0, 1)
        lp1.weight = 1f
        empty1.layoutParams = lp1
        row2.addView(empty1)
    }

    private fun initSignState() {
        Preferences.let {
            signDay = it.today
            // signDay is today. A claim is open only when it is past the last
            // recorded sign date.
            canClaim = signDay > it.signDate.value

            // 记录的签到日期超前当前天数一天以上时修正
            if (it.signDate.value - signDay > 1) {
                it.signDate.value = signDay + 1
            }

            // 跳天，重置链接
            if (signDay - it.signDate.value > 1) {
                it.signTimes.value = 0
            }

            it.signTimes.value
            // The window starts at 1, 5, 9 and so on, and each window repeats the previous one's
            // last day. For example, signTimes 4 gives (3/4)*4+1 = 1, showing days 1 to 5;
            // signTimes 5 gives 5, showing days 5 to 9; signTimes 0 truncates (-1)/4 to 0 and also
            // gives 1.
            val i = (it.signTimes.value - 1) / 4 * 4 + 1
            for (j in 0..4) {
                coins[j] = DailyBonusConfig.getCoinReward(i - 1 + j)
                // 已签到
                if (i + j <= it.signTimes.value) {
                    signStates[j] = 3
                } else {
                    signStates[j] = 4
                }
                // Today is day signTimes+1 while a claim is open, or day signTimes after claiming.
                // With signTimes 4 and a claim open, day 5 is today at j = 4, and tomorrow falls
                // outside the window.
                if (i + j == it.signTimes.value + if (canClaim) 1 else 0) {
                    days[j] = context.getString(R.string.today)
                    if (canClaim) {
                        // 可领取
                        signStates[j] = 1
                        todayCoinValue = coins[j]
                        todayIndex = j
                        when (j) {
                            0 -> adjustEventToken = "ADJUST_EVENT_TOKEN_DAY_1"
                            2 -> adjustEventToken = "ADJUST_EVENT_TOKEN_DAY_3"
                            4 -> adjustEventToken = "ADJUST_EVENT_TOKEN_DAY_5"
                        }
                    }
                } else if (i + j == it.signTimes.value + if (canClaim) 2 else 1) {
                    // add tomorrow
                    days[j] = context.getString(R.string.tomorrow)
                    if (!canClaim) {
                        signStates[j] = 2
                    }
                } else {
                    days[j] = String.format(context.getString(R.string.day), i + j)
                }
            }
        }
    }
// endregion

    // region 签到动作
    fun grantReward() {
        // Clearing canClaim and hiding the positive button prevents a second claim from the same
        // dialog.
        canClaim = false
        val dialog = fragment?.dialog
        if (dialog is AlertDialog) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility = View.GONE
        }
        // The streak count and sign date are saved together, so the next initSignState sees today
        // as already signed.
        Preferences.let {
            // 刷新天数
            it.signTimes.value = it.signTimes.value + 1
            // 更新签到日期
            it.signDate.value = signDay
        }
        Item.COIN.gain(GainLocation.DAILY_SIGN, todayCoinValue)
        adjustEventToken?.let { Adjust.trackEvent(AdjustEvent(it)) }
    }
// endregion
}
