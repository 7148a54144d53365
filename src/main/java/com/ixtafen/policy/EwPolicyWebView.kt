/*
 * Renders a policy document as HTML inside a WebView configured from XML attributes. Colours,
 * document type, and either a predefined PolicyAccount or a custom name and email are passed to a
 * PolicyTextBuilder, and its output is loaded shortly after inflation.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.ixtafen.policy.content.PolicyTextBuilder

class EwPolicyWebView : WebView {

    /**
     * Reads no attributes, so a view built this way loads no content by itself.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(context, attrs, defStyleAttr)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) {
        if (attrs == null) return
        val a = context.obtainStyledAttributes(attrs, R.styleable.EwPolicyWebView, defStyleAttr, 0)
        val foreColor = a.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3d3d3d)
        val bgColor = a.getColor(R.styleable.EwPolicyWebView_bgColor, 0xffffff)
        val type = a.getInt(R.styleable.EwPolicyWebView_ewContentType, 1)
        // The default 0 matches no PolicyAccount code, so without this attribute the custom name
        // and email path is taken.
        val account = a.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
        val policyAccount = EwPolicySDK.PolicyAccount.values().find {
            it.code == account
        }
        val customName = a.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        // Without an explicit flag, an account without a brief name counts as a CN account
        val isCNAccount = if (a.hasValue(R.styleable.EwPolicyWebView_isCNAccount)) {
            a.getBoolean(R.styleable.EwPolicyWebView_isCNAccount, false)
        } else {
            !a.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
        }
        val customEmail = a.getString(R.styleable.EwPolicyWebView_customEmail)

        // Any ewContentType other than 1 maps to document type 2.
        val builder = EwPolicySDK.newWebPolicyBuilder(context)
            .setForeColor(foreColor)
            .setBgColor(bgColor)
            .setDocumentType(if (type == 1) 1 else 2)
        if (policyAccount != null) {
            builder.setPolicyAccount(policyAccount)
        } else {
            // The custom name and email must both be non-empty; otherwise no account is set on the
            // builder.
            if (customName.isNullOrEmpty().not() && customEmail.isNullOrEmpty().not()) {
                builder.setAccountInfo(customName!!, customEmail!!, isCNAccount)
            }
        }
        // Content loads 200 ms later through the view's message queue. The attribute values are
        // already held by the builder, so recycling the array right after does not affect them.
        postDelayed({ loadContent(builder) }, 200)
        a.recycle()
    }

    private fun loadContent(builder: PolicyTextBuilder) {
        // Loads the HTML with a null base URL, so relative links in the content have no base to
        // resolve against.
        loadDataWithBaseURL(null, builder.buildContent(), "text/html", "UTF-8", null)
    }
}
