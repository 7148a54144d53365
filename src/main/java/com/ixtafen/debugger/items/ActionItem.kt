/*
 * Base for list rows: construction registers the item in DebuggerRegistry.itemMap under its key,
 * and bind tags the view with the item, wires long clicks, then calls bindView.
 */
package com.ixtafen.debugger.items

import android.view.View
import androidx.annotation.LayoutRes
import com.ixtafen.debugger.DebuggerRegistry

abstract class ActionItem(key: String, private var longClickListener: ((View) -> Unit)? = null) : DebugItem(), View.OnLongClickListener {

    init {
        DebuggerRegistry.itemMap[key] = this
    }

    @get:LayoutRes
    abstract val layoutId: Int

    fun bind(view: View) {
        // Callbacks check v.tag against this, so a reused view that has been rebound to another
        // item ignores stale events.
        view.tag = this
        if (longClickListener != null) {
            view.setOnLongClickListener(this)
        }
        bindView(view)
    }

    protected fun setLongClickListener(listener: ((View) -> Unit)?) {
        longClickListener = listener
    }

    override fun onLongClick(v: View?): Boolean {
        val listener = longClickListener
        return if (v != null && v.tag == this && listener != null) {
            listener(v)
            true
        } else {
            false
        }
    }

    abstract fun bindView(view: View)
}
