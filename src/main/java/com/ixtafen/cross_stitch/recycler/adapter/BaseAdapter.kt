/*
 * Base for the list adapters here: subclasses supply items by position and holders bind them. The
 * adapter is also the click handler that each holder's view calls. A click is traced back to its
 * holder through a view tag, then turned into a current position and item. Both go to the listener
 * with any extra arguments the subclass adds.
 */
package com.ixtafen.cross_stitch.recycler.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.cross_stitch.clicklistener.ItemClickListener
import com.ixtafen.cross_stitch.recycler.holder.BaseHolder
import com.inapp.cross.stitch.jrtt.R

abstract class BaseAdapter<Entity, Holder : BaseHolder<Entity>> : RecyclerView.Adapter<Holder>(), View.OnClickListener{

    private var listener: ItemClickListener<Entity>? = null

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    fun setListener(listener: ItemClickListener<Entity>?) {
        this.listener = listener
    }

    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        // the holder is stored on its item view as a tag
        val holder = view.getTag(R.id.holder_tag) as? BaseHolder<*> ?: return
        val adapterPosition = holder.adapterPosition
        // NO_POSITION means the holder is not tied to a current row, for example while it is being
        // removed, so the click is dropped.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return
        }
        val item = getItem(adapterPosition)?: return
        listener?.onItemClick(item, adapterPosition, view, *createExtraArgs(holder as Holder))
    }

    abstract fun getItem(position: Int): Entity?
    protected open fun createExtraArgs(holder: Holder): Array<out Any> = arrayOf()
}
