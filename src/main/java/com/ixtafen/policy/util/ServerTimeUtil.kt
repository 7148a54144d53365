package com.ixtafen.policy.util

import android.content.Context
import com.zenratra.sdk.dataacqu.network.ServerClock

/**
 * Time for the play-time rules: NTP server time once a sync has answered, the device clock until
 * then, and always the device clock while the debug switch "允许修改本地时间" is on.
 */
object ServerTimeUtil {

    fun init(context: Context) {
        ServerClock.getInstance().startSync()
    }

    /**
     * ServerClock itself answers with the device clock until a sync has succeeded.
     */
    fun currentTime(): Long =
        if (PolicyDebug.isUseLocalTime) System.currentTimeMillis() else ServerClock.getInstance().currentTimeMillis()
}
