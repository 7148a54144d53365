/*
 * Loads a JSON language configuration, applies it to the database categories, and keeps maps of
 * localized and default names for categories and groups keyed by their numeric code.
 * parseLanguageFile reads config/language.json under the app's files directory, copying the
 * bundled asset there when the file is absent and falling back to the asset itself when the file
 * cannot be read. loadInBackground runs downloadLanguageFile on TaskExecutor, which parses again
 * only after a successful download. Because of that, the name maps are written from whichever
 * thread calls parseLanguageFile, including the executor thread.
 */
package com.ixtafen.cross_stitch.helper

import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.event.EwEventSDK
import com.ixtafen.img_loader.thread.TaskExecutor
import com.ixtafen.util.AssetCopier
import com.ixtafen.util.FileDownloader
import com.ixtafen.util.JsonAssetLoader
import org.json.JSONObject
import java.io.File
import java.util.Locale

object LanguageConfig {
    /**
     * Taken from the "version" field; optInt leaves it at 0 when the field is missing.
     */
    var version: Int = 0
        private set

    /**
     * Values come from the device-language lookup below; the matching default maps hold the
     * entry's "def" text, or "unknown" when it has none.
     */
    val categoryNames = hashMapOf<Int, String>()
    val categoryDefaultNames = hashMapOf<Int, String>()
    val groupNames = hashMapOf<Int, String>()
    val groupDefaultNames = hashMapOf<Int, String>()

    /**
     * Runs on the executor thread; a failed download changes nothing, so the names already loaded
     * stay in place.
     */
    private fun downloadLanguageFile() {
        val filesDir = App.instance.filesDir
        val configFile = File(filesDir, "config").apply { if (!exists()) mkdirs() }
        val languageFile = File(configFile, "language.json")

        val url = "https://storage.example/CrossStitch/language.json"
        if (FileDownloader.download(url, languageFile)) {
            EwEventSDK.logEvent(App.instance, "storage_http", mapOf(
                "type" to "lng",
                "size" to languageFile.length(),
            ))

            parseLanguageFile()
        }
    }

    fun parseLanguageFile() {
        val filesDir = App.instance.filesDir
        val configFile = File(filesDir, "config").apply { if (!exists()) mkdirs() }
        val languageFile = File(configFile, "language.json")
        if (!languageFile.exists()) {
            AssetCopier.copyAsset(App.instance, "language.json", languageFile)
        }

        // If the copied file exists but cannot be read as JSON, the bundled asset is read instead.
        val json: JSONObject = JsonAssetLoader.readJsonFile(languageFile) ?: JsonAssetLoader.readAssetJson(App.instance, "language.json")
        version = json.optInt("version")

        var dirty = false
        // "order" is a comma-separated list of category codes, and each code's position becomes
        // its order_. For example, "5, 2,x,9" gives code 5 order 0 and code 2 order 1, skips "x",
        // and gives code 9 order 3, because skipped entries still use up an index.
        json.optString("order").split(',').forEachIndexed { index, s ->
            if (s.isBlank()) return@forEachIndexed
            val key = s.trim().toIntOrNull() ?: return@forEachIndexed
            // Only the first category with a matching code is changed, and it is written to the
            // database only when its order differs, so dirty is set only by real updates.
            for (category in ArrayList(DB.CATEGORIES)) {
                if (category != null && category.code == key.toLong()) {
                    if (category.order_ != index) {
                        category.order_ = index
                        DBHelper.categoryService.update(category)
                        dirty = true
                    }
                    break
                }
            }
        }

        val language = Locale.getDefault().language.lowercase()
        val region = Locale.getDefault().country.uppercase()
        json.optJSONObject("category")?.let { map ->
            ArrayList(DB.CATEGORIES).forEach {
                if (!DB.CATEGORIES.contains(it)) return@forEach
                val item = map.optJSONObject(it.code.toString()) ?: return@forEach
                categoryDefaultNames[it.code.toInt()] = item.optString("def", "unknown")
                // A string value is used as is, while an object is looked up by region and then by
                // its own "def". For example, with locale de_AT and
                // {"def":"A","de":{"DE":"B","def":"C"}}, the name is "C". When a lookup finds
                // nothing or an empty string, the code gets no entry.
                val jsonValue = item.opt(language) ?: item.opt("def") ?: return@forEach
                if (jsonValue is String) {
                    categoryNames[it.code.toInt()] = jsonValue
                } else if (jsonValue is JSONObject) {
                    val value = jsonValue.optString(region).takeIf {
                        it.isNotEmpty()
                    } ?: jsonValue.optString("def").takeIf { it.isNotEmpty() } ?: return@forEach
                    categoryNames[it.code.toInt()] = value
                }
            }
        }
        // Called even when the JSON has no "category" section; dirty only reports whether any
        // order was written.
        DB.updateCategories(dirty)

        // Groups follow the same lookup as categories, but without the check that the item is
        // still in the live list.
        json.optJSONObject("group")?.let { map ->
            ArrayList(DB.GROUPS).forEach {
                val item = map.optJSONObject(it.code.toString()) ?: return@forEach
                groupDefaultNames[it.code.toInt()] = item.optString("def", "unknown")
                val jsonValue = item.opt(language) ?: item.opt("def") ?: return@forEach
                if (jsonValue is String) {
                    groupNames[it.code.toInt()] = jsonValue
                } else if (jsonValue is JSONObject) {
                    val value = jsonValue.optString(region).takeIf {
                        it.isNotEmpty()
                    } ?: jsonValue.optString("def").takeIf { it.isNotEmpty() } ?: return@forEach
                    groupNames[it.code.toInt()] = value
                }
            }
        }
    }

    /**
     * Returns immediately; the names change later, once the download finishes and parses on the
     * executor thread.
     */
    fun loadInBackground() {
        TaskExecutor.execute(this::downloadLanguageFile)
    }
}
