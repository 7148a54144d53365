/*
 * Tests the util helpers inside an Activity built by Robolectric, covering day indexes, JSON
 * reading, the feedback mail intent, MediaStore saving, permission result codes, debug overrides,
 * settings defaults and copies. The ServerClock singleton, the default time zone and the debugger
 * registry are process-wide. The tests that change them put them back in @After or finally, so
 * other tests are not affected by what one of them set.
 */
package com.ixtafen.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import com.ixtafen.debugger.DebuggerRegistry
import com.zenratra.sdk.dataacqu.network.ServerClock
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val zone = TimeZone.getDefault()

    /**
     * Writes a private long field of the ServerClock singleton by reflection; getDeclaredField
     * throws NoSuchFieldException if the name does not match the class.
     */
    private fun setClock(field: String, value: Long) =
        ServerClock::class.java.getDeclaredField(field).apply { isAccessible = true }.setLong(ServerClock.getInstance(), value)

    @After
    fun restore() {
        setClock("syncElapsedRealtime", 0L)
        TimeZone.setDefault(zone)
    }

    @Test
    fun currentDayIndexFollowsServerTimeInTheLocalZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"))
        // Day 20620 at 20:00 UTC is 04:00 on day 20621 at GMT+8, so getBootDay, which uses the
        // local zone, must give one more than utcDayIndex.
        val time = 20_620L * 86_400_000 + 20 * 3_600_000 // 20:00 UTC, already the next day at GMT+8
        // Pairing the current elapsed realtime with that wall time makes the server clock read
        // exactly that time now.
        setClock("syncElapsedRealtime", SystemClock.elapsedRealtime())
        setClock("syncWallTime", time)
        assertEquals(20_621, BootClock.getBootDay(activity))
        assertEquals(20_620, BootClock.utcDayIndex(time))
    }

    @Test
    fun jsonFromAssetsAndFiles() {
        val file = folder.newFile("a.json").apply { writeText("{\"groups\":\n[1, 2]}") }
        assertEquals(2, file.readJsonFile()!!.getJSONArray("groups").length())
        // A file with broken JSON gives null instead of throwing.
        assertNull(folder.newFile("bad.json").apply { writeText("{") }.readJsonFile())
        // A missing asset reads as empty, and copying it fails without creating the target file.
        assertEquals(0, activity.readAssetJson("absent.json").length())
        assertFalse(AssetCopier.copyAsset(activity, "absent.json", File(folder.root, "copy.json")))
        assertFalse(File(folder.root, "copy.json").exists())
    }

    @Test
    fun feedbackMailCarriesAppVersionAndDevice() {
        FeedbackMailer.sendEmail(activity, "help@example.com", "Stitch", "2.5")
        // With no app that resolves the mailto intent, sendEmail shows a toast and starts nothing.
        assertEquals("No mailbox ", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // Registering a resolver for exactly this SENDTO intent makes a mail app appear installed
        // for the second call.
        val query = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@example.com"))
        val mailApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "Mail" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(query, mailApp)
        FeedbackMailer.sendEmail(activity, "help@example.com", "Stitch", "2.5")
        val intent = shadowOf(activity).nextStartedActivity
        val subject = intent.getStringExtra(Intent.EXTRA_SUBJECT)!!
        assertTrue(subject, subject.contains("Stitch 2.5") && subject.contains(android.os.Build.MODEL))
        // The subject is sent both as an extra and, passed through Uri.encode, inside the mailto
        // URI.
        assertEquals("mailto:help@example.com?subject=${Uri.encode(subject)}", intent.dataString)
        assertArrayEquals(arrayOf("help@example.com"), intent.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun mediaIsSavedToTheGallery() {
        val source = folder.newFile("work.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val uri = MediaSaver.saveMedia(activity, source.path, "Stitch", "done.png", "image/png")!!
        assertArrayEquals(byteArrayOf(1, 2, 3), activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
        val resolver = shadowOf(activity.contentResolver)
        val values = resolver.insertStatements.single().contentValues
        // The single insert carries RELATIVE_PATH Pictures/<folder>, and the single later update
        // sets IS_PENDING to 0.
        assertEquals("Pictures/Stitch", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals(0, resolver.updateStatements.single().contentValues.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
    }

    @Test
    fun storagePermissionResults() {
        // Without the permission the first request returns 1; request code 0x261 maps granted to 1
        // and denied to 2, while another code such as 0x105 gives 0.
        assertEquals(1, PermissionUtil.requestWriteStoragePermission(activity))
        assertEquals(1, PermissionUtil.checkPermissionResult(0x261, intArrayOf(PackageManager.PERMISSION_GRANTED)))
        assertEquals(2, PermissionUtil.checkPermissionResult(0x261, intArrayOf(PackageManager.PERMISSION_DENIED)))
        assertEquals(0, PermissionUtil.checkPermissionResult(0x105, intArrayOf(PackageManager.PERMISSION_GRANTED)))
        // Asked before and no rationale to show: the user chose "don't ask again".
        assertEquals(2, PermissionUtil.requestWriteStoragePermission(activity))
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals(0, PermissionUtil.requestWriteStoragePermission(activity))
    }

    @Test
    fun debugPanelChoicesApplyFromTheNextStart() {
        // Registry values override the arguments given to initialize: debug false and channel jrtt
        // come back as true and huawei.
        DebuggerRegistry.putValue("app_debug", "true")
        DebuggerRegistry.putValue("app_channel", "huawei")
        try {
            VersionInfo.initialize(activity, false, "jrtt", false, null, null)
            assertTrue(VersionInfo.isDebug())
            assertEquals("huawei", VersionInfo.flavor)
        } finally {
            DebuggerRegistry.clearAll()
        }
    }

    @Test
    fun unsetSettingsGiveTheDefault() {
        assertTrue(SettingsReader.getBoolean(activity, "gproperty.stitch.none", true))
        assertEquals(5, SettingsReader.getInt(activity, "gproperty.stitch.none", 5))
    }

    @Test
    fun copiesFromPathsAndFileUris() {
        val source = folder.newFile("src.bin").apply { writeBytes(byteArrayOf(9, 8)) }
        val first = File(folder.root, "out/a.bin")
        assertTrue(AssetCopier.copyFromUri(activity, source.path, first))
        assertTrue(AssetCopier.copyToFile(activity, Uri.fromFile(first).toString(), File(folder.root, "b.bin")))
        assertArrayEquals(byteArrayOf(9, 8), File(folder.root, "b.bin").readBytes())
    }
}
