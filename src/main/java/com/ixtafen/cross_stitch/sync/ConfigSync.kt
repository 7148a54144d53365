/*
 * Keeps the local picture catalog in step with a remote JSON config. checkUpdate compares the
 * remote config and language versions against the stored ones. When a remote version is newer, or
 * when the updateRes setting forces it, it reloads languages or queues a background download.
 * downloadConfig saves the JSON to app storage, hands it to applyConfig, and records the new
 * version only after that returns. applyConfig turns new groups and unattached local groups into
 * Group and Picture rows, then writes them to the database in batches before adding visible groups
 * to the list.
 */
package com.ixtafen.cross_stitch.sync

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.event.EwEventSDK
import com.ixtafen.img_loader.thread.Priority
import com.ixtafen.img_loader.thread.TaskExecutor
import com.ixtafen.util.FileDownloader
import com.ixtafen.util.JsonAssetLoader
import com.ixtafen.util.SettingsReader
import org.json.JSONObject
import java.io.File

object ConfigSync {

    /**
     * Runs the download off the calling thread, on the shared executor at HTTP priority.
     */
    private fun scheduleDownload(configVersion: Int) {
        TaskExecutor.execute({ downloadConfig(configVersion) }, Priority.HTTP_TASK)
    }

    private fun downloadConfig(configVersion: Int) {
        val app = App.instance
        val file = File(File(app.filesDir, "config"), "cross_stitch_2.json")
        if (FileDownloader.download("https://storage.example/CrossStitch/cross_stitch_2.json", file)) {
            EwEventSDK.logEvent(app, "storage_http", mapOf("type" to "config", "size" to file.length()))
            JsonAssetLoader.readJsonFile(file)?.also {
                applyConfig(it)
                // The version is saved only after applyConfig returns, so a failed download, an
                // unreadable file or an exception during apply leaves the old version, and the
                // next checkUpdate retries.
                Preferences.instance.version.set(configVersion)
            }
        }
    }

    fun checkUpdate() {
        // Both remote versions default to 0 when the key is absent; the updateRes setting forces
        // both refreshes regardless of version.
        val configVersion = EwConfigSDK.umengSource.getIntValue("config_version", 0)
        val languageVersion = EwConfigSDK.umengSource.getIntValue("config_language", 0)
        val app = App.instance
        if (languageVersion > LanguageConfig.version || SettingsReader.getBoolean(app, "gproperty.updateRes", false)) {
            LanguageConfig.loadInBackground()
        }
        if (configVersion > Preferences.instance.version.get() || SettingsReader.getBoolean(app, "gproperty.updateRes", false)) {
            scheduleDownload(configVersion)
        }
    }

    fun applyConfig(response: JSONObject) {
        // Unattached groups and pictures are local rows that may match an online entry; synced
        // picture ids and all group ids decide what counts as already present.
        val unattachGroups = DBHelper.groupService.listUnAttach()
        val unattachPictures = DBHelper.pictureService.listUnAttachPicture()

        val attachedPicture = DBHelper.pictureService.listSyncedIds()
        val attachedGroup = DBHelper.groupService.listAllIds()

        val groups = response.getJSONObject("groups")
        //Group
        val insertGroups = ArrayList<Group>()
        val addUpdateGroups = ArrayList<Group>()
        val insertPictures = ArrayList<Picture>()
        val updatePictures = ArrayList<Picture>()

        val today = Preferences.instance.today

        val addToListGroups = ArrayList<Group>()
        // Keys are group codes written as decimal strings; a non-numeric key makes toInt throw,
        // which stops the whole apply.
        groups.keys().forEach { g ->
            val groupCode = g.toInt().toLong()
            if (groupCode == 153L || groupCode == 271L || groupCode == 454L) return@forEach
            // Groups not yet in the database are created from scratch along with their pictures;
            // known groups are touched only if they appear among the unattached ones.
            if (!attachedGroup.contains(groupCode)) {
                groups.getJSONObject(g).let {
                    val group = Group()
                    group.code = groupCode
                    group.category = it.getLong("category")
                    group.coverUri = it.getString("cover")
                    group.price = it.getInt("price")
                    group.size = it.getInt("size")
                    group.visibleDate = it.getInt("date")
                    insertGroups.add(group)
                    // Groups whose visible date is past today are stored but not
                    // added to the list.
                    if (group.actualVisibleDate <= today) {
                        addToListGroups.add(group)
                    }
                    val groupSize = group.size
                    if (groupSize >= 1) for (p in 1..groupSize) {
                        // picture 8 of group 113 is skipped
                        if (groupCode == 113L && p == 8) {
                            continue
                        }
                        //更新图片
                        val pos = (p - 1).toLong()
                        // The picture code packs the zero-based position into the low 8 bits under
                        // the group code: group 5 with picture key "3" gives pos 2 and code
                        // 5*256+2 = 1282.
                        val code = pos or (group.code shl 8)
                        if (attachedPicture.contains(code)) continue
                        // Picture entries are keyed by their 1-based number as a string;
                        // getJSONObject throws if one is missing.
                        val pictureJson = it.getJSONObject(p.toString())
                        val picture = Picture()
                        picture.group = group.code
                        picture.pos = pos.toInt()
                        picture.pixelsUri = pictureJson.getString("path")
                        picture.srcUri = pictureJson.getString("srcPath")
                        picture.code = code
                        insertPictures.add(picture)
                    }
                }
            } else if (unattachGroups.isNotEmpty()) {
                //outer loop over online groups, inner loop over local unattached groups, O(n^2).
                for (index in unattachGroups.indices) {
                    val group = unattachGroups[index]
                    if (group.code == groupCode) {
                        groups.getJSONObject(g).let {
                            group.category = it.getLong("category")
                            group.coverUri = it.getString("cover")
                            group.price = it.getInt("price")
                            group.size = it.getInt("size")
                            group.visibleDate = it.getInt("date")
                            if (group.actualVisibleDate <= today) {
                                addToListGroups.add(group)
                            }
                            val groupSize = group.size

                            if (groupSize >= 1) for (p in 1..groupSize) {
                                //更新图片
                                val pos = (p - 1).toLong()
                                var matched = false
                                val id = pos or (group.code shl 8)
                                val pictureJson = it.getJSONObject(p.toString())
                                // When the group carries flag 128, existing pictures are refreshed
                                // in place, looked up first in DB.PICTURE_MAP and then among
                                // unattached pictures; otherwise, already synced ids are left
                                // alone.
                                if (group.hasFlag(128)) {
                                    var picture = DB.PICTURE_MAP[id]
                                    if (picture == null) {
                                        picture = unattachPictures.find { up ->
                                            up.code == id
                                        }
                                    }
                                    if (picture != null) {
                                        picture.pixelsUri = pictureJson.getString("path")
                                        picture.srcUri = pictureJson.getString("srcPath")
                                        picture.clearFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                                        DB.PICTURE_MAP[id]  = picture
                                        updatePictures.add(picture)
                                        matched = true
                                    }
                                } else if (attachedPicture.contains(id)) {
                                    matched = true
                                }
                                // A position with no existing picture to reuse gets a fresh row,
                                // as for new groups.
                                if (!matched) {
                                    val picture = Picture()
                                    picture.group = group.code
                                    picture.pos = pos.toInt()
                                    picture.pixelsUri = pictureJson.getString("path")
                                    picture.srcUri = pictureJson.getString("srcPath")
                                    picture.code = id
                                    insertPictures.add(picture)
                                }
                            }
                            group.clearFlag(16)
                            group.clearFlag(128)
                            addUpdateGroups.add(group)
                            // The loop breaks right after this removal, so the shifted indices are
                            // never read; the removal also shortens the list scanned for later
                            // keys.
                            unattachGroups.removeAt(index)
                        }
                        break
                    }
                }
            }
        }
        // Batches are written pictures first, then groups, and only then are visible groups added
        // to the list; an empty batch skips its database call.
        if (insertPictures.isNotEmpty()) {
            DBHelper.pictureService.insertOrReplaceInTx(insertPictures)
        }
        if (updatePictures.isNotEmpty()) {
            DBHelper.pictureService.updateInTx(updatePictures)
        }
        if (addUpdateGroups.isNotEmpty()) {
            DBHelper.groupService.updateInTx(addUpdateGroups)
        }
        if (insertGroups.isNotEmpty()) {
            DBHelper.groupService.insertOrReplaceInTx(insertGroups)
        }
        if (addToListGroups.isNotEmpty()) {
            DB.insertGroupsToList(addToListGroups)
        }
    }
}
