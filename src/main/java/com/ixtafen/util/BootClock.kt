package com.ixtafen.util

import app.prefs.Prefs
import com.ixtafen.policy.EwPolicySDK

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings

import java.util.TimeZone

/**
 * BootClock — 跨启动的天数计算器
 *
 * - USE_POLICY_TIME 为 true 时：`getBootDay(context)` 直接返回 `localDayIndex(now())`，
 *   `now()` 取自 EwPolicySDK，不读缓存也不做 reboot 回溯。
 * - USE_POLICY_TIME 为 false 时：结合开机时刻快照（bootDate / bootOffset）
 *   与 reboot 检测（`Settings.Global.boot_count` 或 `shutdown` 标志）推算天数。
 */
object BootClock {

    /**
     * BootClock 时间源开关。
     *
     * - `true`：用 EwPolicySDK 提供的时间。
     * - `false`：用本地 `System.currentTimeMillis()`。
     */
    private const val USE_POLICY_TIME = true

    /**
     * 返回"BootClock 当前认为的时刻"。
     *
     * USE_POLICY_TIME = true  → EwPolicySDK 提供的时间
     * USE_POLICY_TIME = false → System.currentTimeMillis()
     */
    fun now(): Long {
        return if (USE_POLICY_TIME) EwPolicySDK.serverTime
        else System.currentTimeMillis()
    }

    /**
     * 时间戳转本地日期索引（按默认时区的 rawOffset 取 floor）。
     * 只做纯算术；缓存归属到 [getBootDay]。
     */
    @JvmStatic
    fun localDayIndex(ms: Long): Int =
        ((ms + TimeZone.getDefault().rawOffset) / 86_400_000).toInt()

    /**
     * 以 epoch=0 为基准把毫秒数换算为日期索引，
     * 用于 reboot 后由 elapsedRealtime 恢复计数。
     */
    @JvmStatic
    fun utcDayIndex(rawUptimeMs: Long): Int =
        (rawUptimeMs / 86_400_000).toInt()

    @JvmStatic
    fun getBootDay(context: Context): Int {
        // 策略时间模式：不读 bootDate/bootOffset，不做 reboot 检测。
        if (USE_POLICY_TIME) {
            return localDayIndex(now())
        }

        // 本地模式：stored snapshot + reboot 检测 + recover，按本地日期缓存
        val todayIndex = localDayIndex(System.currentTimeMillis())
        // Recomputes on the first call, while bootDay is still 0, and again whenever the local day
        // changes. Otherwise the cached value is returned.
        if (todayIndex != cachedDay || cachedDay == 0 || bootDay == 0) {
            refreshBootDay(context)
        }
        return bootDay
    }

    private fun refreshBootDay(context: Context) {
        val storedDate = Prefs.getInt(context, "bootDate", 0)
        // Local day of the boot moment: wall clock minus the time since boot.
        val todayStableDate = localDayIndex(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        val todayIndex = localDayIndex(System.currentTimeMillis())

        if (todayStableDate == storedDate) {
            // 开机日期与存储一致：直接取今天的本地 dayIndex。
            bootDay = todayIndex
        } else {
            // 开机日期不一致：由存储的 bootDate 加上 elapsedRealtime + bootOffset 换算出的天数推算。
            val reboot = detectReboot(context)
            // detectReboot may rewrite bootDate through saveBootInfo, so it is read again here.
            val effectiveStoredDate = if (reboot) Prefs.getInt(context, "bootDate", 0) else storedDate
            val storedOffset = Prefs.getLong(context, "bootOffset", 0)
            // For example, 30 h of elapsedRealtime plus a stored offset of 20 h is 50 h, which
            // adds 2 days to the stored date.
            val recoveredFromPreviousBoot = utcDayIndex(SystemClock.elapsedRealtime() + storedOffset)
            bootDay = effectiveStoredDate + recoveredFromPreviousBoot
        }
        cachedDay = todayIndex
    }

    /**
     * 0 means not yet computed. Both values live only in memory and are reassigned only by
     * refreshBootDay.
     */
    private var bootDay = 0
    private var cachedDay = 0

    /**
     * 检测是否发生重启。
     *
     * 1. API 24 及以上：比较 `Settings.Global.boot_count` 与存储的 `bootCount`，
     *    变化时更新存储并视为 reboot；读取失败（`SettingNotFoundException`）时用 `shutdown` 标志。
     * 2. API 24 以下：只用 `shutdown` 标志（默认 true）。
     *
     * 检测到 reboot 时清除 `shutdown` 标志并保存本次开机信息。
     */
    private fun detectReboot(context: Context): Boolean {
        val bootReceiverFlag: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bootReceiverFlag = try {
                val newCount = Settings.Global.getInt(context.contentResolver, "boot_count")
                val oldCount = Prefs.getInt(context, "bootCount", 0)
                if (oldCount == newCount) {
                    false
                } else {
                    // Storing the new count means the same boot is reported as a reboot only once.
                    Prefs.putValues(context, "bootCount", null, newCount, null, null)
                    true
                }
            } catch (e: Settings.SettingNotFoundException) {
                // 读不到 boot_count 时退回 shutdown 标志
                Prefs.getBoolean(context, "shutdown", true)
            }
        } else {
            // API < N：只能依赖 shutdown 标志
            bootReceiverFlag = Prefs.getBoolean(context, "shutdown", true)
        }

        // No reboot leaves the shutdown flag and the stored boot info untouched.
        if (!bootReceiverFlag) return false

        // 消费 shutdown flag + 持久化最新 bootDate/bootOffset 以备下次 recovery。
        Prefs.putBoolean(context, "shutdown", false)
        saveBootInfo(context)
        return true
    }

    /**
     * 保存本次开机信息：
     *
     * - `bootDate` = 开机时刻的本地 dayIndex
     * - `bootOffset` = 开机时刻距该日本地零点（按 rawOffset）的毫秒数
     */
    private fun saveBootInfo(context: Context) {
        // Boot moment as a wall-clock timestamp.
        val bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val bootDate = localDayIndex(bootTime)
        Prefs.putValues(context, "bootDate", null, bootDate, null, null)
        // 开机当天本地零点对应的时间戳
        val localDayStart = bootDate * 86_400_000L - TimeZone.getDefault().rawOffset
        // For example, with rawOffset +8 h and a boot at 09:30 local time, bootOffset is
        // 34,200,000 ms (9.5 h).
        Prefs.putValues(context, "bootOffset", null, null, null, bootTime - localDayStart)
    }

}
