/*
 * Sets up the application in the main process only: it publishes the singleton, loads debug
 * values, sizes the image cache, starts the SDK stack and the ad factories, opens the database and
 * runs a once-per-day coin sync. Other processes run only MultiDex and the base onCreate. Order
 * matters here, because several objects read App.instance as soon as they load.
 */
package com.ixtafen.cross_stitch

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import app.image.cache.ImageLoader
import app.prefs.Prefs
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.cross_stitch.config.SidebarConfig
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.cross_stitch.helper.DailyEventTracker
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.callback.HealthTipsCallback
import com.ixtafen.proxy.init.SdkInitBuilder
import com.ixtafen.util.VersionInfo

class App : Application() {

    /**
     * Set only in the main process. Reading it in any other process throws, because the lateinit
     * is never assigned there.
     */
    companion object AppInstanceHolder {
        lateinit var instance: App
    }

    private fun syncGolds() {
        // A day index from BootClock, so the block runs on the first launch of each day.
        val currentDay = Preferences.today
        // lastOpenDate starts at 0, so the first launch ever, and the first launch after each day
        // change, resets the watch count and logs the coin total once.
        if (Preferences.lastOpenDate.value != currentDay) {
            Preferences.lastOpenDate.value = currentDay
            SidebarConfig.watchTimes.value = 0
            EwEventSDK.getPrimaryPlatform().logEvent(this,"user_golds", mapOf("golds" to Item.COIN.count()))
        }
        // Runs on every call, outside the day check, so DailyEventTracker applies its own new-day
        // test.
        DailyEventTracker.resetDailyIfNewDay()
    }

    /**
     * 判断是否为主进程（进程名与包名相同）
     */
    private fun isMainProcess(context: Context): Boolean {
        val pid = android.os.Process.myPid()
        // A failed cast or a missing service gives null here, and the next check then treats the
        // process as the main one.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val processes = am?.runningAppProcesses
        if (processes == null || processes.isEmpty()) return true // 无法判断时默认为主进程

        for (process in processes) {
            if (process.pid == pid) {
                return context.packageName == process.processName
            }
        }
        return false // 未找到当前进程信息
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed before onCreate so that classes in secondary dex files can load once
        // initialisation starts.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        //仅在主进程中执行初始化
        if (isMainProcess(this)) {
            // This must come first. Preferences and DebugSettings read App.instance in their
            // initialisers, so syncGolds and anything else that loads them has to follow this
            // assignment.
            instance = this
            // The debug panel's stored values (switches, config overrides) are read from here on.
            DebuggerRegistry.loadPreferences(this)
            //初始化 ImageLoader
            ImageLoader.maxCacheKb = (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()
            // The policy flag is read from the raw acceptPolicy key, which is the same key
            // Preferences.acceptPolicy stores. When the policy callback fires, it forwards accept
            // and channel to VersionInfo together with ResetCreateDayCallback and
            // NoOpIntPairCallback.
            SdkInitBuilder(instance)
                    .enableConfig()
                    .enableAnalytics()
                    .setChannel("jrtt", Prefs.getBoolean(this, "acceptPolicy", false))
                    .setDebugMode(false)
                    .setAppKey("YOUR_APP_KEY")
                    .setAnalyticsAppKey("YOUR_ANALYTICS_APP_KEY")
                    .setConfigSource(EwConfigSDK.getUmengSource())
                    .setEventPlatforms(EwEventSDK.getPrimaryPlatform(), EwEventSDK.getSecondaryPlatform())
                    .enableEvents()
                    .setTrackingToken("YOUR_TRACKING_TOKEN", false)
                    .enableTracking()
                    .enableAds()
                    .setAdAppKeys("YOUR_AD_APP_ID", "YOUR_AD_APP_KEY")
                    .setPolicyCallback { accept: Boolean, channel: String ->
                        VersionInfo.initialize(
                            this, accept,
                            channel, false,
                            ResetCreateDayCallback, NoOpIntPairCallback
                        )
                    }
                    .init()
            // Registers the factories in this order: reward video, interstitial, banner, native
            // controller and splash. Each factory builds an ad only when AdManager invokes it.
            AdManager.init(this, ActivityAdFactory, RewardAdFactory, BannerAdFactory, SplashAdFactory, AdContainerFactory)

            //初始化 DBHelper
            DBHelper(instance)
            // Placed after SDK setup and database creation. It may log user_golds with the current
            // coin count.
            syncGolds()

            // From here on, config values that are set pass through ConfigListener, which can
            // rewrite daily_bonus_config.
            EwConfigSDK.setAnalyticsHook(ConfigListener());

            // Play-time tips for minors: at 20:00 and 21:00 (server time) on the allowed days, the screen in front
            // shows the tip when the time is outside the allowed window.
            EwPolicySDK.Builder(this).withListener(object : HealthTipsCallback {
                // A minor outside the allowed play time has read the tip: the game closes.
                override fun onKnown() {
                    (getSystemService(ACTIVITY_SERVICE) as ActivityManager).appTasks.forEach { it.finishAndRemoveTask() }
                }
            }).start2()
        }
    }
}
