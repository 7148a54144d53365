/*
 * Supplies the default for Preferences.dayOffset. It returns 0 when the first installed version is
 * below 117, and otherwise the BootClock day-index gap between now and the same moment moved into
 * 2018.
 */
package com.ixtafen.cross_stitch

import com.ixtafen.util.BootClock
import com.ixtafen.util.VersionInfo
import java.util.Calendar

object DayOffsetProvider : () -> Int {
    override fun invoke(): Int {
        val fv = VersionInfo.firstVersion
        if (fv < 117) {
            return 0
        } else {
            val date = Calendar.getInstance()
            date[Calendar.YEAR] = 2018
            val cDate = date.time.time
            val nDate = System.currentTimeMillis()
            return BootClock.localDayIndex(nDate) - BootClock.localDayIndex(cDate)
        }
    }
}
