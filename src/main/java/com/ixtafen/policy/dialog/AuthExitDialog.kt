/*
 * Shows a confirmation dialog that the back key and outside touches cannot close, so it ends only
 * through its two buttons. Both buttons go through one listener made by the nested builder, and
 * then the dialog dismisses. The builder keeps its AuthCallback and ConfigProvider in slots 2 and
 * 3 of dialogInstance.values when state is saved, and reads them back on restore, so a recreated
 * dialog keeps them. Continue reopens RealNameAuthDialog with the same callbacks and arguments.
 * Exit may set the auth_mode user property, calls onClose and clears the stored slots.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.PolicyDialogs
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.listener.AuthCallback
import com.ixtafen.policy.listener.ConfigProvider

/**
 * 实名认证退出确认框
 */
internal class AuthExitDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    /**
     * Set by the builder. When it is non-null, dismissal goes through the fragment instead of this
     * Dialog directly.
     */
    private var fragment: StateDialogFragment? = null
    private var continueListener: View.OnClickListener? = null

    init {
        setContentView(R.layout.ew_policy_dialog_auth_exit_confirm)
        findViewById<View>(R.id.ew_policy_continue)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Returning true consumes every key event, including back, so only the buttons can close
        // the dialog.
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(view: View?) {
        // Runs for both buttons before dismissal, because the listener itself tells them apart by
        // view id.
        continueListener?.onClick(view)
        // When no fragment is attached, the dialog dismisses itself.
        fragment?.dismissSafely() ?: dismiss()
    }

    class AuthExitDialogFragment(context: Context)
        : BaseDialogBuilder(context, PolicyDialogs.instance.exitConfirmDialog) {

        private var authCallback: AuthCallback? = null
        private var policyCallback: ConfigProvider? = null

        override fun saveState(): Bundle {
            // Slot indices must match those read in restoreState.
            dialogInstance.values[2] = authCallback
            dialogInstance.values[3] = policyCallback
            return super.saveState()
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogInstance.values[2] as? AuthCallback)?.let {
                setAuthCallback(it)
            }
            (dialogInstance.values[3] as? ConfigProvider)?.let {
                setPolicyCallback(it)
            }
            return super.restoreState(bundle)
        }

        override fun buildDialog(bundle: Bundle): AuthExitDialog {
            // Captured once, so the click listener uses the callback that was set at build time.
            val callback = authCallback
            val listener = View.OnClickListener { view ->
                when (view?.id) {
                    R.id.ew_policy_continue -> {
                        // Clears the auth dialog's shown flag before a fresh builder for it is
                        // shown with this dialog's own argument bundle, so keys such as
                        // CloseAuthMode carry over.
                        PolicyDialogs.instance.realNameAuthDialog.shown = false
                        RealNameAuthDialog.FragmentBuilder(context)
                            .apply {
                                callback?.let { withAuthListener(it) }
                                policyCallback?.let { withConfigProvider(it) }
                            }
                            .putArguments(bundle)
                            .show()
                    }
                    R.id.ew_policy_exit -> {
                        // The user property is set to UnAuth only when CloseAuthMode is absent or
                        // false.
                        if (!bundle.getBoolean("CloseAuthMode", false)) {
                            EwEventSDK.getEventPlatform()
                                .setUserProperty(context, "auth_mode", EwPolicySDK.AuthMode.UnAuth.name)
                        }
                        callback?.onClose()
                        // Empties the shared slots, so a later restore finds no callbacks to
                        // reattach.
                        dialogInstance.values.fill(null)
                        PolicyDialogs.instance.realNameAuthDialog.shown = false
                    }
                }
            }
            return AuthExitDialog(context).apply {
                this.fragment = this@AuthExitDialogFragment.fragment
                this.continueListener = listener
            }
        }

        fun setAuthCallback(authCallback: AuthCallback?): AuthExitDialogFragment {
            this.authCallback = authCallback
            return this
        }

        fun setPolicyCallback(policyCallback: ConfigProvider?): AuthExitDialogFragment {
            this.policyCallback = policyCallback
            return this
        }
    }
}
