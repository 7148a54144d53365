/*
 * Rewarded-video callbacks, where the video-bar update and reward handlers default to no-ops.
 */
package com.ixtafen.cross_stitch.listener

import android.view.View

interface RewardedVideoListener {
    fun onLoaded()
    fun isReady(): Boolean
    fun onUpdateVideoBarContent(videoBarContent: View?) {}
    fun onReward() {}
    fun onClose()
}
