/*
 * Holds the app's package, version and flavor data and works out whether this start is a first
 * install, an upgrade or a repeat of the stored version. initialize must run before the lateinit
 * fields are read. It reads the package info, compares it with the "currentVersion" pref, fires
 * the matching callback, optionally saves through saveVersionInfo and adds debug items to an
 * existing "appInfo" group. A bitset of seen version codes is kept in "version_codes" prefs, one
 * Long per 64 codes.
 */
package com.ixtafen.util

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.prefs.Prefs
import app.prefs.PrefsStore
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.items.BooleanItem
import com.ixtafen.debugger.items.TextItem
import com.ixtafen.glibrary.common.R

object VersionInfo {

    /**
     * App 的包名
     */
    @JvmStatic
    lateinit var APPLICATION_ID: String
    /**
     * App 的 Versions Code
     */
    @JvmStatic
    var versionCode: Int = 0
        private set
    /**
     * App 的 Versions Name
     */
    @JvmStatic
    lateinit var VERSION_NAME: String

    /**
     * App 的 Flavor
     */
    @JvmStatic
    lateinit var FLAVOR: String

    /**
     * 首装 Versions Code
     */
    @JvmStatic
    var firstVersion: Int = 0
        private set

    /**
     * 历史版本 Versions Code
     */
    @JvmStatic
    var currentVersion: Int = 0
        private set

    /**
     * 首次安装
     */
    @JvmStatic
    var firstInstall: Boolean = false
        private set

    /**
     * This flag is public and writable; initialize replaces it with the stored "app_debug" value
     * or the isDebug argument.
     */
    @JvmStatic
    var debugEnabled = true

    // Callers read these both as properties and through getter calls.
    val flavor: String get() = FLAVOR
    val applicationId: String get() = APPLICATION_ID
    val versionName: String get() = VERSION_NAME
    val isFirstInstall: Boolean get() = firstInstall

    @JvmName("firstVersionOf") fun getFirstVersion() = firstVersion
    @JvmName("currentVersionOf") fun getCurrentVersion() = currentVersion
    @JvmName("versionCodeOf") fun getVersionCode() = versionCode
    @JvmName("isFirstInstallOf") fun isFirstInstall() = firstInstall
    @JvmName("flavorOf") fun getFlavor() = FLAVOR
    @JvmName("versionNameOf") fun getVersionName() = VERSION_NAME
    @JvmName("applicationIdOf") fun getApplicationId() = APPLICATION_ID
    fun isDebug() = debugEnabled
    fun isDebugEnabled() = debugEnabled

    /**
     * Holds one word until loadVersionCodes sizes it to the current version code, and
     * saveVersionCodes writes only into loaded words.
     */
    private var versionCodeBits = longArrayOf(0L)

    private fun saveVersionCodes(editor: SharedPreferences.Editor) {
        // Example: version code 130 gives pos 2 and bit 2, and sets 1L shl 1 in word 2. The size
        // check skips a code whose word was not loaded.
        val pos = versionCode / 64
        val bit = versionCode % 64
        if (pos < versionCodeBits.size) {
            versionCodeBits[pos] = versionCodeBits[pos] or (1L shl (bit - 1))
            editor.putLong("version_codes$pos", versionCodeBits[pos])
        }
        // This apply also saves any zero words that loadVersionCodes put on the same editor.
        editor.apply()
    }

    @JvmStatic
    fun saveVersionInfo(context: Context) {
        val editor = Prefs.getPrefs(context).edit()
        // Uses its own editor. After an upgrade currentVersion holds the old code, so the new code
        // is written. When nothing changed it returns without writing.
        if (firstInstall) {
            editor.putInt("firstVersion", firstVersion)
            editor.putInt("currentVersion", versionCode)
        } else if (versionCode != currentVersion) {
            editor.putInt("currentVersion", versionCode)
        } else {
            return
        }
        editor.apply()
    }

    private fun loadVersionCodes(prefs: PrefsStore, editor: SharedPreferences.Editor) {
        // versionCode / 64 + 1 words, so 130 and 128 load three. Missing words are put as 0 on the
        // editor and are saved only if that editor is applied.
        val length = versionCode / 64 + 1
        versionCodeBits = LongArray(length)
        for (i in 0 until length) {
            if (prefs.contains("version_codes$i")) {
                versionCodeBits[i] = prefs.getLong("version_codes$i", 0)
            } else {
                editor.putLong("version_codes$i", 0)
            }
        }
    }

    @JvmStatic
    fun initialize(context: Context,
                   isDebug: Boolean,
                   flavor: String,
                   isSaveVersionInfo: Boolean,
                   onFirstInstall: ((versionCode: Int, versionName: String)->Unit)?,
                   onUpgrade: ((currentVersionCode: Int, historyVersionCode: Int)->Unit)?) {
        // The debug panel's "Debug开关" and "变体" apply from the next start.
        debugEnabled = DebuggerRegistry.getStoredValue("app_debug")?.toBoolean() ?: isDebug
        FLAVOR = DebuggerRegistry.getStoredValue("app_channel") ?: flavor
        val packageName = context.packageName
        val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        val versionName = packageInfo.versionName
        val versionCode = packageInfo.versionCode
        APPLICATION_ID = packageName
        this.versionCode = versionCode
        VERSION_NAME = versionName
        val prefs = Prefs.getPrefs(context)
        // -1 marks that no version is stored, which means a first install.
        val historyVersionCode = prefs.getInt("currentVersion", -1)
        val editor = prefs.edit()
        loadVersionCodes(prefs, editor)
        if (historyVersionCode == -1) {
            firstInstall = true
            currentVersion = versionCode
            firstVersion = versionCode
            saveVersionCodes(editor)
            onFirstInstall?.invoke(versionCode, versionName)
        } else if (historyVersionCode != versionCode) {
            // Example: a stored 12 and an installed 13 give currentVersion 12 and onUpgrade(13,
            // 12). With isSaveVersionInfo set, "currentVersion" is then stored as 13.
            firstInstall = false
            currentVersion = historyVersionCode
            // An upgrade with no stored "firstVersion" falls back to the previous code.
            firstVersion = prefs.getInt("firstVersion", historyVersionCode)
            saveVersionCodes(editor)
            onUpgrade?.invoke(versionCode, historyVersionCode)
        } else {
            // For the same version the editor is never applied, so the zero words loadVersionCodes
            // put are not saved.
            firstInstall = false
            currentVersion = versionCode
            firstVersion = prefs.getInt("firstVersion", historyVersionCode)
        }
        // When false, "currentVersion" is left as it was, so the next start classifies the version
        // the same way again.
        if (isSaveVersionInfo) {
            saveVersionInfo(context)
        }

        // Items are added only if the "appInfo" group already exists.
        DebuggerRegistry.getGroup("appInfo")?.run {
            add(TextItem("首装版本", "$firstVersion"))
            // The toggle flips the flag, stores it as a string for the next start and returns the
            // new state to the item.
            add(BooleanItem("Debug开关", debugEnabled) { ctx, _ ->
                debugEnabled = !debugEnabled
                DebuggerRegistry.putValue("app_debug", debugEnabled.toString())
                Toast.makeText(
                    ctx, "重启后${if(debugEnabled) "开启" else "关闭"} Debug",
                    Toast.LENGTH_SHORT
                ).show()
                return@BooleanItem debugEnabled
            })
            add(TextItem("变体", FLAVOR, false) { ctx ->
                val editView = LayoutInflater.from(ctx).inflate(R.layout.debugger_edit_dialog, null) as EditText
                editView.setText(FLAVOR)
                AlertDialog.Builder(ctx)
                    .setTitle("修改变体-重启后生效")
                    .setView(editView)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("修改") { _, _ ->
                        AppLogger.log("VersionInfoTag", "initialize", "app_channel", editView.text.toString())
                        // Stores the entered text unchanged, while FLAVOR keeps its value for this
                        // run.
                        DebuggerRegistry.putValue("app_channel", editView.text.toString())
                    }
                    .show()
            })
        }
    }

}
