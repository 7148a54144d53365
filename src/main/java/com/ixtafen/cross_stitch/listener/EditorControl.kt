package com.ixtafen.cross_stitch.listener

/**
 * Contract between the editor controls and the editor; modes and indexes are plain Ints.
 */
interface EditorControl {
    fun getMarkedCells(): BooleanArray
    fun getCurrentIndex(): Int
    fun showProgress()
    fun hideProgress()
    fun setMode(mode: Int)
    fun selectChar(c: Char)
    fun insertChar(char: Char)
    fun setBrushSize(size: Int)
    fun reset()
    fun undo()
    fun redo()
    fun setFilled(isFilled: Boolean)
    fun setIndex(index: Int)
    fun clearAll()
    fun toggleGrid()
}
