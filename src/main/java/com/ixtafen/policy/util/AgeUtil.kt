package com.ixtafen.policy.util

import java.util.Calendar

/**
 * Age from a birthday in epoch ms; 0 or less means the birthday is unknown.
 */
object AgeUtil {

    fun getAge(birthMillis: Long): Int {
        if (birthMillis <= 0L) return 0
        val now = Calendar.getInstance().apply { timeInMillis = ServerTimeUtil.currentTime() }
        val birth = Calendar.getInstance().apply { timeInMillis = birthMillis }
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
        if (month < 0 || month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) age--
        return maxOf(age, 0)
    }

    /**
     * An unknown birthday is not restricted.
     */
    fun isMinor(birthMillis: Long): Boolean = birthMillis > 0L && getAge(birthMillis) < 18
}
