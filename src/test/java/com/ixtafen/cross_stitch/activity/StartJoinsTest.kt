/*
 * Tests for pieces that run as the app starts, each started from where the app starts it. The
 * first puts the policy SDK's play-time check for a minor on a server clock set by reflection. The
 * second checks that a newer remote version is offered and that the day's use is tracked. The
 * third checks that the splash screen loads content and names from the remote settings. The
 * companion installs a JVM-wide https handler that serves the served map, so remote loads read
 * in-memory files. Shared singletons are put back in finally blocks.
 */
package com.ixtafen.cross_stitch.activity

import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import app.prefs.PrefValue
import app.prefs.Prefs
import com.adjust.sdk.Adjust
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.config.VersionUpgrade
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.helper.DailyEventTracker
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.notifier.Notifier
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.util.PolicyPrefs
import com.ixtafen.util.VersionInfo
import com.umeng.cconfig.UMRemoteConfig
import com.zenratra.sdk.dataacqu.network.ServerClock
import com.inapp.cross.stitch.jrtt.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/** The parts that start with the app: each runs from where the app starts it. */
@RunWith(RobolectricTestRunner::class)
class StartJoinsTest {
    private val app = App.instance

    @Test
    fun minorOutsideThePlayTimeGetsTheTipAndLeaves() {
        // Only this test's App listens (the policy SDK's listeners outlive a test in this JVM).
        val field = EwPolicySDK::class.java.getDeclaredField("listeners").apply { isAccessible = true }
        val listeners = Notifier::class.java.getDeclaredField("listeners").apply { isAccessible = true }
            .get(field.get(null)) as MutableList<*>
        // Keeps only the last listener, which the comment above ties to this test's App.
        listeners.retainAll(listOf(listeners.last()))
        // A shadow app task lets the test see the app's task being finished and removed.
        val task = ShadowAppTask.newInstance()
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setAppTasks(listOf(task))
        Robolectric.buildActivity(FragmentActivity::class.java).setup()

        // A birthday 12 years ago makes the user a minor.
        PolicyPrefs.putLong(app, "user_birthday", Calendar.getInstance().apply { add(Calendar.YEAR, -12) }.timeInMillis)
        // Friday 20:30 in Beijing, by the server clock: allowed until 21:00.
        val friday = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).apply { clear(); set(2026, 5, 12, 20, 30) }.timeInMillis
        // Sync wall time is set to the Friday moment at the current elapsed time, so the server
        // clock reads that moment now.
        for ((name, value) in listOf("syncElapsedRealtime" to SystemClock.elapsedRealtime(), "syncWallTime" to friday)) {
            ServerClock::class.java.getDeclaredField(name).apply { isAccessible = true }.setLong(ServerClock.getInstance(), value)
        }
        try {
            // What start2 schedules when the app starts at that time.
            EwPolicySDK.instance.scheduleDisplay(app)
            val host = AppHost()
            host.settle()
            // At 20:30 the tip is not shown yet.
            assertNull(host.find(R.id.ew_policy_i_know))
            // 31 minutes past 20:30 is 21:01, after the allowed time, so the tip appears.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
            host.tap("ew_policy_i_know")
            // Tapping the tip closes the app's task.
            assertTrue(shadowOf(task).isFinishedAndRemoved)
        } finally {
            // The clock instance is shared by later tests, so its sync point goes back to 0 even
            // when an assertion fails.
            ServerClock::class.java.getDeclaredField("syncElapsedRealtime").apply { isAccessible = true }.setLong(ServerClock.getInstance(), 0L)
        }
    }

    @Test
    fun mainScreenOffersANewerVersionAndTracksTheDailyUse() {
        // A later start of the installed version, the day after the first.
        Prefs.getPrefs(app).edit().putInt("currentVersion", VersionInfo.versionCode).commit()
        VersionInfo.initialize(app, false, "jrtt", false, null, null)
        Preferences.acceptPolicy.value = true
        // Created yesterday, so this start falls on a later day.
        Preferences.createDay.value = Preferences.today - 1
        // Clears the trackers so only events from this start are counted.
        DailyEventTracker.dailyState.clear()
        Adjust.trackedEvents.clear()
        resetUpgrade()
        // A remote target of version 900 named "9.0" makes the main screen offer an update.
        VersionUpgrade.parseConfig(JSONObject("""{"targetVersion":900,"versionName":"9.0","versionInfo":"<en>More</en>"}"""))
        try {
            val host = AppHost().start()
            assertTrue(host.top is MainActivity)
            assertTrue(host.screen().contains(app.getString(R.string.update_dialog_title, "9.0")))
            assertTrue(Adjust.trackedEvents.any { it.eventToken == "ngu7va" })
        } finally {
            resetUpgrade()
        }
    }

    /** The upgrade settings as before any remote value (the object outlives a test in this JVM). */
    private fun resetUpgrade() {
        // targetVersion, versionAllowed and the stored skip version are private, so they are reset
        // by reflection.
        for ((name, value) in listOf("targetVersion" to 0, "versionAllowed" to false)) {
            VersionUpgrade::class.java.getDeclaredField(name).apply { isAccessible = true }.set(VersionUpgrade, value)
        }
        (VersionUpgrade::class.java.getDeclaredField("skipUpgradeVersion").apply { isAccessible = true }
            .get(VersionUpgrade) as PrefValue<Int>).value = 0
    }

    @Test
    fun splashLoadsNewContentAndNamesFromTheRemoteSettings() {
        // Serves a content file with a new group coded 5 and a names file of version 2 for group
        // 1.
        served["/CrossStitch/cross_stitch_2.json"] = """{"groups":{"5":{"category":3,"cover":"c/5.png","price":100,
            "size":1,"date":17300,"1":{"path":"p/5_1.png","srcPath":"s/5_1.png"}}}}"""
        served["/CrossStitch/language.json"] = """{"version":2,"group":{"1":{"def":"Meadow"}}}"""
        UMRemoteConfig.getInstance().apply {
            // Acts as if remote config fetched version 2 of both settings, then activates them.
            onConfigFetched(mapOf("config_version" to "2", "config_language" to "2"))
            activeFetchConfig()
        }
        Preferences.acceptPolicy.value = true
        try {
            val host = AppHost().start()
            // Settles up to 50 times until group 5 exists and the names version has reached 2.
            repeat(50) { if (DB.GROUPS.none { it.code == 5L } || LanguageConfig.version < 2) host.settle() }
            assertNotNull(DB.GROUPS.firstOrNull { it.code == 5L })
            assertEquals("Meadow", LanguageConfig.groupNames[1])
        } finally {
            // Empties the served files and puts the remote versions back to 0 for later tests.
            served.clear()
            UMRemoteConfig.getInstance().apply {
                onConfigFetched(mapOf("config_version" to "0", "config_language" to "0"))
                activeFetchConfig()
            }
        }
    }

    companion object {
        /** The content host's files by path; other hosts are out of reach, as there is no network in tests. */
        val served = HashMap<String, String>()

        init {
            // The factory can be set only once per JVM, and a second call throws. runCatching
            // swallows that, so the first handler stays.
            runCatching {
                URL.setURLStreamHandlerFactory { protocol ->
                    if (protocol != "https") null else object : URLStreamHandler() {
                        override fun openConnection(url: URL): URLConnection = object : HttpURLConnection(url) {
                            override fun connect() {
                                // Only the content host and paths present in served connect.
                                // Anything else fails as unreachable.
                                if (url.host != "storage.example" || served[url.path] == null) throw IOException("unreachable: $url")
                            }
                            // Reports OK only after connect succeeds.
                            override fun getResponseCode(): Int = HTTP_OK.also { connect() }
                            override fun getInputStream(): InputStream = served[url.path]!!.byteInputStream().also { connect() }
                            override fun disconnect() {}
                            override fun usingProxy() = false
                        }
                    }
                }
            }
        }
    }
}
