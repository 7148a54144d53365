/*
 * Passes the context and key to f.a and returns its result, or null while the private enabled flag
 * is false.
 */
package com.ixtafen.util

import android.content.Context
import com.meituan.android.walle.f

object ChannelUtil {

    private var enabled = true

    @JvmStatic
    fun getChannel(context: Context, key: String): String? {
        if (!enabled) {
            return null
        }
        return f.a(context, key)
    }

}
