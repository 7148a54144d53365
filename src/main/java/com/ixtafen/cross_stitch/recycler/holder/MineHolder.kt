/*
 * Hosts the user's works in a staggered grid inside one list row, and switches between the grid
 * and an empty-state view depending on whether DB.WORKS has entries. The nested WorkAdapter
 * forwards item clicks to the given listener and scrolls back to the top when its data changes.
 * setActive controls the holder's subscription to DB.WORKS: false detaches it, while true
 * refreshes the adapter, picks the content or empty view and registers the holder once.
 */
package com.ixtafen.cross_stitch.recycler.holder

import android.content.res.Configuration
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ixtafen.cross_stitch.clicklistener.ItemClickListener
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.databinding.ItemMineBinding
import com.ixtafen.cross_stitch.model.WorkPicture
import com.ixtafen.cross_stitch.recycler.adapter.WorkAdapter
import com.ixtafen.notifier.ListChangeListener

class MineHolder(private val binding: ItemMineBinding, clickListener: ItemClickListener<WorkPicture>) :
        BaseHolder<Boolean>(binding.root), ListChangeListener<WorkPicture> {

    private val adapter = WorkAdapter(binding.root.context)

    init {
        // Two columns in portrait, three in any other orientation.
        val spanCount = if (binding.root.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 3
        adapter.setListener(clickListener)
        binding.recycleView.adapter = this.adapter
        val layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        binding.recycleView.layoutManager = layoutManager
        adapter.setDataChangedListener { layoutManager.scrollToPosition(0) }
        // After the first layout pass the grid takes the root's measured height, which is not
        // known before layout, and the listener removes itself so this runs only once.
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val recycleView = binding.recycleView
                val layoutParams = recycleView.layoutParams
                layoutParams.height = binding.root.height
                recycleView.layoutParams = layoutParams
                binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        binding.moreBanner.visibility = View.GONE
        binding.mineScroll.hasBanner = false
        binding.moreGame.setOnClickListener { onViewClicked(it) }
    }

    // Clicks on the more-games entry are currently ignored.
    private fun onViewClicked(view: View?) {
    }

    override fun showContent() {
        binding.recycleView.visibility = View.VISIBLE
        binding.noStitch.visibility = View.INVISIBLE
    }

    override fun showEmpty() {
        binding.recycleView.visibility = View.INVISIBLE
        binding.noStitch.visibility = View.VISIBLE
    }

    fun setActive(active: Boolean) {
        if (!active) {
            DB.WORKS.removeListener(this)
        } else {
            adapter.notifyDataSetChanged()
            if (DB.WORKS.isEmpty()) {
                showEmpty()
            } else {
                showContent()
            }
            // The hasListener check keeps repeated setActive(true) calls from registering the same
            // listener twice.
            if (!DB.WORKS.hasListener(this)) {
                DB.WORKS.addListener(this)
            }
        }
    }

    override fun bind(data: Boolean, vararg args: Any?) {
        // The Boolean argument is ignored; only whether DB.WORKS is empty decides what is shown.
        if (DB.WORKS.isEmpty()) {
            showEmpty()
        } else {
            showContent()
        }
    }
}
