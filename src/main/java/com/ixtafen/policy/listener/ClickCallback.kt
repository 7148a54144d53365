package com.ixtafen.policy.listener

import android.view.View

/**
 * Handles a click in a dialog; true closes the dialog.
 */
interface ClickCallback {
    fun onClick(view: View?): Boolean
}
