/*
 * Records an ACTION_SHUTDOWN broadcast by setting the persisted "shutdown" flag, which
 * BootClock.detectReboot later reads and clears.
 */
package com.ixtafen.util

import app.prefs.Prefs
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class ShutdownReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (Intent.ACTION_SHUTDOWN == intent?.action) {
            Prefs.putBoolean(context, "shutdown", true)
        }
    }

}
