/*
 * Binds one ColorBallView from positional arguments.
 */
package com.ixtafen.cross_stitch.recycler.holder

import com.ixtafen.cross_stitch.widget.ColorBallView

class ColorHolder(view: ColorBallView) : BaseHolder<Int>(view) {
    private val ballView: ColorBallView = view

    override fun bind(data: Int, vararg args: Any?) {
        bindData(data, *args)
    }

    fun bindData(index: Int, vararg args: Any?) {
            // args must hold five values in order: two Ints, then three Booleans. Fewer values or
            // other types throw at the index or the cast.
            ballView.setData(args[0] as Int, args[1] as Int, args[2] as Boolean, args[3] as Boolean, args[4] as Boolean)
    }
}
