/*
 * Opens the app's greenDAO database and moves data into it, either as first-install seed data or
 * from the legacy database of older app versions. Construction builds one session, publishes six
 * services and the helper itself through static lateinit fields, and on old installs opens the
 * legacy database into oldDB, so a DBHelper must exist before any service is used. checkData is
 * the single entry point: it seeds on first install, then calls onVersionUpgrade, which chooses
 * between an incremental one-pass merge and a staged full migration. The staged migration records
 * each finished step as a bit in a preference-backed LongFlags, and reports progress on a 0–1000
 * scale.
 */
package com.ixtafen.cross_stitch.database

import android.content.Context
import android.database.Cursor
import app.prefs.flags.LongFlags
import app.prefs.PrefValue
import app.prefs.Prefs
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.dao.DaoMaster
import com.ixtafen.cross_stitch.database.model.Category
import com.ixtafen.cross_stitch.database.model.CrossStitch
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.database.model.Work
import com.ixtafen.cross_stitch.database.old_version.OldCrossStitch
import com.ixtafen.cross_stitch.database.service.CategoryService
import com.ixtafen.cross_stitch.database.service.CrossStitchService
import com.ixtafen.cross_stitch.database.service.GroupService
import com.ixtafen.cross_stitch.database.service.PictureService
import com.ixtafen.cross_stitch.database.service.UserService
import com.ixtafen.cross_stitch.database.service.WorkService
import com.ixtafen.cross_stitch.listener.FinishableCallback
import com.ixtafen.cross_stitch.model.StitchBean
import com.ixtafen.cross_stitch.sync.ConfigSync
import com.ixtafen.img_loader.thread.TaskExecutor
import com.ixtafen.util.JsonAssetLoader
import com.ixtafen.util.VersionInfo
import org.greenrobot.greendao.database.Database
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref

/**
 * Opens the file named cross_stitch_2 through the generated OpenHelper; reading writableDatabase
 * in init opens it while the helper is being constructed.
 */
class DBHelper(private val context: Context): DaoMaster.OpenHelper(context, "cross_stitch_2", null) {

    companion object {
        /**
         * Each UPGRADE_76_* value is a distinct single bit, so every staged step of upgradeBelow76
         * has its own mark in upgradeNewState; after the category and inner steps the stored value
         * is 0x1 or 0x2 = 0x3.
         */
        const val UPGRADE_76_CATEGORY = 0x1L
        const val UPGRADE_76_INNER = 0x2L
        const val UPGRADE_76_ENABLE_GROUP = 0x4L
        const val UPGRADE_76_WORKS = 0x8L
        const val UPGRADE_76_GALLERY = 0x10L
        const val UPGRADE_76_FINISH = 0x20L

        /**
         * Set only in init. Reading any of these before a DBHelper has been constructed throws
         * UninitializedPropertyAccessException, and constructing another DBHelper replaces all of
         * them with services on a new session.
         */
        lateinit var instance: DBHelper
        lateinit var categoryService: CategoryService
        lateinit var groupService: GroupService
        lateinit var workService: WorkService
        lateinit var userService: UserService
        lateinit var pictureService: PictureService
        lateinit var stitchService: CrossStitchService
        /**
         * Legacy database opened once in init for installs whose first version is below 71;
         * otherwise null, and each migration opens and closes its own copy.
         */
        var oldDB: Database? = null
    }

    /**
     * Holds the UPGRADE_76_* bits in preferences under upgradeNewDbState, so they outlive the
     * process; each staged step is handed to addFlagsIfUnset together with its bit.
     */
    var upgradeNewState = LongFlags(context, "upgradeNewDbState")
    var upgradeWorkOffset = PrefValue(context, "upgradeWorkOffset", 0)
    /**
     * Per-instance guard read and set by checkData.
     */
    private var dataChecked = false

    init {
        // All six services are built on this one session.
        val session = DaoMaster(writableDatabase).newSession()
        categoryService = CategoryService(session)
        groupService = GroupService(session)
        workService = WorkService(session)
        userService = UserService(session)
        pictureService = PictureService(session)
        stitchService = CrossStitchService(session)
        // Kept open in oldDB for the lifetime of the process so that migrations can reuse it
        // instead of opening their own copy.
        if (VersionInfo.firstVersion < 71) {
            oldDB = object : OldDbHelper(App.instance) {}.readableDb
        }
        // Assigned last, after every service field has been set.
        instance = this
    }

    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {

    }

    // Returns null for a NULL column, otherwise the value read by [read].
    internal fun <T> Cursor.readNullable(index: Int, read: (Cursor, Int) -> T): T? =
        if (isNull(index)) null else read(this, index)

    // The same, for the upgrade steps that hand the cursor in.
    @JvmName("readNullableColumn")
    internal fun <T> readNullable(cursor: Cursor, index: Int, read: (Cursor, Int) -> T): T? = cursor.readNullable(index, read)

    /**
     * Only stored versions below 78 migrate, and once one does the method returns true whatever
     * path ran and whether it succeeded. The incremental path needs all three: a stored version of
     * at least 73, the user_20 preference being neither 71 nor 72, and categories already in the
     * new database. For example, version 75 with user_20 at 0 and categories present goes
     * incremental, while version 70 always takes the staged path.
     */
    private fun onVersionUpgrade(oldVersion: Int, newVersion: Int, listener: FinishableCallback): Boolean {
        if (oldVersion < 78) {
            val user = Prefs.getInt(App.instance, "user_20", 0)
            if (oldVersion >= 73 && user != 71 && user != 72 && categoryService.checkHasData()) {
                upgradeBelow76OnlyNewChange()
            } else {
                upgradeBelow76(listener)
            }
            return true
        }
        return false
    }

    /**
     * Merges in a single pass whatever the legacy database holds and the new one lacks: enabled
     * groups with their pictures, and timed works with their stitches and pictures. Everything is
     * gathered in memory and written only at the end, so an exception while reading leaves the new
     * database untouched; it is caught and printed.
     */
    private fun upgradeBelow76OnlyNewChange() {
        var openedDb: Database? = null
        try {
            // Reuses the shared oldDB when one exists. Otherwise it opens a copy and remembers it
            // in openedDb, so the finally closes only a database this method opened.
            val db = oldDB ?: object : OldDbHelper(App.instance) {}.readableDb.also { openedDb = it }

            // Without a t_group_work table there is nothing to migrate; the return still passes
            // through the finally.
            if (!MigrationHelper.checkTable(db, "t_group_work")) return

            val oldDownTask = MigrationHelper.checkTable(db, "t_download_task")

            val newWorks = ArrayList<Work>()
            val crossStitchs = ArrayList<CrossStitch>()
            val pictures = ArrayList<Picture>()
            val cursor = db.rawQuery("select _id, COVER, PRICE, SIZE, Uniqueid, DATE, purchase_time from t_group where enable=1", emptyArray())
            // Loaded once. Groups matched here are changed in place and later written back through
            // updateInTx(list).
            val list = groupService.listAll()
            val upGroups = ArrayList<Group>()
            val newGroups = ArrayList<Group>()
            // Loaded lazily for the first group the new database lacks. While it stays null, each
            // later missing group tries the load again.
            var json: JSONObject? = null

            try {
            groupLoop@ while (cursor.moveToNext()) {
                val code = cursor.readNullable(0, Cursor::getLong) ?: continue
                val cover = cursor.readNullable(1, Cursor::getString)
                val price = cursor.getInt(2)
                val size = cursor.getInt(3)
                // A NULL Uniqueid becomes 0 and fails the groupId > 0 test, so only rows with
                // positive ids migrate.
                val groupId = cursor.readNullable(4, Cursor::getInt) ?: 0
                val visibleDate = cursor.readNullable(5, Cursor::getInt) ?: 0
                val purchase_time = cursor.readNullable(6, Cursor::getLong) ?: 0L

                if (groupId > 0) {
                    val group = list.find { it.code.toInt() == groupId }
                    if (group == null) {

                        if (json == null) {
                            // A config file in filesDir/config takes precedence over the bundled
                            // asset of the same name.
                            val configDir = File(App.instance.filesDir, "config")
                            val groupsFile = File(configDir, "cross_stitch_2.json")
                            json = if (groupsFile.exists()) {
                                JsonAssetLoader.readJsonFile(groupsFile)?.optJSONObject("groups")
                            } else {
                                JsonAssetLoader.readAssetJson(App.instance, "cross_stitch_2.json").optJSONObject("groups")
                            }
                        }
                        val groupJson = json?.optJSONObject(groupId.toString())
                        // Groups absent from the config are rebuilt only from the legacy row and
                        // that group's legacy works.
                        if (groupJson == null) {
                            val group = Group()
                            group.code = groupId.toLong()
                            group.setFlag(1)
                            Preferences.recordState.addFlags(4)
                            group.setFlag(64)
                            group.coverUri = ""
                            group.purchaseTime = purchase_time
                            group.price = price
                            group.size = size
                            group.visibleDate = visibleDate

                            if (cover != null && cover.startsWith("gs://")) {
                                if (oldDownTask) {
                                    val realId = cover.substring(5).toLong()
                                    val downloadIdCursor = db.rawQuery("select URL from t_download_task where _id=$realId", emptyArray())
                                    if (downloadIdCursor.moveToNext()) {
                                        group.coverUri = downloadIdCursor.readNullable(0, Cursor::getString) ?: ""
                                    }
                                    downloadIdCursor.close()
                                }
                                if (group.coverUri.isEmpty()) {
                                    group.setFlag(128)
                                }
                            } else if (cover != null && !cover.startsWith("gs://") && File(cover).exists()) {
                                group.coverPath = cover
                                group.setFlag(8)
                            } else {
                                group.setFlag(128)
                            }

                            val ovSize = group.size
                            // Marks which positions from 0 until size received a picture; any
                            // position left unmarked earns the group flag 128.
                            val vector = BooleanArray(ovSize)

                            // Joins on the legacy group _id (code), not on its Uniqueid.
                            val workCursor = db.rawQuery("select TW.pixels_bitmap, TW.SRC_BITMAP, TW.FINISHED, TW.TIME, TW.POS, TW.WIDTH, TW.HEIGHT from t_work TW LEFT JOIN t_group_work TGW ON TGW.work_id=TW._id where TGW.group_id=?", arrayOf(code.toString()))
                            try {
                            while (workCursor.moveToNext()) {
                                val pixels = workCursor.readNullable(0, Cursor::getString)
                                val src = workCursor.readNullable(1, Cursor::getString)
                                val finished = workCursor.getInt(2) == 1
                                val finishTime = workCursor.getLong(3)
                                val pos = workCursor.getInt(4)
                                val width = workCursor.getInt(5)
                                val height = workCursor.getInt(6)

                                // With size 4, a work at pos 4 is out of range and dropped, and a
                                // second work at pos 2 is dropped because that slot is already
                                // taken.
                                if (pos !in 0 until ovSize || vector[pos]) continue
                                vector[pos] = true

                                // picture code: group code in the high bits, position in the low 8 bits
                                val pictureCode = group.code shl 8 or pos.toLong()
                                val oldPicture = Picture()
                                oldPicture.rows = height
                                oldPicture.columns = width
                                if (finished) {
                                    oldPicture.finishTime = finishTime
                                }
                                oldPicture.code = pictureCode
                                oldPicture.group = group.code
                                oldPicture.pos = pos
                                oldPicture.srcPath = src
                                oldPicture.state = Picture.STATE_OLD_VERSION

                                if (pixels != null && pixels.startsWith("gs://")) {
                                    if (oldPicture.pixelsUri == null) {
                                        if (oldDownTask) {
                                            val realId = pixels.substring(5).toLong()
                                            val downloadIdCursor = db.rawQuery("select URL from t_download_task where _id=$realId", emptyArray())
                                            if (downloadIdCursor.moveToNext()) {
                                                oldPicture.pixelsUri = downloadIdCursor.readNullable(0, Cursor::getString) ?: ""
                                            }
                                            downloadIdCursor.close()
                                        }
                                        if (oldPicture.pixelsUri == null) {
                                            oldPicture.pixelsUri = ""
                                        }
                                        if (oldPicture.pixelsUri.isEmpty()) {
                                            oldPicture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                                        }
                                    }
                                } else if (pixels != null && !pixels.startsWith("gs://") && File(pixels).exists()) {
                                    oldPicture.pixelsPath = pixels
                                    if (oldPicture.pixelsUri == null) {
                                        oldPicture.pixelsUri = ""
                                    }
                                    oldPicture.setFlag(Picture.STATE_PIXEL_LOADED)
                                } else {
                                    if (oldPicture.pixelsUri == null) {
                                        oldPicture.pixelsUri = ""
                                        oldPicture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                                    }
                                }

                                //SRC
                                if (src != null && src.startsWith("gs://")) {
                                    if (oldPicture.srcUri == null) {
                                        if (oldDownTask) {
                                            val realId = src.substring(5).toLong()
                                            val downloadIdCursor = db.rawQuery("select  URL from t_download_task where _id=$realId", emptyArray())
                                            if (downloadIdCursor.moveToNext()) {
                                                oldPicture.srcUri = downloadIdCursor.readNullable(0, Cursor::getString) ?: ""
                                            }
                                            downloadIdCursor.close()
                                        }

                                        if (oldPicture.srcUri == null) {
                                            oldPicture.srcUri = ""
                                        }
                                        if (oldPicture.srcUri.isEmpty()) {
                                            oldPicture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                                        }
                                    }
                                } else if (src != null && !src.startsWith("gs://") && File(src).exists()) {
                                    oldPicture.srcPath = src
                                    if (oldPicture.srcUri == null) {
                                        oldPicture.srcUri = ""
                                    }
                                    oldPicture.setFlag(Picture.STATE_SRC_LOADED)
                                } else {
                                    if (oldPicture.srcUri == null) {
                                        oldPicture.srcUri = ""
                                        oldPicture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                                    }
                                }
                                pictures.add(oldPicture)
                            }
                            } finally {
                                workCursor.close()
                            }
                            if (vector.any { !it }) {
                                group.setFlag(128)
                            }
                            newGroups.add(group)
                        } else {
                            // Metadata comes from the config JSON; from the legacy row only the
                            // purchase time and an existing local cover are kept.
                            val group = Group()
                            group.code = groupId.toLong()
                            group.category = groupJson.getLong("category")
                            group.coverUri = groupJson.getString("cover")
                            group.price = groupJson.getInt("price")
                            group.size = groupJson.getInt("size")
                            group.visibleDate = groupJson.getInt("date")
                            group.setFlag(1)
                            Preferences.recordState.addFlags(4)
                            group.setFlag(64)
                            group.purchaseTime = purchase_time

                            if (cover != null && !cover.startsWith("gs://") && File(cover).exists()) {
                                group.coverPath = cover
                                group.setFlag(8)
                            }

                            // Config keys "1" through size map to positions 0 through size-1. A
                            // missing key makes getJSONObject throw, which ends the whole
                            // migration in the outer catch.
                            for (position in 1..group.size) {
                                // Group code 13 at position 4 gives 13 shl 8 or 4 = 3328 + 4 =
                                // 3332.
                                val picCode = group.code shl 8 or (position - 1).toLong()
                                val picJson = groupJson.getJSONObject(position.toString())
                                val picture = Picture()
                                picture.group = group.code
                                picture.pos = position - 1
                                picture.pixelsUri = picJson.getString("path")
                                picture.srcUri = picJson.getString("srcPath")
                                picture.code = picCode
                                pictures += picture
                            }
                            newGroups.add(group)
                        }
                    } else {
                        // The group already exists in the new database, so only flag 1 and the
                        // purchase time change; updateInTx(list) writes it back later.
                        group.setFlag(1)
                        Preferences.recordState.addFlags(4)
                        group.purchaseTime = purchase_time
                        upGroups += group
                    }
                }
            }
            } finally {
                cursor.close()
            }

            // Loaded once; a legacy work counts as already migrated when some new work has the
            // same timestamp.
            val works = workService.list()
            // Columns 0–9 come from the work and group tables; TC.* starts at column 10, which is
            // where OldCrossStitch.readEntity reads from.
            val oldCursor = db.rawQuery("select TW.pixels_bitmap, TW.fill_bitmap, TW.SRC_BITMAP, TW.FINISHED, TW.POS, TW.remove_ad, TW.TIME, TW.FILE_BASE_DATA,TW.UNIQUEID, TG.UNIQUEID, TC.* from t_work TW LEFT JOIN t_group_work TGW ON TGW.work_id=TW._id LEFT JOIN t_group TG ON TGW.group_id=TG._id LEFT JOIN t_cross_stitch TC ON TW.CROSS_STITCH_ID=TC._id where TW.TIME >0", emptyArray())
            try {
            while (oldCursor.moveToNext()) {
                val pixels = oldCursor.readNullable(0, Cursor::getString)
                val fill = oldCursor.readNullable(1, Cursor::getString)
                val src = oldCursor.readNullable(2, Cursor::getString)
                val finished = oldCursor.getInt(3) == 1
                val pos = oldCursor.getInt(4)
                // A NULL remove_ad yields null, which is not 1, so it reads as false.
                val removeAd = oldCursor.readNullable(5, Cursor::getInt) == 1
                val time = oldCursor.getLong(6)
                // skip works that were already migrated
                if (works.any { it.timestamp == time }) continue

                val shareLink = oldCursor.readNullable(7, Cursor::getString)
                val workCode = oldCursor.readNullable(8, Cursor::getLong)
                val groupCode = oldCursor.readNullable(9, Cursor::getInt)
                // A NULL in column 10 means the LEFT JOIN found no stitch row, and the whole work
                // is skipped.
                val oldStitch = if (oldCursor.isNull(10)) null else OldCrossStitch.readEntity(oldCursor, 10)
                if (oldStitch != null) {
                    // The legacy stitch is rebuilt through StitchBean with id 0, and a null
                    // orderList becomes an empty list.
                    val stitch = StitchBean(0, oldStitch.rows, oldStitch.columns, oldStitch.piecesData,
                        oldStitch.fillsData, oldStitch.errorsData, oldStitch.errorPiecesData,
                        oldStitch.offsetX, oldStitch.offsetY, oldStitch.remainNum, oldStitch.errorNum,
                        oldStitch.charPos, oldStitch.protectesData, oldStitch.colorsData,
                        oldStitch.colorRemainsData, oldStitch.orderList ?: ArrayList()).crossStitch
                    stitch.timestamp = time

                    val work = Work()
                    Preferences.recordState.addFlags(2)
                    work.remainNum = oldStitch.remainNum
                    work.setFlag(512)
                    work.setFlag(1024)
                    work.setFlag(2048)
                    if (removeAd) {
                        work.setFlag(4)
                    }
                    if (finished) {
                        work.setFlag(1)
                    }
                    work.timestamp = time
                    work.preview = fill
                    work.thumbnail = fill
                    work.lastUpdateTime = time
                    // The share link is kept only when it begins with "http".
                    if (shareLink != null && shareLink.startsWith("http")) {
                        work.shareLink = shareLink
                        work.setFlag(8)
                    }
                    // A work outside any group points to its own Uniqueid, or to its time when
                    // that is NULL. A grouped work uses the group-code-and-position formula with
                    // TG.UNIQUEID, the same id that serves as a group code above.
                    if (groupCode == null) {
                        work.picture = workCode ?: time
                        work.setFlag(128)
                    } else {
                        work.picture = groupCode.toLong() shl 8 or pos.toLong()
                    }
                    newWorks.add(work)
                    crossStitchs.add(stitch)

                    val picture = Picture()
                    if (finished) {
                        picture.finishTime = time
                    }
                    // Imported pictures belong to group -1, have empty uris, and are marked loaded
                    // only when the local pixels file exists.
                    if (groupCode == null) {
                        picture.code = workCode ?: time
                        picture.group = -1L
                        picture.srcUri = ""
                        picture.pixelsUri = ""
                        if (pixels != null && File(pixels).exists()) {
                            picture.state = Picture.STATE_LOADED or Picture.STATE_IMPORT_PIC or Picture.STATE_OLD_VERSION
                            picture.pixelsPath = pixels
                        } else {
                            picture.state = Picture.STATE_IMPORT_PIC or Picture.STATE_OLD_VERSION
                        }
                    } else {
                        // The continues below drop only this picture: the work and stitch are
                        // already queued. A picture is skipped when this run built it already (for
                        // example from a new group) or when the new database has it.
                        val pictureCode = pos.toLong() or (groupCode.toLong() shl 8)
                        if (pictures.any { it.code == pictureCode }) continue
                        if (pictureService.load(pictureCode) != null) continue

                        picture.code = pictureCode
                        picture.group = groupCode.toLong()
                        picture.pos = pos
                        // The state is combined with OR here, whereas the group loop above
                        // assigned it outright.
                        picture.state = picture.state or Picture.STATE_OLD_VERSION

                        if (pixels != null && pixels.startsWith("gs://")) {
                            if (picture.pixelsUri == null) {
                                if (oldDownTask) {
                                    val realId = pixels.substring(5).toLong()
                                    val downloadIdCursor = db.rawQuery("select URL from t_download_task where _id=$realId", emptyArray())
                                    if (downloadIdCursor.moveToNext()) {
                                        picture.pixelsUri = downloadIdCursor.readNullable(0, Cursor::getString) ?: ""
                                    }
                                    downloadIdCursor.close()
                                }
                                if (picture.pixelsUri == null) {
                                    picture.pixelsUri = ""
                                }
                                if (picture.pixelsUri.isEmpty()) {
                                    picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                                }
                            }
                        } else if (pixels != null && !pixels.startsWith("gs://") && File(pixels).exists()) {
                            picture.pixelsPath = pixels
                            if (picture.pixelsUri == null) {
                                picture.pixelsUri = ""
                            }
                            picture.setFlag(Picture.STATE_PIXEL_LOADED)
                        } else {
                            if (picture.pixelsUri == null) {
                                picture.pixelsUri = ""
                                picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                            }
                        }

                        //SRC
                        if (src != null && src.startsWith("gs://")) {
                            if (picture.srcUri == null) {
                                if (oldDownTask) {
                                    val realId = src.substring(5).toLong()
                                    val downloadIdCursor = db.rawQuery("select  URL from t_download_task where _id=$realId", emptyArray())
                                    if (downloadIdCursor.moveToNext()) {
                                        picture.srcUri = downloadIdCursor.readNullable(0, Cursor::getString) ?: ""
                                    }
                                    downloadIdCursor.close()
                                }
                                if (picture.srcUri == null) {
                                    picture.srcUri = ""
                                }
                                if (picture.srcUri.isEmpty()) {
                                    picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                                }
                            }
                        } else if (src != null && !src.startsWith("gs://") && File(src).exists()) {
                            picture.srcPath = src
                            if (picture.srcUri == null) {
                                picture.srcUri = ""
                            }
                            picture.setFlag(Picture.STATE_SRC_LOADED)
                        } else {
                            if (picture.srcUri == null) {
                                picture.srcUri = ""
                                picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                            }
                        }
                    }
                    // Sizes and recent-work preview fields come from the legacy stitch and the
                    // work built above.
                    picture.rows = oldStitch.rows
                    picture.columns = oldStitch.columns
                    picture.recentPreview = work.preview
                    picture.recentThn = work.thumbnail
                    picture.recentId = work.timestamp
                    pictures.add(picture)
                }
            }
            } finally {
                oldCursor.close()
            }

            // Writes happen only when something new was found. Stitches go in before works, and
            // each service call runs its own transaction, so a failure part-way keeps the calls
            // already finished.
            if (newWorks.isNotEmpty() && crossStitchs.isNotEmpty() || newGroups.isNotEmpty() || upGroups.isNotEmpty()) {
                if (newWorks.isNotEmpty() && crossStitchs.isNotEmpty()) {
                    stitchService.insertOrReplaceInTx(crossStitchs)
                    workService.insertOrReplaceInTx(newWorks)
                }
                // The pictures of new groups go in even when no work is new.
                if (pictures.isNotEmpty()) {
                    pictureService.insertOrReplaceInTx(pictures)
                }
                if (newGroups.isNotEmpty()) {
                    groupService.insertInTx(newGroups)
                }
                if (upGroups.isNotEmpty()) {
                    // Writes every group loaded at the start, including those changed in the loop,
                    // not just the upGroups entries.
                    groupService.updateInTx(list)
                }
            }
        } catch (e: Exception) {
            // The failure is only printed; onVersionUpgrade still returns true.
            e.printStackTrace()
        } finally {
            openedDb?.close()
        }
    }

    /**
     * Runs the staged full migration on the calling thread, step by step: categories, built-in
     * groups, legacy task URLs, enabled groups, works, gallery. The progress points are 200 after
     * the built-ins, 200–400 while task URLs are read, 600 after the groups, 800 after the works
     * and 1000 at the end. Every step except the task-URL read is gated by its UPGRADE_76_* bit.
     * onFinish is called before the config is applied in the background.
     */
    private fun upgradeBelow76(listener: FinishableCallback) {
        listener.onStart()
        Preferences.recordState.addFlags(1)
        // The works step maps legacy work ids to their pictures; the gallery step reads it.
        val codeMap = HashMap<Long, Picture>()

        // Categories are handled by CategoryInitializer.
        upgradeNewState.addFlagsIfUnset(UPGRADE_76_CATEGORY, CategoryInitializer)
        upgradeNewState.addFlagsIfUnset(UPGRADE_76_INNER) {
            //读取内置图
            val groups = ArrayList<Group>()
            val pictures = ArrayList<Picture>()

            // Each top-level key of inner.json is a group code whose object holds numbered picture
            // entries.
            val inner = JsonAssetLoader.readAssetJson(context, "inner.json")
            val progressEnd = inner.length()
            var progress = 0
            for (groupCode in inner.keys()) {
                val groupValue = inner.getJSONObject(groupCode)

                val groupId = Integer.parseInt(groupCode)
                val group = Group()
                group.code = groupId.toLong()
                group.category = groupValue.getLong("category")
                group.coverUri = groupValue.getString("cover")
                group.price = groupValue.getInt("price")
                group.size = groupValue.getInt("size")
                group.setFlag(2)
                // Group 0 also receives flag 5.
                if (groupId == 0) group.setFlag(5)
                group.visibleDate = groupValue.getInt("date")
                groups += group

                // Unlike checkData, this step skips no positions of any group.
                for (position in 1..group.size) {
                    val pictureValue = groupValue.getJSONObject(position.toString())
                    val picture = Picture()
                    picture.group = group.code
                    picture.pos = position - 1
                    picture.state = Picture.STATE_INNER
                    picture.pixelsUri = pictureValue.getString("path")
                    picture.srcUri = pictureValue.getString("srcPath")
                    picture.code = group.code shl 8 or picture.pos.toLong()
                    pictures += picture
                }
                // With 12 groups, finishing the third reports 3 * 200 / 12 = 50.
                progress++
                listener.onProgress(progress * 200 / progressEnd)
            }
            groupService.insertOrReplaceInTx(groups)
            pictureService.insertOrReplaceInTx(pictures)
            // The lambda's result is returned to addFlagsIfUnset.
            return@addFlagsIfUnset true
        }
        // Reported even when the inner step was skipped.
        listener.onProgress(200)

        // Shadows the companion's oldDB; a copy opened here is closed at the end only when no
        // shared one existed.
        val oldDB = DBHelper.oldDB ?: object : OldDbHelper(App.instance) {}.readableDb
        val hasTaskTable = MigrationHelper.checkTable(oldDB, "t_download_task")
        val taskMap = HashMap<Long, String>()
        if (hasTaskTable) {
            // Builds a map from task id to URL with the first 36 characters dropped; URLs of 36
            // characters or fewer are left out. Rows with a NULL id or URL are skipped without
            // advancing curr. Progress with 5 of 10 rows read is 5 * 200 / 10 + 200 = 300.
            val taskCursor = oldDB.rawQuery("select _id, URL from t_download_task", emptyArray())
            val sum = taskCursor.count
            var curr = 0
            while (taskCursor.moveToNext()) {
                val id = taskCursor.readNullable(0, Cursor::getLong) ?: continue
                val url = taskCursor.readNullable(1, Cursor::getString) ?: continue
                if (url.length > 36) {
                    taskMap[id] = url.substring(36)
                }
                curr++
                listener.onProgress(curr * 200 / sum + 200)
            }
            taskCursor.close()
        }
        // The group step receives the task map built above.
        upgradeNewState.addFlagsIfUnset(UPGRADE_76_ENABLE_GROUP, UpgradeBelow76Groups(oldDB, listener, this, taskMap))
        listener.onProgress(600)
        // Counts the timed legacy works only so that the works step can scale its progress.
        val countCursor = oldDB.rawQuery("select TIME from t_work where TIME>0", emptyArray())
        val workSize = countCursor.count
        countCursor.close()
        // Same columns as the incremental query, with newest works first, 20 rows per page, and
        // the offset bound to the ? parameter.
        val sql = "select TW.pixels_bitmap, TW.fill_bitmap, TW.SRC_BITMAP, TW.FINISHED, TW.POS, TW.remove_ad, TW.TIME, TW.FILE_BASE_DATA,TW.UNIQUEID, TG.UNIQUEID, TC.* " +
                "from t_work TW " +
                "LEFT JOIN t_group_work TGW ON TGW.work_id=TW._id " +
                "LEFT JOIN t_group TG ON TGW.group_id=TG._id " +
                "LEFT JOIN t_cross_stitch TC ON TW.CROSS_STITCH_ID=TC._id " +
                "where TW.TIME >0 " +
                " order by TW.TIME desc " +
                "limit 20 offset ?"
        // The IntRef is a mutable counter given to the task; codeMap is filled here and then read
        // by the gallery step.
        upgradeNewState.addFlagsIfUnset(UPGRADE_76_WORKS,
            UpgradeWorkTask(oldDB, sql, this, Ref.IntRef(), listener, workSize, codeMap, taskMap))
        listener.onProgress(800)
        upgradeNewState.addFlagsIfUnset(UPGRADE_76_GALLERY, UpgradeGalleryTask(oldDB, listener, this, codeMap))
        listener.onProgress(1000)
        if (DBHelper.oldDB == null) oldDB.close()
        listener.onFinish()
        // Applies a downloaded config in the background; if the file is missing or reads as null,
        // nothing happens.
        TaskExecutor.submit({
            val configDir = File(App.instance.filesDir, "config")
            val configFile = File(configDir, "cross_stitch_2.json")
            if (configFile.exists()) {
                val json = JsonAssetLoader.readJsonFile(configFile) ?: return@submit
                ConfigSync.applyConfig(json)
            }
        })
    }

    /**
     * Returns true when seed data was written or onVersionUpgrade reported a migration.
     */
    fun checkData(listener: FinishableCallback): Boolean {
        // The first-start data and the upgrade run once per process: VersionInfo keeps its start values until
        // the process ends, and a later launch would write the seed over the player's groups and pictures.
        if (dataChecked) return false
        dataChecked = true
        var changed = false
        if (VersionInfo.firstInstall) {
            // Nine categories are seeded: codes 1 to 8 with order equal to code, plus code 100
            // with order 100.
            val values = ArrayList<Category>(10)

            for (code in 1..8) {
                val category = Category()
                category.code = code.toLong()
                category.order_ = code
                values += category
            }
            run {
                val category = Category()
                category.code = 100
                category.order_ = 100
                values += category
            }

            // Parsed the same way as the inner step of upgradeBelow76.
            var json = JsonAssetLoader.readAssetJson(context, "inner.json")
            val groups = ArrayList<Group>()
            val pictures = ArrayList<Picture>()
            for (groupCode in json.keys()) {
                val groupValue = json.getJSONObject(groupCode)

                val group = Group()
                group.code = groupCode.toInt().toLong()
                group.category = groupValue.getLong("category")
                group.coverUri = groupValue.getString("cover")
                group.price = groupValue.getInt("price")
                group.size = groupValue.getInt("size")
                group.setFlag(2)
                if (group.code == 0L) group.setFlag(5)
                group.visibleDate = groupValue.getInt("date")
                groups += group

                for (position in 1..group.size) {
                    // Group 13 gets no pictures at positions 4 and 9, so codes 3332 and 3337 are
                    // never created.
                    if (group.code == 13L && (position == 5 || position == 10)) continue
                    val pictureValue = groupValue.getJSONObject(position.toString())

                    val picture = Picture()
                    picture.group = group.code
                    picture.pos = position - 1
                    picture.state = Picture.STATE_INNER
                    picture.pixelsUri = pictureValue.getString("path")
                    picture.srcUri = pictureValue.getString("srcPath")
                    picture.code = group.code shl 8 or picture.pos.toLong()
                    pictures += picture
                }
            }

            // Each of the three lists is written in its own transaction.
            categoryService.insertOrReplaceInTx(values)
            groupService.insertOrReplaceInTx(groups)
            pictureService.insertOrReplaceInTx(pictures)

            changed = true
        }

        // Migrates only when the stored version is below the running versionCode.
        if (VersionInfo.currentVersion < VersionInfo.versionCode) {
            changed = changed or onVersionUpgrade(VersionInfo.currentVersion, VersionInfo.versionCode, listener)
        }

        // Saved on every first call, after both the seed and the migration have run, whether or
        // not anything changed.
        VersionInfo.saveVersionInfo(context)
        return changed
    }

}
