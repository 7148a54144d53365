package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.listener.FinishableCallback
import com.ixtafen.util.JsonAssetLoader
import org.greenrobot.greendao.database.Database
import org.json.JSONObject
import java.io.File

internal class Below76Upgrade (
    val oldDb: Database,
    val listener: FinishableCallback,
    val helper: DBHelper3,
    val taskMap: HashMap<Long, String>
) : () -> Boolean {

    override fun invoke(): Boolean {
        val updateGroups = ArrayList<Group>()
        val insertGroups = ArrayList<Group>()
        val insertPictures = ArrayList<Picture>()

        // The stored CREATE statement is searched case-insensitively, because selecting
        // purchase_time from a schema that lacks the column would make the query fail.
        var hasPurchaseTime = false
        var cursor = oldDb.rawQuery(
            "select sql from sqlite_master where type = 'table' and name = 't_group'",
            arrayOf()
        )
        if (cursor.moveToNext()) {
            val sql = cursor.getString(0)
            if (sql.contains("purchase_time", true)) {
                hasPurchaseTime = true
            }
        }
        cursor.close()

        cursor = if (hasPurchaseTime) {
            oldDb.rawQuery(
                "select _id, COVER, PRICE, SIZE, Uniqueid, DATE, purchase_time from t_group where enable=1",
                arrayOf()
            )
        } else {
            oldDb.rawQuery(
                "select _id, COVER, PRICE, SIZE, Uniqueid, DATE from t_group where enable=1",
                arrayOf()
            )
        }
        // With zero rows the loop body never runs, so the progress division by groupCount is never
        // reached.
        val groupCount = cursor.count
        var progress = -1
        var config: JSONObject? = null
        try {
        while (cursor.moveToNext()) {
            // Example with groupCount 4: the rows report 400, 450, 500 and 550, so 600 itself is
            // never sent from here.
            listener.onProgress(200 * (++progress) / groupCount + 400)
            // A row with a null _id is skipped, but it has already advanced the progress count.
            val oldId = with(helper) { cursor.readNullable(0) { getLong(it) } } ?: continue
            val cover = with(helper) { cursor.readNullable(1) { getString(it) } }
            val price: Int = cursor.getInt(2)// 金币
            val size: Int = cursor.getInt(3)
            // A null Uniqueid becomes 0, which the categoryId > 0 check below treats as a row to
            // leave out.
            val categoryId = with(helper) { cursor.readNullable(4) { getInt(it) } } ?: 0
            val date = with(helper) { cursor.readNullable(5) { getInt(it) } } ?: 0
            var purchaseTime = 0L
            if (hasPurchaseTime) {
                purchaseTime = with(helper) { cursor.readNullable(6) { getLong(it) } } ?: 0L
            }

            // Only rows with a positive category id are migrated; the others only count toward
            // progress.
            if (categoryId > 0) {
                // 以CloudUniqueID作为id生成code并检查是否已有数据，避免出现重复的数据
                var group = DBHelper3.groupService.load(categoryId.toLong())
                if(group != null) {
                    // flag is set to 1 and then overwritten with 64, so only 64 remains unless the
                    // cover check below sets 8.
                    group.flag = 1
                    Preferences.recordState.mark(4)
                    group.flag = 64
                    group.purchaseTime = purchaseTime
                    if (cover != null && !cover.startsWith("local://") && File(cover).exists()) {
                        group.coverPath = cover
                        group.flag = 8
                    }
                    updateGroups.add(group)
                    // An existing group keeps its current pictures; nothing from t_work is read
                    // for it.
                    continue
                }

                // The config is loaded once, on first need, and the copy in filesDir/config is
                // preferred over the bundled asset. If neither source gives a "groups" object,
                // config stays null and loading is tried again for the next group.
                if (config == null) {
                    val configDir = File(App.instance.filesDir, "config")
                    val configFile = File(configDir, "cross_stitch_2.json")
                    config = if (configFile.exists()) {
                        JsonAssetLoader.readJsonFile(configFile)
                    } else {
                        JsonAssetLoader.readAssetJson(App.instance, "cross_stitch_2.json")
                    }?.optJSONObject("groups")
                }
                // Entries are keyed by the category id as a decimal string, for example "123".
                val customJsonObject = config?.optJSONObject(categoryId.toString())
                if (customJsonObject == null) {
                    val pictureCount: Int
                    group = Group().apply {
                        this.code = categoryId.toLong()
                        flag = 1
                        Preferences.recordState.mark(4)
                        flag = 64
                        coverUri = ""
                        this.purchaseTime = purchaseTime
                        this.price = price
                        this.size = size
                        this.visibleDate = date
                    }
                    // "gs://<taskId>" refers to an upload task whose result uri is in taskMap
                    if (cover != null && cover.startsWith("gs://")) {
                        val taskId = cover.substring(5).toLong()
                        val uri = taskMap[taskId]
                        if (uri != null) {
                            group.coverUri = uri
                        } else {
                            // Flag 128 marks a group whose cover could not be resolved.
                            group.flag = 128
                        }
                    } else
                        if (cover != null && !cover.startsWith("gs://")
                            && File(cover).exists()) {
                            group.coverPath = cover
                            group.flag = 8
                        } else {
                            group.flag = 128
                        }
                    // Each slot records whether position i, in 0 until size, has received a
                    // picture. pictureCount keeps the same size for the range check.
                    val oldIds = group.size.let {
                        pictureCount = it
                        BooleanArray(it)
                    }
                    val picCursor = oldDb.rawQuery("select TW.pixels_bitmap, TW.SRC_BITMAP," +
                            " TW.FINISHED, TW.TIME, TW.POS, TW.WIDTH, " +
                            "TW.HEIGHT from t_work TW LEFT JOIN t_group_work" +
                            " TGW ON TGW.work_id=TW._id where TGW.group_id=?",
                        arrayOf(oldId.toString()))
                    try {
                    while (picCursor.moveToNext()) {
                        val pixelsBitmap = with(helper) { picCursor.readNullable(0) { getString(it) } }
                        val fillBitmap = with(helper) { picCursor.readNullable(1) { getString(it) } }
                        val finished: Boolean = picCursor.getInt(2) == 1
                        val time: Long = picCursor.getLong(3)
                        val pos: Int = picCursor.getInt(4)
                        val width: Int = picCursor.getInt(5)
                        val height: Int = picCursor.getInt(6)
                        // Positions outside the range and repeated positions are skipped, so the
                        // first row for a position wins. For example, with size 3 a row with pos 3
                        // is ignored.
                        if (pos !in 0 until pictureCount || oldIds[pos])
                            continue
                        oldIds[pos] = true
                        // The group code is shifted into the upper bits and pos fills the low 8
                        // bits. Example: group 5, pos 2 gives 1280 or 2 = 1282.
                        val code = group!!.code shl 8 or pos.toLong()
                        val picture = Picture().apply {
                            this.rows = height
                            this.columns = width
                            // finishTime is set only for finished work; unfinished pictures keep
                            // the default.
                            if (finished) {
                                finishTime = time
                            }
                            this.code = code
                            setGroup(group!!.code)
                            this.pos = pos
                            srcPath = fillBitmap
                            state = Picture.STATE_OLD_VERSION
                        }
                        if (pixelsBitmap != null && pixelsBitmap.startsWith("gs://")) {
                            val taskId = pixelsBitmap.substring(5).toLong()
                            val uri = taskMap[taskId]
                            if (uri != null) {
                                picture.pixelsUri = uri
                            } else {
                                picture.pixelsUri = ""
                                picture.flag = Picture.STATE_OLD_VERSION_UNLOAD
                            }
                        } else if (pixelsBitmap != null && !pixelsBitmap.startsWith("gs://")
                            && File(pixelsBitmap).exists()) {
                            picture.pixelsPath = pixelsBitmap
                            picture.pixelsUri = ""
                            picture.flag = Picture.STATE_PIXEL_LOADED
                        } else {
                            picture.pixelsUri = ""
                            picture.flag = Picture.STATE_OLD_VERSION_UNLOAD
                        }
                        // The fill bitmap is handled after the pixels, so its flag replaces the
                        // one set above. For example, loaded pixels with a missing source file end
                        // as STATE_OLD_VERSION_UNLOAD.
                        if (fillBitmap != null && fillBitmap.startsWith("gs://")) {
                            val taskId = fillBitmap.substring(5).toLong()
                            val uri = taskMap[taskId]
                            if (uri != null) {
                                picture.srcUri = uri
                            } else {
                                picture.srcUri = ""
                                picture.flag = Picture.STATE_OLD_VERSION_UNLOAD
                            }
                        } else if (fillBitmap != null && !fillBitmap.startsWith("gs://")
                            && File(fillBitmap).exists()) {
                            picture.srcPath = fillBitmap
                            picture.srcUri = ""
                            picture.flag = Picture.STATE_SRC_LOADED
                        } else {
                            picture.srcUri = ""
                            picture.flag = Picture.STATE_OLD_VERSION_UNLOAD
                        }
                        insertPictures.add(picture)
                    }
                    } finally {
                        picCursor.close()
                    }

                    // A group missing any picture position is flagged as incomplete
                    for (oldId1 in oldIds) {
                        if (!oldId1) {
                            // One empty position is enough to mark the whole group incomplete with
                            // flag 128.
                            group.flag = 128
                            break
                        }
                    }



                    insertGroups.add(group)
                } else {
                    // Cover uri, category, price, size and date come from the config entry. getInt
                    // and getString throw JSONException if a key is missing, which stops the whole
                    // migration.
                    group = Group().apply {
                        this.code = categoryId.toLong()
                        this.category = customJsonObject.getInt("category")
                        coverUri = customJsonObject.getString("cover")
                        this.price = customJsonObject.getInt("price")
                        this.size = customJsonObject.getInt("size")
                        this.visibleDate = customJsonObject.getInt("date")
                        flag = 1
                        Preferences.recordState.mark(4)
                        flag = 64
                        this.purchaseTime = purchaseTime
                        // A local cover file is kept only if it exists, and then the group's flag
                        // becomes 8 instead of 64.
                        if (cover != null && !cover.startsWith("gs://")
                            && File(cover).exists()) {
                            coverPath = cover
                            flag = 8
                        }
                    }
                    // Picture entries in the config are keyed "1" to "size" and stored with pos i
                    // - 1. Example: key "1" becomes pos 0, with code equal to the group code
                    // shifted left by 8.
                    for (i in 1..group.size) {
                        val code = group.code shl 8 or (i - 1).toLong()
                        val obj: JSONObject = customJsonObject.getJSONObject(i.toString())
                        val picture = Picture().apply {
                            setGroup(group!!.code)
                            this.pos = i - 1
                            pixelsUri = obj.getString("path")
                            srcUri = obj.getString("srcPath")
                            this.code = code
                        }
                        insertPictures.add(picture)
                    }
                    insertGroups.add(group)
                }
            }
        }
        } finally {
            cursor.close()
        }
        // The writes happen only after the group cursor is closed. Groups that already exist are
        // updated, while new rows use insertOrReplace so that a key already present is
        // overwritten.
        if (updateGroups.isNotEmpty()) {
            DBHelper3.groupService.updateInTx(updateGroups)
        }
        if (insertGroups.isNotEmpty()) {
            DBHelper3.groupService.insertOrReplaceInTx(insertGroups)
        }
        if (insertPictures.isNotEmpty()) {
            DBHelper3.pictureService.insertOrReplaceInTx(insertPictures)
        }
        // The result is true whenever no exception escaped; failures propagate instead of
        // returning false.
        return true
    }
}
