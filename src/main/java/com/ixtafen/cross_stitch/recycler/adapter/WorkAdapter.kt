/*
 * Shows the works in DB.WORKS directly and keeps no copy, so its count and items are read from
 * that list on each call. While attached to a RecyclerView, it listens to DB.WORKS and turns each
 * list change into RecyclerView notifications. It reports the list size as the "latest_works" user
 * property when created and after each insert, change or removal.
 */
package com.ixtafen.cross_stitch.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.databinding.ItemPictureBinding
import com.ixtafen.cross_stitch.model.WorkPicture
import com.ixtafen.cross_stitch.recycler.holder.WorkHolder
import com.ixtafen.event.EwEventSDK
import com.ixtafen.notifier.ListChangeListener

class WorkAdapter(private val context: Context) : BaseAdapter<WorkPicture, WorkHolder>(),
    ListChangeListener<WorkPicture> {
    /**
     * Invoked only on insertion, after the insert notification and before the full refresh.
     */
    private var dataChangedListener: (() -> Unit)? = null

    override fun getItemCount(): Int {
        return DB.WORKS.size
    }

    override fun getItem(position: Int): WorkPicture? {
        return if (position in 0 until DB.WORKS.size) {
            DB.WORKS[position]
        } else {
            null
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        DB.WORKS.addListener(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        DB.WORKS.removeListener(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): WorkHolder {
        val binding = ItemPictureBinding.inflate(LayoutInflater.from(context), parent, false)
        val holder = WorkHolder(binding)
        holder.setClickListener(this)
        return holder
    }

    override fun onItemRemoved(position: Int) {
        notifyItemRemoved(position)
        // Each list callback follows its specific notification with notifyDataSetChanged, so every
        // visible row is rebound as well.
        notifyDataSetChanged()
        EwEventSDK.getInstance().setUserProperty(context, "latest_works", DB.WORKS.size)
    }

    override fun onItemChanged(position: Int, value: WorkPicture) {
        notifyItemChanged(position)
        notifyDataSetChanged()
        EwEventSDK.getInstance().setUserProperty(context, "latest_works", DB.WORKS.size)
    }

    override fun onItemInserted(position: Int, value: WorkPicture) {
        notifyItemInserted(position)
        dataChangedListener?.invoke()
        notifyDataSetChanged()
        EwEventSDK.getInstance().setUserProperty(context, "latest_works", DB.WORKS.size)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // A move leaves the size unchanged, so no user property is reported here.
        notifyItemMoved(fromPosition, toPosition)
        notifyDataSetChanged()
    }

    fun setDataChangedListener(dataChangedListener: (() -> Unit)?) {
        this.dataChangedListener = dataChangedListener
    }

    init {
        // The count is reported once at creation, so the property is set even if DB.WORKS never
        // changes while the adapter is attached.
        EwEventSDK.getInstance().setUserProperty(context, "latest_works", DB.WORKS.size)
    }
}
