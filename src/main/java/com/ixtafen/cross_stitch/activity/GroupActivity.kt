/*
 * Shows the pictures of one stored group in a staggered grid and lets the user unlock a locked
 * group by spending coins. onCreate loads the group from the id passed in, fills the toolbar,
 * footer, grid and cover image, and records default event parameters. The buy button and taps on a
 * locked group open an unlock dialog, which calls back into isUnlocked with numeric codes. Code 13
 * pays through unlockGroup and opens the turntable dialog if that fails. Permission results go to
 * a single registered listener, which is dropped once it handles one.
 */
package com.ixtafen.cross_stitch.activity

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.image.cache.ImageLoader
import com.ixtafen.abstractadlib.AdLoadListener
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.activity.base.PortraitActivity
import com.ixtafen.cross_stitch.bitmap.AppStoreOpener
import com.ixtafen.cross_stitch.bitmap.CoinFormatter
import com.ixtafen.cross_stitch.clicklistener.ItemClickListener
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.databinding.ActivityGroupBinding
import com.ixtafen.cross_stitch.dialog.DismissCallback
import com.ixtafen.cross_stitch.dialog.TurntableDialog
import com.ixtafen.cross_stitch.dialog.UnlockCategoryDialog
import com.ixtafen.cross_stitch.dialog.UnlockCategoryLandDialog
import com.ixtafen.cross_stitch.dialog.UnlockChecker
import com.ixtafen.cross_stitch.helper.ConsumeLocation
import com.ixtafen.cross_stitch.helper.EventTracker
import com.ixtafen.cross_stitch.helper.InterstitialLocation
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.cross_stitch.helper.RateDialogHelper
import com.ixtafen.cross_stitch.image.GroupCoverLoader
import com.ixtafen.cross_stitch.listener.PermissionResultListener
import com.ixtafen.cross_stitch.listener.PermissionResultRegistrar
import com.ixtafen.cross_stitch.recycler.adapter.PictureAdapter
import com.ixtafen.cross_stitch.widget.WorkMorePopup
import com.ixtafen.dialog.DialogStateHandler
import com.ixtafen.event.EwEventSDK
import com.ixtafen.util.FeedbackMailer
import com.ixtafen.util.VersionInfo
import com.inapp.cross.stitch.jrtt.R

class GroupActivity : PortraitActivity(), View.OnClickListener, ItemClickListener<Picture>, PermissionResultRegistrar, UnlockChecker, AdLoadListener {
    private lateinit var mBinding: ActivityGroupBinding
    private lateinit var group: Group
    /**
     * Set to true when a code-13 payment fails. showUnlockDialog only retries the purchase when
     * this is set and it is called with checkPurchase true.
     */
    private var unlockRequested = false
    private lateinit var layoutManager: StaggeredGridLayoutManager
    /**
     * Holds at most one listener at a time; a new registration replaces the old one, and it is
     * cleared after it handles a result.
     */
    private var permissionListener: PermissionResultListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityGroupBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        mBinding.image.setPortrait(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)

        mBinding.toolbarLayout.setExpandedTitleColor(Color.WHITE)
        mBinding.toolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
        mBinding.toolbarLayout.setExpandedTitleGravity(Gravity.CENTER)

        // If the transmitted id matches no group, the page finishes and returns before the
        // lateinit group field is assigned, so nothing below may run in that case.
        val group = DB.loadGroup(getTransmitLong("group"))
        if (group == null) {
            finishPage()
            return
        }
        this.group = group
        // Looks up the display name by the group code and falls back to R.string.other. The same
        // name is used for the footer and the toolbar title.
        var groupName: String? = LanguageConfig.groupNames.get(group.code.toInt())
        if (groupName == null) {
            groupName = getString(R.string.other)
        }
        // The footer and its buy listener are set up only for locked groups, so an unlocked group
        // never wires the buy button.
        if (group.isUnlock) {
            mBinding.footer.visibility = View.GONE
        } else {
            mBinding.footer.visibility = View.VISIBLE
            mBinding.buyButton.setOnClickListener(this)
            mBinding.priceText.text = CoinFormatter.format(group.price)
            mBinding.nameText.text = groupName
        }
        mBinding.toolbarLayout.title = groupName
        // Uses two columns in portrait and three otherwise, for example three columns on a
        // landscape screen.
        layoutManager = StaggeredGridLayoutManager(if (portrait) 2 else 3, RecyclerView.VERTICAL)
        mBinding.recycleView.setLayoutManager(layoutManager)
        val list = DB.listPicsByGroup(group)
        val adapter = PictureAdapter(this, list)
        adapter.setListener(this)
        mBinding.recycleView.setAdapter(adapter)
        val categoryImageView = mBinding.image

        ImageLoader.load(GroupCoverLoader(group, categoryImageView))
        // Flag 256 is set and saved only the first time the group is opened, so later visits skip
        // the database write.
        if (!group.hasFlag(256)) {
            group.setFlag(256)
            DB.updateGroup(group)
        }

        // Falls back to "unknown" when the category code has no default name; the next call does
        // the same for the group code.
        EwEventSDK.getInstance().addDefaultEventParameters(this, "area_id",
            LanguageConfig.categoryDefaultNames[group.category.toInt()] ?: "unknown"
        )

        EwEventSDK.getInstance().addDefaultEventParameters(this, "scene_id",
            LanguageConfig.groupDefaultNames[group.code.toInt()] ?: "unknown"
        )
    }

    /**
     * Returns true at once, with no charge, when the group is already unlocked. It returns false
     * with no state changed when the coin consume fails. Otherwise it raises the unlock counter,
     * logs events, sets flag 1 and saves the group.
     */
    private fun unlockGroup(): Boolean {
        if (group.isUnlock) {
            return true
        }
        if (!Item.COIN.consume(ConsumeLocation.GROUP, group.price)) {
            return false
        }
        // The counter is raised before the when, so the checks see the new count. A first unlock
        // goes from 0 to 1 and logs the first event, a second reaches 2 and logs nothing, and a
        // third reaches 3 and logs the second.
        Preferences.unlockGroups.value += 1
        EwEventSDK.getInstance().setUserProperty(this, "latest_buy", Preferences.unlockGroups.value)
        when (Preferences.unlockGroups.value) {
            1 -> {
                EwEventSDK.logEvent("")
            }
            3 -> {
                EwEventSDK.logEvent("")
            }
        }
        // Flag 1 is set only after the coins are taken, and the group is saved after it, so the
        // stored record matches the charge.
        group.setFlag(1)
        EventTracker.logGroupUnlock(group)
        DB.updateGroup(group)
        return true
    }

    override fun onClick(v: View?) {
        if (v == mBinding.buyButton) {
            showUnlockDialog(false)
        }
    }

    private fun showBuyDialog() {
        TurntableDialog(this).showFragment(supportFragmentManager)
    }

    /**
     * The checker forwards each callback code to isUnlocked on the object that
     * dialogInfo.activityOrDefault returns for this activity. On dismiss, the listener hides that
     * object's footer once the group carries flag 1.
     */
    private fun showUnlockDialog(checkPurchase: Boolean) {
        val unlockChecker = object : UnlockChecker {
            override fun isUnlocked(code: Int, vararg args: Any): Boolean {
                return UnlockCategoryDialog.dialogInfo.activityOrDefault(this@GroupActivity)
                    .isUnlocked(code, *args)
            }
        }

        val dismissListener = DismissCallback { stateSaved, dialog ->
            if (group.hasFlag(1)) {
                val binding = UnlockCategoryDialog.dialogInfo.activityOrDefault(this@GroupActivity)
                    .mBinding
                binding.footer.visibility = View.GONE
            }
        }

        if (portrait) {
            val dialog = UnlockCategoryDialog(this)
            dialog.bindGroup(group)
            dialog.withCallback(unlockChecker)
            dialog.withDismissListener(dismissListener)
            dialog.showFragment(supportFragmentManager)
            // Only the portrait dialog runs this purchase retry. unlockRequested is not reset
            // here, so a later call with checkPurchase true would try again.
            if (checkPurchase && unlockRequested) {
                if (unlockGroup()) {
                    dialog.startBuyAnimation()
                }
            }
        } else {
            val dialog = UnlockCategoryLandDialog(this)
            dialog.bindGroup(group)
            dialog.setUnlockChecker(unlockChecker)
            dialog.setDismissListener(dismissListener)
            dialog.showFragment(supportFragmentManager)
        }
    }

    override fun showInterstitialAds() {
        // When transmit flag 4096 is set and the rate dialog is shown, the method returns early
        // and no interstitial appears on this pass.
        if (hasTransmitFlag(4096)) {
            if (RateDialogHelper.showRateDialog(this, this)) {
                return
            }
        }
        if (hasTransmitFlag(512)) {
            if (VersionInfo.flavor != "") {
                InterstitialLocation.PAGE_SWITCH.showInterstitial(this, true)
            }
        }
    }

    /**
     * For a locked group, any tap opens the unlock dialog. For an unlocked group, only the mask
     * and more views react.
     */
    override fun onItemClick(data: Picture, position: Int, view: View, vararg args: Any) {
        if (group.isUnlock) {
            when (view.id) {
                R.id.mask -> {
                    if (data.hasFlag(Picture.STATE_PIXEL_LOADED)) {
                        // The picture code, tag and flag 262144 are transmitted before launching,
                        // so they are in place for the next screen. Record-state flag 1 picks the
                        // editor over the tutorial.
                        transmit("picture", true, value = data.code)
                        setTransmitTag("work")
                        setTransmitFlag(262144, true)
                        if (Preferences.recordState.hasFlags(1)) {
                            launchActivity(OldCrossStitchActivity::class.java)
                        } else {
                            launchActivity(TutorialActivity::class.java)
                        }
                    } else {
                        // A picture without STATE_PIXEL_LOADED cannot be opened yet, so a loading
                        // notice is shown instead.
                        val dialog = AlertDialog.Builder(this)
                            .setTitle(R.string.loading)
                            .setMessage(R.string.try_soon)
                            .setPositiveButton(R.string.ok, null)
                            .create()
                        // The positive button is tinted in the callback after the dialog is shown
                        // through the fragment; the safe call leaves things unchanged if getButton
                        // returns null.
                        DialogStateHandler.createFragmentWithCallbacks(dialog, supportFragmentManager, null) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                ?.setTextColor(resources.getColor(R.color.dialog_posi))
                        }
                    }
                }
                R.id.more -> WorkMorePopup.show(this, mBinding.root, view, this, this, data)
            }
        } else {
            showUnlockDialog(false)
        }
    }

    /**
     * Returns false only when code 13 pays successfully. Every other path returns true, including
     * a failed payment and unknown codes, which do nothing.
     */
    override fun isUnlocked(code: Int, vararg args: Any): Boolean {
        when (code) {
            // Try to pay for the group; open the buy dialog if that fails
            13 -> {
                if (unlockGroup()) {
                    // Here the footer is hidden only on tablets. Other devices rely on the dismiss
                    // listener built in showUnlockDialog.
                    if (tablet) {
                        if (group.hasFlag(1)) {
                            mBinding.footer.visibility = View.GONE
                        }
                    }
                    return false
                }
                unlockRequested = true
                showBuyDialog()
            }
            0 -> showBuyDialog()
            8 -> launchActivity(PolicyActivity::class.java)
            9 -> launchActivity(TermsActivity::class.java)
            // Codes 15 and 16 open the store page or the feedback mail and then apply the bottom
            // slide-in transition.
            15 ->
                AppStoreOpener.openAppStorePage(this, VersionInfo.applicationId, "")
                    .also { overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg) }
            16 ->
                FeedbackMailer.sendFeedback(this, R.string.email, R.string.app_name, VersionInfo.versionName)
                    .also { overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg) }
        }
        return true
    }

    override fun onAdShown(isRewarded: Boolean, highPriority: Boolean, category: String) {
        super<AdLoadListener>.onAdShown(isRewarded, highPriority, category)
    }

    fun onAdClosed(success: Boolean, isRewarded: Boolean, adType: String?) {
        "native" == adType
    }

    override fun onAdLoadFailed(isRewarded: Boolean, highPriority: Boolean, category: String) {
        super<AdLoadListener>.onAdLoadFailed(isRewarded, highPriority, category)
    }

    override fun registerPermissionListener(listener: PermissionResultListener) {
        this.permissionListener = listener
    }

    /**
     * Offers the result to the registered listener first. If it returns true, the listener is
     * dropped so it gets one result. If there is no listener or it returns false, the result goes
     * to the base class and the listener stays registered.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val listener = permissionListener
        val handled = listener?.onPermissionResult(requestCode, grantResults) == true
        if (handled) {
            permissionListener = null
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
