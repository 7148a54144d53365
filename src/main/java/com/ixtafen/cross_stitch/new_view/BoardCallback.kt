/*
 * Lets the board report events to its host: color selection, undo and redo availability and
 * actions, protect availability, error count changes, restoration with changed ranges and pieces,
 * piece taps, reset and finish, each through its own method.
 */
package com.ixtafen.cross_stitch.new_view

interface BoardCallback {

    /**
     * 有颜色被选择后的回调。
     *
     * [index]被选中的颜色编号。
     */
    fun onColorSelected(index: Int)

    /** 按钮是否可用 */
    fun setButtonsEnabled(canUndo: Boolean, canRedo: Boolean)

    /** 锚定档是否可用 */
    fun setProtectEnabled(enable: Boolean)

    /**
     * 由放大到整图的重置回调。
     */
    fun onReset()

    /**
     * 错误计数变化的回调。
     */
    fun onErrorCountChanged(count: Int)

    /**
     * 撤销回调
     */
    fun onUndo()

    /**
     * 恢复作品的回调。
     *
     * [rectList]恢复的区域。
     *
     * [pieces]恢复后的色块列表。
     */
    fun onBoardRestored(rectList: MutableList<ChangeRange>, pieces: ArrayList<Piece>)

    /**
     * 重做回调
     */
    fun onRedo()

    /**
     * 完成作品的回调。
     */
    fun onFinish()

    /**
     * 点击piece时的回调
     */
    fun onPieceTapped(pix: Int)
}
