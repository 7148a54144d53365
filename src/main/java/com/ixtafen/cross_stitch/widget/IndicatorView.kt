/*
 * Draws a centred row of count dots whose diameter equals the view height, with currentIndex in
 * selectedColor and the rest in normalColor.
 */
package com.ixtafen.cross_stitch.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class IndicatorView : View {
    private var currentIndex = 0
    private val paint = Paint()
    private var count = 1
    private var normalColor = Color.parseColor("#524B4E")
    private var selectedColor = Color.parseColor("#FFFFFF")

    constructor(context: Context?) : super(context) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
    }

    fun setIndexAndCount(currentIndex: Int, count: Int) {
        this.currentIndex = currentIndex
        this.count = count

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        // A zero height gives a zero radius, so nothing is drawn.
        if (radius == 0F) return
        // Dot centres are four radii apart, and this is the first centre; height 10, width 100 and
        // count 3 give radius 5 and centres at 30, 50 and 70.
        val centerCx = (width - radius * 4 * (count - 1)) / 2f
        for (i in 0 until count) {
            // An index outside 0 until count leaves every dot in normalColor.
            if (i == currentIndex) {
                paint.color = selectedColor
            } else {
                paint.color = normalColor
            }
            canvas.drawCircle(centerCx + i * radius * 4, radius, radius, paint)
        }
    }

    fun setColor(normalColor: Int, selectedColor: Int) {
        this.normalColor = normalColor
        this.selectedColor = selectedColor
    }
}
