/*
 * Decides when to ask the user for a rating and shows that prompt. A persisted counter is
 * incremented on each call to showRateDialog while it lies in 0..1000, and the dialog appears only
 * when the counter equals 3 shifted left by 0 to 8, which is 3, 6, 12 and so on up to 768. Either
 * the positive or the negative button sets the counter to -1, which stops all future prompts. The
 * neutral button leaves the counter alone, so the next threshold can prompt again. The button
 * choice is passed to the given UnlockChecker as a distinct numeric code for each button.
 */
package com.ixtafen.cross_stitch.helper

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.prefs.PrefValue
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.dialog.UnlockChecker
import com.ixtafen.dialog.DialogStateHandler
import com.inapp.cross.stitch.jrtt.R

object RateDialogHelper {

    /**
     * Persisted under "rate_counter" and starting at 0; -1 means the user has answered the prompt.
     */
    private val rateCounter = PrefValue(App.instance, "rate_counter", 0)

    private fun onPositiveClick(
        onDialogClickListener: UnlockChecker,
        @Suppress("UNUSED_PARAMETER") di: DialogInterface,
        @Suppress("UNUSED_PARAMETER") i: Int
    ) {
        // -1 lies outside 0..1000, so showRateDialog never counts or prompts again.
        rateCounter.value = -1
        // Reports the positive choice with code 15, while the negative button uses 16.
        onDialogClickListener.isUnlocked(15)
    }

    private fun onNegativeClick(
        onDialogClickListener: UnlockChecker,
        @Suppress("UNUSED_PARAMETER") di: DialogInterface,
        @Suppress("UNUSED_PARAMETER") i: Int
    ) {
        rateCounter.value = -1
        onDialogClickListener.isUnlocked(16)
    }

    fun showRateDialog(activity: FragmentActivity, onDialogClickListener: UnlockChecker): Boolean {
        // The counter is incremented before the checks, so the first call makes it 1; once it
        // passes 1000 it stops growing, and no prompt is possible above 768.
        if (rateCounter.value in 0..1000) {
            rateCounter.value += 1
            // Prompt when the counter reaches 3, 6, 12, ... (3 * 2^i)
            for (i in 0..8) {
                // For example, 3 shl 2 is 12, and the last threshold, 3 shl 8, is 768.
                if (rateCounter.value == 3 shl i) {
                    val dialog = AlertDialog.Builder(activity)
                        .setMessage(R.string.like_it_msg_1)
                        .setPositiveButton(R.string.like_it) { di, j ->
                            onPositiveClick(
                                onDialogClickListener,
                                di,
                                j
                            )
                        }
                        .setNegativeButton(R.string.like_feedback) { di, j ->
                            onNegativeClick(
                                onDialogClickListener,
                                di,
                                j
                            )
                        }
                        .setNeutralButton(R.string.cancel, null)
                        .create()
                    // Button colors are set in the callback because getButton only returns buttons
                    // once the dialog exists on screen; the safe calls skip any button that is
                    // missing.
                    DialogStateHandler.createFragmentWithCallbacks(dialog, activity.supportFragmentManager, null) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(activity.resources.getColor(
                            R.color.dialog_posi
                        ))
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(activity.resources.getColor(
                            R.color.black
                        ))
                        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(activity.resources.getColor(
                            R.color.black
                        ))
                    }
                    // Returns true only when a prompt was shown; a call that just increments the
                    // counter returns false.
                    return true
                }
            }
        }
        return false
    }
}
