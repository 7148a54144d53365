package com.ixtafen.cross_stitch.model

/**
 * One cell stitched or erased in an editor step, kept for undo and redo.
 */
data class CellEdit(val row: Int, val column: Int, val isErase: Boolean, val symbol: Char)
