/*
 * Decides whether a config condition applies now by checking its time window and then any required
 * user properties.
 */
package com.ixtafen.config.param

import com.ixtafen.config.util.RemoteSourceChecker
import com.ixtafen.event.EwEventSDK

data class Condition(
    val version: Int,
    val limitEndTime: Boolean? = null,
    val time: Long = 0L,
    val properties: Map<String, String>? = null
) {
    fun isEffective(): Boolean {
        // With time T, true means the condition holds up to and including T, false means only
        // after T, and null ignores time.
        val isTimeEffective = when (limitEndTime) {
            true -> System.currentTimeMillis() <= time
            false -> System.currentTimeMillis() > time
            null -> true
        }
        if (!isTimeEffective) {
            return false
        }
        // The properties count only when isDefaultEnabled is set.
        if (RemoteSourceChecker.isDefaultEnabled) {
            properties?.forEach {
                if (it.value != EwEventSDK.getProperty(it.key)) {
                    return false
                }
            }
        }
        return true
    }
}
