/*
 * Text view that paints a light grey background over its whole canvas while it is selected.
 */
package com.ixtafen.cross_stitch.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MenuText : AppCompatTextView {
    private val selectedBackgroundColor = Color.parseColor("#FFE0E0E0")

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        if (isSelected) {
            canvas?.drawColor(selectedBackgroundColor)
        }

        // Super draws after the fill, so the text appears on top of the grey.
        super.onDraw(canvas)
    }

}
