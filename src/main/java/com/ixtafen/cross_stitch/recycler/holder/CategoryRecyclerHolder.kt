/*
 * Uses a whole RecyclerView as a single holder. It lists Group items from a GroupAdapter wrapped
 * in a NativeAdWrapAdapter, which mixes ad rows in with the groups. Portrait uses one column;
 * landscape uses a two-column grid in which ad rows span both columns. The native ad is created at
 * a width computed in init, and each load it reports redraws only the ad rows on screen.
 * setAdVisible resumes or pauses the ad.
 */
package com.ixtafen.cross_stitch.recycler.holder

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.abstractadlib.AdLoadListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.abstractadlib.BaseNativeAd
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.recycler.adapter.GroupAdapter
import com.ixtafen.nativead.AdViewHolder
import com.ixtafen.nativead.NativeAdWrapAdapter
import com.ixtafen.notifier.NotifyList
import com.inapp.cross.stitch.jrtt.R

class CategoryRecyclerHolder(recyclerView: RecyclerView, activity: FragmentActivity): BaseHolder<NotifyList<Group>>(recyclerView), AdLoadListener {

    /**
     * Orientation is read once when the holder is built; later configuration changes do not alter
     * it.
     */
    private val portrait = recyclerView.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    val isPortrait: Boolean
        get() = portrait
    private var adHelper: BaseNativeAd
    private var layoutManager: LinearLayoutManager
    var groupAdapter: GroupAdapter
        private set
    private var adAdapter: NativeAdWrapAdapter

    init {
        var width = activity.resources.displayMetrics.widthPixels
        // Ad width is the screen width minus 16 dp in portrait, or half the width minus 12 dp in
        // landscape. For example, with density 3 and 1080 px, portrait gives 1080 − 48 = 1032.
        width = if (isPortrait) width - (Preferences.density * 16).toInt() else width / 2 - (Preferences.density * 12).toInt()
        adHelper = AdManager.createNative(activity, 1, width, ViewGroup.LayoutParams.WRAP_CONTENT)
        adHelper.loadNotifier.addListener(this)
        val context = recyclerView.context
        groupAdapter = GroupAdapter(context)
        // Ad rows start at position 0, and bindAdView decides for each ad row whether the native
        // ad shows.
        adAdapter = NativeAdWrapAdapter.Builder(activity, groupAdapter, R.layout.category_ad_item)
            .setStartPosition(0)
            .setAdBinder { adViewHolder: AdViewHolder, _: Int -> bindAdView(this, adViewHolder) }
            .setEnabled(true)
            .build()
        layoutManager = if (isPortrait) {
            LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        } else {
            val gridLayoutManager = GridLayoutManager(recyclerView.context, 2, LinearLayoutManager.VERTICAL, false)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The lookup runs during layout, after adAdapter has been assigned. Ad rows
                    // take 2 spans and group rows take 1.
                    return if (adAdapter.isAdPosition(position)) 2 else 1
                }
            }
            gridLayoutManager
        }
        // When GroupAdapter fires its change callback, the list jumps back to the top.
        groupAdapter.changeCallback = { layoutManager.scrollToPosition(0) }
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.layoutManager = layoutManager
        val padding = (4f * Preferences.density).toInt()
        recyclerView.setPadding(padding, padding, padding, padding)
        // Turning clipToPadding off lets rows scroll under the 4 dp padding instead of being cut
        // off at it.
        recyclerView.clipToPadding = false
        adAdapter.setShowAd(true)
        recyclerView.adapter = adAdapter
        // GroupAdapter converts between its own list positions and positions that count ad rows,
        // using the wrapper, which knows where the ad rows sit.
        groupAdapter.holderToList = { adAdapter.toListPosition(it) }
        groupAdapter.listToHolder = { adAdapter.toHolderPosition(it) }
        recyclerView.scrollBarSize = 0
    }

    companion object {
        /**
         * Returns true when the native ad was rendered into the row, and false after hiding both
         * containers.
         */
        private fun bindAdView(holder: CategoryRecyclerHolder, adViewHolder: AdViewHolder): Boolean {
            val nativeContainer = adViewHolder.itemView.findViewById<ConstraintLayout>(R.id.native_ad)
            val selfAd = adViewHolder.itemView.findViewById<ConstraintLayout>(R.id.self_ad)
            if (holder.adHelper.isNativeEnabled) {
                nativeContainer.visibility = View.VISIBLE
                // INVISIBLE keeps the self ad's layout space in the landscape grid, while GONE
                // frees it in portrait.
                selfAd.visibility = if (holder.isPortrait) View.GONE else View.INVISIBLE
                val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                holder.adHelper.renderAd(nativeContainer, params)
                return true
            }
            nativeContainer.visibility = View.GONE
            selfAd.visibility = View.GONE
            return false
        }
    }

    override fun bind(data: NotifyList<Group>, vararg args: Any?) {
        groupAdapter.setList(data)
    }

    override fun onAdLoaded(isRewarded: Boolean, highPriority: Boolean, category: String) {
        // Only rows from the first to the last visible position are checked, so off-screen ad rows
        // pick up the ad when they are next bound.
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        for (position in first..last) {
            if (adAdapter.isAdPosition(position)) {
                adAdapter.notifyItemChanged(position)
            }
        }
    }

    fun setAdVisible(visible: Boolean) {
        if (visible){
            adHelper.onResume()
        } else {
            adHelper.onPause()
        }
    }
}
