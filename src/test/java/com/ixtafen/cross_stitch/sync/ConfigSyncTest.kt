/*
 * Checks that applying a JSON content config creates new groups with their pictures, and refills
 * groups that were stored earlier with flags 16 and 128 set. The database is prepared through
 * checkData and DB.initializeList, and the flagged rows are inserted directly. Then applyConfig
 * runs and the main looper is drained before the database and DB.GROUPS are read back.
 */
package com.ixtafen.cross_stitch.sync

import android.os.Looper
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.listener.FinishableCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigSyncTest {

    @Test
    fun contentConfigAddsGroupsAndPicturesAndReattachesHiddenGroups() {
        // The callback ignores progress; checkData only has to leave the database ready for the
        // steps below.
        DBHelper.instance.checkData(object : FinishableCallback {
            override fun onStart() {}
            override fun onProgress(progress: Int) {}
            override fun onFinish() {}
        })
        // Runs after checkData so the in-memory list is built from the prepared database, before
        // the flagged rows are added to the database directly.
        DB.initializeList()
        // Two groups an old version left without their data.
        DBHelper.groupService.insertInTx(listOf(60L, 61L).map { code ->
            Group().apply { this.code = code; coverUri = ""; setFlag(16 or 128) }
        })

        ConfigSync.applyConfig(JSONObject("""{"groups":{
            "5":{"category":3,"cover":"c/5.png","price":100,"size":2,"date":17300,
                 "1":{"path":"p/5_1.png","srcPath":"s/5_1.png"},"2":{"path":"p/5_2.png","srcPath":"s/5_2.png"}},
            "61":{"category":4,"cover":"c/61.png","price":50,"size":1,"date":17310,
                 "1":{"path":"p/61_1.png","srcPath":"s/61_1.png"}}}}"""))
        // Lets any work that applyConfig posted to the main thread finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        val added = DBHelper.groupService.load(5L)!!
        // Picture keys "1" and "2" of group 5 become codes 5 shl 8 = 1280 and 1281, in that order.
        assertEquals(listOf(5L shl 8, (5L shl 8) + 1), DBHelper.pictureService.list(added).map { it.code })
        val reattached = DBHelper.groupService.load(61L)!!
        // Group 61 appears in the config, so both flags are cleared and its cover and picture come
        // from the config.
        assertFalse(reattached.hasFlag(16) || reattached.hasFlag(128))
        assertEquals("c/61.png", reattached.coverUri)
        assertEquals(listOf("p/61_1.png"), DBHelper.pictureService.list(reattached).map { it.pixelsUri })
        assertTrue(DB.GROUPS.containsAll(listOf(added, reattached)))
        // Group 60 is absent from the config and keeps flag 16.
        assertTrue(DBHelper.groupService.load(60L)!!.hasFlag(16))
    }
}
