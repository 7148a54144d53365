/*
 * Robolectric tests that drive the editor through AppHost taps. Setup resets the shared coin and
 * item values and opens GroupActivity on group 0. openEditor taps from the group page into the
 * editor, skipping the tutorial if it shows. The helpers then read the saved pattern bitmap as
 * palette indices, choose a palette entry, and tap cells at computed pixel positions. Each test
 * checks the view's remaining and wrong counts and the coin balances after paid actions. Other
 * tests check that stitches come back when a saved work is resumed, and that finishing and sharing
 * each pay their reward once.
 */
package com.ixtafen.cross_stitch.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import app.prefs.PrefValue
import app.prefs.flags.IntFlags
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.model.StitchBean
import com.ixtafen.cross_stitch.view.ShareAnimatorView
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The editor as GroupActivity opens it on the free group's first seeded picture (16 x 16 cells),
 * on a 1080 px wide screen where the middle zoom shows the whole pattern from the top left.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class EditorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = AppHost()
    private lateinit var group: GroupActivity

    @Before
    fun seededGroup() {
        // Item and Preferences values carry over between tests in this JVM. Each test therefore
        // starts from 1000 coins and no unpick items, and the coin assertions below count from
        // 1000.
        Preferences.acceptPolicy.value = true
        Item.COIN.value.value = 1000
        Item.REVISE.value.value = 0
        // Robolectric's MediaPlayer shadow needs media info for each data source. This provider
        // gives every source a 3,600,000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        host.start()
        host.start(Intent(app, GroupActivity::class.java).putExtra("group", 0L))
        group = host.top as GroupActivity
    }

    /**
     * Tapping "mask" opens the first picture. The tutorial only appears when its record bit is
     * clear. One "zoomin" tap brings the view to the zoom at which stitch() coordinates hold.
     */
    private fun openEditor(): OldCrossStitchActivity {
        host.tap("mask")
        if (host.top is TutorialActivity) host.tap("skip")
        host.tap("zoomin")
        return host.top as OldCrossStitchActivity
    }

    /**
     * Looks the picture up by the "picture" extra, with -1 when the extra is absent. The !! fails
     * the test if no row matches.
     */
    private val OldCrossStitchActivity.picture: Picture get() = DB.loadPicture(intent.getLongExtra("picture", -1))!!

    /** Each cell's palette index: colours numbered in order of first appearance, row by row. */
    private fun OldCrossStitchActivity.symbols(): List<IntArray> {
        val pattern = BitmapFactory.decodeFile(picture.pixelsPath)
        // Maps each colour to its index. Insertion order keeps indices in order of first
        // appearance.
        val seen = LinkedHashMap<Int, Int>()
        // List builds rows top to bottom and columns left to right, so for a first row of colours
        // A, B, A the result starts [0, 1, 0]. A new colour gets seen.size, which is the next free
        // index.
        return List(pattern.height) { r -> IntArray(pattern.width) { c -> seen.getOrPut(pattern.getPixel(c, r)) { seen.size } } }
    }

    private fun OldCrossStitchActivity.pick(symbol: Int) {
        // Treats the adapter position as the symbol index, so the palette must list colours in the
        // same first-appearance order. A holder that is not laid out gives null and fails here.
        binding.recyclerView.findViewHolderForAdapterPosition(symbol)!!.itemView.performClick()
    }

    private fun OldCrossStitchActivity.stitch(row: Int, column: Int) {
        // Cell size in view pixels, truncated by integer division. For example, a 100 px drawable
        // gives 60.
        val size = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).width * 3 / 5
        // Aims at the cell centre. With size 60, column 2 lands at x = 150. This assumes the
        // pattern starts at the view's top left.
        val x = column * size + size / 2f
        val y = row * size + size / 2f
        // A DOWN followed by an UP at the same point makes a single tap.
        binding.crossStitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        binding.crossStitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Returns the first row holding a match and the first matching column in it. For [[1,1],[0,1]]
     * with it == 0 the result is (1, 0). With no match, row is -1 and the lookup throws.
     */
    private fun firstCell(symbols: List<IntArray>, test: (Int) -> Boolean): Pair<Int, Int> {
        val row = symbols.indexOfFirst { r -> r.any(test) }
        return row to symbols[row].indexOfFirst(test)
    }

    @Test
    fun tutorialFirstThenTheEditorDirectly() {
        // storeFlags is private, so it is reached by reflection. Clearing bit 1 in its stored
        // value makes the next picture tap show the tutorial.
        @Suppress("UNCHECKED_CAST")
        val stored = IntFlags::class.java.getDeclaredField("storeFlags").apply { isAccessible = true }
            .get(Preferences.recordState) as PrefValue<Int>
        stored.value = stored.value and 1.inv()
        host.tap("mask")
        assertTrue(host.top is TutorialActivity)
        // Four "next" taps end the tutorial. Afterwards bit 1 is set and the editor is on top.
        repeat(4) { host.tap("next") }
        assertTrue(Preferences.recordState.hasFlags(1))
        val editor = host.top as OldCrossStitchActivity
        // All 16 x 16 = 256 cells are still unstitched.
        assertEquals(256, editor.binding.crossStitch.remainingCount)

        // With the bit now set, a second tap on the same picture starts the editor directly.
        group.findViewById<View>(R.id.mask).performClick()
        assertEquals(OldCrossStitchActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun stitchUndoRedoAndUnpick() {
        val editor = openEditor()
        val view = editor.binding.crossStitch
        val symbols = editor.symbols()
        // One cell that needs symbol 0 and one that needs another symbol. Stitching the second
        // with symbol 0 makes a wrong stitch.
        val (row, column) = firstCell(symbols) { it == 0 }
        val (wrongRow, wrongColumn) = firstCell(symbols) { it != 0 }
        editor.pick(0)
        editor.stitch(row, column)
        assertEquals(255, view.remainingCount)
        // A wrong stitch leaves the remaining count alone but counts as a mistake and shows the
        // mistake view.
        editor.stitch(wrongRow, wrongColumn)
        assertEquals(255, view.remainingCount)
        assertEquals(1, view.wrongCount)
        assertEquals(View.VISIBLE, editor.binding.mistake.visibility)

        // Undo takes back the latest stitch first. The first undo removes the wrong stitch and the
        // second the correct one; two redos restore both.
        host.tap("undo")
        assertEquals(0, view.wrongCount)
        host.tap("undo")
        assertEquals(256, view.remainingCount)
        host.tap("redo")
        host.tap("redo")
        assertEquals(255, view.remainingCount)
        assertEquals(1, view.wrongCount)

        // Clearing all wrong stitches through the priced button costs 100 coins, taking 1000 to
        // 900.
        host.tap("cutall")
        host.tap("price")
        assertEquals(0, view.wrongCount)
        assertEquals(900, Item.COIN.count())

        editor.stitch(wrongRow, wrongColumn)
        // With one unpick item, the free button uses it up and takes no coins.
        Item.REVISE.value.value = 1
        host.tap("cutall")
        host.tap("free_unpick")
        assertEquals(0, view.wrongCount)
        assertEquals(0, Item.REVISE.count())
        assertEquals(900, Item.COIN.count())

        editor.stitch(wrongRow, wrongColumn)
        // With 50 coins the paid clear is refused: the wrong stitch and the coins both stay.
        Item.COIN.value.value = 50
        host.tap("cutall")
        host.tap("price")
        assertEquals(1, view.wrongCount)
        assertEquals(50, Item.COIN.count())
    }

    @Test
    fun protectRefusesWrongColoursAndErasingResumes() {
        Item.SHIELD.value.value = 1
        var editor = openEditor()
        val symbols = editor.symbols()
        val (row, column) = firstCell(symbols) { it == 0 }
        val (wrongRow, wrongColumn) = firstCell(symbols) { it != 0 }
        editor.pick(0)
        // Switching protection on uses up the one shield item.
        host.tap("protect")
        assertEquals(0, Item.SHIELD.count())
        // While protection is on, the wrong stitch is refused, so wrongCount stays 0. The correct
        // stitch still counts.
        editor.stitch(wrongRow, wrongColumn)
        editor.stitch(row, column)
        assertEquals(0, editor.binding.crossStitch.wrongCount)
        assertEquals(255, editor.binding.crossStitch.remainingCount)
        // Selects the erase tool before leaving, so the resumed editor can be checked for it.
        host.tap("cut")
        host.tap("back")

        // The saved work for this picture. Its timestamp is the "work" extra that reopens it.
        val work = DB.WORKS.first { it.picture.code == editor.picture.code }.work
        host.start(Intent(app, OldCrossStitchActivity::class.java)
            .putExtra("picture", editor.picture.code).putExtra("work", work.timestamp))
        editor = host.top as OldCrossStitchActivity
        assertTrue(editor.binding.cut.isSelected)
        // A drag from the neighbouring cell onto the stitched one erases it. Resumed, a pattern
        // smaller than the view sits against its bottom right corner.
        val view = editor.binding.crossStitch
        val size = BitmapFactory.decodeResource(editor.resources, R.drawable.ic_blank).width * 3 / 5
        // The pattern's left edge plus 1 px. For example, with a 1080 px view, 16 columns and a
        // size of 60, left = 121.
        val left = view.width - symbols[0].size * size + 1f
        val top = view.height - symbols.size * size + row * size + 1f
        // Starts the drag on the left neighbour, or on the right one when the cell is in column 0.
        val from = if (column > 0) column - 1 else column + 1
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + from * size, top, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + column * size, top, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, left + column * size, top, 0))
        // Back to 256 means the drag erased the one stitch.
        assertEquals(256, view.remainingCount)
        editor.pick(0)
        editor.stitch(wrongRow, wrongColumn)
        // Protection still holds after resuming: the wrong stitch is refused again.
        assertEquals(0, view.wrongCount)
    }

    @Test
    fun leaveAndResumeRestoresEveryStitch() {
        val editor = openEditor()
        val symbols = editor.symbols()
        editor.pick(1)
        // Stitches every symbol-1 cell plus all of row 0. Row 0 cells of other symbols become
        // wrong stitches, so the snapshot holds both fills and errors.
        symbols.forEachIndexed { r, cells -> cells.forEachIndexed { c, s -> if (s == 1 || r == 0) editor.stitch(r, c) } }
        // Snapshot of the view's saved stitch state before leaving.
        val before = StitchBean(editor.binding.crossStitch.saveStitch)
        host.tap("back")
        assertTrue(editor.isFinishing)
        // Robolectric does not deliver results by itself, so the editor's result is handed to the
        // group page here.
        shadowOf(group).receiveResult(editor.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        assertTrue(group.hasTransmitFlag(512))

        val work = DB.WORKS.first { it.picture.code == editor.picture.code }.work
        host.start(Intent(app, OldCrossStitchActivity::class.java)
            .putExtra("picture", editor.picture.code).putExtra("work", work.timestamp))
        val again = host.top as OldCrossStitchActivity
        // A new editor instance, so the counts below come from stored data and not from memory.
        assertTrue(again !== editor)
        val after = StitchBean(again.binding.crossStitch.saveStitch)
        assertEquals(before.remainNum, after.remainNum)
        assertEquals(before.errorNum, after.errorNum)
        // Compares every row of fills and errors, not just the totals.
        before.fills.indices.forEach { assertArrayEquals(before.fills[it], after.fills[it]) }
        before.errors.indices.forEach { assertArrayEquals(before.errors[it], after.errors[it]) }
    }

    @Test
    fun finishPaysOnceReachesTheGalleryAndShares() {
        val editor = openEditor()
        val symbols = editor.symbols()
        // Stitches each symbol from 0 up to the highest index over all its cells, which completes
        // the pattern.
        for (s in 0..symbols.maxOf { it.max() }) {
            editor.pick(s)
            symbols.forEachIndexed { r, cells -> cells.forEachIndexed { c, cell -> if (cell == s) editor.stitch(r, c) } }
        }
        // Lets the finish screen appear.
        host.settle()
        assertTrue(host.screen().contains(editor.getString(R.string.finish_title)))
        // Finishing pays 50 coins, and the picture joins the gallery.
        assertEquals(1050, Item.COIN.count())
        assertTrue(DB.GALLERIES.contains(editor.picture))
        // Undo then redo brings the pattern back to complete without paying the reward a second
        // time.
        host.tap("undo")
        host.tap("redo")
        assertEquals(0, editor.binding.crossStitch.remainingCount)
        assertEquals(1050, Item.COIN.count())

        host.tap(editor.getString(R.string.share))
        val share = host.top as ShareActivity
        // A replay measured again at a size that keeps its buffer is drawn over the new size.
        val replay = ShareAnimatorView(share).apply { setPixelBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) }
        listOf(105, 104).forEach { replay.measure(View.MeasureSpec.makeMeasureSpec(it, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(it, View.MeasureSpec.EXACTLY)) }
        val canvas = Canvas()
        replay.draw(canvas)
        assertTrue(shadowOf(canvas).description, shadowOf(canvas).description.contains("width=104"))
        // "More" sends a chooser wrapping a PNG send intent with a stream.
        share.binding.shareMore.performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", sent.type)
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM))
        host.settle()
        // The first share pays 100 coins, taking 1050 to 1150, and shows the coin reward view.
        assertEquals(1150, Item.COIN.count())
        assertNotNull(host.find(R.id.add_coins))

        // A resolver entry for PNG sends lets the pinned share button find its target package.
        val wechat = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.tencent.mm"; name = "com.tencent.mm.ShareImgUI" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("image/png"), wechat)
        share.binding.shareWechat.performClick()
        val pinned = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.tencent.mm", pinned.`package`)
        // A second share pays nothing more.
        assertEquals(1150, Item.COIN.count())
    }
}
