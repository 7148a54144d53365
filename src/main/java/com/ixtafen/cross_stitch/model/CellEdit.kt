package com.ixtafen.cross_stitch.model

/**
 * One cell stitched or erased in an editor stroke, kept for undo and redo. An erase records the
 * symbol that was on the cell, a fill the symbol placed.
 */
data class CellEdit(val row: Int, val column: Int, val isErase: Boolean, val symbol: Char)
