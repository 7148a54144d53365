package com.ixtafen.policy.util

import android.content.Context
import com.ixtafen.config.EwConfigSDK
import java.util.Calendar

/**
 * Days besides Friday on which minors may play: Saturday, Sunday and the holidays listed in the
 * remote value "ew_policy_holidays" (comma-separated yyyyMMdd).
 */
object TimeWindowUtil {

    @Volatile
    private var holidays: Set<String> = emptySet()

    fun refresh(context: Context) {
        holidays = EwConfigSDK.umengSource.getStringValue("ew_policy_holidays", "")
            .split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
    }

    fun isInWindow(cal: Calendar): Boolean {
        val day = cal.get(Calendar.DAY_OF_WEEK)
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) return true
        val date = "%04d%02d%02d".format(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
        return date in holidays
    }
}
