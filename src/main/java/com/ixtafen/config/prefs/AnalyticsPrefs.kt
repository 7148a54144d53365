/*
 * Wraps the private ew_analytics shared preferences in a PrefsReader for guarded reads.
 */
package com.ixtafen.config.prefs

import android.content.Context

object AnalyticsPrefs {

    fun openPrefs(context: Context): PrefsReader {
        val prefs = context.getSharedPreferences("ew_analytics", Context.MODE_PRIVATE)
        return PrefsReader(prefs)
    }
}
