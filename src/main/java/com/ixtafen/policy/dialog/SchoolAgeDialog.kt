/*
 * Shows a dialog whose message puts an age into a string resource, picking a separate resource
 * when iap is true, and renders it as HTML with clickable links. Touching outside and keys cannot
 * close it; only the two buttons do, through the hosting fragment when one is set. The Builder
 * writes the age and IAP values into its arguments bundle, filling defaults when absent, so a
 * restored fragment rebuilds the same text.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.PolicyDialogs
import com.ixtafen.policy.dialog.fragment.StateDialogFragment

class SchoolAgeDialog private constructor(context: Context): Dialog(context, R.style.PolicyDialog),
    View.OnClickListener {
    private var fragment: StateDialogFragment? = null
    private var age = 8
    private var iap = false

    private fun setUpViews() {
        setContentView(R.layout.ew_policy_dialog_school_age)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Consume every key event, so the back key does not close the dialog
        setOnKeyListener(this::ignoreKey)
        val textView = findViewById<TextView>(R.id.ew_policy_school_age_msg)
        // Without LinkMovementMethod the links in the HTML text would be drawn but would not
        // respond to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        val id = if (iap) {
            R.string.ew_policy_school_age_msg_iap
        } else{
            R.string.ew_policy_school_age_msg
        }
        // The age is passed as the only format argument, so an age of 12 fills the resource's
        // placeholder with 12.
        val string = context.resources.getString(id, age)
        textView.text = toHtml(string)
    }

    @Suppress("DEPRECATION")
    private fun toHtml(s: String): CharSequence {
        // FROM_HTML_MODE_LEGACY exists from API 24 (N); older devices use the one-argument form,
        // which the suppression covers.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(s)
        }
    }

    override fun onClick(v: View) {
        fragment?.dismissSafely() ?: dismiss()
    }

    private fun ignoreKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    class Builder : BaseDialogBuilder {

        constructor(context: Context): super(context, PolicyDialogs.instance.schoolAgeDialog)
        constructor(context: FragmentActivity): super(context, PolicyDialogs.instance.schoolAgeDialog)

        fun setAge(age: Int): Builder {
            arguments.putInt("Age", age)
            return this@Builder
        }

        override fun buildDialog(bundle: Bundle): Dialog {
            val dialog = SchoolAgeDialog(context)
            // The bundle is the builder's arguments, so writing the default back keeps it in the
            // state that saveState returns; with no setAge call the bundle ends up holding Age=8.
            if (bundle.containsKey("Age")) {
                dialog.age = bundle.getInt("Age", 8)
            } else {
                bundle.putInt("Age", dialog.age)
            }
            // IAP has no setter in this builder; it can arrive through putArguments or a restored
            // bundle.
            if (bundle.containsKey("IAP")) {
                dialog.iap = bundle.getBoolean("IAP", false)
            } else {
                bundle.putBoolean("IAP", dialog.iap)
            }
            dialog.setUpViews()
            return dialog
        }

        public override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): Builder {
            super.setOnDismissListener(onDismissListener)
            return this
        }

        override fun onShown(systemCreated: Boolean, dialog: Dialog) {
            if (!systemCreated) {
                EwEventSDK.getEventLogger().logEvent(context, "popup_window", mapOf(Pair("popup_id", "schoolAge")))
            }
            super.onShown(systemCreated, dialog)
        }
    }
}
