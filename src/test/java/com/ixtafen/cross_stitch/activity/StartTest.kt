/*
 * Launches the app through an AppHost under Robolectric and checks several flows: the consent
 * dialogs, the first data load, a purchase and gallery entry kept across a relaunch, the VIP code
 * gate and drawer navigation. JUnit builds a fresh StartTest for each test, so every test gets its
 * own host. Preferences, the DB lists and Item balances are process-wide, so the @Before resets
 * the consent, and the test that feeds remote config clears it in a finally block. Each test calls
 * host.start, taps views by id name or visible text, and reads host.top to see which activity is
 * in front.
 */
package com.ixtafen.cross_stitch.activity

import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.GravityCompat
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.helper.Item
import com.inapp.cross.stitch.jrtt.R
import com.umeng.cconfig.UMRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Tracks the activity in front as top, and the taps, settles and restarts of one test.
     */
    private val host = AppHost()

    @Before
    fun firstInstall() {
        // Kotlin objects outlive a test in this JVM; the consent starts unanswered.
        Preferences.acceptPolicy.value = false
    }

    @Test
    fun firstStartAsksConsentLoadsDataAndOpensMain() {
        host.start()
        val splash = host.top as SplashActivity
        assertNotNull(host.find(R.id.ew_policy_accept))
        // The assertion right after this tap shows that accepting stores the consent before the
        // second dialog is dismissed.
        host.tap("ew_policy_accept")
        assertTrue(Preferences.acceptPolicy.value)
        host.tap("ew_policy_i_know")
        // After the last dialog the splash shows its loading view, and the bar is expected to
        // stand at 1000 once loading is done.
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.loading).visibility)
        assertEquals(1000, splash.findViewById<ProgressBar>(R.id.progress_bar).progress)

        // The splash has handed over to MainActivity without any further tap.
        val main = host.top as MainActivity
        assertTrue(DB.GROUPS.isNotEmpty())
        // Taps the newest tab by its visible text; the screen dump must then include a name_text
        // view.
        host.tap(main.getString(R.string.newest))
        assertTrue(host.screen().contains("#name_text"))

        // Finishing main leaves nothing open, so the next start acts as a second launch: the
        // consent is stored, no dialog appears and the launcher goes straight to main.
        main.finish()
        host.start()
        assertNull(host.find(R.id.ew_policy_accept))
        assertTrue(host.top is MainActivity)
    }

    @Test
    fun theConsentDialogsPolicyLinkOpensThePrivacyPage() {
        host.start()
        // The link span itself is clicked with the text view as its widget; first throws if no
        // span URL ends with /policy.
        val text = host.find(R.id.ew_policy_private_policy_msg) as TextView
        (text.text as Spanned).getSpans(0, text.length(), URLSpan::class.java).first { it.url.endsWith("/policy") }.onClick(text)
        // Lets the started activity come up before host.top is read.
        host.settle()
        assertTrue(host.top is PolicyActivity)
    }

    @Test
    fun aBoughtGroupAndAFinishedWorkStayWhenTheAppIsOpenedAgain() {
        // With consent given and today's bonus already marked, main opens without prompts, and
        // 1000 coins cover any group picked below.
        Preferences.acceptPolicy.value = true
        Preferences.autoDailyBonus.value = Preferences.today
        Item.COIN.value.value = 1000
        val main = host.start().top as MainActivity
        // Picks a locked group priced from 1 to 1000; a price of 300, for example, should leave
        // 700, which the check at the end compares.
        val group = DB.GROUPS.first { !it.isUnlock && it.price in 1..1000 }
        // Stores the group code under the key group, which GroupActivity reads as its group.
        main.transmit("group", true, group.code)
        main.launchActivity(GroupActivity::class.java)
        host.settle()
        host.tap("buy")
        // The test expects this button to pay the group price in coins.
        host.tap("price_button_2")
        val picture = DB.FREE_PICTURES[0]
        // Both the saved row and the in-memory gallery list are updated.
        picture.finalView = "final.png"
        picture.setFlag(Picture.STATE_SHOW_IN_GALLERY)
        DBHelper.pictureService.update(picture)
        DB.addToGallery(picture)

        // Back out of the app, then the launcher again while the process lives.
        host.top!!.finish()
        main.finish()
        host.start()
        assertTrue(host.top is MainActivity)
        // The process lives on, so these reads see the same objects as before the relaunch.
        assertEquals(1000 - group.price, Item.COIN.count())
        assertTrue(DB.PURCHASED_GROUP.any { it.code == group.code })
        assertTrue(DB.GALLERIES.any { it.code == picture.code })
    }

    @Test
    fun disagreeShowsExitConfirmationAndBackReturnsToConsent() {
        host.start()
        // Disagree replaces the consent dialog with an exit confirmation that offers exit and
        // back.
        host.tap("ew_policy_disagree")
        assertNotNull(host.find(R.id.ew_policy_exit))
        host.tap("ew_policy_back")
        assertNotNull(host.find(R.id.ew_policy_accept))
        host.tap("ew_policy_disagree")
        host.tap("ew_policy_exit")
        // Exit leaves no activity in front.
        assertNull(host.top)
    }

    @Test
    fun vipGateStaysWithoutAValidCode() {
        // Feeds vipEnable=true as if it were fetched, so main opens behind the code gate.
        UMRemoteConfig.getInstance().onConfigFetched(mapOf("vipEnable" to "true"))
        try {
            Preferences.acceptPolicy.value = true
            host.start()
            // A code that is not accepted: the input stays on screen and flag 1024 of recordState
            // stays unset.
            host.find(R.id.input)!!.let { (it as EditText).setText("1234567") }
            host.tap("ok")
            assertNotNull(host.find(R.id.input))
            assertFalse(Preferences.recordState.hasFlags(1024))
            // A re-created main screen (rotation, a language change) keeps the gate.
            host.recreate()
            host.find(R.id.input)!!.let { (it as EditText).setText("1234567") }
            host.tap("ok")
            assertNotNull(host.find(R.id.input))
            assertFalse(Preferences.recordState.hasFlags(1024))
        } finally {
            UMRemoteConfig.getInstance().onConfigFetched(emptyMap())
        }
    }

    @Test
    fun drawerItemsSwitchPages() {
        Preferences.acceptPolicy.value = true
        host.start()
        val main = host.top as MainActivity
        // Each drawer item is paired with the pager index it must show; home comes last, so the
        // pager really moves back to 0.
        for ((item, page) in listOf("menu_gallery" to 1, "menu_purchased" to 2, "menu_home" to 0)) {
            // Robolectric draws no frames, so the drawer opens without its animation.
            main.binding.drawerLayout.openDrawer(GravityCompat.START, false)
            // Settles before the tap, so the opened drawer is in place.
            host.settle()
            host.tap(item)
            assertEquals(page, main.binding.viewPager.currentItem)
        }
    }
}
