package com.ixtafen.cross_stitch.activity

import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.activity.base.PortraitActivity
import com.ixtafen.cross_stitch.bitmap.AppStoreOpener
import com.ixtafen.cross_stitch.config.DailyBonusConfig
import com.ixtafen.cross_stitch.config.VersionUpgrade
import com.ixtafen.cross_stitch.databinding.ActivityMainBinding
import com.ixtafen.cross_stitch.dialog.ActivationDialog
import com.ixtafen.cross_stitch.dialog.DFBaseAlertDialog
import com.ixtafen.cross_stitch.dialog.SignDialog
import com.ixtafen.cross_stitch.dialog.TurntableDialog
import com.ixtafen.cross_stitch.dialog.UnlockChecker
import com.ixtafen.cross_stitch.fragment.LeftMenuFragment
import com.ixtafen.cross_stitch.helper.DailyEventTracker
import com.ixtafen.cross_stitch.listener.BackPressListener
import com.ixtafen.cross_stitch.listener.PermissionResultListener
import com.ixtafen.cross_stitch.listener.PermissionResultRegistrar
import com.ixtafen.cross_stitch.recycler.adapter.MainPageAdapter
import com.ixtafen.util.FeedbackMailer
import com.ixtafen.util.SnackbarUtil
import com.ixtafen.util.VersionInfo
import com.inapp.cross.stitch.jrtt.R

/**
 * The main screen: the drawer menu and the pager with the home, gallery and purchased pages.
 */
class MainActivity : PortraitActivity(), PermissionResultRegistrar, UnlockChecker {
    lateinit var binding: ActivityMainBinding
        private set
    private var backPressListener: BackPressListener? = null
    private var permissionListener: PermissionResultListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Pages switch from the drawer; swiping stays with the pages' own pagers.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.adapter = MainPageAdapter(this)
        // The drawer's daily bonus badge follows a claim made while the drawer was closed.
        binding.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                (supportFragmentManager.findFragmentById(R.id.drawer) as? LeftMenuFragment)?.updateSignBadge()
            }
        })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.drawer, LeftMenuFragment()).commit()
            showStartDialogs()
            VersionUpgrade.showUpgradeDialog(this)
            DailyEventTracker.trackDailyUse()
        } else {
            // The gate holds on every creation; the re-created screen drops the one it showed.
            showActivationGate()
        }
    }

    /** The VIP activation gate while it applies, otherwise the daily bonus once a day. */
    private fun showStartDialogs() {
        if (showActivationGate()) return
        val today = Preferences.today
        if (Preferences.autoDailyBonus.value != today && DailyBonusConfig.isReady() && SignDialog.todayCoinReward() != null) {
            Preferences.autoDailyBonus.value = today
            showDailyBonus()
        }
    }

    /** Shows the VIP activation gate while vipEnable is on and no code was accepted (bit 1024); true when shown. */
    private fun showActivationGate(): Boolean {
        if (!EwConfigSDK.umengSource.getBooleanValue("vipEnable") || Preferences.recordState.hasFlags(1024)) return false
        ActivationDialog(this).showFragment(supportFragmentManager)
        return true
    }

    private fun showDailyBonus() {
        (SignDialog.dialogType.getBuilder()(this) as DFBaseAlertDialog).showFragment(supportFragmentManager)
    }

    /** The import screen closes when storage access is refused (flag 32) or off for good (64); this says why. */
    override fun showInterstitialAds() {
        if (hasTransmitFlag(32)) {
            SnackbarUtil.showSnackbar(binding.root, R.string.permission_confirm_read, 0xff5adeff.toInt(), 0xff2b262d.toInt(), 0xffffffff.toInt())
        } else if (hasTransmitFlag(64)) {
            SnackbarUtil.showSnackbarWithSettings(this, binding.root, R.string.permission_never_read, 0xff5adeff.toInt(), 0xff2b262d.toInt(), 0xffffffff.toInt())
        }
    }

    fun setCurrentTab(position: Int) {
        binding.viewPager.setCurrentItem(position, false)
        closeDrawer()
    }

    fun closeDrawer() = binding.drawerLayout.closeDrawer(GravityCompat.START)

    /** The drawer's daily bonus item. */
    fun openDailyBonus() {
        closeDrawer()
        showDailyBonus()
    }

    fun setBackPressListener(listener: BackPressListener?) {
        backPressListener = listener
    }

    override fun onBackPressed() {
        if (backPressListener?.onBackPressed() == true) return
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    /** The permission was requested by the caller; [listener] gets its result. */
    fun requestStoragePermission(listener: PermissionResultListener) = registerPermissionListener(listener)

    override fun registerPermissionListener(listener: PermissionResultListener) {
        permissionListener = listener
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (permissionListener?.onPermissionResult(requestCode, grantResults) == true) {
            permissionListener = null
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun isUnlocked(position: Int, vararg args: Any): Boolean {
        when (position) {
            0 -> TurntableDialog(this).showFragment(supportFragmentManager)
            8 -> launchActivity(PolicyActivity::class.java)
            9 -> launchActivity(TermsActivity::class.java)
            15 -> AppStoreOpener.openAppStorePage(this, VersionInfo.applicationId, "")
            16 -> FeedbackMailer.sendFeedback(this, R.string.email, R.string.app_name, VersionInfo.versionName)
        }
        return true
    }
}
