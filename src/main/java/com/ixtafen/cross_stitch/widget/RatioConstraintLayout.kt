/*
 * ConstraintLayout whose height can be capped by a width-to-height ratio; setting ratio requests a
 * new layout.
 */
package com.ixtafen.cross_stitch.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class RatioConstraintLayout : ConstraintLayout {
    constructor(context: Context) : super(context)

    var ratio: Float = 0F
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (ratio == 0F) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }else{
            // Height is limited to width / ratio with AT_MOST, e.g. width 1080 and ratio 1.5 allow
            // at most 720; ratio 0 keeps normal measuring.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) / ratio).toInt(), MeasureSpec.AT_MOST))
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)
}
