/*
 * Shows long-duration snackbars with caller-chosen action, background and message colours, and
 * lets the message run to three lines. In the first variant the "OK" action runs an empty handler,
 * so tapping it only dismisses the bar. In the second the action opens this app's system settings
 * page through PermissionUtil.
 */
package com.ixtafen.util

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.ixtafen.glibrary.common.R
import com.google.android.material.snackbar.Snackbar

object SnackbarUtil {

    @JvmStatic
    fun showSnackbar(view: View, @StringRes resId: Int, actionTextColor: Int, backgroundColor: Int, textColor: Int) {
        val snackbar = Snackbar.make(view, resId, Snackbar.LENGTH_LONG)
        snackbar.setAction("OK") { onDismissClick(it) }
        snackbar.setActionTextColor(actionTextColor)
        snackbar.view.setBackgroundColor(backgroundColor)
        // The message TextView is looked up by the snackbar_text id so its line limit and colour
        // can be changed.
        val text = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        text.run {
            maxLines = 3
            setTextColor(textColor)
        }
        snackbar.show()
    }

    @JvmStatic
    fun showSnackbarWithSettings(context: Context, view: View, @StringRes resId: Int, actionTextColor: Int, backgroundColor: Int, textColor: Int) {
        val snackbar = Snackbar.make(view, resId, Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.permission_setting) { openSettings(context, it) }
        snackbar.setActionTextColor(actionTextColor)
        snackbar.view.setBackgroundColor(backgroundColor)
        val text = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        text.run {
            maxLines = 3
            setTextColor(textColor)
        }
        snackbar.show()
    }

    private fun openSettings(context: Context, view: View) {
        PermissionUtil.openAppSettings(context)
    }

    private fun onDismissClick(view: View) {

    }

}
