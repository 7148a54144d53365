/*
 * Decides whether to offer an app update and shows the prompt. The remote string "version_upgrade"
 * feeds parseConfig, which sets the target version, the force flag, the texts and whether this
 * build's version code is allowed. showUpgradeDialog then checks those values against the skipped
 * version kept in preferences, shows the dialog and records the target as skipped. The update text
 * is stored as XML elements keyed by locale, and one is picked for the current locale each time it
 * is read.
 */
package com.ixtafen.cross_stitch.config

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.prefs.PrefValue
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.bitmap.AppStoreOpener
import com.ixtafen.dialog.DialogStateHandler
import com.ixtafen.util.VersionInfo
import com.inapp.cross.stitch.jrtt.R
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import org.json.JSONArray
import org.json.JSONObject

object VersionUpgrade {
    private var targetVersion = 0
    private var forceUpgrade = false
    private var versionName = "1.0"
    private var versionImage = ""
    private var versionInfo = ""
    private var versionAllowed = false
    private val skipUpgradeVersion = PrefValue(App.instance, "skip_upgrade_version", 0)

    init {
        val jsonString = EwConfigSDK.umengSource.getStringValue("version_upgrade", "")
        if (jsonString.isNotEmpty()) {
            try {
                parseConfig(JSONObject(jsonString))
            } catch (e: Exception) {
            }
        }
    }

    fun parseConfig(json: JSONObject) {
        val version = json.optInt("targetVersion", 0)
        // Only a higher target replaces the settings, so a later config with an equal or lower
        // target is ignored.
        if (version > targetVersion) {
            targetVersion = version
            versionAllowed = true
            forceUpgrade = json.optBoolean("forceUpgrade", false)
            versionName = json.optString("versionName", versionName)
            versionInfo = json.optString("versionInfo", localizedInfo)
            versionImage = json.optString("versionImage", versionImage)
            val enableVersion = json.optJSONArray("enableVersion")
            if (enableVersion != null) {
                val ranges = parseVersionRanges(enableVersion)
                if (ranges.isNotEmpty()) {
                    // A non-empty enable list requires the version code to match; a non-empty
                    // disable list then rejects a match. Example: enableVersion [[100,120]] with
                    // code 110 stays allowed, and disableVersion [110] then turns it off.
                    versionAllowed = versionAllowed && ranges.inRange(VersionInfo.versionCode)
                }
            }
            val disableVersion = json.optJSONArray("disableVersion")
            if (disableVersion != null) {
                val ranges = parseVersionRanges(disableVersion)
                if (ranges.isNotEmpty()) {
                    versionAllowed = versionAllowed && !ranges.inRange(VersionInfo.versionCode)
                }
            }
        }
    }

    /**
     * A nested array is copied with non-numbers read as 0, a plain integer becomes a one-element
     * list, and anything else becomes an empty list that matches nothing.
     */
    private fun parseVersionRanges(data: JSONArray) = Array(data.length()) {
        val value = data.opt(it)
        when (value) {
            null -> IntArray(0)
            is JSONArray -> IntArray(value.length()) { i ->
                value.optInt(i, 0)
            }
            is Int -> intArrayOf(value)
            else -> IntArray(0)
        }
    }

    // Two-element entries are inclusive ranges, any other entry is a list of single versions
    private fun Array<IntArray>.inRange(value: Int): Boolean {
        for (v in this) {
            if (v.size == 2) {
                if (v[0] <= value && v[1] >= value) return true
            } else if (value in v) return true
        }
        return false
    }

    /**
     * The target must be above the stored skipped version and above the given version, and the
     * enable and disable lists must allow it.
     */
    private fun isPromptable(versionToUpgrade: Int) =
            skipUpgradeVersion.value < targetVersion && versionToUpgrade < targetVersion && versionAllowed

    fun showUpgradeDialog(activity: FragmentActivity) {
        if (VersionInfo.firstInstall || !isPromptable(VersionInfo.versionCode)) return

        AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_dialog_title, versionName))
                .setMessage(localizedInfo)
                .setPositiveButton(R.string.update_dialog_btn) { di, i -> openDownload(activity, di, i) }
                .setNegativeButton(R.string.cancel, null)
                .create().apply {
                    DialogStateHandler.factory.createFragmentWithCallbacks(this, activity.supportFragmentManager, null) {
                        getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.resources.getColor(R.color.dialog_posi))
                        getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.resources.getColor(R.color.black))
                    }
                }
        // Marks the target as skipped right after showing, so a non-forced update is offered once
        // per target version.
        skipCurrentUpgrade()
    }

    private fun openDownload(activity: FragmentActivity, di: DialogInterface, i: Int) {
        AppStoreOpener.openAppStorePage(activity, VersionInfo.APPLICATION_ID, "")
    }

    fun skipCurrentUpgrade() {
        // A forced update is never stored as skipped, so isPromptable keeps allowing the prompt.
        if (!forceUpgrade) skipUpgradeVersion.value = targetVersion
    }

    // Picks the text for the current locale: exact language and country first, then the plain language,
    // then another variant of the language, then any other entry
    private val localizedInfo get() = run {
        val language = Locale.getDefault().language.lowercase()
        val country = Locale.getDefault().country.uppercase()
        val factory = DocumentBuilderFactory.newInstance()
        // Refuse DOCTYPE declarations where the parser supports it, so no external entities are resolved
        runCatching { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
        val xmlRoot = factory.newDocumentBuilder()
                .parse(("<root>$versionInfo</root>").toByteArray().inputStream())
                .documentElement
        val childNodes = xmlRoot.childNodes
        var result = ""
        var currentPriority = 0
        // Example: with entries <en>, <de> and <de-CH> and locale de-AT, <de> takes priority 5 and
        // <de-CH> cannot replace it; with locale de-CH, <de-CH> matches exactly and ends the loop.
        for (i in 0 until childNodes.length) {
            val node = childNodes.item(i)
            val nodeName = node.nodeName
            if (nodeName.startsWith(language, true)) {
                if (nodeName.endsWith(country, true)) {
                    result = node.textContent
                    break
                } else if (nodeName.length == 2) {
                    result = node.textContent
                    currentPriority = 5
                } else if (currentPriority < 4) {
                    result = node.textContent
                    currentPriority = 4
                }
            } else if (nodeName.startsWith("", true)) {
                if (nodeName.length == 2) {
                    if (currentPriority < 3) {
                        result = node.textContent
                        currentPriority = 3
                    }
                } else if (currentPriority < 2) {
                    result = node.textContent
                    currentPriority = 2
                }
            }
        }
        result
    }
}
