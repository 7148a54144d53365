/*
 * Tests for the group page opened as the home page opens it. openGroup starts the main screen with
 * a chosen coin balance and can mark the group as bought in the database first. It then passes the
 * group code through transmit before launching GroupActivity. The buy tests check the footer, the
 * coin balance and the purchased list for enough and too few coins. The rate test runs three
 * editor round trips with the page's lifecycle driven by hand.
 */
package com.ixtafen.cross_stitch.activity

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.inapp.cross.stitch.jrtt.R
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.fragment.closeDialogs
import com.ixtafen.cross_stitch.fragment.startMain
import com.ixtafen.cross_stitch.helper.Item
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GroupActivityTest {
    private val host = AppHost()

    /**
     * Dialogs left showing would still be there for the next test.
     */
    @After
    fun close() = closeDialogs()

    /** Opens the group page as the home page does, with [coins] in the purse. */
    private fun openGroup(coins: Int, bought: Boolean = false, pick: (Group) -> Boolean): Pair<GroupActivity, Group> {
        val main = startMain(host, coins)
        val group = DB.GROUPS.first(pick)
        // Flag 1 is stored before launch so the page opens on a group already marked bought.
        if (bought) {
            group.setFlag(1)
            DB.updateGroup(group)
        }
        // The group code travels through transmit, not as an intent extra.
        main.transmit("group", true, group.code)
        main.launchActivity(GroupActivity::class.java)
        host.settle()
        return host.top as GroupActivity to group
    }

    @Test
    fun buyingWithEnoughCoinsUnlocksTheGroup() {
        // A locked group priced between 1 and 1000 coins, so 1000 coins always cover it.
        val (page, group) = openGroup(1000) { !it.isUnlock && it.price in 1..1000 }
        // One list child per picture of the group.
        assertEquals(DB.listPicsByGroup(group).size, page.findViewById<RecyclerView>(R.id.recycle_view).childCount)
        val footer = page.findViewById<View>(R.id.footer)
        assertEquals(View.VISIBLE, footer.visibility)

        host.tap("buy")
        host.tap("price_button_2")
        assertEquals(View.GONE, footer.visibility)
        // Coins drop by exactly the group's price, and the price dialog closes.
        assertEquals(1000 - group.price, Item.COIN.count())
        assertTrue(DB.PURCHASED_GROUP.any { it.code == group.code })
        assertNull(host.find(R.id.price_button_2))
    }

    @Test
    fun buyingWithoutEnoughCoinsOpensTheWheel() {
        // A locked group priced above 100 coins, so buying with 100 must fail.
        val (page, group) = openGroup(100) { !it.isUnlock && it.price > 100 }
        host.tap("buy")
        host.tap("price_button_2")
        // Too few coins open the wheel. Nothing is paid and the group stays locked.
        assertNotNull(host.find(R.id.turntable_view))
        assertEquals(100, Item.COIN.count())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.footer).visibility)
        assertFalse(DB.PURCHASED_GROUP.any { it.code == group.code })
    }

    @Test
    fun theRatePromptComesAfterTheThirdPicture() {
        // This is the bit EditorTest clears to get the tutorial. Setting it makes the picture tap
        // open the editor directly.
        Preferences.recordState.addFlags(1)
        val main = startMain(host)
        val group = DB.GROUPS.first().apply { setFlag(1) }
        DB.updateGroup(group)
        main.transmit("group", true, group.code)
        main.launchActivity(GroupActivity::class.java)
        // The page keeps its own lifecycle here: it stops while the editor is open, and resumes.
        val pageController = Robolectric.buildActivity(GroupActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val page = pageController.get()
        host.settle()
        // Each round opens the first picture, stops the page, and sets flag 4096 on the editor
        // before finishing it. It then delivers the result and resumes the page. The prompt text
        // must appear only in the third round (round == 2).
        repeat(3) { round ->
            page.findViewById<RecyclerView>(R.id.recycle_view).getChildAt(0).findViewById<View>(R.id.mask).performClick()
            val request = shadowOf(page).nextStartedActivityForResult.intent
            val editor = Robolectric.buildActivity(OldCrossStitchActivity::class.java, request).setup().get()
            assertEquals(group.code, DB.loadPicture(editor.getTransmitLong("picture"))!!.group)
            pageController.pause().stop()
            editor.sendTransmitFlag(4096)
            editor.finish()
            shadowOf(page).receiveResult(request, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
            pageController.restart().resume()
            host.settle()
            assertEquals(round == 2, host.screen().contains(page.getString(R.string.like_it)))
        }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(page).nextStartedActivity.dataString!!.startsWith("taptap://"))
    }
}
