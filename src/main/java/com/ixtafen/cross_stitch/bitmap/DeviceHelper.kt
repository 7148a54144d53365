/*
 * Reports whether the masked screenLayout size bits are at least SCREENLAYOUT_SIZE_LARGE, which
 * includes xlarge screens.
 */
package com.ixtafen.cross_stitch.bitmap

import android.content.Context
import android.content.res.Configuration

object DeviceHelper {
    private val ticTacToeName = "tic_tac_toe"

    fun isLargeScreen(context: Context): Boolean {
        val screenLayout = context.resources.configuration.screenLayout
        return (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
