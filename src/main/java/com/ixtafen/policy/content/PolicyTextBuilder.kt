/*
 * Builds the HTML text of a privacy policy or terms of service. The setters store the account,
 * region, document type and colors, and buildContent reads one of four raw resources chosen by
 * region and document type, then fills in its placeholders. Each setter returns the builder for
 * chaining, and they may be called in any order. The one exception is mainlandChina:
 * setAccountInfo and setPolicyAccount both write it, so whichever is called later decides the
 * region.
 */
package com.ixtafen.policy.content

import android.content.Context
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.exception.EwPolicyException
import com.ixtafen.policy.util.ColorFormatter
import com.ixtafen.policy.util.RawResourceReader

class PolicyTextBuilder(private val context: Context) {

    companion object

    private var policyAccount: EwPolicySDK.PolicyAccount? = null
    /**
     * An explicit name here takes precedence over the policy account's name, whatever order the
     * setters ran in, and it also drops the website link from the mainland privacy policy.
     */
    private var accountName: String? = null
    private var email: String? = null
    private var mainlandChina: Boolean = false
    private var foreColor: Int = 0x3D3D3D
    private var bgColor: Int = -1
    // 1 selects the privacy policy, any other value the terms of service
    private var documentType: Int = 1

    fun buildContent(): String {
        val policyAccount = this.policyAccount
        // Throws EwPolicyException when neither setAccountInfo nor setPolicyAccount has supplied a
        // name.
        val name = accountName ?: policyAccount?.accountName ?: throw EwPolicyException("未配置PolicyAccount或CustomPolicyAccount属性，以便设置隐私条款的账户主体")

        // Region is tested before document type. Mainland with type 1 gives the mainland policy
        // and mainland with any other type gives the mainland terms. Otherwise type 1 gives the gp
        // policy and anything else the gp terms.
        val raw = when {
            mainlandChina && documentType == 1 -> {
                // "[website]" is replaced first because the inserted link contains "[ixtafen]",
                // which the next replace turns into the name. The link is added only when no
                // explicit account name was set.
                RawResourceReader.read(context, R.raw.ew_policy_cn_policy)
                    ?.replace("[website]", if (accountName == null) "（<a target=\"_blank\" href=\"https://www.developer.example/\">[ixtafen]</a>）" else "")
                    ?.replace("[ixtafen]", name)
            }
            mainlandChina -> {
                RawResourceReader.read(context, R.raw.ew_policy_cn_terms)
                    ?.replace("[ixtafen]", name)
            }
            documentType == 1 -> {
                RawResourceReader.read(context, R.raw.ew_policy_gp_policy)
                    ?.replace("[ixtafen]", name)
            }
            else -> {
                RawResourceReader.read(context, R.raw.ew_policy_gp_terms)
                    ?.replace("[ixtafen]", name)
            }
        }.orEmpty()

        // A resource that reads as null becomes an empty string, so the result is empty rather
        // than null. Both colors are inserted as formatted by ColorFormatter. The built-in contact
        // address is swapped for the email only when setAccountInfo supplied one.
        return raw
            .replace("[ewForeColor]", ColorFormatter.format(foreColor))
            .replace("[ewBgColor]", ColorFormatter.format(bgColor))?.let {
                if (email != null) it.replace("Privacy@ixtafen.cc", requireNotNull(email)) else it
            }.orEmpty()
    }

    fun setBgColor(bgColor: Int): PolicyTextBuilder = apply {
        this.bgColor = bgColor
    }

    fun setDocumentType(documentType: Int): PolicyTextBuilder = apply {
        this.documentType = documentType
    }

    fun setAccountInfo(account: String, email: String, mainlandChina: Boolean): PolicyTextBuilder = apply {
        accountName = account
        this.email = email
        this.mainlandChina = mainlandChina
    }

    fun setPolicyAccount(account: EwPolicySDK.PolicyAccount): PolicyTextBuilder = apply {
        policyAccount = account
        // Only MAINLAND_CHINA turns the region on, and any other account turns it off, overriding
        // a region set by an earlier setAccountInfo call.
        mainlandChina = EwPolicySDK.PolicyAccount.MAINLAND_CHINA == account
    }

    fun setForeColor(foreColor: Int): PolicyTextBuilder = apply {
        this.foreColor = foreColor
    }

}
