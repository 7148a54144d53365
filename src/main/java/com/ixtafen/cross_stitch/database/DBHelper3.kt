/*
 * Opens the app's database, builds the shared data services, and moves user data from the old
 * database layout into the new one when the installed version rises. The constructor opens the
 * writable database, creates one DAO session and stores a service per entity in companion fields,
 * so it must run before any of those fields is read. checkData is the entry point after startup:
 * on a first install it seeds categories and built-in groups and pictures from the inner.json
 * asset, and on a version rise it calls onVersionUpgrade. onVersionUpgrade picks one of two paths.
 * upgradeBelow76 is a full migration in resumable steps, each guarded by its own bit in
 * upgradeNewState and reporting progress to a FinishableCallback on a 0 to 800 scale.
 * upgradeBelow76OnlyNewChange copies only the groups, works and pictures the new tables still
 * lack.
 */
package com.ixtafen.cross_stitch.database

import app.prefs.Prefs
import app.prefs.PrefValue
import app.prefs.flags.LongFlags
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
import com.ixtafen.util.VersionInfo
import com.ixtafen.util.readAssetJson
import com.ixtafen.util.readJsonFile
import android.content.Context
import android.database.Cursor
import java.io.File
import kotlin.jvm.internal.Ref
import org.greenrobot.greendao.database.Database
import org.json.JSONException
import org.json.JSONObject

/**
 * The helper opens the database named "cross_stitch_2"; the null argument passes no cursor factory
 * to the underlying open helper.
 */
class DBHelper3(private val context: Context) : DaoMaster.OpenHelper(context, "cross_stitch_2", null) {
    companion object {
        /**
         * Set at the end of init, so this field and the service fields below can only be read
         * after one DBHelper3 has been built.
         */
        lateinit var instance: DBHelper3

        /**
         * All six services wrap the same DaoSession made in init, so they share one session and
         * one connection.
         */
        lateinit var categoryService: CategoryService
        lateinit var groupService: GroupService
        lateinit var workService: WorkService
        lateinit var userService: UserService
        lateinit var pictureService: PictureService
        lateinit var stitchService: CrossStitchService

        /**
         * Holds the pre-migration database only when the app was first installed below version 71;
         * when it is null, the upgrade methods open their own old database and close it
         * themselves.
         */
        var oldDB: Database? = null

        /**
         * Each constant is a distinct single bit (0x01 to 0x20), so each upgrade step records its
         * own completion in the shared upgradeNewState mask.
         */
        const val UPGRADE_76_INNER = 0x0002L
        const val UPGRADE_76_CATEGORY = 0x0001L
        const val UPGRADE_76_FINISH = 0x0020L
        const val UPGRADE_76_WORKS = 0x0008L
        const val UPGRADE_76_GALLERY = 0x0010L
        const val UPGRADE_76_ENABLE_GROUP = 0x0004L
    }

    /**
     * Persisted bit mask of finished upgradeBelow76 steps, keyed "upgradeNewDbState", so a
     * migration that stops part way can skip the steps already done on the next run.
     */
    var upgradeNewState: LongFlags = LongFlags(context, "upgradeNewDbState")
    /**
     * Persisted row offset for the paged work migration in upgradeBelow76, starting at 0 when
     * nothing has been stored yet.
     */
    var upgradeWorkOffset: PrefValue<Int> = PrefValue(context, "upgradeWorkOffset", 0)

    init {
        // Reading writableDatabase opens the database file, and it is created first if it does not
        // exist, before any service exists.
        val db = writableDatabase
        val daoSession = DaoMaster(db).newSession()
        categoryService = CategoryService(daoSession)
        groupService = GroupService(daoSession)
        workService = WorkService(daoSession)
        userService = UserService(daoSession)
        pictureService = PictureService(daoSession)
        stitchService = CrossStitchService(daoSession)

        // The old database is opened at construction only for installs that began below version
        // 71; later installs have it opened on demand in the upgrade methods.
        if (VersionInfo.firstVersion < 71) {
            oldDB = OldDbHelper(App.instance).readableDb
        }
        // Assigned last, so instance is set only once every service field is ready.
        instance = this
    }

    @Throws(JSONException::class)
    fun checkData(listener: FinishableCallback): Boolean {
        var isUpdate = false
        // A first install seeds categories 1 to 8 plus 100, each with an order equal to its code,
        // so code 100 sorts after the others.
        if (VersionInfo.isFirstInstall) {
            isUpdate = true
            val categories = ArrayList<Category>(10)
            for (i in 1 .. 8) {
                val category = Category()
                category.code = i.toLong()
                category.order_ = i
                categories.add(category)
            }
            val category = Category()
            category.code = 100
            category.order_ = 100
            categories.add(category)

            // Each top-level key of inner.json is a numeric group code whose object holds the
            // group fields and one child object per picture, keyed "1" to size.
            val groupObj = context.readAssetJson("inner.json")
            val groups = ArrayList<Group>()
            val innerPic = ArrayList<Picture>()
            val keys = groupObj.keys()
            while (keys.hasNext()) {
                val code = keys.next()
                val json = groupObj.getJSONObject(code)
                // The key is parsed with toInt, so a non-numeric key throws NumberFormatException
                // and stops the seeding before anything is inserted.
                val pCode = code.toInt()
                val group = Group()
                group.code = pCode.toLong()
                group.category = json.getInt("category")
                group.coverUri = json.getString("cover")
                group.price = json.getInt("price")
                group.size = json.getInt("size")
                // Every built-in group gets flag 2, except the group whose code is 0, which gets
                // 5.
                group.flag = 2
                if (pCode == 0) {
                    group.flag = 5
                }
                group.visibleDate = json.getInt("date")
                groups.add(group)

                // A group with size 0 gets no pictures; a size larger than the number of child
                // objects throws JSONException at the first missing key.
                for (i in 1 .. group.size) {
                    val picObj = json.getJSONObject(i.toString())
                    val pic = Picture()
                    pic.group = group.code
                    pic.pos = i - 1
                    pic.state = Picture.STATE_INNER
                    pic.pixelsUri = picObj.getString("path")
                    pic.srcUri = picObj.getString("srcPath")
                    // The picture code packs the group code above the position: group 12, position
                    // 3 gives 12 shl 8 or 3 = 3075. Codes stay distinct only while positions are
                    // below 256.
                    pic.code = group.code.shl(8).or(pic.pos.toLong())
                    innerPic.add(pic)
                }
            }

            // Categories go in first, then groups, then pictures, each list in its own call to the
            // matching service.
            categoryService.insertOrReplaceInTx(categories)
            groupService.insertOrReplaceInTx(groups)
            pictureService.insertOrReplaceInTx(innerPic)
        }
        // The migration runs only when the stored version is below the build's versionCode; the ||
        // keeps a true from the first-install branch above.
        if (VersionInfo.currentVersion < VersionInfo.versionCode) {
            isUpdate = onVersionUpgrade(VersionInfo.currentVersion, VersionInfo.versionCode, listener) || isUpdate
        }
        // The version is saved on every call, even when nothing changed, so a later call with the
        // same build skips the upgrade branch.
        VersionInfo.saveVersionInfo(context)
        return isUpdate
    }

    /**
     * Only upgrades from versions below 78 do any work; newVersion is not read. The return value
     * tells checkData whether a migration ran.
     */
    private fun onVersionUpgrade(oldVersion: Int, newVersion: Int, listener: FinishableCallback): Boolean {
        var update = false
        if (oldVersion < 78) {
            val oldUid = Prefs.getInt(App.instance, "user_20", 0)
            // The full migration runs when the old version is below 73, when the stored "user_20"
            // value is 71 or 72, or when the category table is still empty. Otherwise only the
            // missing rows are copied, for example an install at 75 with categories present takes
            // the incremental path.
            if (oldVersion < 73 || oldUid == 71 || oldUid == 72 || !categoryService.checkHasData()) {
                upgradeBelow76(listener)
            } else {
                upgradeBelow76OnlyNewChange()
            }
            update = true
        }
        return update
    }

    /**
     * Returns null for a SQL NULL column and otherwise calls the given getter, so a stored 0 and a
     * NULL stay apart; callers use ?: to choose a default for NULL.
     */
    fun <T> Cursor.readNullable(index: Int, read: Cursor.(index: Int) -> T): T? {
        return if (isNull(index)) {
            null
        } else {
            read(index)
        }
    }

    /**
     * Runs every step in order on the calling thread and reports progress through listener: 0 to
     * 200 for built-in data, 200 to 400 for download tasks, then 600 after groups and 800 after
     * works, before onFinish.
     */
    private fun upgradeBelow76(listener: FinishableCallback) {
        // 0. 进入升级页面
        listener.onStart()
        // Adds bit 1 to the record-state flags before any step runs.
        Preferences.recordState.addFlag(1)

        // Handed to both the works step and the gallery step, so what the works step puts in it
        // can be read by the gallery step that runs after it.
        val groupPic = HashMap<Long, Picture>()
        // 1. 分类
        upgradeNewState.runOnce(UPGRADE_76_CATEGORY) {
            // Same category seed as in checkData, so a user who skipped first install still gets
            // categories 1 to 8 and 100.
            val categories = ArrayList<Category>(10)
            for (i in 1 .. 8) {
                val category = Category()
                category.code = i.toLong()
                category.order_ = i
                categories.add(category)
            }
            val category = Category()
            category.code = 100
            category.order_ = 100
            categories.add(category)
            categoryService.insertOrReplaceInTx(categories)
            // The lambda returns true after the insert; a JSON or database exception escapes
            // before it.
            true
        }
        // 1.1. 内置插画
        upgradeNewState.runOnce(UPGRADE_76_INNER) {
            // Same parse of inner.json as in checkData, except that pictures are collected here
            // and progress is reported per group.
            val groups = ArrayList<Group>()
            val pictures = ArrayList<Picture>()
            val obj = context.readAssetJson("inner.json")
            // len2 is the number of groups, so progress after group j is j * 200 / len2: with 4
            // groups it reports 50, 100, 150, 200. An empty file gives no loop iterations, so the
            // division never runs.
            val len2 = obj.length()
            var j = 0
            val keys = obj.keys()
            while (keys.hasNext()) {
                val code = keys.next()
                val json = obj.getJSONObject(code)
                val pCode = code.toInt()
                val group = Group()
                group.code = pCode.toLong()
                group.category = json.getInt("category")
                group.coverUri = json.getString("cover")
                group.price = json.getInt("price")
                group.size = json.getInt("size")
                group.flag = 2
                if (pCode == 0) {
                    group.flag = 5
                }
                group.visibleDate = json.getInt("date")
                groups.add(group)

                for (i in 1 .. group.size) {
                    val picObj = json.getJSONObject(i.toString())
                    val pic = Picture()
                    pic.group = group.code
                    pic.pos = i - 1
                    pic.state = Picture.STATE_INNER
                    pic.pixelsUri = picObj.getString("path")
                    pic.srcUri = picObj.getString("srcPath")
                    pic.code = group.code.shl(8).or(pic.pos.toLong())
                    pictures.add(pic)
                }
                j++
                listener.onProgress(j * 200 / len2)
            }
            groupService.insertOrReplaceInTx(groups)
            pictureService.insertOrReplaceInTx(pictures)
            true
        }
        // Reported even when the step above was skipped, so the bar always reaches 200 before the
        // old database is read.
        listener.onProgress(200)

        // 2. 商品
        val db = oldDB ?: OldDbHelper(App.instance).readableDb
        // Old databases without a download task table produce an empty taskMap, which the later
        // steps receive.
        val hasTaskTable = MigrationHelper.checkTable(db, "t_download_task")
        val taskMap = HashMap<Long, String>()
        if (hasTaskTable) {
            // Builds a map from the old task id to the part of its URL after the first 36
            // characters; rows whose id or URL is NULL are skipped.
            val taskCursor = db.rawQuery("select _id, URL from t_download_task", emptyArray())
            val len3 = taskCursor.count
            var k = 0
            while (taskCursor.moveToNext()) {
                taskCursor.readNullable(0, Cursor::getLong)?.let { id ->
                    taskCursor.readNullable(1, Cursor::getString)?.let { url ->
                        if (url.length > 36) {
                            // URLs of 36 characters or fewer are not stored, but they still count
                            // towards progress.
                            val subUrl = url.substring(36)
                            taskMap[id] = subUrl
                        }
                        // Progress runs from 200 to 400 as k reaches the row count len3; len3 is
                        // at least 1 whenever this loop body runs, so the division is defined.
                        k++
                        listener.onProgress(200 + k * 200 / len3)
                    }
                }
            }
            // The cursor is closed only on this path; an exception thrown inside the loop leaves
            // it open.
            taskCursor.close()
        }
        // The step object is built on every call, but runOnce receives the ENABLE_GROUP bit with
        // it, so a finished step can be skipped on a later run.
        upgradeNewState.runOnce(UPGRADE_76_ENABLE_GROUP, UpgradeBelow76Step3(db, listener, this, taskMap))
        // Fixed checkpoint after the group step; the works step below moves on from here.
        listener.onProgress(600)

        // 3. 历史记录
        val fullCountCursor = db.rawQuery("select TIME from t_work where TIME>0", emptyArray())
        // The count of works with TIME > 0 is taken only for its size and passed to the works step
        // as the total.
        val fullSize = fullCountCursor.count
        fullCountCursor.close()

        // A mutable box seeded from the stored offset, so the works step can advance the offset
        // and the caller's value sees the change.
        val offset = Ref.IntRef().apply {
            element = upgradeWorkOffset.value
        }
        // The query reads 20 works per page, newest TIME first, joined to their group and stitch
        // rows; the ? is filled with the offset, so a later run can start again from the stored
        // page.
        upgradeNewState.runOnce(UPGRADE_76_WORKS, UpgradeBelow76Step4(
                db,
                "select TW.pixels_bitmap, TW.fill_bitmap, TW.SRC_BITMAP, TW.FINISHED, TW.POS, TW.remove_ad, TW.TIME, TW.FILE_BASE_DATA,TW.UNIQUEID, TG.UNIQUEID, TC.* from t_work TW LEFT JOIN t_group_work TGW ON TGW.work_id=TW._id LEFT JOIN t_group TG ON TGW.group_id=TG._id LEFT JOIN t_cross_stitch TC ON TW.CROSS_STITCH_ID=TC._id where TW.TIME >0  order by TW.TIME desc limit 20 offset ?",
                this,
                offset,
                listener,
                fullSize,
                groupPic,
                taskMap
        ))
        listener.onProgress(800)

        // 4. picture
        upgradeNewState.runOnce(UPGRADE_76_GALLERY, UpgradeBelow76Step5(db, listener, this, groupPic))
        // Only a database opened here is closed; the shared oldDB stays open for other users.
        if (oldDB == null) db.close()

        // finish
        listener.onFinish()

        // After onFinish, a background task applies the saved "config/cross_stitch_2.json" file
        // when it exists and parses; a missing or unreadable file is ignored.
        TaskExecutor.execute({
            val configFile = File(File(App.instance.filesDir, "config"), "cross_stitch_2.json")
            if (configFile.exists()) {
                configFile.readJsonFile()?.let {
                    ConfigSync.applyConfig(it)
                }
            }
        })
    }

    /**
     * Copies only rows the new tables do not yet hold: bought groups, their pictures and old
     * works. Every exception is caught and printed, and any later inserts are then skipped.
     */
    private fun upgradeBelow76OnlyNewChange() {
        // Set only when this method opens the old database itself, so the finally block closes
        // that handle and never the shared oldDB.
        var openedDb: Database? = null
        try {
            // 只提取新增的
            val db = oldDB ?: OldDbHelper(App.instance).readableDb.also { openedDb = it }
            // Old databases without the group-work link table have nothing to copy, and the method
            // returns before reading anything.
            if (!MigrationHelper.checkTable(db, "t_group_work")) {
                return
            }

            val hasTaskTable = MigrationHelper.checkTable(db, "t_download_task")

            // Only enabled old groups are read; each row yields either an update to an existing
            // group or a new group with its pictures.
            val groupCursor = db.rawQuery("select _id, COVER, PRICE, SIZE, Uniqueid, DATE, purchase_time from t_group where enable=1", emptyArray())
            // Loaded once and searched per old group by matching its code to the old row's
            // Uniqueid.
            val oldGroup = groupService.listAll()
            val workMap = ArrayList<Work>()
            val workStitchMap = ArrayList<CrossStitch>()
            // Collects both pictures made from config JSON and pictures rebuilt from old works, so
            // the history pass below can find group pictures already handled.
            val picRecordMap = ArrayList<Picture>()

            val newOldGroup = ArrayList<Group>()
            val groupMap = ArrayList<Group>()

            // 1. 增量升级
            // 1.1. 商品
            var innerObj: JSONObject? = null
            // This try/finally only closes groupCursor; exceptions still reach the outer catch.
            try {
            // Labelled so that a bad picture position inside the nested work loop can abandon the
            // current group and move to the next row.
            groupLoop@ while (groupCursor.moveToNext()) {
                // Rows with a NULL _id are skipped; price and size are read with getInt, which
                // gives no NULL check.
                val code = groupCursor.readNullable(0, Cursor::getLong) ?: continue
                val cover = groupCursor.readNullable(1, Cursor::getString)
                val price = groupCursor.getInt(2)
                val size  = groupCursor.getInt(3)
                // A NULL Uniqueid becomes 0, and the check below skips any value of 0 or less.
                val pUniqueId = groupCursor.readNullable(4, Cursor::getInt) ?: 0
                val date = groupCursor.readNullable(5, Cursor::getInt) ?: 0
                val purchaseTime = groupCursor.readNullable(6, Cursor::getLong) ?: 0L

                if (pUniqueId <= 0) {
                    continue
                }

                // 将已购买的插画进行转移
                var oldGroupItem: Group? = null
                // Linear search by code; the first group in the new tables whose code equals the
                // old Uniqueid is reused.
                for (item in oldGroup) {
                    if (item.code.toInt() == pUniqueId) {
                        oldGroupItem = item
                        break
                    }
                }

                // 有已购买的插画，则解释为已购买
                if (oldGroupItem != null) {
                    // A group already in the new tables only gets flag 1, bit 4 of the record
                    // state and the old purchase time, and no pictures are made for it.
                    oldGroupItem.flag = 1
                    Preferences.recordState.addFlag(4)
                    oldGroupItem.purchaseTime = purchaseTime
                    newOldGroup.add(oldGroupItem)
                    continue
                }

                // Loaded once, on the first group that needs it: the saved config file is
                // preferred, and the bundled asset is used when no file exists. Either way only
                // its "groups" object is kept.
                if (innerObj == null) {
                    val configFile = File(File(App.instance.filesDir, "config"), "cross_stitch_2.json")
                    innerObj = if (configFile.exists()) {
                        configFile.readJsonFile()?.optJSONObject("groups")
                    } else {
                        App.instance.readAssetJson("cross_stitch_2.json").optJSONObject("groups")
                    }
                }
                // A missing "groups" object or a missing entry leaves json null, which sends the
                // row to the fallback path below.
                val json = innerObj?.optJSONObject(pUniqueId.toString())

                // Builds the group from config data; its flag ends as 64, or 8 when the old cover
                // is a local file that exists.
                if (json != null) {
                    val group = Group()
                    group.code = pUniqueId.toLong()
                    group.category = json.getInt("category")
                    group.coverUri = json.getString("cover")
                    group.price = json.getInt("price")
                    group.size = json.getInt("size")
                    group.visibleDate = json.getInt("date")
                    group.flag = 1
                    Preferences.recordState.addFlag(4)
                    group.flag = 64
                    group.purchaseTime = purchaseTime

                    if (cover != null && !cover.startsWith("gs://")) {
                        val coverFile = File(cover)
                        if (coverFile.exists()) {
                            group.coverPath = cover
                            group.flag = 8
                        }
                    }

                    for (i in 1 .. group.size) {
                        val picObj = json.getJSONObject(i.toString())
                        val pic = Picture()
                        pic.group = group.code
                        pic.pos = i - 1
                        pic.pixelsUri = picObj.getString("path")
                        pic.srcUri = picObj.getString("srcPath")
                        pic.code = group.code.shl(8).or(pic.pos.toLong())
                        picRecordMap.add(pic)
                    }
                    groupMap.add(group)
                    continue
                }

                // 无法找到对应插画
                val group = Group()
                // Built from the old row alone when no config entry exists, with an empty coverUri
                // that the cover checks below may fill.
                group.code = pUniqueId.toLong()
                group.price = price
                group.size = size
                group.visibleDate = date
                group.flag = 1
                Preferences.recordState.addFlag(4)
                group.flag = 64
                group.purchaseTime = purchaseTime
                // Starts empty so the isEmpty check below can tell whether a download URL was
                // found.
                group.coverUri = ""

                if (cover != null) {
                    if (cover.startsWith("gs://")) {
                        if (hasTaskTable) {
                            val actionId = cover.substring(5).toLong()
                            val taskCursor = db.rawQuery("select URL from t_download_task where _id=$actionId", emptyArray())
                            if (taskCursor.moveToNext()) {
                                taskCursor.readNullable(0, Cursor::getString)?.let {
                                    group.coverUri = it
                                }
                            }
                            taskCursor.close()
                        }
                        // 没有可用的下载链接
                        if (group.coverUri.isEmpty()) {
                            group.flag = 128
                        }
                    } else if (File(cover).exists()) {
                        group.coverPath = cover
                        group.flag = 8
                    } else {
                        // 封面文件缺失
                        group.flag = 128
                    }
                } else {
                    // 封面文件缺失
                    group.flag = 128
                }

                // One slot per position in the group, so positions repeated or left unfilled by
                // the old works can be found.
                val recordMap = BooleanArray(group.size) { false }
                // Reads every old work linked to this old group through t_group_work, with the
                // picture files, finish state, time, position and size.
                val picRecordCursor = db.rawQuery("select TW.pixels_bitmap, TW.SRC_BITMAP, TW.FINISHED, TW.TIME, TW.POS, TW.WIDTH, TW.HEIGHT from t_work TW LEFT JOIN t_group_work TGW ON TGW.work_id=TW._id where TGW.group_id=?", arrayOf(code.toString()))
                try {
                while (picRecordCursor.moveToNext()) {
                    val pixels = picRecordCursor.readNullable(0, Cursor::getString)
                    val src = picRecordCursor.readNullable(1, Cursor::getString)
                    val finishState = picRecordCursor.getInt(2) == 1
                    val time = picRecordCursor.getLong(3)
                    val pos = picRecordCursor.getInt(4)
                    val width = picRecordCursor.getInt(5)
                    val height = picRecordCursor.getInt(6)
                    // 位置无效时跳过整个商品
                    if (pos !in 0 until recordMap.size) {
                        // A position outside 0 until size drops the whole group and none of it
                        // reaches groupMap; the finally below still closes this cursor when the
                        // continue jumps out.
                        continue@groupLoop
                    }
                    // A second work at the same position also drops the whole group.
                    if (recordMap[pos]) {
                        continue@groupLoop
                    }
                    recordMap[pos] = true
                    // Same packing as the built-in pictures, so this record's code matches the
                    // code the history pass below computes from the group and position.
                    val picCode = group.code.shl(8).or(pos.toLong())
                    val picRecord = Picture()
                    picRecord.rows = height
                    picRecord.columns = width
                    if (finishState) {
                        picRecord.finishTime = time
                    }
                    picRecord.code = picCode
                    picRecord.group = group.code
                    picRecord.pos = pos
                    picRecord.srcPath = src
                    // Set before the file checks; they change only flag, so state stays
                    // STATE_OLD_VERSION.
                    picRecord.state = Picture.STATE_OLD_VERSION

                    if (pixels != null) {
                        if (pixels.startsWith("gs://")) {
                            if (picRecord.pixelsUri == null) {
                                if (hasTaskTable) {
                                    val actionId = pixels.substring(5).toLong()
                                    val taskCursor = db.rawQuery("select URL from t_download_task where _id=$actionId", emptyArray())
                                    if (taskCursor.moveToNext()) {
                                        taskCursor.readNullable(0, Cursor::getString)?.let {
                                            picRecord.pixelsUri = it
                                        }
                                    }
                                    taskCursor.close()
                                }
                                if (picRecord.pixelsUri == null) {
                                    picRecord.pixelsUri = ""
                                }
                                // An empty URI, either from the lookup above or from the missing
                                // table, marks the picture as not loaded.
                                if (picRecord.pixelsUri.isEmpty()) {
                                    picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                                }
                            }
                        } else if (File(pixels).exists()) {
                            picRecord.pixelsPath = pixels
                            if (picRecord.pixelsUri == null) {
                                picRecord.pixelsUri = ""
                            }
                            // A local pixels file that exists keeps its path and sets
                            // STATE_PIXEL_LOADED; the source image check below can overwrite this
                            // flag.
                            picRecord.flag = Picture.STATE_PIXEL_LOADED
                        } else if (picRecord.pixelsUri == null) {
                            picRecord.pixelsUri = ""
                            picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                        }
                    } else if (picRecord.pixelsUri == null) {
                        picRecord.pixelsUri = ""
                        picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                    }

                    if (src != null) {
                        if (src.startsWith("gs://")) {
                            if (picRecord.srcUri == null) {
                                if (hasTaskTable) {
                                    val actionId = src.substring(5).toLong()
                                    val taskCursor = db.rawQuery("select  URL from t_download_task where _id=$actionId", emptyArray())
                                    if (taskCursor.moveToNext()) {
                                        taskCursor.readNullable(0, Cursor::getString)?.let {
                                            picRecord.srcUri = it
                                        }
                                    }
                                    taskCursor.close()
                                }
                                if (picRecord.srcUri == null) {
                                    picRecord.srcUri = ""
                                }
                                if (picRecord.srcUri.isEmpty()) {
                                    picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                                }
                            }
                        } else if (File(src).exists()) {
                            picRecord.srcPath = src
                            if (picRecord.srcUri == null) {
                                picRecord.srcUri = ""
                            }
                            picRecord.flag = Picture.STATE_SRC_LOADED
                        } else if (picRecord.srcUri == null) {
                            picRecord.srcUri = ""
                            picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                        }
                    } else if (picRecord.srcUri == null) {
                        picRecord.srcUri = ""
                        picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                    }
                    picRecordMap.add(picRecord)
                }
                } finally {
                    picRecordCursor.close()
                }
                // Any position that no work filled marks the group with 128: a size of 3 with
                // works at positions 0 and 2 gives [true, false, true], so the flag becomes 128.
                for (i in recordMap) {
                    if (!i) {
                        group.flag = 128
                        break
                    }
                }
                // Reached only when no work had a bad or repeated position.
                groupMap.add(group)
            }
            } finally {
                groupCursor.close()
            }

            // 1.2. 历史
            val oldWork = workService.list()
            // Same join as the paged works step but with no paging, so every old work with TIME >
            // 0 is read in one pass.
            val workCursor = db.rawQuery("select TW.pixels_bitmap, TW.fill_bitmap, TW.SRC_BITMAP, TW.FINISHED, TW.POS, TW.remove_ad, TW.TIME, TW.FILE_BASE_DATA,TW.UNIQUEID, TG.UNIQUEID, TC.* from t_work TW LEFT JOIN t_group_work TGW ON TGW.work_id=TW._id LEFT JOIN t_group TG ON TGW.group_id=TG._id LEFT JOIN t_cross_stitch TC ON TW.CROSS_STITCH_ID=TC._id where TW.TIME >0", emptyArray())
            try {
            while (workCursor.moveToNext()) {
                // 读取数据
                val pixels = workCursor.readNullable(0, Cursor::getString) // 原始图
                val fill = workCursor.readNullable(1, Cursor::getString) // 填充图
                val src = workCursor.readNullable(2, Cursor::getString) // 原图
                val finishState = workCursor.getInt(3) == 1
                val pos = workCursor.getInt(4)
                // A NULL remove_ad reads as null, and null == 1 is false, so such works keep no
                // ad-removed flag.
                val removedAd = workCursor.readNullable(5, Cursor::getInt) == 1
                val timestamp = workCursor.getLong(6)

                // 过滤历史记录
                if (timestamp in oldWork.map { it.timestamp }) {
                    // Works whose timestamp already exists in the new tables are skipped, which
                    // keeps a second run from adding duplicates.
                    continue
                }

                val shareLink = workCursor.readNullable(7, Cursor::getString)
                val setWork = workCursor.readNullable(8, Cursor::getLong)
                val setGroup = workCursor.readNullable(9, Cursor::getInt)
                // TC.* starts at column 10, so the old stitch entity is read from there; when its
                // first column is NULL the work has no stitch and is skipped.
                val s = if (workCursor.isNull(10)) null else OldCrossStitch.readEntity(workCursor, 10)

                // Only works with a stitch row are migrated; the stitch is rebuilt through
                // StitchBean, and a missing order list becomes an empty list.
                if (s != null) {
                    val json = StitchBean(0, s.rows, s.columns, s.piecesData, s.fillsData,
                            s.errorsData, s.errorPiecesData, s.offsetX, s.offsetY, s.remainNum,
                            s.errorNum, s.charPos, s.protectesData, s.colorsData, s.colorRemainsData,
                            s.orderList ?: ArrayList())

                    // The stitch record takes the work's timestamp, which links it to the Work
                    // saved with the same timestamp.
                    val stitchBean = json.crossStitch
                    stitchBean.timestamp = timestamp

                    val work = Work()
                    Preferences.recordState.addFlag(2)
                    work.remainNum = s.remainNum
                    // Several values are written to flag in turn; a later assignment replaces an
                    // earlier one.
                    work.flag = 512
                    work.flag = 1024
                    work.flag = 2048
                    if (removedAd) {
                        work.flag = 4
                    }
                    if (finishState) {
                        work.flag = 1
                    }
                    work.timestamp = timestamp
                    work.preview = fill
                    work.thumbnail = fill
                    work.lastUpdateTime = timestamp
                    if (shareLink != null && shareLink.startsWith("http")) {
                        work.shareLink = shareLink
                        work.flag = 8
                    }

                    // A work with no old group is an imported picture: it points at its own
                    // Uniqueid, or at its timestamp when that is NULL.
                    if (setGroup == null) {
                        work.picture = setWork ?: timestamp
                        work.flag = 128
                    } else {
                        // A group work points at the packed code: group 5, position 2 gives 5 shl
                        // 8 or 2 = 1282, the same code the group pass gives that picture.
                        work.picture = setGroup.toLong().shl(8).or(pos.toLong())
                    }

                    workMap.add(work)
                    workStitchMap.add(stitchBean)

                    val picRecord = Picture()
                    // 处理图片数据
                    // 1. 已完成
                    if (finishState) {
                        picRecord.finishTime = timestamp
                    }

                    // 2. 导入图片
                    if (setGroup == null) {
                        // Imported pictures use the work's own id or timestamp as their code and
                        // group -1, with no remote URIs.
                        picRecord.code = setWork ?: timestamp
                        picRecord.group = -1
                        picRecord.srcUri = ""
                        picRecord.pixelsUri = ""
                        if (pixels != null && File(pixels).exists()) { // 编号和图片结构都有，正常加载
                            picRecord.state = Picture.STATE_LOADED or Picture.STATE_IMPORT_PIC or Picture.STATE_OLD_VERSION
                            picRecord.pixelsPath = pixels
                        } else { // 编号有但是文件不存在
                            picRecord.state =  Picture.STATE_IMPORT_PIC or Picture.STATE_OLD_VERSION
                        }
                    } else { // 3. 商品图片
                        // 商品图片转移成功，则跳过
                        val picCode = setGroup.toLong().shl(8).or(pos.toLong())
                        // The work above is already queued, so skipping here only avoids a second
                        // picture record with the same code.
                        var hasRecord = false
                        for (item in picRecordMap) {
                            if (item.code == picCode) {
                                hasRecord = true
                                break
                            }
                        }
                        if (hasRecord) {
                            // The group pass or an earlier work already made this picture.
                            continue
                        }
                        // A picture that already exists in the new tables is left unchanged; the
                        // work itself is still migrated.
                        val picture = pictureService.load(picCode)
                        // 新版中已存在，则跳过
                        if (picture != null) {
                            continue
                        }
                        picRecord.code = picCode
                        picRecord.group = setGroup.toLong()
                        picRecord.pos = pos
                        // Marks the record as migrated from the old layout; the pixels and source
                        // checks below set its flag the same way as in the group pass.
                        picRecord.state = picRecord.state.or(Picture.STATE_OLD_VERSION)

                        if (pixels != null) {
                            if (pixels.startsWith("gs://")) {
                                if (picRecord.pixelsUri == null) {
                                    if (hasTaskTable) {
                                        val actionId = pixels.substring(5).toLong()
                                        val taskCursor = db.rawQuery("select URL from t_download_task where _id=$actionId", emptyArray())
                                        if (taskCursor.moveToNext()) {
                                            taskCursor.readNullable(0, Cursor::getString)?.let {
                                                picRecord.pixelsUri = it
                                            }
                                        }
                                        taskCursor.close()
                                    }
                                    if (picRecord.pixelsUri == null) {
                                        picRecord.pixelsUri = ""
                                    }
                                    if (picRecord.pixelsUri.isEmpty()) {
                                        picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                                    }
                                }
                            } else if (File(pixels).exists()) {
                                picRecord.pixelsPath = pixels
                                if (picRecord.pixelsUri == null) {
                                    picRecord.pixelsUri = ""
                                }
                                picRecord.flag = Picture.STATE_PIXEL_LOADED
                            } else if (picRecord.pixelsUri == null) {
                                picRecord.pixelsUri = ""
                                picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                            }
                        } else if (picRecord.pixelsUri == null) {
                            picRecord.pixelsUri = ""
                            picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                        }

                        if (src != null) {
                            if (src.startsWith("gs://")) {
                                if (picRecord.srcUri == null) {
                                    if (hasTaskTable) {
                                        val actionId = src.substring(5).toLong()
                                        val taskCursor = db.rawQuery("select  URL from t_download_task where _id=$actionId", emptyArray())
                                        if (taskCursor.moveToNext()) {
                                            taskCursor.readNullable(0, Cursor::getString)?.let {
                                                picRecord.srcUri = it
                                            }
                                        }
                                        taskCursor.close()
                                    }
                                    if (picRecord.srcUri == null) {
                                        picRecord.srcUri = ""
                                    }
                                    if (picRecord.srcUri.isEmpty()) {
                                        picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                                    }
                                }
                            } else if (File(src).exists()) {
                                picRecord.srcPath = src
                                if (picRecord.srcUri == null) {
                                    picRecord.srcUri = ""
                                }
                                picRecord.flag = Picture.STATE_SRC_LOADED
                            } else if (picRecord.srcUri == null) {
                                picRecord.srcUri = ""
                                picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                            }
                        } else if (picRecord.srcUri == null) {
                            picRecord.srcUri = ""
                            picRecord.flag = Picture.STATE_OLD_VERSION_UNLOAD
                        }
                    }
                    // Every migrated picture gets the stitch's size and this work's preview,
                    // thumbnail and timestamp as its most recent work.
                    picRecord.rows = s.rows
                    picRecord.columns = s.columns
                    picRecord.recentPreview = work.preview
                    picRecord.recentThn = work.thumbnail
                    picRecord.recentId = work.timestamp
                    picRecordMap.add(picRecord)
                }
            }
            } finally {
                workCursor.close()
            }

            // Stitches are saved before the works that share their timestamps; both lists grow
            // together, so they are empty or filled together.
            if (workMap.isNotEmpty() && workStitchMap.isNotEmpty()) {
                stitchService.insertOrReplaceInTx(workStitchMap)
                workService.insertOrReplaceInTx(workMap)
            }
            if (picRecordMap.isNotEmpty()) {
                pictureService.insertOrReplaceInTx(picRecordMap)
            }
            // New groups are inserted, not replaced; their codes were not found among the existing
            // groups.
            if (groupMap.isNotEmpty()) {
                groupService.insertInTx(groupMap)
            }
            // Runs when any existing group matched an old bought group; it passes the whole list
            // loaded at the start, including the groups whose fields were changed above.
            if (newOldGroup.isNotEmpty()) {
                groupService.updateInTx(oldGroup)
            }
        } catch (e: Exception) {
            // Any failure is printed and the method returns normally, so onVersionUpgrade still
            // reports an update.
            e.printStackTrace()
        } finally {
            // Closes only a database this method opened; a shared oldDB stays open.
            openedDb?.close()
        }
    }

    /**
     * The empty body leaves the existing tables and their data as they are when the schema version
     * rises; data moves only through checkData.
     */
    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {}
}
