/*
 * Shows a non-cancellable dialog for entering an activation code. When CodeValidator accepts a
 * code, it sets flag 1024 in Preferences.recordState and dismisses itself. A background
 * reachability probe starts at construction and stores its result in activated. Tapping OK, or the
 * IME done action, verifies at once if that probe succeeded. Otherwise it probes again off the
 * main thread and posts either a network toast or the verification back through MainHandler. Back
 * presses are swallowed, so only an accepted code closes it through its own controls.
 */
package com.ixtafen.cross_stitch.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.bitmap.CodeValidator
import com.ixtafen.cross_stitch.databinding.DialogActivationBinding
import com.ixtafen.img_loader.thread.TaskExecutor
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.util.BootClock
import com.ixtafen.util.MainHandler

class ActivationDialog(context: Context): BaseAlertDialog(context),
        View.OnClickListener, TextWatcher {
    private val binding = DialogActivationBinding.inflate(LayoutInflater.from(context))
    /**
     * Written from a worker thread by the reachability probes and read on the main thread in
     * onClick; it stays false until a probe reports the URL reachable.
     */
    private var activated: Boolean = false

    init {
        binding.ok.setOnClickListener(this)
        binding.input.addTextChangedListener(this)
        binding.ok.isEnabled = false
        // Sends the IME done action down the same path as tapping OK, whether or not the OK button
        // is currently enabled.
        binding.input.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onClick(binding.ok)
                return@setOnEditorActionListener true
            }
            false
        }

        setContentView(binding.root)
        setCancelable(false)
        // Returning true for the back key consumes it, so back never closes the dialog.
        setOnKeyListener { _, keyCode, _ ->
            KeyEvent.KEYCODE_BACK == keyCode
        }

        // Probes early so that a tap after this finishes can verify without waiting on the
        // network.
        TaskExecutor.execute(Runnable {
            activated = PolicyHttpUtil.isUrlReachable("https://www.baidu.com", 1, context)
        })
    }

    override fun onDialogCreated(dialog: AlertDialog) {
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setOnKeyListener { _, keyCode, _ ->
            KeyEvent.KEYCODE_BACK == keyCode
        }
    }

    override fun show(): AlertDialog {
        val dialog = super.create()
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setOnKeyListener { _, keyCode, _ ->
            KeyEvent.KEYCODE_BACK == keyCode
        }
        onDialogCreated(dialog)
        return dialog
    }

    override fun onClick(v: View?) {
        if (v == binding.ok) {
            // Read on the main thread before any hand-off, so the worker thread never touches the
            // view.
            val input = binding.input.text.toString()
            if (activated) {
                verifyActivationCode(input)
            } else {
                // Retry path: probes again on a worker, then hops back to the main thread because
                // Toast and the dialog must be used there.
                TaskExecutor.execute(Runnable {
                    activated = PolicyHttpUtil.isUrlReachable("https://www.baidu.com", 1, context)
                    if (!activated) {
                        MainHandler.post {
                            Toast.makeText(context, "请检查网络后再试！", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        MainHandler.post {
                            verifyActivationCode(input)
                        }
                    }
                })
            }
        }
    }

    private fun verifyActivationCode(input: String) {
        // The code is checked against the day index of the SDK's server time.
        val utc = BootClock.utcDayIndex(EwPolicySDK.serverTime)
        // 1: invalid, 2: expired, 3: not yet valid; any other result activates
        when (CodeValidator.validateCode(input, utc)) {
            2 -> {
                Toast.makeText(context, "激活码已过期！", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                Toast.makeText(context, "无效激活码！", Toast.LENGTH_SHORT).show()
            }
            3 -> {
                Toast.makeText(context, "激活码未生效！", Toast.LENGTH_SHORT).show()
            }
            else -> {
                Preferences.recordState.addFlags(1024)
                // fragment is only set by showFragment; after a plain show() it is null and the
                // dialog stays open.
                fragment?.dismissSafely()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // OK needs at least 7 characters: with 6 typed it stays disabled, and the 7th enables it;
        // a null sequence counts as length 0.
        binding.ok.isEnabled = (s?.length ?: 0) > 6
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
