/*
 * Locks the activity to portrait on devices that are not large-screen, and records at creation
 * whether the device is large-screen and whether the current orientation is portrait.
 */
package com.ixtafen.cross_stitch.activity.base

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import com.ixtafen.cross_stitch.bitmap.DeviceHelper

/**
 * 实现activity在Phone模式下的竖屏支持
 */
open class PortraitActivity : BaseFunctionActivity() {
    var tablet: Boolean = false
        private set
    var portrait: Boolean = true
        private set

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tablet = DeviceHelper.isLargeScreen(this)
        if (!tablet) {
            // Large screens keep free rotation; only smaller ones are forced upright.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        portrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
}
