/*
 * Keeps a per-day bit set in preferences so that day-based Adjust events fire at most once a day.
 * resetDailyIfNewDay clears the bits when the day number changes, and trackDailyUse reports only
 * while bit 1 gets through addFlagsIfUnset.
 */
package com.ixtafen.cross_stitch.helper

import app.prefs.flags.LongFlags
import app.prefs.PrefValue
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.Preferences

object DailyEventTracker {
    val dailyState = LongFlags(App.instance, "daily_state")
    private val lastEventDate = PrefValue(App.instance, "last_event_date", 0)

    fun resetDailyIfNewDay() {
        // Whole days since the epoch in UTC, at 86,400,000 ms per day, so 172,800,000 ms gives day
        // 2.
        val day = System.currentTimeMillis() / (24 * 60 * 60 * 1000)
        if (lastEventDate.value != day.toInt()) {
            lastEventDate.value = day.toInt()
            // Clearing the bits lets trackDailyUse report again on the new day.
            dailyState.clear()
        }
    }

    // Reports day-1 and day-7 use to Adjust at most once per day.
    fun trackDailyUse() {
        // Bit 1 marks today as reported, and the block runs only when addFlagsIfUnset returns
        // true.
        if (dailyState.addFlagsIfUnset(1L)) {
            dailyState.addFlags(1L)
            // Example: createDay 20 and today 27 give day 7.
            val day = with(Preferences){ today - createDay.value }
            when(day) {
                1 -> Adjust.trackEvent(AdjustEvent("ngu7va"))
                7 -> Adjust.trackEvent(AdjustEvent("ikxbai"))
            }
        }
    }
}
