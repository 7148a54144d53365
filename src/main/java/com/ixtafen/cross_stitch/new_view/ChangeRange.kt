package com.ixtafen.cross_stitch.new_view

/**
 * A changed rectangle of cells, by row and column numbers (as RegionDirtyListener reports them).
 */
data class ChangeRange(val top: Int, val bottom: Int, val left: Int, val right: Int)
