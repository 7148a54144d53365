/*
 * Records which library version codes have run on this install, as a bitmap kept in 64-bit chunks
 * under lib_version_codes keys, along with the first and last stored version codes. init must run
 * before save. init loads the chunks, decides between first run, version change and no change, and
 * sets the current version's bit. save then writes libFirstVersion and libCurrentVersion from the
 * fields that init filled in.
 */
package com.ixtafen.event.runtime

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.event.prefs.PrefsStore

// Library version tracking.
object LibVersionTracker {
    private var versionBits = longArrayOf(0)
    private var isFirstRun = false
    private var currentVersion = 0
    private var firstVersion = 0
    var storedVersion = 0
        private set
    lateinit var libVersion: String

    // Initialize and update version bitmap state.
    fun init(context: Context) {
        currentVersion = 52
        libVersion = "2.0.2"
        val prefs = context.getSharedPreferences("ew_analytics_event", Context.MODE_PRIVATE)
        val store = PrefsStore(prefs)
        val lastVersion = store.getInt("libCurrentVersion", -1)
        val editor = store.edit()
        loadBits(store, editor)
        if (lastVersion == -1) {
            // No stored version yet.
            isFirstRun = true
            storedVersion = 52
            firstVersion = 52
            markVersion(editor)
        } else if (lastVersion != 52) {
            // Version changed: keep the first and the stored version.
            isFirstRun = false
            storedVersion = lastVersion
            firstVersion = store.getInt("libFirstVersion", lastVersion)
            markVersion(editor)
        } else {
            // No version change.
            isFirstRun = false
            storedVersion = 52
            firstVersion = store.getInt("libFirstVersion", lastVersion)
        }
    }

    // Persist version tracking data.
    fun save(context: Context) {
        val prefs = context.getSharedPreferences("ew_analytics_event", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // On first run both keys are written. Otherwise libCurrentVersion is written only when the
        // stored code differs from 52, so an unchanged version writes nothing.
        if (isFirstRun) {
            editor.putInt("libFirstVersion", firstVersion)
            editor.putInt("libCurrentVersion", currentVersion)
            editor.apply()
        } else if (currentVersion != storedVersion) {
            editor.putInt("libCurrentVersion", currentVersion)
            editor.apply()
        }
    }

    // Load version bitmap chunks from SharedPreferences.
    private fun loadBits(store: PrefsStore, editor: SharedPreferences.Editor) {
        // For 52, (52 + 63) / 64 = 1, so only lib_version_codes0 is read. A missing chunk is
        // queued as 0 on the shared editor.
        val count = (currentVersion + 63) / 64
        val bits = LongArray(count)
        for (index in 0 until count) {
            if (store.contains("lib_version_codes$index")) {
                bits[index] = store.getLong("lib_version_codes$index", 0L)
            } else {
                editor.putLong("lib_version_codes$index", 0L)
            }
        }
        versionBits = bits
    }

    // Set the bit for the current version (bit index is the remainder minus one).
    private fun markVersion(editor: SharedPreferences.Editor) {
        // For 52, chunk is 0 and bit is 52, so the chunk gets 1L shl 51 set and is queued for
        // storage before apply.
        val chunk = currentVersion / 64
        val bit = currentVersion % 64
        if (chunk < versionBits.size) {
            versionBits[chunk] = versionBits[chunk] or (1L shl (bit - 1))
            editor.putLong("lib_version_codes$chunk", versionBits[chunk])
        }
        editor.apply()
    }
}
