/*
 * Broadcast receiver that reloads the language file when the device locale changes and passes
 * every other broadcast to ShutdownReceiver's handling.
 */
package com.ixtafen.cross_stitch.widget

import android.content.Context
import android.content.Intent
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.util.ShutdownReceiver

class StitchReceiver : ShutdownReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (Intent.ACTION_LOCALE_CHANGED == intent?.action) {
            LanguageConfig.parseLanguageFile()
        } else {
            super.onReceive(context, intent)
        }
    }
}
