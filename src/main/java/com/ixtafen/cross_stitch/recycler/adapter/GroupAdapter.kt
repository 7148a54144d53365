/*
 * Shows a NotifyList of groups with the last entry first, using reversePosition to translate
 * between adapter positions and list indices. It listens to the current list while attached and
 * whenever a new list is set, turning list changes into item notifications. A move redraws
 * everything and fires changeCallback. The caller can replace listToHolder and holderToList, but
 * here only getItem applies holderToList.
 */
package com.ixtafen.cross_stitch.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.databinding.ItemGroupBinding
import com.ixtafen.cross_stitch.recycler.holder.GroupHolder
import com.ixtafen.notifier.ListChangeListener
import com.ixtafen.notifier.NotifyList

class GroupAdapter(private val context: Context) : BaseAdapter<Group, GroupHolder>(), ListChangeListener<Group> {

    private var list: NotifyList<Group> = NotifyList()
    var listToHolder: (Int) -> Int = { it }
    var holderToList: (Int) -> Int = { it }

    // the list is shown in reverse order
    private fun reversePosition(position:Int): Int = list.size - position - 1
    var changeCallback: (() -> Unit)? = null

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Group {
        return list[reversePosition(holderToList(position))]
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        list.addListener(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        list.removeListener(this)
    }

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        holder.bind(list[reversePosition(position)])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder {
        val binding = ItemGroupBinding.inflate(LayoutInflater.from(context), parent, false)
        val holder = GroupHolder(binding)
        holder.setClickListener(this)
        return holder
    }

    override fun onItemChanged(position: Int, value: Group) {
        notifyItemChanged(reversePosition(position))
    }

    override fun onItemInserted(position: Int, value: Group) {
        notifyItemInserted(reversePosition(position))
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        notifyDataSetChanged()
        changeCallback?.invoke()
    }

    fun setList(list: NotifyList<Group>) {
        // Detaching from the old list first stops its changes from reaching this adapter after the
        // swap.
        this.list.removeListener(this)
        list.addListener(this)
        this.list = list
        notifyDataSetChanged()
    }

}
