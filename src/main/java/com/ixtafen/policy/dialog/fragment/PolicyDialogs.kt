/*
 * Holds the DialogInstance definitions for the policy dialogs. Each one has a tag name, an integer
 * setting and a factory that builds the dialog from the argument it receives. The two
 * exit-confirmation instances reuse the state object of the dialog they belong to. For that reason
 * they must stay declared after privatePolicyDialog and realNameAuthDialog, since object
 * properties initialize in order.
 */
package com.ixtafen.policy.dialog.fragment

import com.ixtafen.policy.dialog.AuthExitDialog
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PolicyContentDialog
import com.ixtafen.policy.dialog.PolicyDialog
import com.ixtafen.policy.dialog.PolicyExitDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog

object PolicyDialogs {

    /**
     * Returns the object itself, so callers can reach it through an instance property.
     */
    val instance: PolicyDialogs get() = this

    val schoolAgeDialog = StateDialogFragment.DialogInstance("SchoolAgeDialog", 4) {
        SchoolAgeDialog.Builder(it)
    }
    val policyContentDialog = StateDialogFragment.DialogInstance("PolicyContentDialog", 4) {
        PolicyContentDialog.Builder(it)
    }
    val privatePolicyDialog = StateDialogFragment.DialogInstance("PrivatePolicyDialog", 4) {
        PolicyDialog.PolicyDialogBuilder(it)
    }.apply {
        // clearOnDismiss is turned off here and on the three other instances that take part in a
        // shared state, while the rest keep the default.
        clearOnDismiss = false
    }
    // Shares its state with the privacy policy dialog it confirms leaving
    val exitConfirmPolicyDialog = StateDialogFragment.DialogInstance("ExitConfirmPolicyDialog", 0) {
        PolicyExitDialog.PolicyExitDialogFragment(it)
    }.apply {
        state = privatePolicyDialog.state
        clearOnDismiss = false
    }
    val realNameAuthDialog = StateDialogFragment.DialogInstance("RealNameAuthDialog", 5) {
        RealNameAuthDialog.FragmentBuilder(it)
    }.apply {
        clearOnDismiss = false
    }
    // Shares its state with the real-name authentication dialog it confirms leaving
    val exitConfirmDialog = StateDialogFragment.DialogInstance("ExitConfirmDialog", 0) {
        AuthExitDialog.AuthExitDialogFragment(it)
    }.apply {
        state = realNameAuthDialog.state
        clearOnDismiss = false
    }
    /**
     * The network-error and health-tips dialogs keep their own state and the default dismissal
     * behavior.
     */
    val networkErrorDialog = StateDialogFragment.DialogInstance("NetworkErrorDialog", 4) {
        NetworkErrorDialog.NetworkErrorDialogFragment(it)
    }
    val healthTipsDialog = StateDialogFragment.DialogInstance("HealthTipsDialog", 4) {
        HealthTipsDialog.HealthTipsDialogFragment(it)
    }

}
