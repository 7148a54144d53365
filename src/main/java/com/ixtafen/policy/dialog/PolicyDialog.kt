/*
 * Builds and shows a privacy-policy consent dialog whose layout, link handling, optional consent
 * checkbox and disagree-button placement depend on a publish area, region checks and remote config
 * integers. The nested builder reads options from its argument Bundle into the dialog's fields,
 * wires one click listener to both buttons and only then calls setupViews, which reads those
 * fields. Accepting stores state 1 in a PolicyStateRecord and calls the callback. Disagreeing
 * resolves an action: open an exit dialog, require a timed second tap, or exit. The callback and
 * span mapper survive state saves in dialogInstance.values slots 2 and 3, while a main-looper
 * Handler and an ObjectAnimator drive the checkbox blink hint.
 */
package com.ixtafen.policy.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.EwPolicySDK.DisagreeAction
import com.ixtafen.policy.EwPolicySDK.DisagreeState
import com.ixtafen.policy.R
import com.ixtafen.policy.callback.PolicyExitCallback
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.PolicyDialogs
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.state.PolicyStateRecord
import com.ixtafen.policy.util.AuthStateStore
import com.ixtafen.policy.util.RegionUtils
import com.ixtafen.policy.util.SafeURLSpan
import com.ixtafen.policy.util.ToastUtil
import kotlin.math.min

/**
 * Constructed only by PolicyDialogBuilder; as Handler.Callback it receives the delayed messages
 * that start the checkbox blink animation.
 */
class PolicyDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), Handler.Callback {

    /**
     * Shared by the accept and disagree buttons and attached inside setupViews, so it must be
     * assigned before setupViews runs.
     */
    private var disagreeClickListener: View.OnClickListener? = null
    /**
     * When it returns null or the very span it was given, replaceUrlSpan uses a SafeURLSpan with
     * the same URL instead.
     */
    private var urlSpanMapper: ((URLSpan) -> URLSpan?)? = null

    /**
     * Time of the last checkbox toast, used to allow at most one toast per 2000 ms.
     */
    private var lastToastTime: Long = 0
    /**
     * Created on the first blocked accept and reused afterwards.
     */
    private var blinkAnimator: ObjectAnimator? = null
    /**
     * Stays null unless the checkbox row is set up, in which case no blink is shown.
     */
    private var checkBackground: View? = null
    private var checkBoxVisible: Boolean = false
    /**
     * Defaults to true so that accepting is never blocked when no checkbox is shown.
     */
    private var checkBoxChecked: Boolean = true
    private var publishArea: Int = EwPolicySDK.instance.getPolicyMode()
    /**
     * OnLineCtrl defers the choice to remote config inside applyDisagreeLayout.
     */
    private var disagreeState: DisagreeState = DisagreeState.OnLineCtrl
    private var messageHandler: Handler? = null
    /**
     * When set, closing goes through the fragment instead of dismissing this dialog directly.
     */
    private var fragment: StateDialogFragment? = null

    private fun setupViews() {
        val publishArea = publishArea
        // The checkbox only exists in the China area. For example, area 2 with the checkbox
        // enabled gives false here, and the next line then forces checked to true.
        checkBoxVisible = publishArea == AREA_CHINA && checkBoxVisible
        checkBoxChecked = !checkBoxVisible || checkBoxChecked
        val layoutRes = if (publishArea == AREA_CHINA) R.layout.ew_policy_dialog_private_policy
        else R.layout.ew_policy_dialog_private_policy_gp
        val resId = if (publishArea == AREA_CHINA) R.string.ew_policy_private_policy_msg
        else R.string.ew_policy_pp_footer
        // Must come before every findViewById below, which searches this content.
        setContentView(layoutRes)
        val okView = findViewById<View>(R.id.ew_policy_accept)
        val cancelView = findViewById<View>(R.id.ew_policy_disagree)
        okView?.setOnClickListener(disagreeClickListener)
        cancelView?.setOnClickListener(disagreeClickListener)
        setCanceledOnTouchOutside(false)
        // Consumes every key, including back, so only the two buttons can close the dialog.
        setOnKeyListener { _, _, _ -> true }
        val content = findViewById<TextView>(R.id.ew_policy_private_policy_msg)
        if (content != null) {
            content.movementMethod = LinkMovementMethod.getInstance()
            var str = context.resources.getString(resId)
            // Swaps the placeholder host in the message's links for this app's package name before
            // the HTML is parsed.
            str = str.replace("ew://ixtafen.com".toRegex(), "ew://" + context.packageName)
            val spanStr = toSpanned(str) as SpannableStringBuilder
            val spans = spanStr.getSpans(0, spanStr.length, URLSpan::class.java)
            // The span array is taken before any change, so replacing spans while looping does not
            // affect the iteration.
            for (span in spans) {span?.let { replaceUrlSpan(spanStr, it) } }
            content.text = spanStr
        }
        if (checkBoxVisible) {
            val layoutParams = (okView?.parent as? ConstraintLayout)?.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                // Cuts the button container's top margin to a third, for example 24 px becomes 8
                // px.
                val marginTop = layoutParams.topMargin / 3
                layoutParams.topMargin = marginTop
                (okView?.parent as? ConstraintLayout)?.layoutParams = layoutParams
            }
            val checkTextView = findViewById<TextView>(R.id.ew_policy_check_text)
            if (checkTextView != null) {
                checkTextView.movementMethod = LinkMovementMethod.getInstance()
                var str = context.resources.getString(R.string.ew_policy_private_policy_checkbox_text)
                str = str.replace("ew://ixtafen.com".toRegex(), "ew://" + context.packageName)
                val spanStr = toSpanned(str) as SpannableStringBuilder
                val spans = spanStr.getSpans(0, spanStr.length, URLSpan::class.java)
                for (span in spans) {span?.let { replaceUrlSpan(spanStr, it) } }
                checkTextView.text = spanStr
            }
            val checkView = findViewById<View>(R.id.ew_policy_check)
            if (checkView != null) {
                checkView.isSelected = checkBoxChecked
                checkView.visibility = View.VISIBLE
                checkView.setOnClickListener { onCheckClicked(it) }
            }
            val checkBackgroundView = findViewById<View>(R.id.ew_policy_check_bg)
            // Hidden until the blink animation's start callback makes it visible.
            checkBackgroundView?.visibility = View.INVISIBLE
            checkBackground = checkBackgroundView
        }
        val isChinaRegion = RegionUtils.instance.isChinaRegion(context)
        val isGdprRegion = RegionUtils.instance.isGdprRegion(context)
        if (okView != null && cancelView != null) {
            // The last argument is true only outside both China and GDPR regions, and only then
            // can the OnBottom layout survive.
            applyDisagreeLayout(okView, cancelView, disagreeState, !isChinaRegion && !isGdprRegion)
        }

        // 判断Landscape mode
        if (!isChinaRegion) {
            // Returns from setupViews when the scroll view is absent, skipping only this final
            // sizing step.
            val root = findViewById<View>(R.id.ew_desc) ?: return
            val parent = root.parent
            val rootParams = root.layoutParams
            if (root is ScrollView && parent is ConstraintLayout && rootParams is ConstraintLayout.LayoutParams) {
                // Outside the China area the scroll view is measured against the button row,
                // otherwise against the checkbox.
                val buttons = if (publishArea != AREA_CHINA) R.id.ew_buttons else R.id.ew_policy_check
                if (findViewById<View>(buttons) == null) return
                // Inside this branch isChinaRegion is false, so the landscape width dimension is
                // the one read.
                val maxWidth = context.resources.getDimension(if (isChinaRegion) R.dimen.ew_policy_dialog_width else R.dimen.ew_policy_dialog_land_width).toInt()
                // Usable height is the screen height minus the navigation bar height.
                val maxHeight = context.resources.displayMetrics.heightPixels - RegionUtils.instance.getNavigationBarHeight(context)
                // 切换RootView的约束
                val originMaxHeight = rootParams.matchConstraintMaxHeight
                // These steps temporarily stretch the scroll view between its top constraint and
                // the buttons with no max height. The parent is then measured at an exact width
                // and height, so the scroll view's measured height is the space left above the
                // buttons.
                rootParams.height = LayoutParams.MATCH_CONSTRAINT
                rootParams.matchConstraintMaxHeight = 0
                rootParams.bottomToTop = buttons
                parent.layoutParams.height = LayoutParams.MATCH_PARENT
                parent.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY))
                // 测量真实高度
                rootParams.matchConstraintMaxHeight = min(originMaxHeight, root.measuredHeight)
                // 还原RootView的约束
                rootParams.height = LayoutParams.WRAP_CONTENT
                parent.layoutParams.height = LayoutParams.WRAP_CONTENT
                rootParams.bottomToTop = ConstraintSet.UNSET
            }
        }
    }

    /**
     * Toggles the selection. When it becomes checked, pending blink messages and a running blink
     * are cancelled. Unchecking schedules nothing.
     */
    private fun onCheckClicked(view: View) {
        val isSelected = view.isSelected
        view.isSelected = !isSelected
        checkBoxChecked = view.isSelected
        if (checkBoxChecked) {
            messageHandler?.removeMessages(0)
            blinkAnimator?.let {
                if (it.isRunning) {
                    it.cancel()
                }
            }
        }
    }

    /**
     * Returns true when checked. Otherwise it shows a toast at most every 2000 ms, for example a
     * toast at 0 ms, none at 1500 ms and another at 2500 ms, then queues two blinks of the
     * checkbox background and returns false.
     */
    private fun checkAgreementOrHint(): Boolean {
        if (checkBoxChecked) return true
        val time = System.currentTimeMillis()
        val dur = time - lastToastTime
        if (dur > 2000) {
            ToastUtil.instance.show(context, R.string.ew_policy_private_policy_checkbox_toast)
            lastToastTime = time
        }
        val view = checkBackground
        if (view != null) {
            val animator: ObjectAnimator = blinkAnimator ?: run {
                // Three fade-in and fade-out cycles of the background over 1300 ms.
                ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f).also {
                    it.duration = 1300
                    it.addListener(AlphaBlinkListener(view))
                }
            }
            // Cancelling fires AlphaBlinkListener.onAnimationCancel, hiding the view before the
            // next queued start.
            if (animator.isRunning) {
                animator.cancel()
            }
            // Created on the main looper with this dialog as callback, so handleMessage runs on
            // the UI thread.
            val handler: Handler = messageHandler ?: Handler(Looper.getMainLooper(), this).also { messageHandler = it }
            blinkAnimator = animator
            // The first blink starts at 1500 ms and the second at 4300 ms, that is one pause, one
            // 1300 ms run and another pause. Messages arriving while a blink runs are ignored by
            // handleMessage.
            handler.sendEmptyMessageDelayed(0, 1500L)
            handler.sendEmptyMessageDelayed(0, 1500 + 1300 + 1500)
        }
        return false
    }

    /**
     * API 24 and above passes flag 0, the legacy mode; older versions use the single-argument
     * form.
     */
    private fun toSpanned(html: String) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, 0)
            else Html.fromHtml(html)

    /**
     * Every message uses what 0 and only starts the animator if it is not already running; true
     * marks the message as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        blinkAnimator?.let {
            if (!it.isRunning) {
                it.start()
            }
        }
        return true
    }

    /**
     * Shows the view at alpha 0 when a blink starts and hides it again when the blink ends or is
     * cancelled.
     */
    class AlphaBlinkListener internal constructor(private val view: View) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animator: Animator) { }

        override fun onAnimationEnd(animator: Animator) {
            view.visibility = View.INVISIBLE
        }

        override fun onAnimationCancel(animator: Animator) {
            view.visibility = View.INVISIBLE
        }

        override fun onAnimationStart(animator: Animator) {
            view.alpha = 0.0f
            view.visibility = View.VISIBLE
        }

    }

    /**
     * Reads start, end and flags before removing the old span, so the replacement covers the same
     * range with the same flags.
     */
    private fun replaceUrlSpan(spanStr: SpannableStringBuilder, urlSpan: URLSpan) {
        val start = spanStr.getSpanStart(urlSpan)
        val end = spanStr.getSpanEnd(urlSpan)
        val flag = spanStr.getSpanFlags(urlSpan)
        val mappingSpan = urlSpanMapper?.invoke(urlSpan)
        spanStr.setSpan(if (mappingSpan == null || mappingSpan == urlSpan) {
            SafeURLSpan(urlSpan.url)
        } else mappingSpan, start, end, flag)
        spanStr.removeSpan(urlSpan)
    }

    /**
     * OnLineCtrl is resolved from the remote integer ew_policy_disagree_state, which defaults to
     * OnBottom's code. An unknown code, or OnLineCtrl's own code, falls back to OnLeft.
     */
    private fun applyDisagreeLayout(okView: View, cancelView: View, state: DisagreeState, isOverseaApp: Boolean) {
        var stateRecord = state
        if (stateRecord == DisagreeState.OnLineCtrl) {
            stateRecord = EwConfigSDK.umengSource.getIntValue("ew_policy_disagree_state", DisagreeState.OnBottom.code).let { state -> DisagreeState.values().firstOrNull { it.code == state && it != DisagreeState.OnLineCtrl } } ?: DisagreeState.OnLeft
        }
        // OnBottom is kept only for overseas apps; every other case turns it into OnLeft.
        if (!isOverseaApp && stateRecord == DisagreeState.OnBottom) stateRecord = DisagreeState.OnLeft
        when (stateRecord) {
            // Rebuilds the buttons as a horizontal chain with cancel on the left, weighted 1 to 2
            // so accept is twice as wide.
            DisagreeState.OnLeft -> {
                val okParams = okView.layoutParams as ConstraintLayout.LayoutParams
                val cancelParams = cancelView.layoutParams as ConstraintLayout.LayoutParams
                okParams.setMargins(0, 0, 0, 0)
                okParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                okParams.leftToRight = R.id.ew_policy_disagree
                okParams.horizontalWeight = 2.0f
                okView.layoutParams = okParams

                // A width of 0 is match-constraint, which the chain weights need.
                cancelParams.width = 0
                cancelParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                cancelParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                cancelParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
                cancelParams.rightToLeft = R.id.ew_policy_accept
                //make width not equal ok
                cancelParams.horizontalWeight = 1.0f
                cancelParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                // A 12 dp gap to the right of cancel, for example 36 px at density 3.
                cancelParams.setMargins(0, 0, (12 * context.resources.displayMetrics.density).toInt(), 0)
                cancelView.layoutParams = cancelParams
                cancelView.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
            }
            DisagreeState.Invisible -> cancelView.visibility = View.GONE
            // OnBottom keeps the positions from the XML layout.
            DisagreeState.OnBottom -> { }
            else -> { }
        }
    }

    class PolicyDialogBuilder : BaseDialogBuilder {

        private var policyListener: PolicyExitCallback? = null
        private var urlSpanMapper: ((URLSpan) -> URLSpan?)? = null

        constructor(context: Context) : super(context, PolicyDialogs.instance.privatePolicyDialog)

        constructor(context: FragmentActivity) : super(context, PolicyDialogs.instance.privatePolicyDialog)

        /**
         * The callback and mapper cannot go into a Bundle, so they are kept in slots 2 and 3. The
         * current checkbox state is copied into the arguments so a recreated dialog keeps it.
         */
        override fun saveState(): Bundle {
            dialogInstance.values[2] = policyListener
            dialogInstance.values[3] = urlSpanMapper
            (fragment?.dialog as? PolicyDialog)?.let {
                arguments.putBoolean(KEY_CHECK_BOX_CHECKED, it.checkBoxChecked)
            }
            return super.saveState()
        }

        /**
         * Stops pending blink messages and any running blink so the handler cannot start the
         * animator after the dismissal.
         */
        override fun onDismissed(stateSaved: Boolean, dialog: DialogInterface) {
            if (dialog is PolicyDialog) {
                dialog.messageHandler?.removeMessages(0)
                dialog.blinkAnimator?.let {
                    if (it.isRunning) {
                        it.cancel()
                    }
                }
            }
            super.onDismissed(stateSaved, dialog)
        }

        /**
         * Reinstalls the callback and mapper from slots 2 and 3 before the base class restores the
         * rest.
         */
        @Suppress("UNCHECKED_CAST")
        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogInstance.values[2] as? PolicyExitCallback)?.let {
                setPolicyListener(it)
            }
            (dialogInstance.values[3] as? ((URLSpan) -> URLSpan?))?.let {
                setUrlSpanMapper(it)
            }
            return super.restoreState(bundle)
        }

        /**
         * Order matters: fields are set from the bundle and the click listener is assigned before
         * setupViews reads them, and only then is the popup logged.
         */
        override fun buildDialog(bundle: Bundle): PolicyDialog {
            val dialog = PolicyDialog(context)
            dialog.fragment = fragment
            val policyRecord = PolicyStateRecord(context, "policy_state")
            // Captured by the click listener and tracked separately for each dialog; it holds the
            // time of the first disagree tap in toast mode.
            var lastClickTime: Long = 0L
            val exitPolicy: DisagreeAction
            with(dialog) {

                // A stored but invalid or OnLineCtrl code becomes ShowDialog. An absent key leaves
                // OnLineCtrl, which is resolved from remote config at click time.
                exitPolicy = if (bundle.containsKey(KEY_DISAGREE_ACTION)) {
                    bundle.getInt(KEY_DISAGREE_ACTION, DisagreeAction.OnLineCtrl.code)
                            .let { state -> DisagreeAction.values()
                                    .firstOrNull { it.code == state && it != DisagreeAction.OnLineCtrl }
                            } ?: DisagreeAction.ShowDialog
                } else DisagreeAction.OnLineCtrl
                if (bundle.containsKey(KEY_PUBLISH_AREA)) {
                    publishArea = bundle.getInt(KEY_PUBLISH_AREA, EwPolicySDK.instance.getPolicyMode())
                } else {
                    // Writes the default area back so the bundle later forwarded to the exit
                    // dialog carries it.
                    bundle.putInt(KEY_PUBLISH_AREA, publishArea)
                }
                // An absent key keeps OnLineCtrl; an invalid code becomes OnLeft.
                if (bundle.containsKey(KEY_DISAGREE_STATE)) {
                    disagreeState = bundle.getInt(KEY_DISAGREE_STATE, DisagreeState.OnLineCtrl.code)
                            .let { state -> DisagreeState.values()
                                    .firstOrNull { it.code == state && it != DisagreeState.OnLineCtrl }
                            } ?: DisagreeState.OnLeft
                }

                // Only a stored true enables the checkbox; false never clears a value already set.
                if (bundle.containsKey(KEY_CHECK_BOX_VISIBLE)
                        && bundle.getBoolean(KEY_CHECK_BOX_VISIBLE)) {
                    checkBoxVisible = true
                }
                if (bundle.containsKey(KEY_CHECK_BOX_CHECKED)) {
                    checkBoxChecked = bundle.getBoolean(KEY_CHECK_BOX_CHECKED)
                }
            }
            val listener = policyListener
            dialog.urlSpanMapper = urlSpanMapper
            // After its branch the listener closes the dialog, except for a blocked accept and the
            // toast-mode taps that return early.
            dialog.disagreeClickListener = View.OnClickListener listener@{ v ->
                when (v?.id) {
                    R.id.ew_policy_accept -> {
                        if (!dialog.checkAgreementOrHint()) {
                            EwEventSDK.instance.logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm_invalid"))
                            return@listener
                        }
                        EwEventSDK.instance.logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm"))
                        // 1 marks the policy as agreed
                        policyRecord.setState(1L)
                        // Saves the accepted state through the shared database.
                        AuthStateStore.dbInstance.db.update(policyRecord)
                        listener?.onAgree()
                        // Clears the saved callback and mapper slots so a later restore finds
                        // nothing.
                        dialogInstance.values.fill(null)
                    }
                    R.id.ew_policy_disagree -> {
                        val action = if (exitPolicy == DisagreeAction.OnLineCtrl) {
                            // Read from the remote integer ew_policy_disagree_action; unknown or
                            // OnLineCtrl codes fall back to ShowDialog.
                            EwConfigSDK.umengSource.getIntValue("ew_policy_disagree_action", DisagreeAction.ShowDialog.code)
                                    .let { state -> DisagreeAction.values()
                                            .firstOrNull { it.code == state && it != DisagreeAction.OnLineCtrl }
                                    } ?: DisagreeAction.ShowDialog
                        } else exitPolicy
                        // ShowToast is honoured only in the China area; elsewhere it becomes
                        // ShowDialog.
                        val policy = if (dialog.publishArea == AREA_CHINA || action != DisagreeAction.ShowToast) action
                        else DisagreeAction.ShowDialog
                        when (policy) {
                            DisagreeAction.ShowDialog -> {
                                // Passes the checkbox state along with the other options to the
                                // exit dialog through the arguments.
                                bundle.putBoolean(KEY_CHECK_BOX_CHECKED, dialog.checkBoxChecked)
                                arguments.putAll(bundle)
                                showExitDialog(listener, urlSpanMapper)
                            }
                            DisagreeAction.ShowToast -> {
                                val now = System.currentTimeMillis()
                                // For example, a first tap at 0 ms shows the toast. A tap at 300
                                // ms does nothing, a tap at 1000 ms exits, and a tap at 2500 ms
                                // shows the toast again and restarts timing.
                                if (now - lastClickTime in 400L..2000L) {
                                    listener?.onExit()
                                    dialogInstance.values.fill(null)
                                } else {
                                    if (lastClickTime == 0L || now - lastClickTime > 2000) {
                                        lastClickTime = now
                                        ToastUtil.instance.show(context, R.string.ew_policy_exit_policy_tip)
                                    }
                                    return@listener
                                }
                            }
                            DisagreeAction.Exit -> {
                                listener?.onExit()
                                dialogInstance.values.fill(null)
                            }
                            else -> { }
                        }
                    }
                }
                // Goes through the fragment when one exists, otherwise dismisses the dialog
                // directly.
                if (dialog.fragment == null) {
                    dialog.dismiss()
                } else {
                    dialog.fragment?.dismissSafely()
                }
            }
            dialog.setupViews()
            var flag = "non_first_time"
            // The flag becomes first_time only if runOnceForFlag runs the block.
            policyRecord.runOnceForFlag(8) {
                flag = "first_time"
                true
            }
            EwEventSDK.instance.logEvent(context, "popup_window", HashMap<String, String>().apply {
                put("popup_id", "privacy")
                put("flags", flag)
            })

            return dialog
        }

        /**
         * Marks the policy dialog as not shown, then opens the exit dialog fragment with the same
         * callback, mapper and arguments.
         */
        private fun showExitDialog(
                listener: PolicyExitCallback?,
                mapper: ((URLSpan) -> URLSpan?)?) {
            PolicyDialogs.instance.privatePolicyDialog.shown = false
            PolicyExitDialog
                    .PolicyExitDialogFragment(context)
                    .setExitCallback(listener)
                    .setUrlSpanMapper(mapper)
                    .putArguments(arguments)
                    .show2()
        }

        fun setUrlSpanMapper(func: (URLSpan) -> URLSpan?): PolicyDialogBuilder {
            this.urlSpanMapper = func
            return this
        }

        fun setPolicyListener(listener: PolicyExitCallback): PolicyDialogBuilder {
            this.policyListener = listener
            return this
        }

        /**
         * Also stores whether the area counts as a China account.
         */
        fun setPublishArea(area: Int): PolicyDialogBuilder {
            arguments.putInt(KEY_PUBLISH_AREA, area)
            arguments.putBoolean(KEY_POLICY_IS_CN_ACCOUNT, area == AREA_CHINA)
            return this
        }

        /**
         * The checkbox starts unchecked, but setupViews shows it only when the publish area is
         * China.
         */
        fun enableCheckBox(): PolicyDialogBuilder {
            arguments.putBoolean(KEY_CHECK_BOX_VISIBLE, true)
            arguments.putBoolean(KEY_CHECK_BOX_CHECKED, false)
            return this
        }

    }

    /**
     * Argument keys shared by the builder and the exit dialog, plus the area code compared against
     * publishArea.
     */
    companion object {
        internal const val AREA_CHINA = 1
        private const val KEY_PUBLISH_AREA = "PublishArea"
        private const val KEY_DISAGREE_STATE = "DisagreeState"
        private const val KEY_DISAGREE_ACTION = "DisagreeAction"
        private const val KEY_CHECK_BOX_VISIBLE = "CheckBoxVisible"
        private const val KEY_CHECK_BOX_CHECKED = "CheckBoxChecked"
        private const val KEY_POLICY_IS_CN_ACCOUNT = "PolicyIsCNAccount"
    }

}
