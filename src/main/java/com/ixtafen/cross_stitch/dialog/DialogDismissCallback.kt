/*
 * Receives the dialog when it starts, along with a success flag.
 */
package com.ixtafen.cross_stitch.dialog

import android.app.Dialog

interface DialogDismissCallback {
    fun onStarted(success: Boolean, dialog: Dialog)
}
