/*
 * Provides one shared Handler on the main Looper, with companion helpers that post runnables to
 * it; dispatchMessage forwards messages only while dispatchBlocked is false.
 */
package com.ixtafen.config.util

import android.os.Handler
import android.os.Looper
import android.os.Message

class MainThreadHandler : Handler {

    companion object {
        /**
         * The no-argument constructor binds it to the main looper with no callback, so posted work
         * runs on the main thread.
         */
        val instance = MainThreadHandler()

        fun post2(runnable: Runnable) {
            instance.post(runnable)
        }

        fun postDelayed2(runnable: Runnable, delayMillis: Long) {
            instance.postDelayed(runnable, delayMillis)
        }
    }

    private var dispatchBlocked = false

    constructor(looper: Looper, callback: Callback?) : super(looper, callback)
    constructor() : this(Looper.getMainLooper(), null)

    override fun dispatchMessage(msg: Message) {
        if (!dispatchBlocked) super.dispatchMessage(msg)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}
