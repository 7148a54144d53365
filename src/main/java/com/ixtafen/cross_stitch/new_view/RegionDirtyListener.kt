package com.ixtafen.cross_stitch.new_view

/**
 * 矩形区域变化监听器。
 */
interface RegionDirtyListener {
    /**
     * 矩形区域发生变化时的回调。
     *
     * [top]顶部行号。
     *
     * [bottom]底部行号。
     *
     * [left]左侧列号。
     *
     * [right]右侧列号。
     */
    fun onRegionDirty(top: Int, bottom: Int, left: Int, right: Int, pieceGroupId: Int)
}
