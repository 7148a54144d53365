/*
 * Runs the first-start data job the splash screen would run, then checks the seeded rows, the
 * in-memory lists built from them, coin storage with its encrypted mirror, and the save and reload
 * of a stitch state blob. The @Before calls checkData, then DB.initializeList, then idles the main
 * looper, all before any test reads the lists. Tests read the same DB and DBHelper singletons the
 * app uses, through the category, group, picture and stitch services.
 */
package com.ixtafen.cross_stitch.database

import android.content.Context
import android.os.Looper
import app.prefs.Prefs
import app.prefs.flags.PrefLive
import com.ixtafen.cross_stitch.crypto.decryptStrToStr
import com.ixtafen.cross_stitch.database.model.CrossStitch
import com.ixtafen.cross_stitch.helper.ConsumeLocation
import com.ixtafen.cross_stitch.helper.GainLocation
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.cross_stitch.listener.FinishableCallback
import com.ixtafen.cross_stitch.model.StitchBean
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataJobsTest {

    /**
     * A callback that ignores every event, for calls that need one but whose progress is not
     * checked.
     */
    private val noProgress = object : FinishableCallback {
        override fun onStart() {}
        override fun onProgress(progress: Int) {}
        override fun onFinish() {}
    }

    // What the splash screen does once App.onCreate (run by Robolectric from the manifest) is done.
    @Before
    fun firstStart() {
        // Asserted true, so a failed seed stops each test at setup.
        assertTrue(DBHelper.instance.checkData(noProgress))
        DB.initializeList()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstStartSeedsCategoriesGroupsAndPicturesAndFillsTheLists() {
        // Nine seeded category rows, against the two that DB.CATEGORIES keeps below.
        assertEquals(9, DBHelper.categoryService.list().size)
        assertEquals(listOf(0L, 1L, 2L), DBHelper.groupService.listAll().map { it.code })
        // Group 0 is the oldest and free: its pictures are the free ones, the others are listed.
        assertEquals(listOf(1L, 2L), DB.GROUPS.map { it.code })
        assertEquals(listOf(0L, 1L, 2L), DB.FREE_PICTURES.map { it.code })
        // Only categories with groups, in the order language.json gives.
        assertEquals(listOf(3L, 4L), DB.CATEGORIES.map { it.code })
        // groupNames is indexed by group code; code 1 is expected to read Garden.
        assertEquals("Garden", LanguageConfig.groupNames[1])
        assertTrue(DB.WORKS.isEmpty() && DB.GALLERIES.isEmpty() && DB.PURCHASED_GROUP.isEmpty())
    }

    @Test
    fun groupUnlockedWithCoinsIsSavedAndCoinsPersistWithTheirMirror() {
        val group = DB.loadGroup(1L)!!
        val coins = Item.COIN.count()
        // Expected to succeed because the seeded balance covers the price.
        assertTrue(Item.COIN.consume(ConsumeLocation.GROUP, group.price))
        // Flag 1 makes isUnlock true, as the row check below shows; idling lets the update reach
        // PURCHASED_GROUP.
        group.setFlag(1)
        DB.updateGroup(group)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(group), DB.PURCHASED_GROUP.toList())
        assertTrue(DBHelper.groupService.readEntity("select * from t_group where code=?", "1")!!.isUnlock)
        // The items keep the context of the first App of this test process.
        val store = PrefLive::class.java.getDeclaredField("context").apply { isAccessible = true }.get(Item.COIN.value) as Context
        // A default of -1 makes a missing key fail the check instead of passing as a balance.
        assertEquals(coins - group.price, Prefs.getInt(store, "coins", -1))
        Item.COIN.gain(GainLocation.DAILY_SIGN, 80)
        assertEquals(coins - group.price + 80, Prefs.getInt(store, "coins", -1))
        // After the gain, coins_str holds an encrypted copy of the balance that must decrypt to
        // the same figure, old balance minus price plus 80.
        val mirror = Prefs.getPrefs(store).getString("coins_str", "")
        assertEquals((coins - group.price + 80).toString(), decryptStrToStr(mirror))
        // A price above the balance is refused and changes nothing.
        assertFalse(Item.COIN.consume(ConsumeLocation.GROUP, Item.COIN.count() + 1))
    }

    @Test
    fun stitchStateIsSavedAsItsBlobAndReadBackEqual() {
        // Two rows of three cells each: the pieces grid holds small char codes, and fills and
        // errors hold one flag per cell.
        val pieces = arrayOf(charArrayOf(0.toChar(), 1.toChar(), 1.toChar()), charArrayOf(2.toChar(), 0.toChar(), 2.toChar()))
        val fills = arrayOf(booleanArrayOf(true, false, false), booleanArrayOf(false, false, true))
        val errors = arrayOf(booleanArrayOf(false, true, false), booleanArrayOf(false, false, false))
        // Arguments in order: state 1, rows 2, columns 3, the grids, offsets 5 and 7, remain 3,
        // errors 1 and char position 2, then three arrays and the order list, as the reads below
        // confirm.
        val bean = StitchBean(1, 2, 3, pieces, fills, errors, pieces, 5, 7, 3, 1, 2,
            booleanArrayOf(true, false, true), intArrayOf(-65536, -16711936, -16776961), intArrayOf(1, 2, 0),
            arrayListOf(0, 5))
        // The timestamp is the key that the reads below query by.
        bean.crossStitch.timestamp = 1234L
        DBHelper.stitchService.insert(bean.crossStitch)

        val stored = DBHelper.stitchService.readEntity("select * from t_cross_stitch where timestamp=?", "1234")!!
        val read = StitchBean(stored)
        assertEquals(listOf(1, 2, 3, 5, 7, 3, 1, 2), listOf(read.state, read.rows, read.columns, read.offsetX, read.offsetY, read.remainNum, read.errorNum, read.charPos))
        assertTrue(read.pieces.contentDeepEquals(pieces) && read.fills.contentDeepEquals(fills) && read.errors.contentDeepEquals(errors))
        assertArrayEquals(booleanArrayOf(true, false, true), read.protects)
        assertEquals(listOf(0, 5), read.order)

        // A later save of the same work replaces the blob in place.
        val updated: CrossStitch = read.update(1, pieces, fills, fills, pieces, 0, 0, booleanArrayOf(true, true, true), intArrayOf(0, 0, 0), listOf(0, 5, 1))
        DBHelper.stitchService.update(updated)
        val again = StitchBean(DBHelper.stitchService.readEntity("select * from t_cross_stitch where timestamp=?", "1234")!!)
        assertEquals(listOf(0, 5, 1), again.order)
        assertTrue(again.errors.contentDeepEquals(fills))
    }
}
