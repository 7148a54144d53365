/*
 * Shows a full-screen dialog whose WebView renders policy HTML produced by an EwPolicySDK web
 * policy builder. The nested Builder copies optional bundle entries for colours, account, account
 * details and document type onto that policy object, and only then calls setUpViews, because
 * buildContent is called there and the page is loaded from its result. Closing goes through the
 * hosting StateDialogFragment when the builder had one, and the show event is logged only for
 * dialogs the app opened itself.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.PolicyDialogs
import com.ixtafen.policy.dialog.fragment.StateDialogFragment

class PolicyContentDialog private constructor(context: Context): Dialog(context, R.style.EwPolicyFullScreenDialog) {
    private val policy = EwPolicySDK.newWebPolicyBuilder(context)
    /**
     * Copied from Builder.fragment, which only show2 assigns; when it is null the close button
     * dismisses the dialog directly.
     */
    private var fragment: StateDialogFragment? = null

    private fun setUpViews() {
        setContentView(R.layout.ew_policy_content)
        findViewById<View>(R.id.ew_policy_close)?.let {
            it.setOnClickListener(::onCloseClicked)
        }
        val webView = findViewById<WebView>(R.id.ew_policy_content)
        val html = policy.buildContent()
        // With a null base URL the page loads as about:blank, so relative links in the HTML have
        // nothing to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    private fun onCloseClicked(v: View) {
        fragment?.dismissSafely() ?: dismiss()
    }

    class Builder(context: Context) : BaseDialogBuilder(context, PolicyDialogs.instance.policyContentDialog) {

        override fun buildDialog(bundle: Bundle): Dialog {
            val dialog = PolicyContentDialog(context)
            dialog.fragment = fragment
            if (bundle.containsKey("PolicyTextColor")) {
                dialog.policy.setForeColor(bundle.getInt("PolicyTextColor", 0x3D3D3D))
            }
            if (bundle.containsKey("PolicyBgColor")) {
                dialog.policy.setBgColor(bundle.getInt("PolicyBgColor", Color.WHITE))
            }
            if (bundle.containsKey("PolicyAccount")) {
                val no = bundle.getInt("PolicyAccount", 0)
                // An account code that matches no PolicyAccount entry is ignored, leaving the
                // policy's account unchanged.
                EwPolicySDK.PolicyAccount.values().firstOrNull { it.code == no }?.let {
                    dialog.policy.setPolicyAccount(it)
                }
            }
            // Both keys must be present; PolicyIsCNAccount is optional and reads as false when
            // missing.
            if (bundle.containsKey("PolicyCustomAccount") && bundle.containsKey("PolicyEmail")) {
                val customAccount = bundle.getString("PolicyCustomAccount", "")
                val email = bundle.getString("PolicyEmail", "")
                val isCNAccount = bundle.getBoolean("PolicyIsCNAccount", false)
                dialog.policy.setAccountInfo(customAccount, email, isCNAccount)
            }
            if (bundle.containsKey("PolicyContentType")) {
                dialog.policy.setDocumentType(bundle.getInt("PolicyContentType", 1))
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
                // systemCreated is true for fragments rebuilt by the system, so recreation after
                // rotation does not log the popup again.
                EwEventSDK.getEventLogger().logEvent(context, "popup_window", mapOf(Pair("popup_id", "PolicyContent")))
            }
            super.onShown(systemCreated, dialog)
        }
    }
}
