/*
 * Callback surface through which an editor queries protected colors and a top scroll limit, and
 * reports mode, undo, redo, save, wrong-stitch, color-completion and remaining-count events.
 */
package com.ixtafen.cross_stitch.listener

interface EditorControl {
    fun getProtectedColors(): BooleanArray
    fun getTopScrollLimit(): Int
    fun onAutoSavePoint()
    fun onUndoAvailable()
    fun setMode(mode: Int)
    fun onColorUnfinished(c: Char)
    fun onColorFinished(char: Char)
    fun onWrongCountChanged(size: Int)
    fun onRedoAvailable()
    fun onFirstEditSinceSave()
    fun onNoWrongStitches()
    fun onFitModeChanged(isFilled: Boolean)
    fun onRemainingCountChanged(index: Int)
    fun onRedoCleared()
    fun onRemainingHidden()
}
