/*
 * Shows one Piece as a ColorBallView, passing its color, index, selection and protect state, plus
 * a flag set when remainNum is zero.
 */
package com.ixtafen.cross_stitch.recycler.holder

import com.ixtafen.cross_stitch.new_view.Piece
import com.ixtafen.cross_stitch.widget.ColorBallView

class NewColorHolder(private val colorBallView: ColorBallView) : BaseHolder<Piece>(colorBallView) {

    override fun bind(data: Piece, vararg args: Any?) {
        colorBallView.setData(data.color, data.index, data.isSelected, data.remainNum == 0, data.isProtect)
    }
}
