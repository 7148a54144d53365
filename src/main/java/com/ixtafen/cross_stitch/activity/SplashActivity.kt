package com.ixtafen.cross_stitch.activity

import android.os.Bundle
import android.view.View
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.abstractadlib.BaseSplashAd
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.activity.base.SDKActivity
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.cross_stitch.databinding.ActivitySplashBinding
import com.ixtafen.cross_stitch.listener.FinishableCallback
import com.ixtafen.img_loader.thread.TaskExecutor
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.callback.PolicyExitCallback
import com.inapp.cross.stitch.jrtt.R

/**
 * The launcher: consent on the first start, then the game data, the splash ad and the main screen.
 */
class SplashActivity : SDKActivity() {
    private lateinit var binding: ActivitySplashBinding
    private var splashAd: BaseSplashAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.loading.visibility = View.INVISIBLE
        binding.progressBar.max = 1000
        binding.schoolAge.setOnClickListener { EwPolicySDK.newNoticeBuilderFor(this).show2() }
        if (Preferences.acceptPolicy.value) {
            loadData()
        } else if (savedInstanceState == null) {
            EwPolicySDK.newPolicyTipBuilder(this).setPolicyListener(object : PolicyExitCallback {
                override fun onAgree() {
                    Preferences.acceptPolicy.value = true
                    EwPolicySDK.newNoticeBuilderFor(this@SplashActivity)
                        .setOnDismissListener { loadData() }
                        .show2()
                }

                override fun onExit() = finish()
            }).show2()
        }
    }

    /** Loads the game data in the background; the splash ad loads meanwhile. */
    private fun loadData() {
        splashAd = AdManager.createSplash(this, binding.splashContainer) { openMain() }
        loading.onStart()
        TaskExecutor.execute(Runnable {
            DBHelper.instance.checkData(loading)
            loading.onFinish()
            runOnUiThread {
                // The lists notify the screens that show them, on the main thread.
                DB.initializeList()
                splashAd?.requestJump()
            }
        })
    }

    private fun openMain() {
        launchActivity(MainActivity::class.java)
        finish()
    }

    /** Shows the data's loading progress, 0 to 1000, from any thread. */
    private val loading = object : FinishableCallback {
        override fun onStart() = runOnUiThread {
            binding.loading.visibility = View.VISIBLE
            onProgress(0)
        }

        override fun onProgress(progress: Int) = runOnUiThread {
            binding.progressBar.progress = progress
            binding.loadingText.text = getString(R.string.splash_loading, progress / 10)
        }

        override fun onFinish() = onProgress(1000)
    }
}
