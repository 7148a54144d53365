/*
 * Wraps a plain item view as a BaseHolder<Boolean> with no per-item state to bind.
 */
package com.ixtafen.cross_stitch.recycler.holder

import android.view.View

/**
 * bind does nothing.
 */
class SubscribeHolder protected constructor(itemView: View) : BaseHolder<Boolean>(itemView) {
    override fun bind(data: Boolean, vararg args: Any?) {
    }
}
