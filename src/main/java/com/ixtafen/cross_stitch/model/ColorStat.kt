package com.ixtafen.cross_stitch.model

import android.graphics.Bitmap

/**
 * One palette colour of a pattern: the colour, its tinted cell bitmap and the cells still to stitch.
 */
class ColorStat(val color: Int, val bitmap: Bitmap, var count: Int) {
    fun increase() {
        count++
    }

    fun decrease() {
        count--
    }

    fun clearCount() {
        count = 0
    }
}
