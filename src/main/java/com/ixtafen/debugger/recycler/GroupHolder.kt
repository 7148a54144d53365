/*
 * Header row for an ItemGroup that indents by depth, shows the expansion state with an arrow, and
 * toggles expansion on click. The adapter it holds receives change, insert and remove notices,
 * placed using the group.position that DebuggerAdapter.getItemCount records.
 */
package com.ixtafen.debugger.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.debugger.R
import com.ixtafen.debugger.items.ItemGroup

internal class GroupHolder(view: View, private val adapter: RecyclerView.Adapter<*>)
    : RecyclerView.ViewHolder(view), View.OnClickListener {

    private var group: ItemGroup? = null

    init {
        view.setOnClickListener(this)
    }

    fun bind(data: ItemGroup) {
        group = data
        // Left padding is derived from the unchanged right padding, so rebinding never compounds
        // it; a right padding of 16 at depth 2 gives 48.
        itemView.setPadding(itemView.paddingRight * (data.depth + 1), 0,
                itemView.paddingRight, 0)
        itemView.findViewById<TextView>(R.id.content)
                .text = data.title
        itemView.findViewById<ImageView>(R.id.arrow)
                .rotation = if (data.expanded) 0f else 270f
    }

    override fun onClick(view: View) {
        val group = this.group ?: return
        if (group.fixed) {
            return
        }

        // Only the rows after the header change; going from 1 row collapsed to 4 expanded inserts
        // 3 rows at position + 1.
        val oldCount = group.rowCount()
        group.expanded = !group.expanded
        val newCount = group.rowCount()
        adapter.notifyItemChanged(group.position)
        if (oldCount > newCount) {
            adapter.notifyItemRangeRemoved(group.position + 1, oldCount - newCount)
        } else if (newCount > oldCount) {
            adapter.notifyItemRangeInserted(group.position + 1, newCount - oldCount)
        }
    }
}
