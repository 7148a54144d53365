/*
 * Drives the side-menu drawer hosted by MainActivity. It marks which of three pager tabs is
 * selected, sends taps to tab switches, activities, dialogs and debug-only test actions, and shows
 * the coin balance and a daily-sign badge. The fragment registers on Item.COIN in onViewCreated
 * and unregisters in onDestroyView, so coin labels follow balance changes only while the view
 * exists. onResume applies the first tab highlight once and refreshes the badge every time. Each
 * handler needs the host to be MainActivity and returns without doing anything otherwise.
 */
package com.ixtafen.cross_stitch.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.cross_stitch.activity.ImportActivity
import com.ixtafen.cross_stitch.activity.MainActivity
import com.ixtafen.cross_stitch.activity.PolicyActivity
import com.ixtafen.cross_stitch.activity.TermsActivity
import com.ixtafen.cross_stitch.activity.TutorialActivity
import com.ixtafen.cross_stitch.bitmap.AppStoreOpener
import com.ixtafen.cross_stitch.bitmap.CoinFormatter
import com.ixtafen.cross_stitch.config.DailyBonusConfig
import com.ixtafen.cross_stitch.databinding.FragmentLeftMenuBinding
import com.ixtafen.cross_stitch.dialog.CommunityDialog
import com.ixtafen.cross_stitch.dialog.RedeemDialog
import com.ixtafen.cross_stitch.dialog.SignDialog
import com.ixtafen.cross_stitch.dialog.TurntableDialog
import com.ixtafen.cross_stitch.helper.GainLocation
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.notifier.ValueListener
import com.ixtafen.util.AppLogger
import com.ixtafen.util.FeedbackMailer
import com.ixtafen.util.VersionInfo
import com.inapp.cross.stitch.jrtt.R
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure

class LeftMenuFragment : Fragment(), View.OnClickListener, ValueListener<Int> {
    /**
     * Assigned in onCreateView; every other method reads it, so none may run before the view is
     * created.
     */
    private lateinit var mBinding: FragmentLeftMenuBinding
    /**
     * Set on the first onResume with a MainActivity host, so later resumes never overwrite a
     * selection made by clicks; it is not reset when the view is destroyed.
     */
    private var tabSelectionApplied = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentLeftMenuBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the addListener call in onViewCreated, so coin changes stop reaching a
        // binding whose view is gone.
        Item.COIN.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // A host other than MainActivity skips both the tab highlight and the badge refresh.
        val mainActivity = activity as? MainActivity ?: return
        if (!tabSelectionApplied) {
            tabSelectionApplied = true
            // Page index maps to a row: 0 home, 1 gallery, 2 purchased; any other index leaves all
            // three unselected.
            when (mainActivity.binding.viewPager.currentItem) {
                0 -> mBinding.menuHome.isSelected = true
                1 -> mBinding.menuGallery.isSelected = true
                2 -> mBinding.menuPurchased.isSelected = true
            }
        }
        // Runs on every resume, so the badge follows a sign reward claimed while the drawer's host
        // was paused.
        updateSignBadge()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mBinding.menuHome.setOnClickListener(this)
        mBinding.menuGallery.setOnClickListener(this)
        mBinding.menuImport.setOnClickListener(this)
        mBinding.menuPurchased.setOnClickListener(this)
        mBinding.menuFeedback.setOnClickListener(this)
        mBinding.menuTips.setOnClickListener(this)
        mBinding.addCoins.setOnClickListener(this)
        mBinding.menuRate.setOnClickListener(this)
        mBinding.menuDailyBonus.setOnClickListener(this)
        mBinding.menuTerms.setOnClickListener(this)
        mBinding.menuPolicy.setOnClickListener(this)
        mBinding.menuCommunity.setOnClickListener(this)
        mBinding.menuRedeem.setOnClickListener(this)
        mBinding.moreGame.setOnClickListener(this)

        // Test entries are only shown in debug mode
        if (VersionInfo.isDebug()) {
            mBinding.menuAddCoin.visibility = View.VISIBLE
            mBinding.menuAddCoin.setOnClickListener(this)
            mBinding.menuInterstitial.visibility = View.VISIBLE
            mBinding.menuInterstitial.setOnClickListener(this)
            mBinding.menuVideo.visibility = View.VISIBLE
            mBinding.menuVideo.setOnClickListener(this)
        }
        // Registered only after the views it writes to exist; removed again in onDestroyView.
        Item.COIN.addListener(this)

        // Hides the entry when the bonus config is not ready; updateSignBadge returns early in the
        // same case, so the badge keeps its layout default.
        if (!DailyBonusConfig.isReady()) {
            mBinding.menuDailyBonus.visibility = View.GONE
        }
        // Fills the label from the current balance so it is set before any change is reported.
        mBinding.coins.text = CoinFormatter.format(Item.COIN.count())

        mBinding.moreBanner.visibility = View.GONE
    }

    /**
     * A view matching no branch does nothing; each tab branch sets all three rows so exactly one
     * stays selected.
     */
    override fun onClick(v: View) {
        val mainActivity = activity as? MainActivity ?: return
        when (v) {
            mBinding.menuHome -> {
                mainActivity.setCurrentTab(0)
                mBinding.menuHome.isSelected = true
                mBinding.menuGallery.isSelected = false
                mBinding.menuPurchased.isSelected = false
            }
            mBinding.menuGallery -> {
                mainActivity.setCurrentTab(1)
                mBinding.menuHome.isSelected = false
                mBinding.menuGallery.isSelected = true
                mBinding.menuPurchased.isSelected = false
            }
            mBinding.menuPurchased -> {
                mainActivity.setCurrentTab(2)
                mBinding.menuHome.isSelected = false
                mBinding.menuGallery.isSelected = false
                mBinding.menuPurchased.isSelected = true
            }
            mBinding.menuImport -> {
                mainActivity.closeDrawer()
                mainActivity.launchActivity(ImportActivity::class.java)
            }
            mBinding.menuFeedback -> {
                mainActivity.closeDrawer()
                FeedbackMailer.sendFeedback(mainActivity, R.string.email, R.string.app_name, VersionInfo.getVersionName())
                mainActivity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg)
            }
            mBinding.menuRate -> {
                mainActivity.closeDrawer()
                AppStoreOpener.openAppStorePage(mainActivity, VersionInfo.getApplicationId(), "")
                mainActivity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg)
            }
            mBinding.addCoins -> {
                // Opens the dialog and then closes the drawer; the community entry leaves the
                // drawer open, and the daily bonus entry hands control to MainActivity.
                TurntableDialog(mainActivity).showFragment(mainActivity.supportFragmentManager)
                mainActivity.closeDrawer()
            }
            mBinding.menuRedeem -> {
                RedeemDialog(mainActivity).showFragment(mainActivity.supportFragmentManager)
                mainActivity.closeDrawer()
            }
            mBinding.menuCommunity -> {
                CommunityDialog(mainActivity).showFragment(mainActivity.supportFragmentManager)
            }
            mBinding.menuTips -> {
                mainActivity.closeDrawer()
                mainActivity.launchActivity(TutorialActivity::class.java)
            }
            mBinding.menuDailyBonus -> {
                mainActivity.openDailyBonus()
            }
            mBinding.menuPolicy -> {
                mainActivity.closeDrawer()
                mainActivity.launchActivity(PolicyActivity::class.java)
            }
            mBinding.menuTerms -> {
                mainActivity.closeDrawer()
                mainActivity.launchActivity(TermsActivity::class.java)
            }
            mBinding.moreGame -> {
                // no action
            }
            mBinding.menuAddCoin -> {
                EwConfigSDK.getUmengSource().getIntValue("config_language", 0)
                AppLogger.log("FireDailyUpdateTag", "umeng", UMRemoteConfig.getInstance().getConfigValue("config_language"))
                // Debug-only entry that grants 10000 coins tagged as a test gain.
                Item.COIN.gain(GainLocation.TEST, 10000)
            }
            mBinding.menuInterstitial -> {
                UMConfigure.setLogEnabled(true)
                UMRemoteConfig.getInstance().getConfigValue("ew_interstitial_switch")
                MobclickAgent.onEvent(mainActivity, "finish_picture")
            }
            mBinding.menuVideo -> {
                AdManager.showVideo(mainActivity)
            }
        }
    }

    override fun onValueChanged(value: Int, source: Any, vararg extras: Any?) {
        // Forwards the listener callback; the extras are ignored.
        onCoinChanged(value, source)
    }

    fun onCoinChanged(value: Int, tag: Any) {
        // Drops any report whose value no longer matches the balance. For example, if reports of
        // 100 and then 150 arrive after the count is already 150, only the 150 one updates the
        // label.
        if (value == Item.COIN.count()) {
            // Posting defers the text change to the view's main-thread queue, so a callback from
            // another thread still sets the text there.
            mBinding.root.post {
                updateCoinText(value)
            }
        }
    }

    private fun updateCoinText(count: Int) {
        mBinding.coins.text = CoinFormatter.format(count)
    }

    /**
     * SignDialog.todayCoinReward returning null means there is nothing to claim today; the red dot
     * and the reward text are shown or hidden together.
     */
    fun updateSignBadge() {
        if (!DailyBonusConfig.isReady()) return
        val signValue = SignDialog.todayCoinReward()
        val shouldShow = signValue != null
        // Views change only when the shown state flips. If the reward value changes while the
        // badge is already visible, the old text stays.
        if ((mBinding.redTip.visibility == View.VISIBLE) != shouldShow) {
            if (shouldShow) {
                mBinding.redTip.visibility = View.VISIBLE
                mBinding.dailyCoins.visibility = View.VISIBLE
                // A reward of 50 shows as "+50".
                mBinding.dailyCoins.text = "+$signValue"
            } else {
                mBinding.redTip.visibility = View.GONE
                mBinding.dailyCoins.visibility = View.GONE
            }
        }
    }
}
