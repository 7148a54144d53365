/*
 * Shows a confirmation dialog when the user leaves the privacy policy. The dialog cannot be closed
 * by the back key or by outside touches. The builder keeps its PolicyExitCallback and URL span
 * mapper in slots 2 and 3 of dialogInstance.values across save and restore. Back reopens
 * PolicyDialog with the same callback, mapper and arguments. Exit calls onExit and clears the
 * slots. The texts depend on a publish area, which is written into the argument bundle on the
 * first build and read from it on later builds, so a rebuilt dialog keeps the area it first
 * showed.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.PolicyDialogs
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.listener.ClickCallback
import com.ixtafen.policy.callback.PolicyExitCallback

/**
 * 隐私协议退出确认界面
 */
internal class PolicyExitDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var fragment: StateDialogFragment? = null
    /**
     * Starts at the SDK's current policy mode. buildDialog may replace it from the bundle before
     * setupViews reads it.
     */
    private var publishArea = EwPolicySDK.instance.getPolicyMode()
    private var callback: ClickCallback? = null

    class PolicyExitDialogFragment(context: Context)
        : BaseDialogBuilder(context, PolicyDialogs.instance.exitConfirmPolicyDialog) {

        private var urlSpanMapper: ((URLSpan) -> URLSpan?)? = null
        private var exitCallback: PolicyExitCallback? = null

        override fun saveState(): Bundle {
            dialogInstance.values[2] = exitCallback
            dialogInstance.values[3] = urlSpanMapper
            return super.saveState()
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogInstance.values[2] as? PolicyExitCallback)?.let {
                setExitCallback(it)
            }
            (dialogInstance.values[3] as? ((URLSpan) -> URLSpan?))?.let {
                setUrlSpanMapper(it)
            }
            return super.restoreState(bundle)
        }

        override fun buildDialog(bundle: Bundle): PolicyExitDialog {
            val callback = exitCallback
            val mapper = urlSpanMapper
            // onClick returns true for every view, including unknown ids, so each click dismisses
            // the dialog through the check in the dialog's onClick.
            val listener = object : ClickCallback {
                override fun onClick(view: View?): Boolean {
                    when (view?.id) {
                        R.id.ew_policy_back -> {
                            // Clears the policy dialog's shown flag before a new policy dialog is
                            // built with the same callback, mapper and argument bundle.
                            PolicyDialogs.instance.privatePolicyDialog.shown = false
                            PolicyDialog.PolicyDialogBuilder(context)
                                .apply {
                                    callback?.let { setPolicyListener(it) }
                                    mapper?.let { setUrlSpanMapper(it) }
                                }
                                .putArguments(bundle)
                                .show()
                        }
                        R.id.ew_policy_exit -> {
                            callback?.onExit()
                            // Clearing the slots means a later restore finds neither callback nor
                            // mapper.
                            dialogInstance.values.fill(null)
                            PolicyDialogs.instance.privatePolicyDialog.shown = false
                        }
                    }
                    return true
                }
            }
            return PolicyExitDialog(context).apply {
                fragment = this@PolicyExitDialogFragment.fragment
                // For example, a first build with an empty bundle stores the current policy mode
                // under PublishArea. A rebuild with that same bundle reads that value back, even
                // if getPolicyMode has changed since.
                if (!bundle.containsKey("PublishArea")) {
                    bundle.putInt("PublishArea", publishArea)
                } else {
                    publishArea = bundle.getInt("PublishArea", EwPolicySDK.instance.getPolicyMode())
                }
                this.callback = listener
                // Must run after publishArea is settled, because the content view and every text
                // is chosen from it here rather than in an init block.
                setupViews()
            }
        }

        fun setExitCallback(exitCallback: PolicyExitCallback?): PolicyExitDialogFragment {
            this.exitCallback = exitCallback
            return this
        }

        fun setUrlSpanMapper(urlSpanMapper: ((URLSpan) -> URLSpan?)?): PolicyExitDialogFragment {
            this.urlSpanMapper = urlSpanMapper
            return this
        }
    }

    private fun setupViews() {
        setContentView(R.layout.ew_policy_dialog_policy_exit_confirm)
        // Only the China area takes the first set of strings. Every other value uses the _gp set.
        val cn = publishArea == PolicyDialog.AREA_CHINA

        findViewById<TextView>(R.id.ew_exit_confirm_title).setText(if (cn) R.string.ew_policy_exit_policy_confirm_title else R.string.ew_policy_exit_policy_confirm_title_gp)
        findViewById<TextView>(R.id.ew_exit_confirm_desc).setText(if (cn) R.string.ew_policy_exit_policy_confirm_msg else R.string.ew_policy_exit_policy_confirm_msg_gp)

        findViewById<TextView>(R.id.ew_policy_back).setText(if (cn) R.string.ew_policy_back else R.string.ew_policy_back_gp)
        findViewById<TextView>(R.id.ew_policy_exit).setText(if (cn) R.string.ew_policy_exit_game else R.string.ew_policy_exit_game_gp)

        findViewById<View>(R.id.ew_policy_back)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)

        setCanceledOnTouchOutside(false)
        // Consumes every key event, so only the two buttons can end the dialog.
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(view: View?) {
        // The dialog dismisses only when a callback exists and returns true; with no callback,
        // null is not true and the dialog stays open.
        if (callback?.onClick(view) == true) {
            fragment?.dismissSafely() ?: dismiss()
        }
    }
}
