package com.ixtafen.cross_stitch.dialog

import android.content.DialogInterface

/**
 * The stateSaved flag tells a dismissal caused by saving state apart from a real one.
 */
fun interface DismissCallback {
    fun onDismissed(stateSaved: Boolean, dialog: DialogInterface)
}
