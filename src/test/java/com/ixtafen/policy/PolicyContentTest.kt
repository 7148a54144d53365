/*
 * Checks that the web policy builder fills its HTML templates from the chosen account, document
 * type and colours, and that it refuses to build without an account. It also checks that
 * EwPolicyWebView takes its account and document type from XML attributes.
 */
package com.ixtafen.policy

import android.graphics.Color
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.EwPolicySDK.PolicyAccount
import com.ixtafen.policy.exception.EwPolicyException
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PolicyContentTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun documentsAreFilledFromTheTemplates() {
        val gp = EwPolicySDK.newWebPolicyBuilder(activity).setPolicyAccount(PolicyAccount.GP_FOCUS_APPS)
            .setForeColor(0x123456).setBgColor(Color.BLACK).buildContent()
        assertTrue(gp.contains("Privacy Policy") && gp.contains("Alpha Studio"))
        assertTrue(gp.contains("color: #123456") && gp.contains("background: #000000"))
        // No "[" is left anywhere in the filled page.
        assertFalse(gp.contains("["))

        // Custom account info supplies both the studio name and the contact address, and document
        // type 2 gives the user agreement instead of the policy.
        val cnTerms = EwPolicySDK.newWebPolicyBuilder(activity).setAccountInfo("测试工作室", "help@example.com", true)
            .setDocumentType(2).buildContent()
        assertTrue(cnTerms.contains("用户协议") && cnTerms.contains("测试工作室") && cnTerms.contains("help@example.com"))
        // The contact address that the MAINLAND_CHINA document uses below must not appear once a
        // custom one is given.
        assertFalse(cnTerms.contains("Privacy@ixtafen.cc"))

        val cnPolicy = EwPolicySDK.newWebPolicyBuilder(activity).setPolicyAccount(PolicyAccount.MAINLAND_CHINA).buildContent()
        // The studio name appears as the text of a link.
        assertTrue(cnPolicy.contains(">样例工作室</a>") && cnPolicy.contains("Privacy@ixtafen.cc"))
    }

    @Test(expected = EwPolicyException::class)
    fun aDocumentNeedsAnAccount() {
        // No account is set, so buildContent throws EwPolicyException.
        EwPolicySDK.newWebPolicyBuilder(activity).buildContent()
    }

    @Test
    fun webViewShowsTheDocumentOfItsAttributes() {
        // Attribute values are given as strings: account 3 and content type 2, which must yield
        // the terms document for "Beta Studio".
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.policyAccount, "3")
            .addAttribute(R.attr.ewContentType, "2")
            .build()
        val view = EwPolicyWebView(activity, attrs)
        activity.setContentView(view)
        // Advances the main looper by 300 ms of virtual time, so load work posted to it up to that
        // point, delayed posts included, has run before the loaded HTML is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val html = shadowOf(view).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("Terms of Service") && html.contains("Beta Studio"))
    }
}
