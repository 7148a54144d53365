/*
 * Reports a task's start, its integer progress and its finish to a listener.
 */
package com.ixtafen.cross_stitch.listener

interface FinishableCallback {
    fun onStart()
    fun onProgress(progress: Int)
    fun onFinish()
}
