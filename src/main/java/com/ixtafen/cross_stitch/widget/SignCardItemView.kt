package com.ixtafen.cross_stitch.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The day card of the landscape daily bonus pad: SignItemView under the names SignLandDialog uses.
 */
class SignCardItemView : SignItemView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun prepare() = bindViews()

    fun showAdBadge() = setAdIcon()
}
