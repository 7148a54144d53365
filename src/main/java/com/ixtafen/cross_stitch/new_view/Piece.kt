/*
 * Holds one color entry's state: its remaining count, its flags, and two sets of four bitmaps, one
 * set for moving and one for idle drawing, each set released separately.
 */
package com.ixtafen.cross_stitch.new_view

import android.graphics.Bitmap

/**
 * 色块：颜色、剩余数量、状态以及移动中和静止时使用的位图。
 */
data class Piece(
    val color: Int,
    var index: Int,
    var clear: Boolean,
    var remainNum: Int,
    var isProtect: Boolean,
    var isSelected: Boolean,
    var fillMoveBitmap: Bitmap?,
    var errMoveBitmap: Bitmap?,
    var blankMoveBitmap: Bitmap?,
    var selMoveBitmap: Bitmap?,
    var fillIdleBitmap: Bitmap?,
    var errIdleBitmap: Bitmap?,
    var blankIdleBitmap: Bitmap?,
    var selIdleBitmap: Bitmap?,
) {
    /**
     * The no-argument form gives color 0, clear true and no bitmaps.
     */
    constructor() : this(0, 0, true, 0, false, false, null, null, null, null, null, null, null, null)

    fun decrementRemainNum() {
        --remainNum
    }

    fun incrementRemainNum() {
        ++remainNum
    }

    /** 回收全部静态 Bitmap */
    fun recycleIdleBitmaps() {
        // Each bitmap field is set to null after it is recycled, so a recycled bitmap is never
        // drawn later and a second call does nothing.
        fillIdleBitmap?.recycle()
        fillIdleBitmap = null
        errIdleBitmap?.recycle()
        errIdleBitmap = null
        blankIdleBitmap?.recycle()
        blankIdleBitmap = null
        selIdleBitmap?.recycle()
        selIdleBitmap = null
    }

    /** 回收全部移动中 Bitmap */
    fun recycleMoveBitmaps() {
        fillMoveBitmap?.recycle()
        fillMoveBitmap = null
        errMoveBitmap?.recycle()
        errMoveBitmap = null
        blankMoveBitmap?.recycle()
        blankMoveBitmap = null
        selMoveBitmap?.recycle()
        selMoveBitmap = null
    }
}
