/*
 * Uses a whole RecyclerView as a single holder, showing the free pictures in a vertical staggered
 * grid with two columns in portrait and three otherwise. Picture clicks go to the
 * ItemClickListener given at construction.
 */
package com.ixtafen.cross_stitch.recycler.holder

import android.content.res.Configuration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.clicklistener.ItemClickListener
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.recycler.adapter.BaseAdapter
import com.ixtafen.cross_stitch.recycler.adapter.PictureAdapter
import com.ixtafen.notifier.NotifyList

class FreeRecyclerHolder(recyclerView: RecyclerView, clickListener: ItemClickListener<Picture>)
    : BaseHolder<NotifyList<Picture>>(recyclerView) {
    init {
        val orientation = recyclerView.resources.configuration.orientation
        val spanCount = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            2
        } else {
            3
        }
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.layoutManager = StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL)
        val padding = (2f * Preferences.density).toInt()
        recyclerView.setPadding(padding, padding, padding, padding)
        // The padding is 2 dp, so density 3 gives 6 px. Turning clipToPadding off lets rows scroll
        // through the padding.
        recyclerView.clipToPadding = false

        val context = recyclerView.context
        // The adapter is handed DB.FREE_PICTURES itself, not the list passed to bind.
        val adapter: BaseAdapter<Picture, PictureHolder> = PictureAdapter(context, DB.FREE_PICTURES)
        adapter.setListener(clickListener)
        recyclerView.adapter = adapter
        recyclerView.scrollBarSize = 0
    }

    /**
     * Nothing to do here: the adapter set in init already holds its list.
     */
    override fun bind(data: NotifyList<Picture>, vararg args: Any?) {
    }
}
