/*
 * Process-wide store of persisted counters, dates and flags, each a PrefValue keyed by its string
 * and bound to App.instance when the object first loads. It also offers derived values: today's
 * day index, the VIP check and a cached screen density. Because every field reads App.instance,
 * the object must not load before App.onCreate has assigned it.
 */
package com.ixtafen.cross_stitch

import android.annotation.SuppressLint
import app.prefs.flags.IntFlags
import app.prefs.flags.ObservableLongFlags
import app.prefs.PrefValue
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.cross_stitch.bitmap.DeviceHelper
import com.ixtafen.util.BootClock
import com.ixtafen.util.SettingsReader

@SuppressLint("StaticFieldLeak")
object Preferences {

    // The name Kotlin and Java callers reach the object by.
    @JvmField
    val instance: Preferences = this

    /**
     * Today's day index, recomputed on each read.
     */
    val today: Int
        get() = BootClock.getBootDay(App.instance)

    val videoCount: PrefValue<Int> = PrefValue(App.instance, "video_count", 0, "激励数")
    val interstitialCount: PrefValue<Int> = PrefValue(App.instance, "interstitial_count", 0, "插屏数")

    val importCount: PrefValue<Int> = PrefValue(App.instance, "import_count", 0)

    /**
     * 轮盘抽奖次数
     */
    val spinTimes: PrefValue<Int> = PrefValue(App.instance, "spin_times", 0, "转盘次数")
    val unlockGroups: PrefValue<Int> = PrefValue(App.instance, "unlock_groups", 0, "解锁图组数")
    val acceptPolicy: PrefValue<Boolean> = PrefValue(App.instance, "acceptPolicy", false)
    val firstDate: PrefValue<Int> = PrefValue(App.instance, "first_date", 0)
    val autoDailyBonus: PrefValue<Int> = PrefValue(App.instance, "auto_daily_bonus", 1)
    var visibleThumbnail: PrefValue<Boolean> =
        PrefValue(App.instance, "visible_thumbnail", true)

    /**
     * These are declared var, so callers may replace the PrefValue object itself and not only its
     * value.
     */
    var signDate: PrefValue<Int> = PrefValue(App.instance, "sign_date", 0)
    var signTimes: PrefValue<Int> = PrefValue(App.instance, "sign_times", 0)
    var finishCount: PrefValue<Int> = PrefValue(App.instance, "finish_count", 0)
    var finishFreeCount: PrefValue<Int> = PrefValue(App.instance, "finish_free_count", 0)
    var version: PrefValue<Int> = PrefValue(App.instance, "version", 0)

    val lastOpenDate: PrefValue<Int> = PrefValue(App.instance, "last_open_date", 0)
    /**
     * Defaults to the day index at the moment this object first loads.
     */
    val createDay: PrefValue<Int> = PrefValue(App.instance, "createDay", today)
    /**
     * DayOffsetProvider is passed as the provider. When gproperty.updateRes is true, the stored
     * value is overwritten with -300 every time the object loads.
     */
    val dayOffset: PrefValue<Int> = PrefValue(App.instance, "dayOffset", 0, provider = DayOffsetProvider).also {
        if (SettingsReader.getBoolean(App.instance, "gproperty.updateRes", false)) {
            it.value = -300
        }
    }
    val observableFlags: ObservableLongFlags = ObservableLongFlags()
    val recordState: IntFlags = IntFlags(App.instance, "record_state");

    /**
     * 记录位 1024 已设置且远程开启 vipEnable，或调试 VIP 开关打开
     */
    val isVipEnabled: Boolean
        get() = recordState.hasFlags(1024) && EwConfigSDK.umengSource.getBooleanValue("vipEnable") || DebugSettings.getVipSwitch().value

    /**
     * 0f means not yet computed. The first read of density fills it, and later reads reuse it.
     */
    private var cachedDensity = 0f

    val density: Float get() {
        if (cachedDensity == 0f) {
            val app = App.instance
            // Large screens scale the system density by 1.5, so a density of 2.0 becomes 3.0.
            cachedDensity = if (DeviceHelper.isLargeScreen(app)) {
                1.5f * app.resources.displayMetrics.density
            } else {
                app.resources.displayMetrics.density
            }
        }
        return cachedDensity
    }
}
