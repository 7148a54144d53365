/*
 * Records in the ew_status SharedPreferences which library version runs now, which ran first and
 * which ran before. checkVersion must be called first. It sets the current version to 4 and sets
 * versionName. It loads the per-version bit words and tells first launch, upgrade or same version
 * apart by libCurrentVersion. It then calls saveVersions, which writes the version ints only on a
 * first launch or a version change.
 */
package app.boot.stats

import android.content.Context
import android.content.SharedPreferences

object LibVersionTracker {

    private var isFirstLaunch = false   // 是否首次启动
    private var firstVersion = 0   // 首次启动时的库版本号
    private var currentVersion = 0 // 当前库版本号
    private var previousVersion = 0  // 上次库版本号
    private var versionBits = longArrayOf(0L) // 版本比特位
    lateinit var versionName: String // 库版本名

    private fun loadVersionBits(pref: SharedPreferences, editor: SharedPreferences.Editor) {
        // With version 4 this is (4+63)/64 = 1 word, stored under lib_version_codes0.
        val versionSize = (currentVersion + 63) / 64  // 计算初始化后所需 Long 的个数
        versionBits = LongArray(versionSize)
        if (versionSize > 0) {
            for (i in 0 until versionSize) {
                if (pref.contains("lib_version_codes$i")) {
                    // 读取版本号比特位
                    versionBits[i] = pref.getLong("lib_version_codes$i", 0L)
                } else {
                    // 初始化版本号比特位
                    editor.putLong("lib_version_codes$i", 0L)
                }
            }
        }
    }

    // 标记当前库版本
    private fun saveVersionBit(editor: SharedPreferences.Editor) {
        // Version 4 gives word 0 and bit 4; the updated word is saved back under its indexed key.
        val idx = currentVersion / 64
        val bit = currentVersion % 64
        if (idx < versionBits.size) {
            versionBits[idx] = versionBits[idx] or (1L shl (bit - 1))
            editor.putLong("lib_version_codes$idx", versionBits[idx])
        }
        // Applying here also commits any zero words that loadVersionBits queued on the same
        // editor.
        editor.apply()
    }

    fun saveVersions(context: Context) {
        val editor = context.getSharedPreferences("ew_status", Context.MODE_PRIVATE).edit()
        if (isFirstLaunch) {
            editor.putInt("libFirstVersion", firstVersion)
            editor.putInt("libCurrentVersion", currentVersion)
        } else if (currentVersion != previousVersion) {
            editor.putInt("libCurrentVersion", currentVersion)
        } else {
            // Same version as on an earlier launch: nothing is written.
            return
        }
        editor.apply()
    }

    fun checkVersion(context: Context) {
        val stat = context.getSharedPreferences("ew_status", Context.MODE_PRIVATE)
        // 当前库版本
        currentVersion = 4
        versionName = "0.9.4"
        // -1 means no version was ever saved, which is the first-launch case.
        val currentSkinVersion = stat.getInt("libCurrentVersion", -1)
        val editor = stat.edit()
        loadVersionBits(stat, editor)
        if (currentSkinVersion == -1) {
            isFirstLaunch = true
            firstVersion = 4
            previousVersion = 4
            saveVersionBit(editor)
        } else if (currentSkinVersion != 4) {
            isFirstLaunch = false
            previousVersion = currentSkinVersion
            // Data without libFirstVersion falls back to the stored current version.
            firstVersion = stat.getInt("libFirstVersion", currentSkinVersion)
            saveVersionBit(editor)
        } else {
            isFirstLaunch = false
            previousVersion = 4
            firstVersion = stat.getInt("libFirstVersion", currentSkinVersion)
        }
        saveVersions(context)
    }
}
