package com.ixtafen.lib.log

import android.util.Log

/**
 * Library log: info and error lines go to the Android log.
 */
object IxtafenLog {
    fun logLibInfo(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun logLibError(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
