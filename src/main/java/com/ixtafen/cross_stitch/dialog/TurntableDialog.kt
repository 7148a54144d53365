/*
 * Runs a six-slot prize wheel dialog that pays coins on each spin and keeps the unpaid remainder
 * of a spin's target for the next one. A spin starts after a rewarded video closes successfully:
 * `RewardAdListener` calls `spin`, which credits coins and records state, and `startSpinAnimation`
 * drives the wheel until `SpinEndListener` calls `finishSpin` to unlock the dialog. The listeners
 * live in `dialogTag.args` rather than in the dialog instance, so they reach the current dialog
 * through `dialogTag.showingFragment`. `spinState` carries the in-progress spin across recreation
 * so `onRestoreInstanceState` can reapply the spinning lockout.
 */
package com.ixtafen.cross_stitch.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdLoadListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.bitmap.CoinFormatter
import com.ixtafen.cross_stitch.databinding.DialogTurntableBinding
import com.ixtafen.cross_stitch.enums.TurnTableItem
import com.ixtafen.cross_stitch.helper.GainLocation
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.helper.VideoLocation
import com.ixtafen.cross_stitch.listener.AbstractAnimatorListener
import com.ixtafen.cross_stitch.model.SpinItem
import com.ixtafen.cross_stitch.widget.BounceInterpolator
import com.ixtafen.dialog.StateDialogFragment
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.util.MainHandler
import kotlin.random.Random

// 大转盘
class TurntableDialog(val activity: FragmentActivity) : StatefulDialog(activity), View.OnClickListener {
    private val binding: DialogTurntableBinding = DialogTurntableBinding.inflate(layoutInflater)
    /**
     * Evaluates to 60; it is the base target of every default spin and is also passed to
     * `setItems`.
     */
    private val fullRotation: Int = 180 / 3
    /**
     * Remainder of the previous spin's target not covered by its reward; it is added to the next
     * default target.
     */
    private var extraTarget: Int = 0
    private var lastReward: SpinItem? = null
    /**
     * The very bundle handed out by `onSaveInstanceState`, holding the `SPINNING`, `EXTRA_TARGET`
     * and `REWARD_ITEM` keys.
     */
    private val spinState = Bundle()

    private val rewards = arrayOfNulls<SpinItem>(6)
    init {
        rewards[0] = SpinItem(TurnTableItem.COINS_1, 20)
        rewards[1] = SpinItem(TurnTableItem.COINS_1, 40)
        rewards[2] = SpinItem(TurnTableItem.COINS_2, 120)
        rewards[3] = SpinItem(TurnTableItem.COINS_2, 200)
        rewards[4] = SpinItem(TurnTableItem.COINS_3, 999)
        rewards[5] = SpinItem(TurnTableItem.COINS_4, 9999)
        binding.turntableView.setItems(rewards, fullRotation)
        binding.coins.text = CoinFormatter.format(Item.COIN.count())
        // The ad button lights only when a video is ready now; `AdShowListener` can light it
        // later.
        binding.ad.isActivated = VideoLocation.TURNTABLE.hasVideo()
        binding.ad.setOnClickListener(this)
        setContentView(binding.root)
        addListeners()
    }

    override val dialogInfo: StateDialogFragment.Registration
        get() = dialogTag

    /**
     * Listeners live in dialogTag.args, not in this instance. They are unregistered only on a
     * real dismissal, not on one caused by saving state.
     */
    override fun onDismissed(stateSaved: Boolean, dialog: DialogInterface) {
        if (!stateSaved) {
            removeListeners()
        }
        super.onDismissed(stateSaved, dialog)
    }

    /**
     * Locks the dialog before turning, then pays the prize at the index the view returns. Keys are
     * swallowed and outside touches ignored until `finishSpin` undoes both.
     */
    private fun spin(court: Int = fullRotation + extraTarget) {
        spinState.putBoolean(SPINNING, true)
        setOnKeyListener(::swallowKeyDuringSpin)
        setCanceledOnTouchOutside(false)
        binding.ad.visibility = View.INVISIBLE

        val index = binding.turntableView.spin(court)
        // A negative index means no prize is credited or recorded.
        if (index < 0) {
            return
        }
        val spinItem = binding.turntableView.items?.get(index) ?: return
        // 奖励用户对应的金币
        Item.COIN.gain(GainLocation.TURN_TABLE, spinItem.count * spinItem.unit.unitValue)
        // 超出本次奖励的部分留作下次转动的额外目标
        extraTarget = Math.max(0, court - spinItem.count * spinItem.unit.unitValue)
        // Example: with `court` 60 and a reward worth 40, `extraTarget` becomes 20, so the next
        // default target is 80. A reward worth 120 leaves 0.
        lastReward = spinItem
        spinState.putInt(EXTRA_TARGET, extraTarget)
        spinState.putInt(REWARD_ITEM, index)
        // The counter is incremented before the check, so each event fires on the 3rd, 5th and
        // 10th spin.
        Preferences.spinTimes.value++
        when (Preferences.spinTimes.value) {
            3 -> EwEventSDK.logEvent("7fi2b8")
            5 -> EwEventSDK.logEvent("9bp2er")
            10 -> EwEventSDK.logEvent("c7ok9f")
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.ad -> {
                // When the video cannot be shown, the policy disagree dialog is shown instead.
                if (VideoLocation.TURNTABLE.showVideo(activity)) {
                    return
                }
                EwPolicySDK.newDisagreeDialogBuilder(activity).show()
            }
            binding.positive -> {
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Only a state saved mid-spin needs restoring; otherwise the dialog keeps its freshly
        // built look.
        if (!savedInstanceState.getBoolean(SPINNING, false)) {
            return
        }
        spinState.putAll(savedInstanceState)
        setOnKeyListener(::swallowKeyDuringSpin)
        setCanceledOnTouchOutside(false)
        binding.ad.visibility = View.INVISIBLE

        val index = savedInstanceState.getInt(REWARD_ITEM)
        val spinItem = binding.turntableView.items
        if (spinItem?.size ?: 0 > index) {
            val spinItemObject = spinItem?.get(index)!!
            // `spin` already credited the reward, so subtracting it shows the pre-spin balance
            // until `finishSpin` refreshes it.
            binding.coins.text = CoinFormatter.format(Item.COIN.count() - spinItemObject.count * spinItemObject.unit.unitValue)
            extraTarget = savedInstanceState.getInt(EXTRA_TARGET)
            lastReward = spinItemObject
        }
    }

    override fun onSaveInstanceState(): Bundle {
        return spinState
    }

    fun finishSpin() {
        setOnKeyListener(null)
        setCanceledOnTouchOutside(true)
        CoinsFlyDialog(activity).apply {
            // Falls back to 20 when no reward was recorded.
            setCoinCount(lastReward?.count ?: 20)
        }.showFragment(activity.supportFragmentManager)
        binding.coins.text = CoinFormatter.format(Item.COIN.count())
        binding.ad.visibility = View.VISIBLE
        if (!VideoLocation.TURNTABLE.hasVideo()) binding.ad.isActivated = false
        spinState.putBoolean(SPINNING, false)
    }

    /**
     * A nested, non-inner class holds no reference to a dialog, so it looks up whichever
     * `TurntableDialog` is showing at callback time.
     */
    private class AdShowListener : AdLoadListener {
        override fun onAdLoaded(success: Boolean, isVideo: Boolean, adType: String) {
            if (!isVideo) return
            // Posted so the view is touched on the main thread.
            MainHandler.post {
                (dialogTag.showingFragment?.dialog as? TurntableDialog)?.binding?.ad?.isActivated = true
            }
        }
    }

    private class RewardAdListener : AdCloseListener {
        override fun onAdClosed(success: Boolean, isVideo: Boolean, adCompleted: Boolean, adType: String) {
            if (isVideo && success) {
                // Only a successful video consumes the ad spin, claims the reward and triggers
                // `spin` with the default target.
                Item.SPIN.useByAd()
                VideoLocation.TURNTABLE.getReward()
                MainHandler.post {
                    (dialogTag.showingFragment?.dialog as? TurntableDialog)?.spin()
                }
            }
        }
    }

    private class SpinEndListener : AbstractAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) {
            (dialogTag.showingFragment?.dialog as? TurntableDialog)?.finishSpin()
        }
    }

    companion object {
        val dialogTag = StateDialogFragment.Registration("TurntableDialogTag", 6) { context ->
            TurntableDialog(context as FragmentActivity)
        }
        private const val SPINNING = "spinning"
        private const val EXTRA_TARGET = "extraTarget"
        private const val REWARD_ITEM = "rewardItem"

        @JvmStatic
        fun startSpinAnimation(start: Float, court: Float) {
            ValueAnimator.ofFloat(start, court).also {
                it.interpolator = BounceInterpolator()
                // Random length from 5000 to 9999 ms.
                it.duration = 5000L + Random.nextInt(5000)
                it.addUpdateListener { animator ->
                    val value = animator.animatedValue as Float;
                    // Frames arriving while no `TurntableDialog` is showing are skipped; the
                    // animation itself keeps running.
                    val dialog = dialogTag.showingFragment?.dialog as? TurntableDialog ?: return@addUpdateListener
                    dialog.binding.turntableView.setDegree(value)

                }
                it.addListener(SpinEndListener())
            }.start()
        }

        private fun addListeners() {
            // Slots 4 and 5 hold at most one listener each, so building the dialog again does not
            // register duplicates.
            if (dialogTag.args[4] == null) {
                dialogTag.args[4] = AdShowListener().also { AdManager.loadNotifier.addListener(it) }
            }
            if (dialogTag.args[5] == null) {
                dialogTag.args[5] = RewardAdListener().also { AdManager.closeNotifier.addListener(it) }
            }
        }

        private fun removeListeners() {
            (dialogTag.args[4] as? AdLoadListener)?.let { AdManager.loadNotifier.removeListener(it) }
            (dialogTag.args[5] as? AdCloseListener)?.let { AdManager.closeNotifier.removeListener(it) }
        }

        private fun swallowKeyDuringSpin(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            // Consumes every key, including back, so the dialog cannot be closed mid-spin.
            return true
        }
    }
}
