/*
 * Image view that keeps the width given by its parent and always uses BannerAd.bannerInterval as
 * its height in pixels.
 */
package com.ixtafen.cross_stitch.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.ixtafen.abstractadlib.BannerAd

class AdBgView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This replaces what super measured, so neither heightMeasureSpec nor the drawable's size
        // affects the height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), BannerAd.bannerInterval)
    }
}
