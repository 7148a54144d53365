/*
 * Shows a short toast from a string resource through the one shared instance.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

class ToastUtil private constructor() {

    fun show(context: Context, @StringRes id: Int) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show()
    }

    companion object {
        val instance = ToastUtil()
    }
}
