/*
 * Lists the pictures in the shared DB.GALLERIES list and keeps the view in step with it. While
 * attached to a RecyclerView, it listens to that list and forwards removals and insertions as item
 * notifications. Clicks go through the base adapter's listener.
 */
package com.ixtafen.cross_stitch.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.databinding.ItemGalleryBinding
import com.ixtafen.cross_stitch.recycler.holder.GalleryHolder
import com.ixtafen.notifier.ListChangeListener

class GalleryAdapter(private val context: Context) : BaseAdapter<Picture, GalleryHolder>(), ListChangeListener<Picture> {

    override fun getItemCount(): Int {
        return DB.GALLERIES.size
    }

    override fun getItem(position: Int): Picture? {
        // An out-of-range position gives null, which makes the base bind and click handling skip
        // the row.
        return if (position in 0 until DB.GALLERIES.size) {
            DB.GALLERIES[position]
        } else null
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The listener is registered only while attached, so the shared list stops notifying an
        // adapter that has been detached.
        DB.GALLERIES.addListener(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        DB.GALLERIES.removeListener(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryHolder {
        val binding = ItemGalleryBinding.inflate(LayoutInflater.from(context), parent, false)
        val holder = GalleryHolder(binding)
        holder.setClickListener(this)
        return holder
    }

    override fun onItemRemoved(position: Int) {
        notifyItemRemoved(position)
    }

    override fun onItemInserted(position: Int, value: Picture) {
        notifyItemInserted(position)
    }

}
