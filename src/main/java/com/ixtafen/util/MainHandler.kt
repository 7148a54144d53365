package com.ixtafen.util

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * [MainHandler] instance shared by the application's main looper.
 */
class MainHandler(looper: Looper, callback: Handler.Callback?) : Handler(looper, callback) {

    private var paused = false

    constructor() : this(Looper.getMainLooper(), null)

    /**
     * While paused, messages are dropped, not held, so they do not run after resuming.
     */
    override fun dispatchMessage(msg: Message) {
        if (!paused) {
            super.dispatchMessage(msg)
        }
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }

    companion object {

        private val mainInstance = MainHandler()
        val instance: MainHandler get() = mainInstance

        /**
         * Runs the [callback] on the main thread.
         *
         * If the current thread is the main thread, the callback will run immediately.
         *
         * If the current thread is not the main thread, the callback will be posted.
         */
        fun runOnMain(callback: () -> Unit) {
            // On the main thread the callback runs before this returns; on other threads it runs
            // later, in queue order.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                callback()
            } else {
                instance.post(callback)
            }
        }

        /**
         * Always posts, even when called from the main thread.
         */
        fun post(runnable: Runnable) {
            instance.post(runnable)
        }

        fun postDelayed(runnable: Runnable, delayMillis: Long) {
            instance.postDelayed(runnable, delayMillis)
        }

    }

}
