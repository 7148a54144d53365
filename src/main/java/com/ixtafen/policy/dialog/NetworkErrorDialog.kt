/*
 * Shows a network error dialog with a retry button and a settings button; either one triggers a
 * callback and then dismisses the dialog. Unlike the other policy dialogs, its init installs no
 * key listener and does not turn off outside-touch cancel. The nested builder keeps its
 * NetworkErrorCallback in slot 2 of dialogInstance.values across save and restore, and logs a
 * popup event only for shows the app asked for. checkNetworkAndShow lets a caller test
 * connectivity and show the dialog in one step.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.PolicyDialogs
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.listener.NetworkErrorCallback
import com.ixtafen.policy.util.PolicyHttpUtil

/**
 * 网络错误提示界面
 */
class NetworkErrorDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var fragment: StateDialogFragment? = null
    private var callback: NetworkErrorCallback? = null

    companion object {
        private var shown = false
        /**
         * Read once, when the companion object is first initialized, so later changes to the
         * shared record are not reflected here.
         */
        private var shownOnLoad = PolicyDialogs.instance.networkErrorDialog.shown

        fun setShown(shown: Boolean) {
            this.shown = shown
        }
    }

    init {
        setContentView(R.layout.ew_policy_dialog_network_error)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_goto_setting)?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ew_policy_i_know ->  {
                callback?.onRetry()
            }
            R.id.ew_policy_goto_setting -> {
                // Order: the click event is logged, system settings are opened, onSettings is
                // called, and then the dialog dismisses.
                EwEventSDK.getEventPlatform().logEvent(context, "button_click", mapOf("button_id" to "goto_setting"))
                // Opens the system settings screen by its action string.
                context.startActivity(Intent("android.settings.SETTINGS"))
                callback?.onSettings()
            }
        }
        // Runs after either button. When no fragment is attached, the dialog dismisses itself.
        fragment?.dismissSafely() ?: dismiss()
    }

    class NetworkErrorDialogFragment : BaseDialogBuilder {

        constructor(context: Context) : super(context, PolicyDialogs.instance.networkErrorDialog)
        constructor(context: FragmentActivity) : super(context, PolicyDialogs.instance.networkErrorDialog)

        private var callback: NetworkErrorCallback? = null

        override fun saveState(): Bundle {
            dialogInstance.values[2] = callback
            return super.saveState()
        }

        /**
         * Overridden only to narrow the return type, so chained calls can still reach setCallback
         * and checkNetworkAndShow.
         */
        override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): NetworkErrorDialogFragment {
            super.setOnDismissListener(onDismissListener)
            return this
        }

        /**
         * Narrows the return type for chaining, as setOnDismissListener does.
         */
        override fun setOnShowListener(onShowListener: DialogInterface.OnShowListener): NetworkErrorDialogFragment {
            super.setOnShowListener(onShowListener)
            return this
        }

        override fun onDismissed(stateSaved: Boolean, dialog: DialogInterface) {
            super.onDismissed(stateSaved, dialog)
        }

        override fun onShown(systemCreated: Boolean, dialog: Dialog) {
            // The popup event is logged only for shows the app requested, not for dialogs the
            // system recreates.
            if (!systemCreated) EwEventSDK.getEventPlatform().logEvent(context, "popup_window", mapOf("popup_id" to "networkError"))
            super.onShown(systemCreated, dialog)
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogInstance.values.get(2) as? NetworkErrorCallback)?.let {
                setCallback(it)
            }
            return super.restoreState(bundle)
        }

        override fun buildDialog(bundle: Bundle): Dialog {
            return NetworkErrorDialog(context).apply {
                this.fragment = this@NetworkErrorDialogFragment.fragment
                this.callback = this@NetworkErrorDialogFragment.callback
            }
        }

        /**
         * With a network, it returns true and shows nothing. Without one, it shows the dialog and
         * returns false, so a caller proceeds only on true.
         */
        fun checkNetworkAndShow(): Boolean {
            if (PolicyHttpUtil.isNetworkAvailable(context)) return true
            show()
            return false
        }

        fun setCallback(listener: NetworkErrorCallback): NetworkErrorDialogFragment {
            this.callback = listener
            return this
        }
    }
}
