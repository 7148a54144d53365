/*
 * Maps animation progress from 0 to 1 onto an eased value that climbs quickly and reaches exactly
 * 1 when v is 1.
 */
package com.ixtafen.cross_stitch.widget

import android.animation.TimeInterpolator

class BounceInterpolator : TimeInterpolator {
    private val overshoot = 1.2854661f

    // Piecewise curve: quadratic start, linear middle, quadratic ease-out to 1
    override fun getInterpolation(v: Float): Float {
        // The pieces meet without jumps: at 0.1 both sides give 10/87 ≈ 0.115, at 0.3 both give
        // 50/87 ≈ 0.575, and at 0.6 both give about 0.954.
        return if (v < 0.1f) {
            v * v * 1000 / 87.0f
        } else if (v < 0.3f) {
            v * 200 / 87.0f - 0.11494253f
        } else if (v < 0.6f) {
            val offset = v - 0.3f
            2.2988505f * v - 0.11494253f - offset * offset * 300 / 87.0f
        } else {
            val rest = 1f - v
            1f - 0.28735632f * rest * rest
        }
    }
}
