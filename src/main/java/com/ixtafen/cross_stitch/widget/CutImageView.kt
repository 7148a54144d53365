package com.ixtafen.cross_stitch.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The editor's erase ("cut") tool: a tinted background tells while erasing is on (selected).
 */
class CutImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setBackgroundColor(if (selected) 0x40E53935 else 0)
    }
}
