/*
 * Tracks which version of the library ran before and stores the current one in the
 * "ew_analytics_config" SharedPreferences. init reads the stored version and sorts the launch into
 * a first run, an unchanged version or a change. It sets the object's fields and, on a first run
 * or a change, records the current version code as one bit in persisted 64-bit blocks.
 * loadVersionCodes must run before saveVersionCode so the in-memory blocks exist. persistVersions
 * then writes the first and current versions through its own editor.
 */
package com.ixtafen.config.util

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.config.prefs.PrefsReader

object LibVersionTracker {
    /**
     * Set only by init; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var libVersionName: String
    private var libVersion: Int = 0
    private var libFirstVersion: Int = 0
    private var libSavedVersion: Int = 0
    private var versionCodeBits = longArrayOf(0)
    private var isFirstRun: Boolean = false

    fun init(context: Context) {
        libVersion = 57
        libVersionName = "2.0.2"
        val prefs = context.getSharedPreferences("ew_analytics_config", Context.MODE_PRIVATE)
        val reader = PrefsReader(prefs)
        var savedVersion = reader.readInt("libCurrentVersion", -1)

        // An app that has launched before but has no stored library version is treated as version
        // 1, so it takes the change branch below and not the first-run branch.
        if (savedVersion == -1 && !VersionInfo.isFirstLaunch) {
            savedVersion = 1
        }

        val editor = reader.openEditor()
        // Loads the bit blocks before the branch below, because saveVersionCode sets bits in the
        // array this call allocates.
        loadVersionCodes(reader, editor)

        // The literal 57 matches the value given to libVersion above. Only the -1 and else
        // branches call saveVersionCode, which is the only place this editor is applied.
        when (savedVersion) {
            -1 -> {
                isFirstRun = true
                libFirstVersion = 57
                libSavedVersion = 57
                saveVersionCode(editor)
            }
            57 -> {
                isFirstRun = false
                libSavedVersion = 57
                // If no first version was stored, this falls back to the version just read.
                libFirstVersion = reader.readInt("libFirstVersion", savedVersion)
            }
            else -> {
                isFirstRun = false
                libSavedVersion = savedVersion
                libFirstVersion = reader.readInt("libFirstVersion", savedVersion)
                saveVersionCode(editor)
            }
        }
        persistVersions(context)
    }

    private fun loadVersionCodes(reader: PrefsReader, editor: SharedPreferences.Editor) {
        // Rounds up to whole 64-bit blocks: with libVersion 57, (57 + 63) / 64 = 1 block.
        val requiredBlocks = (libVersion + 63) / 64
        versionCodeBits = LongArray(requiredBlocks)

        for (i in 0 until requiredBlocks) {
            val key = "lib_version_codes$i"
            if (reader.hasKey(key)) {
                versionCodeBits[i] = reader.readLong(key, 0L)
            } else {
                // A missing block is staged as 0 in the editor. It is only written once
                // saveVersionCode applies the editor.
                editor.putLong(key, 0L)
            }
        }
    }

    // Each library version code is recorded as one bit in a series of 64-bit blocks
    private fun saveVersionCode(editor: SharedPreferences.Editor) {
        val index = libVersion / 64
        val bitPos = libVersion % 64

        if (index < versionCodeBits.size) {
            versionCodeBits[index] = versionCodeBits[index] or (1L shl bitPos - 1)
            editor.putLong("lib_version_codes$index", versionCodeBits[index])
        }
        editor.apply()
    }

    fun getSavedVersion(): Int {
        return libSavedVersion
    }

    fun persistVersions(context: Context) {
        val prefs = context.getSharedPreferences("ew_analytics_config", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // On a first run both versions are written. After a change only the current version is
        // written. With the same version nothing is edited and the method returns before apply.
        if (isFirstRun) {
            editor.putInt("libFirstVersion", libFirstVersion)
            editor.putInt("libCurrentVersion", libVersion)
        } else if (libVersion != libSavedVersion) {
            editor.putInt("libCurrentVersion", libVersion)
        } else {
            return
        }
        editor.apply()
    }
}
