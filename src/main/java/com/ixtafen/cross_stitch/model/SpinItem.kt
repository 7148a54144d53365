/*
 * Holds one turn-table entry with its count, plus mutable weight, color and index.
 */
package com.ixtafen.cross_stitch.model

import android.graphics.Color
import com.ixtafen.cross_stitch.enums.TurnTableItem

data class SpinItem constructor(
    val unit: TurnTableItem,
    val count: Int,
    var weight: Int = 1,
    var color: Int = Color.YELLOW,
    var tempIndex: Int = 0
)
