package com.ixtafen.cross_stitch.dialog

import android.content.DialogInterface

/**
 * The cancelled flag tells a cancel (such as back) apart from a normal dismissal.
 */
fun interface DismissCallback {
    fun onDismissed(cancelled: Boolean, dialog: DialogInterface)
}
