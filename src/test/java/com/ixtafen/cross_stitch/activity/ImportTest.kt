/*
 * Tests for importing a photo from the drawer menu. openImport can grant read permission, then
 * starts the app, opens the drawer and taps the import entry. pick answers the document picker
 * with a generated PNG served through the content resolver. The tests check the size and colour
 * labels and the preview. They also check saving with coins, saving with a free import item, and
 * refusal when coins run short. A last test checks that denied permission closes the screen and
 * reports back to the main screen.
 */
package com.ixtafen.cross_stitch.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.GravityCompat
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.view.CrossStitchView
import com.inapp.cross.stitch.jrtt.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImportTest {
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun mainScreen() {
        // Kotlin objects outlive a test in this JVM.
        Preferences.acceptPolicy.value = true
        // Coin assertions below count from 1000. Free import items start at 0.
        Item.COIN.value.value = 1000
        Item.IMPORT.value.value = 0
        // Today's daily bonus was already offered.
        Preferences.autoDailyBonus.value = Preferences.today
    }

    private fun openImport(grant: Boolean): Pair<MainActivity, ImportActivity> {
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        host.start()
        val main = host.top as MainActivity
        // false opens the drawer without animation. Settling lets its menu lay out before the tap.
        main.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        host.settle()
        host.tap("menu_import")
        return main to host.top as ImportActivity
    }

    /** Answers the system picker with a 480 x 320 photo of many colours. */
    private fun pick(screen: ImportActivity, width: Int = 480, height: Int = 320) {
        // Pulls started-for-result requests until the document picker. If none is left, the
        // sequence ends and first() throws.
        val picker = generateSequence { shadowOf(screen).nextStartedActivityForResult }
            .first { it.intent.action == Intent.ACTION_OPEN_DOCUMENT }.intent
        // Red follows x, green follows y and blue is (x + y) mod 256. At x = 240, y = 160 in 480 x
        // 320 this gives red 127, green 127 and blue 144.
        val photo = Bitmap.createBitmap(IntArray(width * height) { i ->
            val x = i % width
            val y = i / width
            0xFF000000.toInt() or (x * 255 / width shl 16) or (y * 255 / height shl 8) or (x + y) % 256
        }, width, height, Bitmap.Config.ARGB_8888)
        // PNG is lossless, so the quality of 100 has no effect.
        val png = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val uri = Uri.parse("content://media/external/images/media/7")
        // The registered stream makes the URI readable through the app's ContentResolver.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        host.settle()
    }

    private fun preview(screen: ImportActivity) = (screen.findViewById<ImageView>(R.id.img).drawable as BitmapDrawable).bitmap

    /**
     * ARGB values, row by row.
     */
    private fun pixels(bitmap: Bitmap) =
        IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    @Test
    fun importFromTheDrawerPreviewsPaysAndOpensTheEditor() {
        val (_, screen) = openImport(grant = true)
        pick(screen)
        // 480 x 320 is halved on decoding; the default size step gives 72 stitches on the longer side.
        assertEquals("72 x 48", screen.findViewById<TextView>(R.id.text_stitches).text.toString())
        // Rotation swaps the 72 x 48 pattern to 48 x 72.
        host.tap("rotate")
        val colors = screen.findViewById<SeekBar>(R.id.seek_bar_colors)
        // Acts out a user drag on the colours bar: start, progress 0, stop. Progress 0 gives 8
        // colours.
        screen.onStartTrackingTouch(colors)
        colors.progress = 0
        screen.onProgressChanged(colors, 0, true)
        screen.onStopTrackingTouch(colors)
        assertEquals("8", screen.findViewById<TextView>(R.id.text_colors).text.toString())
        val preview = preview(screen)
        assertEquals(48 to 72, preview.width to preview.height)
        // Robolectric's default canvas draws nothing, so the photo reaches the quantizer blank here;
        // QuantizerTest checks the colour bound on real pixels.
        assertTrue(pixels(preview).toSet().size <= 8)

        // Saving through the priced button costs 500 coins.
        host.tap("save")
        host.tap("price")
        assertEquals(500, Item.COIN.count())
        val editor = host.top as OldCrossStitchActivity
        val picture = DB.loadPicture(editor.intent.getLongExtra("picture", 0))
        assertNotNull(picture)
        assertEquals(48 to 72, picture!!.columns to picture.rows)
        // The saved pattern file matches the preview pixel for pixel.
        assertArrayEquals(pixels(preview), pixels(BitmapFactory.decodeFile(picture.pixelsPath)))
        val view = editor.findViewById<CrossStitchView>(R.id.cross_stitch)
        assertEquals(48 to 72, view.columns to view.rows)
        // Every cell is still to stitch.
        assertEquals(48 * 72, view.remainingCount)
    }

    @Test
    fun tooFewCoinsSaveNothingAndAFreeImportCostsNoCoins() {
        // 100 coins are not enough for the paid save.
        Item.COIN.value.value = 100
        val (_, screen) = openImport(grant = true)
        pick(screen, 320, 240)
        val patterns = File(app.filesDir, "pixels")
        // The names of the pattern files before saving. The list is null if the folder is missing,
        // and the comparison still holds.
        val before = patterns.list()?.toSet()
        host.tap("save")
        host.tap("price")
        assertEquals(100, Item.COIN.count())
        // A refused save writes no pattern file, stays on the import screen and opens the wheel.
        assertEquals(before, patterns.list()?.toSet())
        assertTrue(host.top is ImportActivity)
        assertNotNull(host.find(R.id.turntable_view))

        // With one free import item, saving uses it and leaves the coins at 100.
        Item.IMPORT.value.value = 1
        host.tap("save")
        host.tap("free_import")
        assertEquals(0, Item.IMPORT.count())
        assertEquals(100, Item.COIN.count())
        // The size label names the pattern that is made.
        assertEquals("72 x 54", screen.findViewById<TextView>(R.id.text_stitches).text.toString())
        val picture = DB.loadPicture((host.top as OldCrossStitchActivity).intent.getLongExtra("picture", 0))!!
        assertEquals(72 to 54, picture.columns to picture.rows)
    }

    @Test
    fun refusedStoragePermissionClosesTheImportAndTellsTheMainScreen() {
        val (main, screen) = openImport(grant = false)
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0])
        // Denying the request finishes the import screen with a result.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(screen.isFinishing)
        // The result is handed to main by hand, which must set flag 32.
        shadowOf(main).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertTrue(main.hasTransmitFlag(32))
        // Main shows the permission explanation when it next shows interstitials.
        main.showInterstitialAds()
        host.settle()
        assertTrue(host.screen().contains(app.getString(R.string.permission_confirm_read)))
    }
}
