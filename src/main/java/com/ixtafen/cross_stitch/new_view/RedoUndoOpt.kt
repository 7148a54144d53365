/*
 * Holds a row, a column, a current pos and a fixed oldPos.
 */
package com.ixtafen.cross_stitch.new_view

data class RedoUndoOpt(var row: Int, var column: Int, var pos: Int, val oldPos: Int)
