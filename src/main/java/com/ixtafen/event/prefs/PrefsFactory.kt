package com.ixtafen.event.prefs

import android.content.Context

// Factory for shared preferences and standalone string storage.
object PrefsFactory {
    // Open the main analytics preference store.
    fun openStore(context: Context): PrefsStore {
        // Uses the same file as saveString, so values saved there can be read through this store.
        val prefs = context.getSharedPreferences("ew_analytics", Context.MODE_PRIVATE)
        return PrefsStore(prefs)
    }

    // Persist a single string without keeping a reference.
    fun saveString(context: Context, key: String, value: String) {
        val prefs = context.getSharedPreferences("ew_analytics", Context.MODE_PRIVATE)
        prefs.edit().apply {
            putString(key, value)
            // apply writes to disk in the background, while the in-memory value changes at once.
            apply()
        }
    }
}
