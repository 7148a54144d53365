/*
 * Opens the main screen through startMain and drives the drawer's menu dialogs: the daily bonus
 * and its streak rules, the rewarded-video wheel, redeem codes and the community entry. open
 * writes the sign date and count before main is built, since main shows today's reward as it
 * starts; menu clicks a drawer item by id and settles. After each test the shown dialogs are
 * dismissed and the remote config is cleared, because both would otherwise carry into the next
 * test.
 */
package com.ixtafen.cross_stitch.dialog

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import com.inapp.cross.stitch.jrtt.R
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.activity.AppHost
import com.ixtafen.cross_stitch.activity.MainActivity
import com.ixtafen.cross_stitch.config.DailyBonusConfig
import com.ixtafen.cross_stitch.fragment.closeDialogs
import com.ixtafen.cross_stitch.fragment.startMain
import com.ixtafen.cross_stitch.helper.Item
import com.umeng.cconfig.UMRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuDialogsTest {
    private val host = AppHost()
    /**
     * Set by open, so each test must call open before menu or redeem.
     */
    private lateinit var main: MainActivity

    private fun open(signDate: Int = 0, signTimes: Int = 0): MainActivity {
        Preferences.signDate.value = signDate
        Preferences.signTimes.value = signTimes
        main = startMain(host)
        return main
    }

    private fun menu(item: Int) {
        // Clicks the drawer entry by id even while the drawer is closed.
        main.findViewById<View>(item).performClick()
        host.settle()
    }

    @After
    fun close() {
        closeDialogs()
        UMRemoteConfig.getInstance().onConfigFetched(emptyMap())
    }

    @Test
    fun dailyBonusIsClaimedOnceAndTheDialogClosesAfterItsAnimation() {
        val today = Preferences.today
        open()
        // With sign count 0 the drawer card shows a plus sign and the day-0 reward.
        assertEquals("+" + DailyBonusConfig.getCoinReward(0), main.findViewById<TextView>(R.id.daily_coins).text)
        menu(R.id.menu_daily_bonus)
        host.tap(main.getString(R.string.receive))
        // startMain set 1000 coins, so the balance is 1000 plus the day-0 reward.
        assertEquals(1000 + DailyBonusConfig.getCoinReward(0), Item.COIN.count())
        assertEquals(1, Preferences.signTimes.value)
        assertEquals(today, Preferences.signDate.value)
        // The next day's card grows, then the dialog closes by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNull(host.find(R.id.msg))

        // The drawer, opened again, no longer offers the bonus.
        main.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        host.settle()
        // The red tip is hidden once today's bonus is claimed.
        assertEquals(View.GONE, main.findViewById<View>(R.id.red_tip).visibility)

        menu(R.id.menu_daily_bonus)
        assertFalse(host.screen().contains(main.getString(R.string.receive)))
        // Null means nothing is left to claim today.
        assertNull(SignDialog.todayCoinReward())
        assertEquals(1000 + DailyBonusConfig.getCoinReward(0), Item.COIN.count())
    }

    @Test
    fun aReCreatedDailyBonusPaysOnceAndClosesOnCancel() {
        open()
        menu(R.id.menu_daily_bonus)
        // Recreates the screen with the dialog open; receive must still pay, and only once.
        host.recreate()
        host.tap(main.getString(R.string.receive))
        assertEquals(1000 + DailyBonusConfig.getCoinReward(0), Item.COIN.count())
        // After paying, the receive button is gone and cancel closes the dialog.
        assertFalse(host.screen().contains(main.getString(R.string.receive)))
        host.tap(main.getString(R.string.cancel))
        assertNull(host.find(R.id.msg))
    }

    @Test
    fun aStreakGoesOnFromYesterdayAndStartsAgainAfterAGap() {
        val today = Preferences.today
        // Signed yesterday after a 3-day run: the run goes on, today pays day 3's reward and the
        // count stays 3.
        open(signDate = today - 1, signTimes = 3)
        assertEquals(DailyBonusConfig.getCoinReward(3), SignDialog.todayCoinReward())
        assertEquals(3, Preferences.signTimes.value)

        Preferences.signDate.value = today - 2
        // A gap of two days breaks the run; reading today's reward is itself what resets signTimes
        // to 0.
        assertEquals(DailyBonusConfig.getCoinReward(0), SignDialog.todayCoinReward())
        assertEquals(0, Preferences.signTimes.value)

        // A sign date ahead of today is brought back to tomorrow.
        Preferences.signDate.value = today + 5
        // Null here; it is opening the dialog that moves the date back to today + 1.
        assertNull(SignDialog.todayCoinReward())
        menu(R.id.menu_daily_bonus)
        assertEquals(today + 1, Preferences.signDate.value)
        assertFalse(host.screen().contains(main.getString(R.string.receive)))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun tabletsInLandscapeGetTheCardPad() {
        // The 1280 x 800 dp landscape qualifiers select the layout that has linear_1.
        open()
        menu(R.id.menu_daily_bonus)
        assertNotNull(host.find(R.id.linear_1))
        host.tap(main.getString(R.string.receive))
        assertEquals(1000 + DailyBonusConfig.getCoinReward(0), Item.COIN.count())
        assertEquals(1, Preferences.signTimes.value)
    }

    @Test
    fun aRewardedVideoSpinsTheWheelWhichStopsOnAnItemAndPaysIt() {
        open()
        menu(R.id.add_coins)
        assertNotNull(host.find(R.id.turntable_view))
        host.tap("ad")
        // The win is read right after the tap and must be one of the six wheel amounts.
        val won = Item.COIN.count() - 1000
        assertTrue(won in listOf(20, 40, 120, 200, 999, 9999))
        // The coin dialog opens when the wheel has stopped.
        assertEquals(main.getString(R.string.coins) + " +" + String.format("%,d", won), (host.find(R.id.coins_text) as TextView).text)
        // Amounts are shown with grouping, for example 9999 as 9,999.
        assertEquals(String.format("%,d", Item.COIN.count()), (host.find(R.id.coins) as TextView).text)
    }

    private fun redeem(code: String): Int {
        // Returns the coins that one code gains. The ok tap is skipped while the button is
        // disabled, and a positive confirmation is clicked if one shows.
        val before = Item.COIN.count()
        menu(R.id.menu_redeem)
        (host.find(R.id.input) as EditText).setText(code)
        val ok = host.find(R.id.ok)!!
        if (ok.isEnabled) host.tap("ok")
        host.find(R.id.positive)?.performClick()
        host.settle()
        return Item.COIN.count() - before
    }

    @Test
    fun redeemCodesPayOnceAndWrongOnesAreRefused() {
        open()
        // Two remote codes, each with its coin amount and index value.
        UMRemoteConfig.getInstance().onConfigFetched(mapOf("redeemCode" to
            """[{"code":"SPRING21","coins":300,"index":3},{"code":"AUTUMN21","coins":500,"index":70}]"""))
        // A built-in code pays 1000 and is matched by case: its upper-case form pays nothing.
        assertEquals(1000, redeem("hxmp3l"))
        assertEquals(0, redeem("HXMP3L"))
        assertEquals(0, redeem("WRONG1"))
        assertEquals(0, redeem(""))
        assertEquals(300, redeem("SPRING21"))
        assertEquals(500, redeem("AUTUMN21"))
        // A code already used pays nothing again, and remote codes are matched by case too.
        assertEquals(0, redeem("SPRING21"))
        assertEquals(0, redeem("autumn21"))
    }

    @Test
    fun communityCopiesTheGroupNumberAndOpensTheQrCode() {
        open()
        menu(R.id.menu_community)
        host.tap("qq")
        // The first entry copies a number to the clipboard and sets flag 128 of recordState.
        val clip = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("123456789", clip.getItemAt(0).text)
        assertTrue(Preferences.recordState.hasFlags(128))
        host.tap("wechat")
        // The second entry replaces the dialog content with the code image, so the qq view is
        // gone.
        assertNotNull(host.find(R.id.code))
        assertNull(host.find(R.id.qq))
    }
}
