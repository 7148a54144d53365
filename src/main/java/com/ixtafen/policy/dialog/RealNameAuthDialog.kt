/*
 * Collects a name and ID number and validates the number locally with birthdayOf. When the builder
 * was given an app id, it also asks AuthApiClient to confirm the pair. The dialog itself only
 * shows the views and forwards submit and close clicks to lambdas. FragmentBuilder supplies those
 * lambdas, records the outcome (birthday, auth mode, user property) and calls the AuthCallback. On
 * close it either records a skipped auth or opens AuthExitDialog, and its callbacks survive
 * recreation through slots 2 and 3 of dialogInstance.values.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.PolicyDialogs
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.listener.AuthCallback
import com.ixtafen.policy.listener.ConfigProvider
import com.ixtafen.policy.log.AnalyticsLogger
import com.ixtafen.policy.util.AuthApiClient
import com.ixtafen.policy.util.AuthStateStore
import com.ixtafen.policy.util.PolicyDebug
import com.ixtafen.policy.util.PolicyPrefs
import com.ixtafen.policy.util.ServerTimeUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 实名认证界面: name and resident ID number. The ID number is checked here; with an app id the
 * real-name service must confirm it too. Closing asks for confirmation, unless skipping is allowed.
 */
class RealNameAuthDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog),
    View.OnClickListener {

    /**
     * The hosting fragment passed in by the builder, or null when there is none.
     */
    private var fragment: StateDialogFragment? = null
    private var onSubmit: ((name: String, idNumber: String) -> Unit)? = null
    private var onClose: (() -> Unit)? = null

    private fun setupViews() {
        setContentView(R.layout.ew_policy_dialog_real_name_auth)
        findViewById<View>(R.id.ew_policy_auth_submit)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Only the back key is consumed; the fields still take typed keys.
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Both fields are trimmed, so surrounding spaces never fail validation.
            R.id.ew_policy_auth_submit -> onSubmit?.invoke(
                findViewById<TextView>(R.id.ew_policy_auth_name).text.toString().trim(),
                findViewById<TextView>(R.id.ew_policy_auth_id).text.toString().trim()
            )
            R.id.ew_policy_close -> onClose?.invoke()
        }
    }

    private fun showError(@StringRes id: Int) {
        findViewById<TextView>(R.id.ew_policy_auth_error)?.apply {
            setText(id)
            visibility = View.VISIBLE
        }
    }

    private fun close() {
        // Falls back to dismissing the dialog directly when no fragment is attached.
        fragment?.dismissSafely() ?: dismiss()
    }

    class FragmentBuilder(context: Context) : BaseDialogBuilder(context, PolicyDialogs.instance.realNameAuthDialog) {

        private var authCallback: AuthCallback? = null
        private var configProvider: ConfigProvider? = null

        fun withAppId(appId: String): FragmentBuilder {
            arguments.putString(KEY_APP_ID, appId)
            return this
        }

        fun withAuthListener(listener: AuthCallback): FragmentBuilder {
            authCallback = listener
            return this
        }

        fun withConfigProvider(provider: ConfigProvider): FragmentBuilder {
            configProvider = provider
            return this
        }

        /**
         * Slots 2 and 3 are shared with AuthExitDialog, which reopens this dialog with them.
         */
        override fun saveState(): Bundle {
            dialogInstance.values[2] = authCallback
            dialogInstance.values[3] = configProvider
            return super.saveState()
        }

        /**
         * A slot replaces a field only when it holds the expected type, so an empty or cleared
         * slot keeps what the builder already has.
         */
        override fun restoreState(savedInstanceState: Bundle?): Boolean {
            (dialogInstance.values[2] as? AuthCallback)?.let { authCallback = it }
            (dialogInstance.values[3] as? ConfigProvider)?.let { configProvider = it }
            return super.restoreState(savedInstanceState)
        }

        /**
         * The base makes the window not focusable, but the two fields need the keyboard.
         */
        override fun createDialog(): Dialog = super.createDialog().apply {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        override fun buildDialog(bundle: Bundle): Dialog {
            // The lambdas capture this dialog and the argument bundle, which holds the app id.
            val dialog = RealNameAuthDialog(context)
            dialog.fragment = fragment
            dialog.onSubmit = { name, idNumber -> submit(dialog, bundle, name, idNumber) }
            dialog.onClose = { close(dialog, bundle) }
            dialog.setupViews()
            return dialog
        }

        private fun submit(dialog: RealNameAuthDialog, bundle: Bundle, name: String, idNumber: String) {
            // A bad name or ID number shows the invalid message and stops. Without an app id the
            // local check is enough (LocalIDCardNoAuth); otherwise the service decides between
            // RealAuth and the failed message.
            val birthday = birthdayOf(idNumber)
            if (name.isEmpty() || birthday == null) {
                AnalyticsLogger.logInfo("auth", "invalid name or ID number")
                dialog.showError(R.string.ew_policy_auth_invalid)
                return
            }
            val appId = bundle.getString(KEY_APP_ID)
            if (appId == null) {
                passed(dialog, EwPolicySDK.AuthMode.LocalIDCardNoAuth, birthday)
                return
            }
            AuthApiClient.verify(appId, name, idNumber) { ok ->
                if (ok) {
                    passed(dialog, EwPolicySDK.AuthMode.RealAuth, birthday)
                } else {
                    AnalyticsLogger.logInfo("auth", "refused by the real-name service", appId)
                    dialog.showError(R.string.ew_policy_auth_failed)
                }
            }
        }

        private fun passed(dialog: RealNameAuthDialog, mode: EwPolicySDK.AuthMode, birthday: Long) {
            // The birthday and mode are stored before the shared slots are emptied and the dialog
            // is closed. onSuccess runs last, with the callback read before the clearing.
            PolicyPrefs.putLong(context, "user_birthday", birthday)
            saveMode(mode)
            val callback = authCallback
            dialogInstance.values.fill(null)
            dialog.close()
            callback?.onSuccess()
        }

        private fun close(dialog: RealNameAuthDialog, bundle: Bundle) {
            // The dialog is dismissed first in both branches. With skipping allowed, the user is
            // recorded as SkippedAuth; otherwise AuthExitDialog gets the same callbacks and
            // bundle, so the app id is kept.
            dialog.close()
            if (PolicyDebug.isSkipAuth()) {
                saveMode(EwPolicySDK.AuthMode.SkippedAuth)
                authCallback?.onClose()
                return
            }
            AuthExitDialog.AuthExitDialogFragment(context)
                .setAuthCallback(authCallback)
                .setPolicyCallback(configProvider)
                .putArguments(bundle)
                .show2()
        }

        private fun saveMode(mode: EwPolicySDK.AuthMode) {
            // The mode goes to three places: its code in prefs, the in-memory state store, and the
            // analytics user property under its name.
            PolicyPrefs.putInt(context, "auth_state", mode.code)
            AuthStateStore.setAuthMode(mode)
            EwEventSDK.getEventPlatform().setUserProperty(context, "auth_mode", mode.name)
        }
    }

    companion object {
        private const val KEY_APP_ID = "AppId"
        /**
         * One weight per leading digit, 17 in all, matching the 17 digits summed in birthdayOf.
         */
        private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        private const val CHECK_CODES = "10X98765432"

        /**
         * The birthday (epoch ms) of a well-formed 18-character resident ID number: 17 digits, a
         * matching check character and a real date that is not in the future. Else null.
         */
        fun birthdayOf(idNumber: String): Long? {
            // Uppercasing lets a lowercase x pass as the check character.
            val id = idNumber.uppercase(Locale.US)
            if (!Regex("\\d{17}[\\dX]").matches(id)) return null
            // The weighted digit sum mod 11 indexes CHECK_CODES: a sum of 13 gives 13 % 11 = 2, so
            // the last character must be X.
            val sum = (0 until 17).sumOf { (id[it] - '0') * WEIGHTS[it] }
            if (CHECK_CODES[sum % 11] != id[17]) return null
            // Non-lenient parsing rejects a month 13 or day 32 instead of rolling it over.
            // Characters 6 to 13 hold the yyyyMMdd date.
            val format = SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }
            val date = try {
                format.parse(id.substring(6, 14))
            } catch (e: ParseException) {
                null
            } ?: return null
            // The date is compared with server time, so a birthday later than now gives null.
            return date.time.takeIf { it <= ServerTimeUtil.currentTime() }
        }
    }
}
