package com.ixtafen.cross_stitch.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The group cover at the top of the group page: 16:9 in portrait, a flatter 32:9 band in landscape.
 */
class CategoryImageView : AdjustImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setPortrait(portrait: Boolean) {
        setRatio(if (portrait) 16f / 9f else 32f / 9f)
    }
}
