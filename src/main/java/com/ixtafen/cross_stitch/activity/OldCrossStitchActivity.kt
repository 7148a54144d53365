/*
 * Loads a picture's pattern, or the stitches of a saved work, into the cross-stitch view and shows
 * a colour palette beside it. Taps on the controls go to onClick, which either drives the view
 * directly or opens a TipDialog. The dialog's answer comes back through isUnlocked and spends
 * coins, items or a rewarded video. The view's callbacks keep the undo, redo and counter controls
 * and the palette's finished and protected marks in step. saveWork writes the stitch data, images
 * and Work row; it runs on pause, on leave, at auto save points, on ad removal and on finish.
 */
package com.ixtafen.cross_stitch.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.activity.base.PortraitActivity
import com.ixtafen.cross_stitch.bitmap.BitmapUtils
import com.ixtafen.cross_stitch.clicklistener.ItemClickListener
import com.ixtafen.cross_stitch.config.VideoCoinConfig
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.database.model.Work
import com.ixtafen.cross_stitch.databinding.ActivityOldCrossStitchBinding
import com.ixtafen.cross_stitch.dialog.CoinsFlyDialog
import com.ixtafen.cross_stitch.dialog.FinishDialog
import com.ixtafen.cross_stitch.dialog.TipDialog
import com.ixtafen.cross_stitch.dialog.TurntableDialog
import com.ixtafen.cross_stitch.dialog.UnlockChecker
import com.ixtafen.cross_stitch.helper.ConsumeLocation
import com.ixtafen.cross_stitch.helper.EventTracker
import com.ixtafen.cross_stitch.helper.GainLocation
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.helper.RewardBarController
import com.ixtafen.cross_stitch.helper.VideoLocation
import com.ixtafen.cross_stitch.listener.EditorControl
import com.ixtafen.cross_stitch.listener.RewardedVideoListener
import com.ixtafen.cross_stitch.model.StitchBean
import com.ixtafen.cross_stitch.recycler.adapter.ColorAdapter
import com.ixtafen.util.AssetCopier
import com.inapp.cross.stitch.jrtt.R
import java.io.File

/**
 * The stitching editor. Started with the "picture" code, and with the "work" timestamp to resume a
 * saved work. CrossStitchView reports back through [EditorControl]. On leaving it sends back flag
 * 512 (page-switch interstitial) and, after a finish, 4096 (rate prompt).
 */
class OldCrossStitchActivity : PortraitActivity(), EditorControl, RewardedVideoListener, UnlockChecker,
    ItemClickListener<Int>, AdCloseListener, View.OnClickListener {

    lateinit var binding: ActivityOldCrossStitchBinding
        private set
    /**
     * Set only once onCreate has loaded the picture and its pattern. onCreate can finish early
     * without it, so onPause and onDestroy check isInitialized.
     */
    private lateinit var picture: Picture
    /**
     * Null while a new picture has never been saved. The first saveWork creates it and keeps it
     * here.
     */
    private var work: Work? = null
    private lateinit var adapter: ColorAdapter
    /**
     * One entry per palette colour, indexed by the colour's char code; onColorFinished and
     * onColorUnfinished flip the entries.
     */
    private lateinit var finishes: BooleanArray
    /**
     * One entry per palette colour, true once a shield protects it. For a fresh pattern it is
     * sized to the palette; for a resumed work it comes from the saved stitch.
     */
    private lateinit var protects: BooleanArray
    private var rewardBar: RewardBarController? = null
    /**
     * True while a shield video started from a tip dialog is pending. onAdClosed clears it, so the
     * close of any other ad grants nothing.
     */
    private var shieldVideo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOldCrossStitchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The caller's picture code selects the row, and the row's pixelsPath gives the pattern
        // bitmap.
        val picture = DB.loadPicture(getTransmitLong("picture"))
        val pattern = picture?.pixelsPath?.let { BitmapUtils.loadBitmap(it) }
        // If either is null the page closes before any field is set.
        if (picture == null || pattern == null) {
            finishPage()
            return
        }
        this.picture = picture
        val view = binding.crossStitch
        // Both listeners and layoutEnabled must be set before the pattern is loaded.
        view.setPreViewListener(binding.preview)
        view.setCrossStitchListener(this)
        view.layoutEnabled = true
        binding.preview.setPortrait(portrait)
        // The thumbnail preview follows the stored user toggle, which the picInPic button flips.
        binding.preview.isEnabled = Preferences.visibleThumbnail.value

        // A work is resumed only when both the Work row and its stitch data, keyed by the work's
        // timestamp, load. Otherwise the fresh pattern is used and work stays null, so the first
        // save inserts a new Work.
        val work = DB.loadWork(getTransmitLong("work"))
        val stitch = work?.let { DBHelper.stitchService.load(it.timestamp) }
        val colors = if (work != null && stitch != null) {
            this.work = work
            val bean = StitchBean(stitch)
            protects = bean.protects
            view.restoreSnapshot(bean)
        } else {
            // A fresh pattern starts with no colour protected: one false entry per palette colour.
            view.loadPattern(pattern)?.also { protects = BooleanArray(it.size) }
        }
        // Without a palette there is nothing to stitch, so the page closes.
        if (colors == null) {
            finishPage()
            return
        }
        // Read after the pattern or snapshot is loaded, so it reflects the colours already
        // completed.
        finishes = view.finished
        adapter = ColorAdapter(this, colors.toIntArray(), finishes, protects, portrait, false)
        adapter.setListener(this)
        // The grid's column count comes from the adapter, so the layout matches the palette it
        // builds.
        binding.recyclerView.layoutManager = GridLayoutManager(this, adapter.getSpanCount())
        binding.recyclerView.adapter = adapter
        val selected = view.selectedCharPos.code
        // Positions above 31 are treated as erase mode, since the cut button selects slot 32;
        // lower positions are palette colours.
        if (selected > 31) onClick(binding.cut) else selectColor(selected)
        showCounts()

        // Every control here is handled by onClick, which tells them apart by view identity.
        for (v in listOf(binding.back, binding.undo, binding.redo, binding.zoom, binding.zoomIn, binding.zoomOut,
                binding.cut, binding.cutAll, binding.protect, binding.save, binding.removeAd, binding.remain,
                binding.mistake)) {
            v.setOnClickListener(this)
        }
        // picInPic and bannerBg are nullable in the binding, so they may be absent from the
        // inflated layout.
        binding.picInPic?.setOnClickListener(this)
        // There is nothing to undo or redo until the view calls onUndoAvailable or
        // onRedoAvailable.
        enable(binding.undo, false)
        enable(binding.redo, false)

        // Work flag 4 is set by removeAds after a paid ad removal. With that flag, or with VIP, no
        // banner is created.
        if (work?.hasFlag(4) == true || Preferences.isVipEnabled) {
            binding.removeAd.visibility = View.GONE
            binding.bannerBg?.visibility = View.GONE
        } else {
            AdManager.createBanner(this, binding.root).showBanner()
        }
        // Registered so onAdClosed can grant a shield after a rewarded video; onDestroy removes
        // it.
        AdManager.closeNotifier.addListener(this)
        // The side reward bar starts its timer here; onDestroy unregisters it and resets its
        // timers.
        rewardBar = RewardBarController(this, binding.watchAd, this).also { it.startTimer() }
    }

    override fun onPause() {
        super.onPause()
        // Saves when the screen leaves the foreground, unless the view's saveState says nothing
        // changed since the last save.
        if (::picture.isInitialized && !binding.crossStitch.saveState) {
            saveWork()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.closeNotifier.removeListener(this)
        rewardBar?.unregister()
        rewardBar?.resetTimers()
        // Releases the view only if onCreate got far enough to load a picture into it.
        if (::picture.isInitialized) {
            binding.crossStitch.release()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The system back key takes the same save-and-leave path as the on-screen back button.
        leave()
    }

    private fun leave() {
        if (!binding.crossStitch.saveState) {
            saveWork()
        }
        // The 512 flag is sent only when the work has not paid for ad removal (flag 4).
        if (work?.hasFlag(4) != true) {
            sendTransmitFlag(512)
        }
        finishPage()
    }

    override fun onClick(v: View) {
        val view = binding.crossStitch
        when (v) {
            binding.back -> leave()
            binding.undo -> {
                enable(binding.undo, view.undo())
                enable(binding.redo, true)
            }
            binding.redo -> {
                enable(binding.redo, view.redo())
                enable(binding.undo, true)
            }
            // From fit mode the toggle zooms in; from any other zoom it goes back to the reset
            // zoom.
            binding.zoom -> if (view.isFitMode) view.zoomIn() else view.resetZoom()
            binding.zoomIn -> view.zoomIn()
            binding.zoomOut -> view.zoomOut()
            binding.cut -> {
                view.enableEraseMode()
                // Slot 32 is the palette's erase entry, the same value onCreate treats as erase
                // mode.
                adapter.setSelectedPosition(32)
                binding.cut.isSelected = true
            }
            // Unpicking is offered, at UNPICK_PRICE coins, only while there are wrong stitches.
            binding.cutAll -> if (view.wrongCount > 0) showTip(1, UNPICK_PRICE)
            binding.protect -> {
                val position = view.selectedCharPos.code
                // Only a real palette colour that is not yet protected qualifies. A shield item in
                // stock is used at once; otherwise the tip dialog offers one.
                if (position < protects.size && !protects[position]) {
                    if (Item.SHIELD.consume()) protectSelected() else showTip(2, PROTECT_PRICE)
                }
            }
            binding.removeAd -> showTip(3, REMOVE_AD_PRICE)
            binding.save -> saveWork()
            binding.remain -> view.scrollToNextUnfinished()
            binding.mistake -> view.scrollToNextWrong()
            binding.picInPic -> {
                Preferences.visibleThumbnail.value = !Preferences.visibleThumbnail.value
                binding.preview.isEnabled = Preferences.visibleThumbnail.value
            }
        }
    }

    override fun onItemClick(data: Int, position: Int, view: View, vararg args: Any) {
        // The palette position is the colour's char code.
        selectColor(position)
    }

    private fun selectColor(position: Int) {
        // Protect mode follows whether this colour is shielded, and getOrElse gives false for
        // positions past the palette, such as 32.
        binding.crossStitch.selectChar(position.toChar())
        binding.crossStitch.setProtectMode(protects.getOrElse(position) { false })
        adapter.setSelectedPosition(position)
        // Unselects the cut button, because a colour is now active instead of erase mode.
        binding.cut.isSelected = false
    }

    private fun enable(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        // A disabled control stays visible at 40% opacity.
        view.alpha = if (enabled) 1f else 0.4f
    }

    private fun showTip(tip: Int, price: Int) {
        TipDialog(this).apply {
            bindTip(tip, price, this@OldCrossStitchActivity.binding.crossStitch.curSelectedChar)
            setArgs(tip)
            // The dialog's answers come back through isUnlocked.
            withCallback(this@OldCrossStitchActivity)
        }.showFragment(supportFragmentManager)
    }

    /** The tip dialogs' answers: 3 pay with coins, 4 watch a video, 5 use a free item, 0 get coins. */
    override fun isUnlocked(position: Int, vararg args: Any): Boolean {
        when (position) {
            0 -> TurntableDialog(this).showFragment(supportFragmentManager)
            // Sharing opens only if a work has been saved; see openShare.
            1 -> openShare()
            3 -> {
                // The first argument is the tip number given to showTip: 1 is unpick, 2 is shield,
                // anything else is ad removal. Each action runs only if the coins were actually
                // taken.
                val paid = when (args.firstOrNull()) {
                    1 -> Item.REVISE.useByCoins(UNPICK_PRICE).also { if (it) unpick() }
                    2 -> Item.SHIELD.useByCoins(PROTECT_PRICE).also { if (it) protectSelected() }
                    else -> Item.COIN.consume(ConsumeLocation.REMOVE_AD, REMOVE_AD_PRICE).also { if (it) removeAds() }
                }
                // If too few coins were held, the turntable opens to earn more. The return value
                // reports whether the purchase went through.
                if (!paid) TurntableDialog(this).showFragment(supportFragmentManager)
                return paid
            }
            4 -> {
                // Only marks the video as pending; the shield is granted later, in onAdClosed.
                shieldVideo = VideoLocation.SHIELD.showVideo(this)
                return shieldVideo
            }
            // A free revise item unpicks without coins; if consume fails, nothing happens.
            5 -> if (Item.REVISE.consume(ConsumeLocation.REVISE)) unpick()
        }
        return true
    }

    private fun unpick() {
        binding.crossStitch.clearWrongCells()
        // Marked unsaved, so the next pause or leave stores the cleared cells.
        binding.crossStitch.setSaveState(false)
        // clearWrongCells empties the stack of strokes that can be reverted.
        enable(binding.undo, false)
        showCounts()
    }

    private fun protectSelected() {
        val position = binding.crossStitch.selectedCharPos.code
        // Skips the erase slot and any position past the palette.
        if (position >= protects.size) return
        protects[position] = true
        binding.crossStitch.setProtectMode(true)
        binding.crossStitch.setSaveState(false)
        // Redraws that palette entry so it shows as protected.
        adapter.notifyItemChanged(position)
    }

    private fun removeAds() {
        binding.crossStitch.setSaveState(false)
        // Flag 4 is saved with the work, so reopening the work skips the banner and the 512 flag.
        saveWork(4)
        binding.removeAd.visibility = View.GONE
        binding.bannerBg?.visibility = View.GONE
    }

    override fun onAdClosed(isRewarded: Boolean, closed: Boolean, impression: Boolean, category: String) {
        // Only the close of a pending shield video counts. The flag is cleared whether or not the
        // video was watched, and the shield is granted only when rewarded.
        if (shieldVideo && closed) {
            shieldVideo = false
            if (isRewarded) {
                Item.SHIELD.useByAd()
                protectSelected()
            }
        }
    }

    /** The counters as the view reports them after a stroke; a restore reports nothing itself. */
    private fun showCounts() {
        val view = binding.crossStitch
        // Wrong stitches take priority. The remaining count shows only at 100 or fewer: 150 left
        // hides it, while 40 left shows 40.
        if (view.wrongCount > 0) {
            onWrongCountChanged(view.wrongCount)
        } else {
            if (view.remainingCount <= 100) showRemaining(view.remainingCount) else onRemainingHidden()
            onNoWrongStitches()
        }
    }

    private fun showRemaining(count: Int) {
        binding.remain.visibility = View.VISIBLE
        binding.remain.text = getString(R.string.remain_count, count)
    }

    /**
     * Stores the work: the stitch data under the work's timestamp, a new preview and thumbnail
     * (the old files are removed, except the gallery's), the Work row and the picture's recent
     * work. [flags] are added to the work first.
     */
    private fun saveWork(flags: Int = 0): Work {
        val view = binding.crossStitch
        // Decides whether the Work row is inserted or updated at the end.
        val isNew = work == null
        // A new work's timestamp is its key; it names the stitch data and is the "work" value
        // passed to ShareActivity.
        val work = work ?: Work().also {
            it.timestamp = System.currentTimeMillis()
            it.picture = picture.code
            work = it
        }
        work.setFlag(flags)
        val stitch = view.saveStitch
        stitch.timestamp = work.timestamp
        // Stitch data is stored under the work timestamp, the same key onCreate loads it by.
        DBHelper.stitchService.insertOrReplaceInTx(listOf(stitch))

        val bitmap = view.saveBitmap
        // The old paths are captured before new ones replace them, so the old files can be deleted
        // after the new ones are written.
        val oldFiles = listOfNotNull(work.preview, work.thumbnail)
        work.preview = work.createThnPath(this)
        work.thumbnail = work.createThnPath(this)
        AssetCopier.saveBitmap(bitmap, File(work.preview))
        // The thumbnail is half the bitmap's size in each direction, with a minimum of 1 pixel:
        // 301x200 becomes 150x100, and 1x1 stays 1x1.
        val thumbnail = Bitmap.createScaledBitmap(bitmap, maxOf(1, bitmap.width / 2), maxOf(1, bitmap.height / 2), true)
        AssetCopier.saveBitmap(thumbnail, File(work.thumbnail))
        // The gallery's final view file is kept, because the finished picture still points to it.
        oldFiles.filter { it != picture.finalView }.forEach { File(it).delete() }
        work.remainNum = view.remainingCount
        work.lastUpdateTime = System.currentTimeMillis()

        // The picture records this work as its most recent one, with its preview and thumbnail.
        picture.recentId = work.timestamp
        picture.recentPreview = work.preview
        picture.recentThn = work.thumbnail
        picture.setFlag(Picture.STATE_LOADED)
        if (isNew) DB.insertWork(work) else DB.updateWork(work)
        DB.updatePicture(picture)
        // Marked saved, so pause and leave skip saving until the next change.
        view.setSaveState(true)
        return work
    }

    /** No cells left and no mistakes: the work goes to the gallery and pays its coins, once. */
    private fun finishPicture() {
        // Flag 1 marks a finished work, so the coins and gallery entry are given once, even if the
        // count reaches zero again later.
        if (work?.hasFlag(1) == true) return
        // The preview written by this save becomes the picture's gallery image.
        val work = saveWork(1 or 8192)
        picture.setFlag(Picture.STATE_SHOW_IN_GALLERY)
        picture.finalView = work.preview
        picture.finishTime = System.currentTimeMillis()
        DB.updatePicture(picture)
        DB.addToGallery(picture)
        Item.COIN.gain(GainLocation.FINISH_GET, FINISH_COINS)
        Preferences.finishCount.value += 1
        EventTracker.logPictureFinished(picture)
        sendTransmitFlag(4096)
        FinishDialog(this, FINISH_COINS).withCallback(this).showFragment(supportFragmentManager)
    }

    private fun openShare() {
        // Sharing needs a saved work; without one, nothing happens.
        val work = work ?: return
        // Passes the picture code and the work's timestamp on to ShareActivity.
        transmit("picture", true, picture.code)
        transmit("work", true, work.timestamp)
        launchActivity(ShareActivity::class.java)
    }

    // region EditorControl

    override fun getProtectedColors(): BooleanArray = protects

    /** The canvas sits below the top bar, so panning stops at its own top. */
    override fun getTopScrollLimit(): Int = 0

    /** More than 100 cells changed since the last save point. */
    override fun onAutoSavePoint() {
        // Saves during the session, not only on pause or leave.
        saveWork()
    }

    /** A stroke can be reverted. */
    override fun onUndoAvailable() {
        enable(binding.undo, true)
    }

    override fun setMode(mode: Int) {
        // Zoom in is enabled below mode 2 and zoom out above mode 0; for example, mode 1 enables
        // both.
        enable(binding.zoomIn, mode < 2)
        enable(binding.zoomOut, mode > 0)
    }

    /** Colour [c] is unfinished again. */
    override fun onColorUnfinished(c: Char) {
        // The char code is the palette position, so the same index updates the array and the
        // adapter entry.
        finishes[c.code] = false
        adapter.notifyItemChanged(c.code)
    }

    /** Colour [char] is finished. */
    override fun onColorFinished(char: Char) {
        finishes[char.code] = true
        adapter.notifyItemChanged(char.code)
    }

    /** [size] wrong stitches. */
    override fun onWrongCountChanged(size: Int) {
        binding.mistake.visibility = View.VISIBLE
        binding.mistake.text = getString(R.string.mistake_count, size)
    }

    /** A reverted stroke can be re-applied. */
    override fun onRedoAvailable() {
        enable(binding.redo, true)
    }

    /** The first edit since the work was saved. */
    override fun onFirstEditSinceSave() {
    }

    /** No wrong stitches left. */
    override fun onNoWrongStitches() {
        binding.mistake.visibility = View.INVISIBLE
    }

    override fun onFitModeChanged(isFilled: Boolean) {
    }

    /** At most 100 cells left; 0 with no mistakes finishes the picture. */
    override fun onRemainingCountChanged(index: Int) {
        showRemaining(index)
        // The picture finishes only at 0 left with no wrong stitches; finishPicture itself blocks
        // a second finish.
        if (index == 0 && binding.crossStitch.wrongCount == 0) {
            finishPicture()
        }
    }

    /** A new stroke emptied the strokes to re-apply. */
    override fun onRedoCleared() {
        enable(binding.redo, false)
    }

    /** More than 100 cells left, or none unfinished found. */
    override fun onRemainingHidden() {
        binding.remain.visibility = View.INVISIBLE
    }

    // endregion

    // region RewardedVideoListener (the side bar's coins for a video)

    override fun onLoaded() {
    }

    /**
     * The side bar may offer its video only while this screen is not finishing.
     */
    override fun isReady(): Boolean = !isFinishing

    override fun onUpdateVideoBarContent(videoBarContent: View?) {
        // Shows the coins the current config gives for each video.
        binding.watchAdCoins.text = "+" + VideoCoinConfig.coins
    }

    override fun onReward() {
        // Pays the configured coins, then plays the coin animation for the same amount.
        Item.COIN.gain(GainLocation.VIDEO_GET, VideoCoinConfig.coins)
        CoinsFlyDialog(this).apply { setCoinCount(VideoCoinConfig.coins) }.showFragment(supportFragmentManager)
    }

    override fun onClose() {
    }

    // endregion

    companion object {
        /**
         * Coin prices passed to the tip dialogs and charged in isUnlocked.
         */
        const val UNPICK_PRICE = 100
        const val PROTECT_PRICE = 100
        const val REMOVE_AD_PRICE = 500
        /**
         * Paid once, by finishPicture, and shown in the FinishDialog.
         */
        const val FINISH_COINS = 50
    }
}
