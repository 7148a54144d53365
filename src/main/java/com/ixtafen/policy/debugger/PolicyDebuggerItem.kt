/*
 * Debugger action row that indents itself by its depth and forwards clicks to a callback that
 * takes a Context. The constructor's bindView lambda runs after the row sets its own padding and
 * click listener.
 */
package com.ixtafen.policy.debugger

import android.content.Context
import android.view.View
import com.ixtafen.debugger.items.ActionItem
import com.ixtafen.policy.R

class PolicyDebuggerItem(
    private val bindView: (View) -> Unit,
    longClickListener: ((View) -> Unit)? = null,
    private var onItemClick: ((Context) -> Unit)? = null
) : ActionItem("MessageInfo", longClickListener), View.OnClickListener {

    override val layoutId: Int get() = R.layout.ew_policy_debugger_item_simple

    override fun bindView(view: View) {
        // Left padding is the right padding times depth plus one: right padding 16 at depth 2
        // gives 48.
        view.setPadding(view.paddingRight * (depth + 1), 0, view.paddingRight, 0)
        view.setOnClickListener(this)
        bindView.invoke(view)
    }

    override fun onClick(view: View?) {
        // Clicks are ignored unless the view is tagged with this item.
        if (view?.tag != this) return
        onItemClick?.invoke(view.context)
    }

}
