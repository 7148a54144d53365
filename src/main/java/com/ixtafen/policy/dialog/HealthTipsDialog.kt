/*
 * Shows a health tips dialog that the back key and outside touches cannot close. Either of its two
 * buttons reports onKnown to the callback and then dismisses the dialog. The builder keeps its
 * HealthTipsCallback in slot 2 of dialogInstance.values across save and restore. It logs a popup
 * event only for shows the app asked for, and passes its fragment and callback into each dialog it
 * builds.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.PolicyDialogs
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.callback.HealthTipsCallback

/**
 * 健康游戏提示界面
 */
class HealthTipsDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var fragment: StateDialogFragment? = null
    private var callback: HealthTipsCallback? = null

    init {
        setContentView(R.layout.ew_policy_dialog_health_tips)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Consumes every key event, so back cannot dismiss the dialog.
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(view: View?) {
        callback?.onKnown()
        fragment?.dismissSafely() ?: dismiss()
    }

    companion object {
        /**
         * Reads the shared record in PolicyDialogs, not the state of any particular dialog object.
         */
        val isShown: Boolean get() = PolicyDialogs.instance.healthTipsDialog.shown
    }

    class HealthTipsDialogFragment: BaseDialogBuilder {

        constructor(context: Context) : super(context, PolicyDialogs.instance.healthTipsDialog)
        constructor(context: FragmentActivity) : super(context, PolicyDialogs.instance.healthTipsDialog)

        private var callback: HealthTipsCallback? = null

        override fun saveState(): Bundle {
            // Slot 2 is the index that restoreState reads back.
            dialogInstance.values[2] = callback
            return super.saveState()
        }

        override fun onShown(systemCreated: Boolean, dialog: Dialog) {
            // The popup event is logged only for shows the app requested, not for dialogs the
            // system recreates.
            if (!systemCreated) EwEventSDK.getEventPlatform().logEvent(context, "popup_window", mapOf("popup_id" to "non_gametime"))
            super.onShown(systemCreated, dialog)
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogInstance.values[2] as? HealthTipsCallback)?.let {
                setCallback(it)
            }
            return super.restoreState(bundle)
        }

        override fun buildDialog(bundle: Bundle): Dialog {
            return HealthTipsDialog(context).apply {
                this.fragment = this@HealthTipsDialogFragment.fragment
                // Copied at build time, so calling setCallback after a dialog exists does not
                // reach that dialog.
                this.callback = this@HealthTipsDialogFragment.callback
            }
        }

        fun setCallback(listener: HealthTipsCallback): HealthTipsDialogFragment {
            this.callback = listener
            return this
        }
    }
}
