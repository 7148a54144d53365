/*
 * Draws a ring: a translucent black full-circle track, then a white arc that covers the progress
 * fraction and ends at twelve o'clock. Changing progress triggers a redraw.
 */
package com.ixtafen.cross_stitch.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ixtafen.cross_stitch.Preferences

class CircleProgressBar : View {
    private val paint = Paint()
    private val strokeWidth = Preferences.density * 3
    private val trackColor = Color.parseColor("#80000000")
    private val arcBounds = RectF()

    constructor(context: Context?) : super(context) {
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas) {
        // Drawing is skipped when the view is narrower or shorter than two strokes, e.g. under 12
        // px at density 2, where the inset bounds would collapse.
        if (width < strokeWidth * 2 || height < strokeWidth * 2) return
        paint.color = trackColor
        arcBounds.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth)
        canvas.drawArc(arcBounds, 0F, 360F, false, paint)

        paint.color = Color.WHITE
        // The arc runs clockwise from 270 - 360p to 270; progress 0.25 starts at 180 (nine
        // o'clock) and sweeps 90 degrees up to the top.
        canvas.drawArc(arcBounds, 270 - 360F * progress, 360F * progress, false, paint)
    }

    var progress: Float = 1F
        set(value) {
            if (value == field) return
            field = value

            invalidate()
        }
}
