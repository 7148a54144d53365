/*
 * Builds an old-style database file named cross_stitch at version 20 and checks how the app brings
 * it forward: through a normal launch, through checkData's full migration for an install from
 * before version 76, and through the incremental merge for one first made at 74. Each test writes
 * currentVersion and firstVersion to the prefs, lays down the old database and re-runs
 * VersionInfo.initialize, all before a new DBHelper is built, so the helper meets the old install
 * when it is made. Assertions read the migrated rows through the DBHelper services and the DB
 * lists.
 */
package com.ixtafen.cross_stitch.database

import android.database.sqlite.SQLiteDatabase
import app.prefs.Prefs
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.activity.AppHost
import com.ixtafen.cross_stitch.activity.MainActivity
import com.ixtafen.cross_stitch.database.model.Category
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.listener.FinishableCallback
import com.ixtafen.cross_stitch.model.StitchBean
import com.ixtafen.util.VersionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LegacyUpgradeTest {

    /**
     * Closes any handle the helper still holds on the old file before deleting it, writes every
     * legacy table with raw SQL, then closes the file so later code opens it fresh.
     */
    private fun createLegacyDatabase(app: App) {
        (DBHelper.oldDB?.rawDatabase as SQLiteDatabase?)?.close()
        app.deleteDatabase("cross_stitch")
        app.openOrCreateDatabase("cross_stitch", 0, null).apply {
            version = 20
            execSQL("create table t_group (_id integer primary key, COVER text, PRICE integer, SIZE integer, Uniqueid integer, DATE integer, enable integer, purchase_time integer)")
            execSQL("create table t_work (_id integer primary key, pixels_bitmap text, fill_bitmap text, SRC_BITMAP text, FINISHED integer, POS integer, remove_ad integer, TIME integer, FILE_BASE_DATA text, UNIQUEID integer, WIDTH integer, HEIGHT integer, CROSS_STITCH_ID integer)")
            execSQL("create table t_group_work (work_id integer, group_id integer)")
            execSQL("create table t_cross_stitch (_id integer primary key, ROWS integer, COLUMNS integer, PIECES text, FILLS text, ERRORS text, ERROR_PIECES text, OFFSET_X integer, OFFSET_Y integer, REMAIN_NUM integer, ERROR_NUM integer, CHAR_POS integer, PROTECTES text, COLORS text, COLOR_REMAINS text, ORDER_LIST text)")
            execSQL("create table t_gallery (PATH text, UNIQUEID integer)")
            execSQL("create table t_download_task (_id integer primary key, URL text)")
            // Group 1 is an inner group the player bought; group 50 is known only to the old database.
            execSQL("insert into t_group values (1, null, 300, 2, 1, 17100, 1, 111), (2, 'gs://7', 200, 2, 50, 17400, 1, 222)")
            // Download task 7 matches the number in group 50's cover value; its URL ends in
            // covers/50.png, the coverUri expected for that group.
            execSQL("insert into t_download_task values (7, 'https://storage.example/0123456789a/covers/50.png')")
            // Three works with UNIQUEID 900, 901 and 902: 900 is FINISHED with POS 1; 901 has
            // remove_ad 1 and a FILE_BASE_DATA value; 902 has neither. Their TIME values 5000,
            // 6000 and 7000 become the new timestamps.
            execSQL("insert into t_work values (1, null, '/old/f1.png', null, 1, 1, 0, 5000, null, 900, 2, 2, 1), (2, null, '/old/f2.png', null, 0, 0, 1, 6000, 'https://share.example/2', 901, 2, 2, 2), (3, null, '/old/f3.png', null, 0, 0, 0, 7000, null, 902, 2, 2, 3)")
            // Work 1 is in group 1 and work 2 in group row 2, uniqueid 50; work 3 is in no group.
            execSQL("insert into t_group_work values (1, 1), (2, 2)")
            for (id in 1..3) {
                // Each stitch row holds the same 2 x 2 grid, abba, with the protects, colours,
                // remains and order stored as text.
                execSQL("insert into t_cross_stitch values ($id, 2, 2, 'abba', '1000', '0100', 'abba', 0, 0, 3, 1, 1, '10', '-65536,-16776961', '2,1', '0')")
            }
            // Only work 900 has a final image in the old gallery.
            execSQL("insert into t_gallery values ('/old/final1.png', 900)")
            close()
        }
    }

    @Test
    fun anInstallFromBeforeVersion71ShowsItsWorksAndBoughtGroupAfterTheStart() {
        val app = App.instance
        // First made at 60, last run at 70, with its "cross_stitch" database.
        Prefs.getPrefs(app).edit().putInt("currentVersion", 70).putInt("firstVersion", 60).commit()
        createLegacyDatabase(app)
        // What App.onCreate did, before this test could lay down the old install.
        VersionInfo.initialize(app, false, "jrtt", false, null, null)
        // The helper is built after the old file exists, so the start below meets the legacy data.
        DBHelper(app)
        Preferences.acceptPolicy.value = true
        Preferences.autoDailyBonus.value = Preferences.today

        // The test calls no checkData itself, so the launch is what must bring the bought group
        // and the three works forward.
        val host = AppHost().start()
        assertTrue(host.top is MainActivity)
        assertTrue(DB.PURCHASED_GROUP.any { it.code == 1L })
        assertEquals(setOf(5000L, 6000L, 7000L), DB.WORKS.map { it.work.timestamp }.toSet())
    }

    @Test
    fun oldDatabaseBelowVersion76IsMigrated() {
        val app = App.instance
        // Installed at version 60, last run at 75, now the manifest's 108.
        Prefs.getPrefs(app).edit().putInt("currentVersion", 75).putInt("firstVersion", 60).commit()
        VersionInfo.initialize(app, false, "jrtt", false, null, null)
        createLegacyDatabase(app)
        DBHelper(app)

        val steps = ArrayList<Int>()
        var finished = false
        // Collects every progress value; the highest reported must be 1000, and onFinish must have
        // been called.
        assertTrue(DBHelper.instance.checkData(object : FinishableCallback {
            override fun onStart() {}
            override fun onProgress(progress: Int) { steps.add(progress) }
            override fun onFinish() { finished = true }
        }))
        assertTrue(finished)
        assertEquals(1000, steps.max())
        assertEquals(9, DBHelper.categoryService.list().size)

        val bought = DBHelper.groupService.readEntity("select * from t_group where code=1")!!
        // Group 1 keeps its unlock and purchase time 111 and is expected to carry flag 64.
        assertTrue(bought.isUnlock && bought.hasFlag(64))
        assertEquals(111L, bought.purchaseTime)
        val rebuilt = DBHelper.groupService.readEntity("select * from t_group where code=50")!!
        // The cover is rebuilt from download task 7.
        assertEquals("covers/50.png", rebuilt.coverUri)
        assertTrue(rebuilt.isUnlock && rebuilt.hasFlag(128)) // one of its two pictures has no work

        val works = DBHelper.workService.list().associateBy { it.timestamp }
        assertEquals(setOf(5000L, 6000L, 7000L), works.keys)
        // Work 900 sits in group 1 with POS 1, and its picture code is expected to be 1 shl 8 or
        // 1, which is 257.
        assertEquals((1L shl 8) or 1L, works[5000L]!!.picture)
        // Work 6000 had remove_ad 1 and a FILE_BASE_DATA value; work 7000 was in no group.
        assertTrue(works[5000L]!!.hasFlag(1) && works[6000L]!!.hasFlag(4 or 8) && works[7000L]!!.hasFlag(128))
        val stitch = StitchBean(DBHelper.stitchService.readEntity("select * from t_cross_stitch where timestamp=6000")!!)
        // The text abba is split row by row into a 2 x 2 char grid, and the order text 0 becomes
        // the list [0].
        assertTrue(stitch.pieces.contentDeepEquals(arrayOf(charArrayOf('a', 'b'), charArrayOf('b', 'a'))))
        assertEquals(listOf(0), stitch.order)

        // Every migrated work has its picture; the finished one stands in the gallery.
        works.values.forEach { assertTrue(DBHelper.pictureService.load(it.picture) != null) }
        assertEquals(listOf("/old/final1.png"), DBHelper.pictureService.listInGallery().map { it.finalView })
        // Work 902, in no group, keeps its own number as picture code and carries the import flag.
        assertTrue(DBHelper.pictureService.load(902L)!!.hasFlag(Picture.STATE_IMPORT_PIC))
    }

    @Test
    fun anIncrementalUpgradeKeepsANewGroupsPicturesWhenNoWorkIsNew() {
        val app = App.instance
        // First made at 74, last run at 75: the incremental merge, which opens the old database itself.
        Prefs.getPrefs(app).edit().putInt("currentVersion", 75).putInt("firstVersion", 74).commit()
        VersionInfo.initialize(app, false, "jrtt", false, null, null)
        createLegacyDatabase(app)
        DBHelper.oldDB = null
        // No old work was ever started, so none of them is new.
        app.openOrCreateDatabase("cross_stitch", 0, null).apply { execSQL("update t_work set TIME=0"); close() }
        DBHelper(app)
        // Category 1 is inserted before checkData; group 50 must then be unlocked, with a picture
        // whose code is 50 shl 8, which is 12800.
        DBHelper.categoryService.insertOrReplaceInTx(listOf(Category().apply { code = 1 }))

        assertTrue(DBHelper.instance.checkData(object : FinishableCallback {
            override fun onStart() {}
            override fun onProgress(progress: Int) {}
            override fun onFinish() {}
        }))
        assertTrue(DBHelper.groupService.readEntity("select * from t_group where code=50")!!.isUnlock)
        assertTrue(DBHelper.pictureService.load(50L shl 8) != null)
    }
}
