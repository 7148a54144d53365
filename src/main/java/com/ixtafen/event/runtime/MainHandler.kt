/*
 * Handler subclass with one shared main-looper instance, which runOnMain uses to run callbacks on
 * the main thread. Every message passes through dispatchMessage, which drops it while blocked is
 * true. blocked is private and is only ever false in this class.
 */
package com.ixtafen.event.runtime

import android.os.Handler
import android.os.Looper
import android.os.Message

// Main-thread dispatch helpers.
class MainHandler(
    looper: Looper,
    callback: Callback?
) : Handler(looper, callback) {
    private var blocked: Boolean = false

    constructor() : this(Looper.getMainLooper(), null)

    companion object {
        private val mainInstance = MainHandler()

        // Get a singleton main-thread handler.
        @JvmStatic
        fun getInstance(): MainHandler = mainInstance

        // Run a callback on the main thread (or immediate if already there).
        fun runOnMain(callback: () -> Unit) {
            // Comparing loopers picks the path: on the main thread the callback runs before
            // runOnMain returns, and elsewhere it is posted and runs later.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                callback()
            } else {
                getInstance().post {
                    invokeCallback(callback)
                }
            }
        }

        private fun invokeCallback(callback: () -> Unit) {
            callback()
        }
    }

    override fun dispatchMessage(msg: Message) {
        if (!blocked) {
            super.dispatchMessage(msg)
        }
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}
