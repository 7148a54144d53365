/*
 * Checks age calculation, the play-time window for minors, where EwPolicySDK.serverTime comes
 * from, ID-number parsing and the real-name dialog. Times are built as Beijing (GMT+8) instants.
 * The ServerClock singleton is set by reflection so that it looks synced to a chosen time. The
 * @After step puts syncElapsedRealtime back to 0 and turns off the local-time debugger, so one
 * test's clock does not reach another.
 */
package com.ixtafen.policy

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.util.AgeUtil
import com.ixtafen.policy.util.PolicyDebug
import com.ixtafen.policy.util.PolicyPrefs
import com.zenratra.sdk.dataacqu.network.ServerClock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class PlayTimeTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * month is 1-based here and turned into Calendar's 0-based month; the minute is always 30, so
     * beijing(2026, 6, 12, 20) is 20:30 on 12 June 2026 in GMT+8.
     */
    private fun beijing(year: Int, month: Int, day: Int, hour: Int = 12): Long =
        Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).apply { clear(); set(year, month - 1, day, hour, 30) }.timeInMillis

    /** Makes the NTP clock answer [time], as after a successful sync. */
    private fun serverTimeIs(time: Long) {
        // Records the sync moment as the current elapsed realtime, paired with the wall time
        // below.
        setClock("syncElapsedRealtime", SystemClock.elapsedRealtime())
        setClock("syncWallTime", time)
    }

    /**
     * The ServerClock fields are private, so they are opened with setAccessible and written on the
     * singleton instance.
     */
    private fun setClock(field: String, value: Long) =
        ServerClock::class.java.getDeclaredField(field).apply { isAccessible = true }.setLong(ServerClock.getInstance(), value)

    @After
    fun unsync() {
        // With syncElapsedRealtime at 0, serverTime follows the device clock, which is what the
        // first check in serverTimeOrDeviceClock expects.
        setClock("syncElapsedRealtime", 0L)
        PolicyDebug.useLocalTimeDebugger.value = false
    }

    @Test
    fun ageFromBirthday() {
        serverTimeIs(beijing(2026, 6, 15))
        // The server date is 15 June 2026, so someone born on 16 June 2010 is one day short of 16:
        // age 15, and a minor.
        assertEquals(15, AgeUtil.getAge(beijing(2010, 6, 16)))
        assertTrue(AgeUtil.isMinor(beijing(2010, 6, 16)))
        // Someone born at 00:30 on 15 June 2008 turns 18 that day and is not a minor.
        assertEquals(18, AgeUtil.getAge(beijing(2008, 6, 15, 0)))
        assertFalse(AgeUtil.isMinor(beijing(2008, 6, 15, 0)))
        // A birthday of 0 is not treated as a minor.
        assertFalse(AgeUtil.isMinor(0L))
    }

    @Test
    fun minorsPlayOnlyFridayToSundayFromEightToNine() {
        // Before any birthday is stored, the policy is skipped.
        assertTrue(EwPolicySDK.shouldSkipPolicy(activity))
        PolicyPrefs.putLong(activity, "user_birthday", beijing(2014, 3, 1))
        assertTrue(EwPolicySDK.isMinor(activity))
        // 12 June 2026 is a Friday, 13 June a Saturday and 10 June a Wednesday. Only the 20:30
        // times on Friday and Saturday fall in the allowed hour, so 19:30 on Friday and 20:30 on
        // Wednesday are refused.
        serverTimeIs(beijing(2026, 6, 12, 20))
        assertTrue(EwPolicySDK.shouldSkipPolicy(activity))
        serverTimeIs(beijing(2026, 6, 13, 20))
        assertTrue(EwPolicySDK.shouldSkipPolicy(activity))
        serverTimeIs(beijing(2026, 6, 12, 19))
        assertFalse(EwPolicySDK.shouldSkipPolicy(activity))
        serverTimeIs(beijing(2026, 6, 10, 20))
        assertFalse(EwPolicySDK.shouldSkipPolicy(activity))
    }

    @Test
    fun serverTimeOrDeviceClock() {
        // Each check allows 60 seconds of drift between the two clocks.
        assertTrue(abs(EwPolicySDK.serverTime - System.currentTimeMillis()) < 60_000)
        serverTimeIs(beijing(2001, 1, 1))
        assertTrue(abs(EwPolicySDK.serverTime - beijing(2001, 1, 1)) < 60_000)
        // With the local-time debugger on, the device clock is used even though the server clock
        // is synced.
        PolicyDebug.useLocalTimeDebugger.value = true
        assertTrue(abs(EwPolicySDK.serverTime - System.currentTimeMillis()) < 60_000)
    }

    @Test
    fun idNumberRules() {
        // Midnight of 31 December 1949 in the default time zone, which birthdayOf must return for
        // the digits 19491231; a lowercase x is accepted as the last character.
        val birthday = Calendar.getInstance().apply { clear(); set(1949, Calendar.DECEMBER, 31) }.timeInMillis
        assertEquals(birthday, RealNameAuthDialog.birthdayOf("11010519491231002x"))
        // The same digits with the last character changed to 1 are refused.
        assertNull(RealNameAuthDialog.birthdayOf("110105194912310021"))
        // A number carrying the birth date 1 January 2030 is refused.
        assertNull(RealNameAuthDialog.birthdayOf("11010520300101001X"))
        // A number of sixteen characters is refused.
        assertNull(RealNameAuthDialog.birthdayOf("1101051949123100"))
    }

    /**
     * Shows the dialog, fills in the name and an ID number with birth date 1 March 2014, presses
     * submit and drains the main looper, then returns the dialog so callers can inspect it.
     */
    private fun submitAuth(builder: RealNameAuthDialog.FragmentBuilder): android.app.Dialog {
        builder.show2()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.ew_policy_auth_name).text = "张三"
        dialog.findViewById<TextView>(R.id.ew_policy_auth_id).text = "110105201403011235"
        dialog.findViewById<View>(R.id.ew_policy_auth_submit).performClick()
        ShadowLooper.idleMainLooper()
        return dialog
    }

    @Test
    fun realNameAuthChecksLocallyAndTheServiceRefuses() {
        // With an app id set, the submission is refused: the dialog stays up with the error shown,
        // and the auth mode stays UnAuth.
        val refused = submitAuth(EwPolicySDK.newRealNameAuthBuilderInActivity(activity).withAppId("app"))
        assertTrue(refused.isShowing)
        assertEquals(View.VISIBLE, refused.findViewById<View>(R.id.ew_policy_auth_error).visibility)
        assertEquals(EwPolicySDK.AuthMode.UnAuth, EwPolicySDK.loadAuthMode(activity))
        refused.dismiss()

        // Without an app id the submission passes, and with the server date at 15 June 2026 a
        // birth date of 1 March 2014 gives age 12.
        serverTimeIs(beijing(2026, 6, 15))
        val passed = submitAuth(EwPolicySDK.newRealNameAuthBuilderInActivity(activity))
        assertFalse(passed.isShowing)
        assertEquals(EwPolicySDK.AuthMode.LocalIDCardNoAuth, EwPolicySDK.loadAuthMode(activity))
        assertEquals(12, EwPolicySDK.getUserAge(activity))
        assertTrue(EwPolicySDK.isMinor(activity))
    }
}
