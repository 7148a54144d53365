/*
 * Works out a day index for the current device boot and caches it in two fields. getBootDay
 * refreshes the cache through refreshBootDay when the local day changes or nothing is cached.
 * refreshBootDay compares the day of the boot instant with the bootDate stored in the ParamPool.
 * On a mismatch it asks detectShutdown whether a reboot happened, and a reboot rewrites bootDate
 * and bootOffset. The other helpers convert millis to day numbers and format or parse yyyy-MM-dd
 * dates.
 */
package app.boot.stats

import app.analytics.core.params.ParamPool
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object BootDateTracker {
    /**
     * Both caches start at 0, which getBootDay treats as not yet computed.
     */
    private var bootDay = 0
    private var lastDay = 0
    
    // 将毫秒时间转换为天数（自纪元以来）
    fun toDayIndex(timeMillis: Long): Int {
        // 使用时区偏移来调整时间戳
        val timezoneOffset = TimeZone.getDefault().rawOffset
        // The shift uses rawOffset, which leaves out daylight saving; with UTC+8 (28,800,000 ms),
        // 57,600,000 ms maps to (57,600,000+28,800,000)/86,400,000 = day 1.
        return ((timeMillis + timezoneOffset) / 86400000L).toInt()
    }
    
    // 将毫秒时间转换为天数（数值）
    fun millisToDays(millis: Long): Int {
        // Plain duration-to-days division with no time zone shift, truncating toward zero.
        return (millis / 86400000L).toInt()
    }
    
    // 存储启动时间
    private fun storeBootDate(statusPool: ParamPool) {
        val currentTime = System.currentTimeMillis()
        val uptimeMillis = SystemClock.elapsedRealtime()
        // Wall-clock time minus the time elapsed since boot gives the boot instant.
        val bootTime = currentTime - uptimeMillis
        
        val days = toDayIndex(bootTime)
        
        statusPool.putInt("bootDate", days)
        
        // 存储启动时间与天数开始时间之间的时间偏移（毫秒）
        val dayStartInMillis = days * 86400000L - TimeZone.getDefault().rawOffset
        // The offset is how far the boot time lies past local midnight of the boot day; a boot at
        // 10:00 local stores 36,000,000.
        val offset = bootTime - dayStartInMillis
        statusPool.putLong("bootOffset", offset)
    }
    
    // 检测关机状态
    private fun detectShutdown(context: Context, statusPool: ParamPool): Boolean {
        val shutdown = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // 尝试使用新方法获取启动计数
                val newBootCount = Settings.Global.getInt(
                    context.contentResolver,
                    Settings.Global.BOOT_COUNT
                )
                // An absent stored count reads as 0, so the first check reports a reboot unless
                // the system count is also 0.
                val oldBootCount = statusPool.getInt("bootCount") ?: 0
                // 启动计数变化说明设备重启过
                if (oldBootCount != newBootCount) {
                    statusPool.putInt("bootCount", newBootCount)
                    true
                } else {
                    false
                }
            } catch (ignored: Settings.SettingNotFoundException) {
                // 如果设置不存在，回退到shutdown标记
                statusPool.getBoolean("shutdown") ?: true
            }
        } else {
            // 使用旧方法获取关机状态
            statusPool.getBoolean("shutdown") ?: true
        }
        
        if (shutdown) {
            // 检测到关机，重置shutdown标记并重新存储日期
            statusPool.putBoolean("shutdown", false)
            // Clearing the flag and storing bootDate and bootOffset again makes later checks read
            // the new boot.
            storeBootDate(statusPool)
        }
        
        return shutdown
    }
    
    // 刷新启动天数
    private fun refreshBootDay(context: Context, statusPool: ParamPool) {
        val oldDays = statusPool.getInt("bootDate") ?: 0
        val days1 = toDayIndex(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        val days2 = toDayIndex(System.currentTimeMillis())
        
        // If the boot instant still falls on the stored bootDate, today's index is used; otherwise
        // the stored day plus whole days since that day's midnight is used.
        bootDay = if (days1 != oldDays) {
            // 检测关机状态，如果检测到关机，更新oldDays
            val isShutdown = detectShutdown(context, statusPool)
            val newBias = if (isShutdown) {
                statusPool.getInt("bootDate") ?: 0
            } else {
                oldDays
            }
            // 获取启动偏移量并计算实际天数
            val offset = statusPool.getLong("bootOffset") ?: 0L
            // Example: a boot at 10:00 (offset 36,000,000) with 30 hours uptime gives
            // (108,000,000+36,000,000)/86,400,000 = 1 extra day.
            val timeSinceBoot = millisToDays(SystemClock.elapsedRealtime() + offset)
            newBias + timeSinceBoot
        } else {
            days2
        }
        
        // Recording today lets getBootDay skip refreshes until the local day changes.
        lastDay = days2
    }
    
    // 获取启动天数
    fun getBootDay(context: Context, statusPool: ParamPool): Int {
        val today = toDayIndex(System.currentTimeMillis())
        
        // 检查是否需要刷新启动天数
        if (today != lastDay || lastDay == 0 || bootDay == 0) {
            refreshBootDay(context, statusPool)
        }
        
        return bootDay
    }
    
    // 计算两个日期之间的天数
    fun daysBetween(startDate: Date, endDate: Date): Int {
        val startDays = toDayIndex(startDate.time)
        val endDays = toDayIndex(endDate.time)
        // Both ends are counted, so two times on the same local day give 1.
        return endDays - startDays + 1
    }
    
    // 格式化日期为 yyyy-MM-dd 格式
    fun formatDate(date: Date): String {
        // A new formatter is built on each call, in the default locale.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(date)
    }
    
    // 解析日期字符串为 Date 对象
    fun parseDate(dateString: String): Date? {
        return try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            dateFormat.parse(dateString)
        } catch (ignored: Exception) {
            null
        }
    }
}
