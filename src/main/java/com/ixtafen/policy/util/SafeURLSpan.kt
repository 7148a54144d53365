package com.ixtafen.policy.util

import android.content.ActivityNotFoundException
import android.text.style.URLSpan
import android.view.View

/**
 * A link that does nothing, instead of crashing, when no app can open it.
 */
class SafeURLSpan(url: String) : URLSpan(url) {

    override fun onClick(widget: View) {
        try {
            super.onClick(widget)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
