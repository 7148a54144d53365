/*
 * Holds the app's package, version and channel details, along with first-launch state and an
 * install uuid, all filled once by init. init reads the package info and the channel from
 * ewconfig.properties. It then compares the stored currentVersion with the running code to tell
 * first launch, upgrade or same version, and loads the first-version details and uuid from prefs
 * when this is not a first launch. persist finally writes back only what changed. The lateinit
 * fields must not be read before init, and a bit per seen version code is kept in prefs words
 * named version_codes plus an index.
 */
package com.ixtafen.config.util

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.config.prefs.AnalyticsPrefs
import com.ixtafen.config.prefs.PrefsReader
import java.io.InputStream
import java.util.Properties
import java.util.UUID

object VersionInfo {
    lateinit var versionName: String
    lateinit var firstVersionName: String
    private var firstVersionCode: Int = 0
    private var lastVersionCode: Int = 0
    var versionCode: Int = 0
        private set
    /**
     * Starts with one word and is resized by loadVersionBits before saveVersionBit runs in init.
     */
    private var versionBits = LongArray(1)
    var channel: String? = null
        private set
    lateinit var applicationId: String
    var isFirstLaunch: Boolean = false
        private set
    private var initialized: Boolean = false
    lateinit var uuid: String

    // Marks the current version code as one bit in the stored "version_codes" words
    private fun saveVersionBit(editor: SharedPreferences.Editor) {
        // Code 130 lands in word 2 with remainder 2, giving the mask 1 shl 1.
        val i = versionCode / 64
        val bit = versionCode % 64
        // Once loadVersionBits has run, the array holds versionCode / 64 + 1 words, so the index
        // fits.
        if (i < versionBits.size) {
            versionBits[i] = versionBits[i] or (1L shl (bit - 1))
            editor.putLong("version_codes$i", versionBits[i])
        }
        // The same editor carries the zero words from loadVersionBits, so this apply commits them
        // too.
        editor.apply()
    }

    private fun loadVersionBits(reader: PrefsReader, editor: SharedPreferences.Editor) {
        // There are versionCode / 64 + 1 words, so codes 128 and 130 give 3 words. Missing words
        // are written as 0.
        val length = versionCode / 64 + 1
        versionBits = LongArray(length)
        for (i in 0 until length) {
            if (reader.hasKey("version_codes$i")) {
                versionBits[i] = reader.readLong("version_codes$i", 0L)
            } else {
                editor.putLong("version_codes$i", 0L)
            }
        }
    }

    private fun loadProperties(): Properties {
        val properties = Properties()
        var inputStream: InputStream? = null
        try {
            // A missing resource or a load failure leaves the Properties empty, so channel stays
            // null.
            inputStream = javaClass.classLoader?.getResourceAsStream("ewconfig.properties")
            if (inputStream != null) {
                properties.load(inputStream)
            }
        } catch (ignored: Exception) {

        } finally {
            inputStream?.close()
        }
        return properties
    }

    fun persist(context: Context) {
        val editor = AnalyticsPrefs.openPrefs(context).openEditor()
        // Writes every value on first launch, only the new currentVersion after an upgrade, and
        // nothing when the version is unchanged.
        if (isFirstLaunch) {
            editor.putString("firstVersionName", firstVersionName)
            editor.putInt("firstVersion", firstVersionCode)
            editor.putInt("currentVersion", versionCode)
            editor.putString("uuid", uuid)
        } else if (versionCode != lastVersionCode){
            editor.putInt("currentVersion", versionCode)
        } else {
            return
        }
        editor.apply()
    }

    fun init(context: Context) {
        // Only the first call has effect; initialized is set before any work, so a call that
        // throws is not retried.
        if (initialized) return
        initialized = true
        val applicationId = context.packageName
        val packageInfo = context.packageManager.getPackageInfo(applicationId, 0)
        val versionName = packageInfo.versionName
        val versionCode = packageInfo.versionCode

        this.applicationId = applicationId
        this.versionCode = versionCode
        this.versionName = versionName

        val properties = loadProperties()
        channel = properties.getProperty("channel")

        val prefs = AnalyticsPrefs.openPrefs(context)
        // -1 means no version was stored yet, which is what marks a first launch.
        val lastVersionCode = prefs.readInt("currentVersion", -1)
        val editor = prefs.openEditor()
        loadVersionBits(prefs, editor)
        if (lastVersionCode == -1) {
            isFirstLaunch = true

            firstVersionCode = versionCode
            firstVersionName = versionName
            this.lastVersionCode = firstVersionCode
            saveVersionBit(editor)
            uuid = UUID.randomUUID().toString()
        } else if (lastVersionCode != versionCode){
            isFirstLaunch = false
            this.lastVersionCode = lastVersionCode
            // The stored first version, first version name and uuid fall back to the current
            // values, or a fresh uuid, when their keys are absent.
            firstVersionCode = prefs.readInt("firstVersion", lastVersionCode)
            firstVersionName = prefs.readString("firstVersionName", versionName)
            uuid = prefs.readString("uuid", UUID.randomUUID().toString())
            saveVersionBit(editor)
        } else {
            isFirstLaunch = false
            this.lastVersionCode = versionCode
            firstVersionCode = prefs.readInt("firstVersion", lastVersionCode)
            firstVersionName = prefs.readString("firstVersionName", versionName)
            uuid = prefs.readString("uuid", UUID.randomUUID().toString())
        }
        // Runs last because persist picks what to write from isFirstLaunch and lastVersionCode,
        // which are set above.
        persist(context)
    }
}
