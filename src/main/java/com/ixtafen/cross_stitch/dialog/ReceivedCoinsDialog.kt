/*
 * Restyles the built dialog's buttons: both get bold type, the negative one black text and the
 * positive one the dialog_posi color, and the safe calls skip any button that is missing.
 */
package com.ixtafen.cross_stitch.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import androidx.appcompat.app.AlertDialog
import com.inapp.cross.stitch.jrtt.R

class ReceivedCoinsDialog protected constructor(context: Context) : BaseAlertDialog(context) {

    override fun onDialogCreated(dialog: androidx.appcompat.app.AlertDialog) {

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.typeface = Typeface.DEFAULT_BOLD
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.typeface = Typeface.DEFAULT_BOLD

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(Color.BLACK)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(context.resources.getColor(R.color.dialog_posi))
    }
}
