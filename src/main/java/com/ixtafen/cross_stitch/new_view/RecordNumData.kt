/*
 * Groups totalRemain, totalError and colorRemains; data-class equality compares colorRemains by
 * reference.
 */
package com.ixtafen.cross_stitch.new_view

data class RecordNumData(val totalRemain: Int, val totalError: Int, val colorRemains: IntArray)
