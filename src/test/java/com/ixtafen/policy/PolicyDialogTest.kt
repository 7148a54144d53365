/*
 * Checks the consent dialogs shown by EwPolicySDK. Accepting records consent and calls onAgree,
 * and disagreeing leads to an exit confirmation that can return to consent. When the check box is
 * enabled it must be ticked first, the school-age notice shows the age, and the network-error
 * dialog calls back for retry and settings. Dialogs are found with ShadowDialog.getLatestDialog
 * after draining the main looper. Each click also drains the looper, so any dialog the click opens
 * or closes is in place before the next lookup. The callback records agree and exit, in order, in
 * events.
 */
package com.ixtafen.policy

import android.app.Dialog
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.callback.PolicyExitCallback
import com.ixtafen.policy.listener.NetworkErrorCallback
import com.ixtafen.policy.state.PolicyStateRecord
import com.ixtafen.policy.util.SafeURLSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PolicyDialogTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private val callback = object : PolicyExitCallback {
        override fun onAgree() { events += "agree" }
        override fun onExit() { events += "exit" }
    }

    /**
     * Drains first, so a dialog shown through the main looper is already the latest one.
     */
    private fun latest(): Dialog {
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * area is passed to setPublishArea; the tests use 2, and 1 together with the check box.
     */
    private fun showConsent(area: Int, checkBox: Boolean = false): Dialog {
        val builder = EwPolicySDK.newPolicyTipBuilder(activity).setPublishArea(area).setPolicyListener(callback)
        if (checkBox) builder.enableCheckBox()
        builder.show2()
        return latest()
    }

    private fun click(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun acceptRecordsConsentAndCallsBack() {
        assertFalse(EwPolicySDK.checkPolicyState(activity))
        val dialog = showConsent(2)
        val text = dialog.findViewById<TextView>(R.id.ew_policy_private_policy_msg).text as Spanned
        val links = text.getSpans(0, text.length, URLSpan::class.java)
        assertTrue(links.isNotEmpty() && links.all { it is SafeURLSpan && it.url.startsWith("ew://${activity.packageName}/") })

        click(dialog, R.id.ew_policy_accept)
        assertEquals(listOf("agree"), events)
        assertFalse(dialog.isShowing)
        assertTrue(EwPolicySDK.checkPolicyState(activity))
        // The stored record under "policy_state" holds 1 after accepting.
        assertEquals(1L, PolicyStateRecord(activity, "policy_state").state)
    }

    @Test
    fun disagreeConfirmsExitAndBackReopensConsent() {
        val consent = showConsent(2)
        click(consent, R.id.ew_policy_disagree)
        val confirm = latest()
        // Disagreeing opens a new confirmation dialog rather than changing the consent dialog.
        assertNotSame(consent, confirm)
        // For area 2, the back button shows the ew_policy_back_gp text.
        assertEquals(activity.getString(R.string.ew_policy_back_gp), confirm.findViewById<TextView>(R.id.ew_policy_back).text)

        click(confirm, R.id.ew_policy_back)
        val again = latest()
        // Going back brings up a dialog that has an accept button again, that is, the consent
        // dialog.
        assertTrue(again.isShowing && again.findViewById<View>(R.id.ew_policy_accept) != null)
        click(again, R.id.ew_policy_disagree)
        click(latest(), R.id.ew_policy_exit)
        // Exiting calls only onExit and leaves consent unrecorded.
        assertEquals(listOf("exit"), events)
        assertFalse(EwPolicySDK.checkPolicyState(activity))
    }

    @Test
    fun chinaConsentNeedsTheTickFirst() {
        val dialog = showConsent(1, checkBox = true)
        click(dialog, R.id.ew_policy_accept)
        // While unticked, accept calls nothing, keeps the dialog open and shows the check-box
        // toast.
        assertTrue(events.isEmpty() && dialog.isShowing)
        assertEquals(activity.getString(R.string.ew_policy_private_policy_checkbox_toast), ShadowToast.getTextOfLatestToast())

        click(dialog, R.id.ew_policy_check)
        click(dialog, R.id.ew_policy_accept)
        assertEquals(listOf("agree"), events)
    }

    @Test
    fun schoolAgeNoticeShowsTheAge() {
        EwPolicySDK.newNoticeBuilderFor(activity).setAge(12).show2()
        val text = latest().findViewById<TextView>(R.id.ew_policy_school_age_msg).text.toString()
        // The text is passed as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(text, text.contains("12岁"))
    }

    @Test
    fun networkErrorOffersRetryAndSettings() {
        val calls = mutableListOf<String>()
        val listener = object : NetworkErrorCallback {
            override fun onRetry() { calls += "retry" }
            override fun onSettings() { calls += "settings" }
        }
        // With Robolectric's default active network, checkNetworkAndShow returns true.
        assertTrue(EwPolicySDK.newDisagreeDialogBuilder(activity).setCallback(listener).checkNetworkAndShow())

        // Removing the active network makes the next call return false and show the dialog.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(EwPolicySDK.newDisagreeDialogBuilder(activity).setCallback(listener).checkNetworkAndShow())
        val dialog = latest()
        click(dialog, R.id.ew_policy_i_know)
        assertFalse(dialog.isShowing)

        EwPolicySDK.newDisagreeDialogBuilder(activity).setCallback(listener).show()
        click(latest(), R.id.ew_policy_goto_setting)
        // The settings button starts the system settings activity.
        assertEquals("android.settings.SETTINGS", shadowOf(activity).nextStartedActivity.action)
        // Across the whole test, the listener saw one onRetry followed by one onSettings.
        assertEquals(listOf("retry", "settings"), calls)
    }
}
