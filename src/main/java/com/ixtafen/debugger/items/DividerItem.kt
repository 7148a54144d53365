/*
 * Divider row indented by its depth.
 */
package com.ixtafen.debugger.items

import android.view.View
import com.ixtafen.debugger.R

class DividerItem : ActionItem("DividerLine") {
    override val layoutId: Int
        get() = R.layout.debugger_divider_line

    override fun bindView(view: View) {
        // Converts dp to pixels: depth 2 at density 2.0 gives 16*2*2 = 64 px.
        view.setPadding((BASE_DEPTH_DP * depth * view.resources.displayMetrics.density).toInt(), 0, 0, 0)
    }
}
