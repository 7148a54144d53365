/*
 * Flattens the registered groups into a single row list for a RecyclerView. Each method walks
 * DebuggerRegistry.groups in order, subtracting each group's rowCount() from the position until it
 * falls inside one group, then asks that group for the layout or item at the remaining index. View
 * type 0 means a group header, inflated from debugger_item_group into a GroupHolder; any other
 * view type is used directly as a layout id for a CustomHolder.
 */
package com.ixtafen.debugger.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.R
import com.ixtafen.debugger.items.ActionItem
import com.ixtafen.debugger.items.ItemGroup

internal class DebuggerAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Also records each group's first row in group.position, which GroupHolder relies on for its
     * change notices; row counts 3 and 2 give positions 0 and 3 and a total of 5.
     */
    override fun getItemCount(): Int {
        var index = 0
        DebuggerRegistry.groups.forEach { group ->
            group.position = index
            index += group.rowCount()
        }
        return index
    }

    override fun getItemViewType(position: Int): Int {
        // With row counts 3 and 2, position 4 skips the first group and becomes index 1 in the
        // second; 0 is returned if no group contains the position.
        var index = position
        DebuggerRegistry.groups.forEach { group ->
            val count = group.rowCount()
            if (count > index) {
                return group.layoutIdAt(index)
            }
            index -= count
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var index = position
        DebuggerRegistry.groups.forEach { group ->
            val count = group.rowCount()
            if (count > index) {
                when (val item = group.itemAt(index)) {
                    is ItemGroup -> {
                        if (holder is GroupHolder) {
                            holder.bind(item)
                        }
                    }
                    else -> (item as ActionItem).bind(holder.itemView)
                }
                return
            }
            index -= count
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.debugger_item_group, parent, false)
            holder = GroupHolder(view, this)
        } else {
            val view = LayoutInflater.from(context)
                    .inflate(viewType, parent, false)
            holder = CustomHolder(view)
        }
        return holder
    }
}
