/*
 * Animates a view from where its last layout placed it to its new position. This happens only when
 * a layout moves the view without resizing it. The view's translation is set to the old-minus-new
 * offset and then eased back to zero, so the view appears to slide over instead of jumping.
 */
package com.ixtafen.cross_stitch.new_view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

class LayoutTranslateListener : View.OnLayoutChangeListener {
    private fun updateTranslation(v: View, dx: Int, dy: Int, animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        v.translationX = dx * value
        v.translationY = dy * value
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Hidden views jump straight to their new position, with no animation.
        if (v.visibility != View.VISIBLE) return

        // A zero old size means this is the first layout, which has no earlier position to animate
        // from.
        val oldWidth = oldRight - oldLeft
        val oldHeight = oldBottom - oldTop
        // 尺寸不变而位置变化时，从旧位置平移回新位置。
        if (oldWidth != 0 && oldHeight != 0 && oldWidth == right - left && oldHeight == bottom - top &&
            (left != oldLeft || top != oldTop)
        ) {
            // Moving on both axes needs one ValueAnimator that drives both translations together,
            // because an ObjectAnimator animates a single property.
            if (left != oldLeft && top != oldTop) {
                // 横向和纵向同时移动
                val dx = oldLeft - left
                // Example: the old left is 40 and the new left is 100, so dx is -60. The view
                // starts drawn at 40 and slides to 100 as the value goes from 1 to 0.
                val dy = oldTop - top
                val valueAnimator = ValueAnimator.ofFloat(1f, 0f)
                valueAnimator.addUpdateListener { animation ->
                    updateTranslation(v, dx, dy, animation)
                }
                // A factor of 2 makes the slide slow down more sharply near its end.
                valueAnimator.interpolator = DecelerateInterpolator(2f)
                valueAnimator.start()
            } else {
                val delta: Int
                if (left != oldLeft) {
                    // 横向移动了距离，使其回到原位。
                    delta = oldLeft - left
                } else {
                    // 纵向移动了距离，使其回到原位。
                    delta = oldTop - top
                }

                val propertyName: String = if (left != oldLeft) {
                    // 横向移动
                    "translationX"
                } else {
                    // 纵向移动
                    "translationY"
                }

                val valueAnimator = ObjectAnimator.ofFloat(v, propertyName, delta.toFloat(), 0f)
                valueAnimator.interpolator = DecelerateInterpolator(2f)
                valueAnimator.start()
            }
        }
    }
}
