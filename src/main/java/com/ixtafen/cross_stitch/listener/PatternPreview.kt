package com.ixtafen.cross_stitch.listener

import android.graphics.Bitmap
import com.ixtafen.cross_stitch.model.ColorStat

/**
 * The editor's mini-map (PreView): CrossStitchView mirrors the pattern, every stitched or cleared
 * cell and the visible region into it. Rows come first, then columns.
 */
interface PatternPreview {
    fun onPatternLoaded(rows: Int, columns: Int, pattern: Bitmap)
    fun onPatternRestored(chars: Array<CharArray>, done: Array<BooleanArray>, wrong: Array<BooleanArray>,
                          wrongChars: Array<CharArray>, palette: Map<Char, ColorStat>, pattern: Bitmap)
    fun onProgressChanged(chars: Array<CharArray>, done: Array<BooleanArray>, wrong: Array<BooleanArray>,
                          wrongChars: Array<CharArray>, palette: Map<Char, ColorStat>)
    fun onCellFilled(row: Int, column: Int, color: Int, refresh: Boolean)
    fun onCellCleared(row: Int, column: Int, refresh: Boolean)
    fun onVisibleRegionChanged(minRow: Int, minColumn: Int, maxRow: Int, maxColumn: Int)
    fun onFitMode()
    fun refresh()
}
