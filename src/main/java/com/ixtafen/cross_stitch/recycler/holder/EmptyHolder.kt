/*
 * A holder whose bind does nothing, for any item type.
 */
package com.ixtafen.cross_stitch.recycler.holder

import android.view.View

class EmptyHolder<T> protected constructor() : BaseHolder<T>(null as View) {
    override fun bind(data: T, vararg args: Any?) {
    }
}
