/*
 * Feeds JSON straight into the config objects' parseConfig methods, or fake values into the remote
 * config, and checks what each object then reports: daily coin rewards, sidebar countdown pairs,
 * video coins and the once-only upgrade dialog. The objects are singletons, so a test that changes
 * shared state, such as the sidebar watch count, sets it back at its end.
 */
package com.ixtafen.cross_stitch.config

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.prefs.Prefs
import com.ixtafen.cross_stitch.App
import com.ixtafen.util.VersionInfo
import com.umeng.cconfig.UMRemoteConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RemoteSettingsTest {

    @Test
    fun dailyBonusRewardsFollowTheirJson() {
        DailyBonusConfig.parseConfig(JSONObject("""{"coins":[10,20,30,40,50],"loop":false}"""))
        // Day 1 gives the second entry, 20; day 9 with loop false runs past the five entries and
        // is expected to give the last one, 50.
        assertEquals(listOf(20, 50), listOf(DailyBonusConfig.getCoinReward(1), DailyBonusConfig.getCoinReward(9)))
        DailyBonusConfig.parseConfig(JSONObject("""{"coins":[1,2,3,4,5]}"""))
        // With five entries, day 6 wraps to index 6 mod 5 = 1, which gives 2.
        assertEquals(2, DailyBonusConfig.getCoinReward(6)) // loops by default
        // A list of the wrong length changes nothing, and the values stay in use afterwards.
        DailyBonusConfig.parseConfig(JSONObject("""{"coins":[7]}"""))
        // Day 0 still gives 1 from the previous list.
        assertEquals(1, DailyBonusConfig.getCoinReward(0))
        assertTrue(DailyBonusConfig.isReady())
    }

    @Test
    fun sidebarPairsAndWaitsFollowTheirJson() {
        SidebarConfig.parseConfig(JSONObject("""{"pairs":[[7,30],[8,45]],"repeat":2,"startWait":10,"clickWait":20}"""))
        assertEquals(listOf(7, 30, 10, 20), listOf(SidebarConfig.currentCountdown, SidebarConfig.currentDuration, SidebarConfig.startWait, SidebarConfig.clickWait))
        // With repeat 2, two next calls are expected to reach the second pair, whose countdown is
        // 8.
        SidebarConfig.next()
        SidebarConfig.next()
        assertEquals(8, SidebarConfig.currentCountdown)
        SidebarConfig.reset()
        assertEquals(7, SidebarConfig.currentCountdown)
        // Two watches are expected to use up the allowance; the count is then put back to 0
        // because the value outlives the test.
        SidebarConfig.watchTimes.value = 2
        assertFalse(SidebarConfig.canWatch())
        SidebarConfig.watchTimes.value = 0
    }

    @Test
    fun videoCoinsComeFromTheRemoteValue() {
        UMRemoteConfig.getInstance().apply {
            // The fetched value is a JSON string; it is activated before coins reads 90 from its
            // coins field.
            onConfigFetched(mapOf("video_coins" to """{"coins":90}"""))
            activeFetchConfig()
        }
        assertEquals(90, VideoCoinConfig.coins)
    }

    @Test
    fun newerVersionIsOfferedOnceOutsideItsDisabledVersions() {
        val app = App.instance
        // A second start of the installed version.
        Prefs.getPrefs(app).edit().putInt("currentVersion", VersionInfo.versionCode).commit()
        // Re-runs the version setup so it reads the currentVersion just stored.
        VersionInfo.initialize(app, false, "jrtt", false, null, null)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // Target 500, with one disabled range [0,0] that the current version code lies outside, so
        // the dialog is expected.
        VersionUpgrade.parseConfig(JSONObject("""{"targetVersion":500,"versionName":"2.0","versionInfo":"<en>New pictures</en>","disableVersion":[[0,0]]}"""))
        VersionUpgrade.showUpgradeDialog(activity)
        // Runs pending main-thread work before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Once offered, the same version is skipped.
        VersionUpgrade.showUpgradeDialog(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // Still one shown dialog in total, so the second call showed nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
