/*
 * Shows a bar that slides in to offer a rewarded video and slides out again, with timing driven by
 * a main-looper Handler. A MSG_ONLY_CHECK_REWARD_TIMEOUT message, scheduled at nextRewardTime,
 * decides whether to slide the bar in or out, and MSG_CHECK_TO_HIDE always slides it out.
 * startTimer schedules the first check and registers the ad listeners, and unregister removes
 * them. After the bar slides in, a circular progress runs for SidebarConfig.currentCountdown
 * seconds, then startCountdown hides the bar and schedules the next check. Ad callbacks set the
 * rewarded and videoClicked flags, grant the reward, and reschedule checks. nextRewardTime lives
 * in the companion object, so every instance shares it.
 */
package com.ixtafen.cross_stitch.helper

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdLoadListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.cross_stitch.config.SidebarConfig
import com.ixtafen.cross_stitch.listener.AbstractAnimatorListener
import com.ixtafen.cross_stitch.listener.RewardedVideoListener
import com.ixtafen.cross_stitch.widget.CircleProgressBar
import com.inapp.cross.stitch.jrtt.R
import kotlin.math.max

class RewardBarController(
    private val activity: Activity,
    private val contentView: View,
    private val rewardListener: RewardedVideoListener
) : AdCloseListener, AdLoadListener, Handler.Callback {

    /**
     * handleMessage runs on the main thread, so it can touch views and animators directly.
     */
    private val handler = Handler(Looper.getMainLooper(), this)
    private var progressAnimator: ValueAnimator? = null
    private var showAnimator: ValueAnimator? = null

    /**
     * While true, timeout checks neither show nor hide the bar; it is cleared only by a closed ad.
     */
    private var rewarded = false
    private var videoClicked = false

    init {
        contentView.setOnClickListener { onContentClick(it) }
    }

    /**
     * The flags are set only when showVideo reports that a video was started.
     */
    private fun onContentClick(view: View) {
        if (VideoLocation.POPUP_COINS.showVideo(activity)) {
            videoClicked = true
            rewarded = true
        }
    }

    private fun checkRewardTimeout() {
        // Resends a check only when the scheduled time has passed and a time was set; a check
        // still pending in the future is left to fire on its own.
        if (nextRewardTime < SystemClock.uptimeMillis() && nextRewardTime != 0L) {
            handler.sendEmptyMessage(MSG_ONLY_CHECK_REWARD_TIMEOUT)
        }
    }

    private fun animateOut() {
        progressAnimator?.takeIf { it.isRunning }?.cancel()
        // Slides the bar right by its measured width; when the slide ends, the bar becomes
        // INVISIBLE and the listener is told it closed.
        ObjectAnimator.ofFloat(contentView, "translationX", contentView.translationX, contentView.measuredWidth.toFloat()).apply {
            interpolator = DecelerateInterpolator(2f)
            addListener(object : AbstractAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    contentView.visibility = View.INVISIBLE
                    rewardListener.onClose()
                }
            })
            start()
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // With no reward pending, the bar is shown when the listener is ready, the sidebar
            // allows watching and a video is available; otherwise a visible bar is hidden.
            MSG_ONLY_CHECK_REWARD_TIMEOUT -> if (!rewarded) {
                if (rewardListener.isReady() && SidebarConfig.canWatch()) {
                    if (VideoLocation.AUTO_CHECK_POPUP_COINS.hasVideo()) {
                        animateIn()
                    } else if (contentView.visibility == View.VISIBLE) {
                        animateOut()
                    }
                } else if (contentView.visibility == View.VISIBLE) {
                    // A running slide-in is cancelled instead, and its cancel listener in
                    // animateIn then calls animateOut.
                    showAnimator?.let {
                        if (it.isRunning) {
                            it.cancel()
                            return true
                        }
                    }
                    animateOut()
                }
            }
            MSG_CHECK_TO_HIDE -> animateOut()
        }
        return true
    }

    override fun onAdShown(isRewarded: Boolean, highPriority: Boolean, category: String) {
        if (isRewarded) {
            // A shown video drops the pending check and hides the bar.
            rewarded = true
            handler.removeMessages(MSG_ONLY_CHECK_REWARD_TIMEOUT)
            handler.sendEmptyMessage(MSG_CHECK_TO_HIDE)
        }
    }

    override fun onAdLoaded(isRewarded: Boolean, highPriority: Boolean, category: String) {
        if (isRewarded) {
            // A newly loaded rewarded ad can trigger a check that is already overdue.
            checkRewardTimeout()
        }
    }

    /**
     * Hides the bar and drops the pending check, leaving nextRewardTime unchanged, so no new check
     * is scheduled here.
     */
    fun resetTimers() {
        handler.removeMessages(MSG_ONLY_CHECK_REWARD_TIMEOUT)
        handler.sendEmptyMessage(MSG_CHECK_TO_HIDE)
    }

    override fun onAdLoadFailed(isRewarded: Boolean, highPriority: Boolean, category: String) {
        super.onAdLoadFailed(isRewarded, highPriority, category)
    }

    private fun updateProgress(progressBar: CircleProgressBar, animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        progressBar.progress = progress
    }

    private fun onRewardGranted() {
        rewardListener.onReward()
        VideoLocation.POPUP_COINS.getReward()
        if (rewardListener.isReady()) {
            handler.removeMessages(MSG_ONLY_CHECK_REWARD_TIMEOUT)
            SidebarConfig.reset()
            // For example, a clickWait of 30 schedules the next check 30000 ms ahead; when the
            // listener is not ready, no new check is scheduled here.
            nextRewardTime = SystemClock.uptimeMillis() + SidebarConfig.clickWait * 1000
            handler.sendEmptyMessageAtTime(MSG_ONLY_CHECK_REWARD_TIMEOUT, nextRewardTime)
        }
        // The watch count increases on every granted reward, whether or not a new check was
        // scheduled.
        SidebarConfig.watchTimes.apply { value += 1 }
    }

    override fun onAdClosed(isRewarded: Boolean, closed: Boolean, impression: Boolean, category: String) {
        if (closed) {
            if (videoClicked && isRewarded) {
                // A reward is granted only when the video was started from the bar and the ad was
                // rewarded; it is posted to the main-looper handler.
                handler.post { onRewardGranted() }
            } else checkRewardTimeout()
            // The flags are cleared only when closed is true.
            videoClicked = false
            rewarded = false
        }
    }

    fun unregister() {
        AdManager.loadNotifier.removeListener(this)
        AdManager.closeNotifier.removeListener(this)
    }

    private fun startProgressTimer() {
        // Does nothing when the layout has no progress bar.
        val progressBar = contentView.findViewById<CircleProgressBar>(R.id.reward_progress) ?: return
        val time = SidebarConfig.currentCountdown
        // -1 means no countdown: show a full bar
        if (time == -1) {
            progressBar.progress = 1f
            return
        }
        // Runs progress from 1 to 0 over currentCountdown seconds, so 5 gives 5000 ms; at the end,
        // startCountdown hides the bar.
        progressAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = time * 1000L
            addUpdateListener { updateProgress(progressBar, it) }
            addListener(object : AbstractAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    startCountdown()
                }
            })
            start()
        }
    }

    fun startCountdown() {
        handler.removeMessages(MSG_ONLY_CHECK_REWARD_TIMEOUT)
        handler.sendEmptyMessage(MSG_CHECK_TO_HIDE)
        // currentDuration is read before SidebarConfig.next() advances the config, so this wait
        // uses the current step.
        nextRewardTime = SystemClock.uptimeMillis() + SidebarConfig.currentDuration * 1000
        SidebarConfig.next()
        handler.sendEmptyMessageAtTime(MSG_ONLY_CHECK_REWARD_TIMEOUT, nextRewardTime)
    }

    fun startTimer(delay: Int = SidebarConfig.startWait) {
        // max keeps a later time that is already set. For example, if a reward set the next check
        // 60 s ahead, a 10 s delay still leaves it at 60 s.
        nextRewardTime = max(SystemClock.uptimeMillis() + delay * 1000, nextRewardTime)
        handler.sendEmptyMessageAtTime(MSG_ONLY_CHECK_REWARD_TIMEOUT, nextRewardTime)
        AdManager.loadNotifier.addListener(this)
        AdManager.closeNotifier.addListener(this)
    }

    private fun animateIn() {
        // The content is refreshed only when the bar is hidden, so a visible bar is not reset.
        if (contentView.visibility != View.VISIBLE) {
            rewardListener.onUpdateVideoBarContent(contentView)
            ObjectAnimator.ofFloat(contentView, "translationX", contentView.measuredWidth.toFloat(), 0f).apply {
                interpolator = DecelerateInterpolator(2f)
                addListener(object : AbstractAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        rewardListener.onLoaded()
                        startProgressTimer()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        animateOut()
                    }
                })
                // Made visible before start so that the slide in from off-screen right can be
                // seen.
                contentView.visibility = View.VISIBLE
                start()
                showAnimator = this
            }
        }
    }

    companion object {
        const val MSG_CHECK_TO_HIDE = 3
        const val MSG_ONLY_CHECK_REWARD_TIMEOUT = 1

        /**
         * Uses uptime milliseconds and is shared by all instances; 0 means no time has been set,
         * which checkRewardTimeout relies on.
         */
        private var nextRewardTime: Long = 0
    }
}
