package com.ixtafen.cross_stitch.widget

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/**
 * The card of the work pop-up menu; it grows from its top corner when it is attached.
 */
class ScaleCardView : CardView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pivotX = 0f
        pivotY = 0f
        scaleX = 0.8f
        scaleY = 0.8f
        animate().scaleX(1f).scaleY(1f).setDuration(150).start()
    }
}
