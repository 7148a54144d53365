package com.ixtafen.cross_stitch.recycler.holder

/**
 * No view is passed to the base holder, and bind does nothing.
 */
class SubscribeHolder protected constructor() : BaseHolder<Boolean>(null) {
    override fun bind(data: Boolean, vararg args: Any) {
    }
}
