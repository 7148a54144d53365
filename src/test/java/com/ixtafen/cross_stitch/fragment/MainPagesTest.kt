/*
 * Checks the three main pages (home, gallery, purchased), the drawer links and the work pop-up
 * menu on a MainActivity opened by startMain, which seeds the data as the launcher does.
 * startMain, closeDialogs and pageItems are top-level helpers that other test classes also use.
 * Tests switch pages with tab, find views in that page's fragment or its inner ViewPager2, and use
 * the Robolectric shadows to catch started activities, pop-ups, permission answers and media
 * inserts.
 */
package com.ixtafen.cross_stitch.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.inapp.cross.stitch.jrtt.R
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.activity.AppHost
import com.ixtafen.cross_stitch.activity.GroupActivity
import com.ixtafen.cross_stitch.activity.MainActivity
import com.ixtafen.cross_stitch.activity.OldCrossStitchActivity
import com.ixtafen.cross_stitch.activity.ShareActivity
import com.ixtafen.cross_stitch.activity.PolicyActivity
import com.ixtafen.cross_stitch.activity.TermsActivity
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.database.model.Work
import com.ixtafen.cross_stitch.helper.GainLocation
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.cross_stitch.listener.FinishableCallback
import com.ixtafen.policy.EwPolicyWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Loads the first-start data as the launcher does, then opens the main screen. */
fun startMain(host: AppHost, coins: Int = 1000): MainActivity {
    // Consent and today's bonus are preset so main opens without those prompts; coins default to
    // 1000, the base the tests count from.
    Preferences.acceptPolicy.value = true
    Preferences.autoDailyBonus.value = Preferences.today
    Item.COIN.value.value = coins
    // Seeding runs before initializeList so the lists are built from the seeded rows.
    DBHelper.instance.checkData(object : FinishableCallback {
        override fun onStart() {}
        override fun onProgress(progress: Int) {}
        override fun onFinish() {}
    })
    DB.initializeList()
    // An explicit intent for MainActivity skips the splash screen.
    host.start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
    return host.top as MainActivity
}

/** Dialogs left open would still hear the ad notifiers, which outlive a test. */
fun closeDialogs() {
    // Dismisses every dialog the shadow recorded as shown, then idles so the dismissals complete.
    ShadowDialog.getShownDialogs().forEach { it.dismiss() }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The item views of the list shown by page [page] of a ViewPager2. */
fun pageItems(pager: ViewPager2, page: Int): List<View> {
    // Child 0 of a ViewPager2 is its inner RecyclerView, and its view holders are the pages.
    val pages = pager.getChildAt(0) as RecyclerView
    // Gives null for a page that is not bound, so callers select the page first. A page is either
    // the list itself or holds one as recycle_view.
    val list = pages.findViewHolderForAdapterPosition(page)!!.itemView.let {
        it as? RecyclerView ?: it.findViewById(R.id.recycle_view)
    }
    // Only the item views that are bound are returned, not the adapter's full count.
    return (0 until list.childCount).map { list.getChildAt(it) }
}

@RunWith(RobolectricTestRunner::class)
class MainPagesTest {
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = startMain(host)
    }

    @After
    fun close() = closeDialogs()

    /** Switches the main pager to [position] and gives the view of its page fragment. */
    private fun tab(position: Int): View {
        main.setCurrentTab(position)
        host.settle()
        val type = listOf(HomeFragment::class.java, GalleryFragment::class.java, PurchasedFragment::class.java)[position]
        // first throws if that page's fragment has not been created.
        return main.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
    }

    @Test
    fun homeTabsListSeededDataAndAGroupOpensGroupActivity() {
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // Three fixed tabs come before one tab per category; tab 3 is the first category, named
        // through LanguageConfig by its code.
        assertEquals(3 + DB.CATEGORIES.size, tabs.tabCount)
        assertEquals(LanguageConfig.categoryNames[DB.CATEGORIES[0].code.toInt()], tabs.getTabAt(3)!!.text)
        // No work yet: the home page opens on the free tab, with the free group's pictures.
        val pager = main.findViewById<ViewPager2>(R.id.pager)
        // Index 2 is the free tab; its items that have a size_text are counted against the free
        // pictures.
        assertEquals(2, pager.currentItem)
        assertEquals(DB.FREE_PICTURES.size, pageItems(pager, 2).count { it.findViewById<View>(R.id.size_text) != null })

        // Without animation, so settle alone brings page 1 in.
        pager.setCurrentItem(1, false)
        host.settle()
        // Only items with a name_text count as groups.
        val groups = pageItems(pager, 1).filter { it.findViewById<View>(R.id.name_text) != null }
        assertEquals(DB.GROUPS.size, groups.size)
        val name = groups[0].findViewById<TextView>(R.id.name_text).text
        groups[0].findViewById<View>(R.id.mask).performClick()
        host.settle()
        val group = host.top as GroupActivity
        assertEquals(name, group.findViewById<TextView>(R.id.name_text).text)
        // The code passed to GroupActivity under the key group must belong to one of DB.GROUPS.
        assertTrue(DB.GROUPS.any { it.code == group.getTransmitLong("group") })
    }

    @Test
    fun purchasedListsUnlockedGroupsAndOpensOne() {
        val page = tab(2)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.no_purchased).visibility)
        val bought = DB.GROUPS.first { !it.isUnlock }
        // Setting flag 1 and calling updateGroup is enough for the open page to list the group
        // after settle.
        bought.setFlag(1)
        DB.updateGroup(bought)
        host.settle()
        val list = page.findViewById<RecyclerView>(R.id.recycle_view)
        assertEquals(View.VISIBLE, list.visibility)
        // One item, since only this group has been bought.
        assertEquals(1, list.childCount)
        list.getChildAt(0).findViewById<View>(R.id.mask).performClick()
        host.settle()
        assertEquals(bought.code, (host.top as GroupActivity).getTransmitLong("group"))
    }

    /**
     * Marks the first free picture as finished with a real 8 x 8 PNG as its final image and adds
     * it to the gallery. Then opens the gallery tab and clicks the first image, which brings up
     * its file actions.
     */
    private fun finishedPicture(): Picture {
        val picture = DB.FREE_PICTURES[0]
        val file = File(app.filesDir, "final.png")
        // Writes a real PNG, so the final image path points at a readable image.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        picture.finalView = file.path
        picture.setFlag(Picture.STATE_SHOW_IN_GALLERY)
        DBHelper.pictureService.update(picture)
        DB.addToGallery(picture)
        // Child 0 of the gallery's inner pager is its RecyclerView, whose first child is the first
        // gallery item.
        val pages = tab(1).findViewById<ViewPager2>(R.id.pager).getChildAt(0) as RecyclerView
        pages.getChildAt(0).findViewById<View>(R.id.image).performClick()
        host.settle()
        return picture
    }

    @Test
    fun galleryShowsAFinishedWorkAndDeleteHidesIt() {
        val page = tab(1)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.no_stitch).visibility)
        val picture = finishedPicture()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.pager).visibility)
        host.tap("file_delete")
        // Confirms by the button whose text is delete.
        host.tap(main.getString(R.string.delete))
        assertFalse(DB.GALLERIES.contains(picture))
        assertFalse(DBHelper.pictureService.listInGallery().any { it.code == picture.code })
        // With the only entry deleted, the gallery falls back to its empty view.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.no_stitch).visibility)
    }

    @Test
    fun gallerySavesToTheAlbumWithThePermissionAndReportsARefusal() {
        finishedPicture()
        // Denies the permission in the shadow; the test then delivers the refusal itself, with
        // request code 0x261.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.tap("file_download")
        main.onRequestPermissionsResult(0x261, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        host.settle()
        // The refusal is reported with the permission_confirm_read text.
        assertTrue(host.screen().contains(main.getString(R.string.permission_confirm_read)))

        // With the permission granted the save goes through, and the last insert into the content
        // resolver must name a .png file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.tap("file_download")
        assertTrue(host.screen().contains(main.getString(R.string.save_to_album)))
        val saved = shadowOf(app.contentResolver).insertStatements.last()
        assertTrue(saved.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"))
    }

    @Test
    fun drawerFollowsTheCoinsAndOpensMailStoreAndDocuments() {
        val coins = main.findViewById<TextView>(R.id.coins)
        // Grouped thousands: 1000 shows as 1,000, and after a gain of 234 as 1,234.
        assertEquals("1,000", coins.text.toString())
        Item.COIN.gain(GainLocation.TEST, 234)
        host.settle()
        assertEquals("1,234", coins.text.toString())

        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + main.getString(R.string.email)))
        // Registers an app for the mailto intent, so the feedback click has something to start.
        shadowOf(app.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "Mail" } })
        main.findViewById<View>(R.id.menu_feedback).performClick()
        val sent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertTrue(sent.dataString!!.startsWith(mail.dataString!!))

        main.findViewById<View>(R.id.menu_rate).performClick()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The rate link must use the scheme checked here.
        assertTrue(store.dataString!!.startsWith("taptap://"))

        // Each document link, paired with the activity it opens and a text its loaded page must
        // contain.
        val documents = listOf(Triple(R.id.menu_policy, PolicyActivity::class.java, "隐私政策"), Triple(R.id.menu_terms, TermsActivity::class.java, "用户协议"))
        for ((item, page, title) in documents) {
            main.findViewById<View>(item).performClick()
            host.settle()
            val document = host.top!!
            assertEquals(page, document.javaClass)
            // The web view is the first child of the content frame.
            val web = document.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) }
            // The shadow keeps the data last passed to loadDataWithBaseURL.
            assertTrue(shadowOf(web as EwPolicyWebView).lastLoadDataWithBaseURL.data.contains(title))
            // Finished before the next link so host.top becomes the next document.
            document.finish()
            host.settle()
        }
    }

    /** Taps [item] of the pop-up menu of the first work on the "my work" tab. */
    private fun workMenu(item: Int) {
        val works = tab(0).findViewById<ViewPager2>(R.id.pager)
        works.setCurrentItem(0, false)
        host.settle()
        // Item 0 on page 0 of the works pager is the only work inserted by the test.
        val more = pageItems(works, 0)[0].findViewById<View>(R.id.more)
        assertTrue(more.isShown)
        more.performClick()
        // The pop-up is taken from the shadow's latest pop-up window, the one the more button just
        // opened.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(item).performClick()
    }

    @Test
    fun theWorkMenuRestartsSharesSavesAndDeletes() {
        val picture = DB.FREE_PICTURES[0]
        val preview = File(app.filesDir, "preview.png")
        preview.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A work with timestamp 4242 on the first free picture, with a real image as preview and
        // thumbnail; the picture's recentId points back at it.
        val work = Work().apply { timestamp = 4242L; this.picture = picture.code; this.preview = preview.path; thumbnail = preview.path }
        picture.recentId = work.timestamp
        // After settle the my work tab lists the new work.
        DB.insertWork(work)
        host.settle()

        workMenu(R.id.more_new)
        val restart = shadowOf(app).nextStartedActivity
        // Restart opens the editor with the picture code and no work extra, so the editor starts
        // afresh.
        assertEquals(OldCrossStitchActivity::class.java.name, restart.component!!.className)
        assertEquals(picture.code, restart.getLongExtra("picture", 0))
        assertFalse(restart.hasExtra("work"))

        // An unfinished work asks to be finished first, then goes back to the editor.
        workMenu(R.id.more_share)
        host.settle()
        // The pos button resumes the editor with this work's timestamp.
        host.find(R.id.pos)!!.performClick()
        val resume = shadowOf(app).nextStartedActivity
        assertEquals(OldCrossStitchActivity::class.java.name, resume.component!!.className)
        assertEquals(work.timestamp, resume.getLongExtra("work", 0))
        // Flag 1 marks the work finished, so the next share opens ShareActivity.
        work.setFlag(1)
        workMenu(R.id.more_share)
        assertEquals(ShareActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Granted first, so the save needs no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        workMenu(R.id.more_save)
        host.settle()
        assertTrue(host.screen().contains(main.getString(R.string.save_to_album)))

        workMenu(R.id.more_delete)
        host.settle()
        host.tap(main.getString(R.string.delete))
        // Deleting removes the work from DB.WORKS and from the work table.
        assertTrue(DB.WORKS.none { it.work.timestamp == work.timestamp })
        assertEquals(null, DBHelper.workService.load(work.timestamp))
    }
}
