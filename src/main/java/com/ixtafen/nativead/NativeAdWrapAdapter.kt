/*
 * Interleaves ad rows into another adapter's list. toHolderPosition and toListPosition convert
 * between the two numberings, while isAdPosition and adCount decide where ad rows sit. Every
 * RecyclerView call is either answered for an ad row or passed to the inner adapter at the
 * converted position. Ads appear only while both enabled (fixed by the Builder) and showAd
 * (toggled by setShowAd, off at first) are true.
 */
package com.ixtafen.nativead

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps a list adapter and puts an ad row before list item [startPosition], then before every
 * [AD_INTERVAL]th item after it. "Holder" positions count the ad rows, "list" positions don't.
 * The ad rows are bound by adBinder; one it reports unfilled is hidden.
 */
class NativeAdWrapAdapter private constructor(
    private val activity: FragmentActivity,
    inner: RecyclerView.Adapter<*>,
    @LayoutRes private val adLayout: Int,
    private val startPosition: Int,
    private val adBinder: ((AdViewHolder, Int) -> Boolean)?,
    private val enabled: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Suppress("UNCHECKED_CAST")
    private val inner = inner as RecyclerView.Adapter<RecyclerView.ViewHolder>
    private var showAd = false

    init {
        // The inner adapter reports list positions. A changed item is passed on at its holder
        // position; an insert, removal or move shifts items across the ad rows, so all rebind.
        this.inner.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                onItemRangeChanged(positionStart, itemCount, null)
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                for (position in positionStart until positionStart + itemCount) {
                    notifyItemChanged(toHolderPosition(position), payload)
                }
            }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyDataSetChanged()
        })
    }

    private val active get() = enabled && showAd

    /**
     * One ad row precedes list item startPosition and every sixth item after it, but only items
     * that exist, so no ad trails the list. For example, startPosition 2 with 20 items gives
     * (20-2-1)/6+1 = 3 ads, before list items 2, 8 and 14.
     */
    private fun adCount(): Int {
        val items = inner.itemCount
        return if (!active || items <= startPosition) 0 else (items - startPosition - 1) / AD_INTERVAL + 1
    }

    fun setShowAd(show: Boolean) {
        if (showAd == show) return
        // Turning ads on or off changes the count and every position after startPosition, hence
        // the full refresh.
        showAd = show
        notifyDataSetChanged()
    }

    fun isAdPosition(position: Int): Boolean {
        val offset = position - startPosition
        // An ad row plus six list items make a block of seven holder positions. With startPosition
        // 2, holder 9 has offset 7, which starts a block, so it is the second ad if adCount is at
        // least 2.
        return active && offset >= 0 && offset % (AD_INTERVAL + 1) == 0 && offset / (AD_INTERVAL + 1) < adCount()
    }

    fun toListPosition(holderPos: Int): Int {
        val offset = holderPos - startPosition
        // Subtracts the ad rows at or before holderPos, capped at adCount: holder 10 with
        // startPosition 2 has offset 8, giving 8/7+1 = 2 ads before it, so it is list item 8.
        return if (!active || offset < 0) holderPos else holderPos - minOf(adCount(), offset / (AD_INTERVAL + 1) + 1)
    }

    fun toHolderPosition(listPos: Int): Int {
        val offset = listPos - startPosition
        // Inverse of toListPosition: list 8 has offset 6, giving 6/6+1 = 2 ads before it, so
        // holder 10; list 7 gives 5/6+1 = 1, so holder 8.
        return if (!active || offset < 0) listPos else listPos + minOf(adCount(), offset / AD_INTERVAL + 1)
    }

    override fun getItemCount() = inner.itemCount + adCount()

    override fun getItemViewType(position: Int) =
        if (isAdPosition(position)) AD_VIEW_TYPE else inner.getItemViewType(toListPosition(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == AD_VIEW_TYPE) AdViewHolder(activity.layoutInflater.inflate(adLayout, parent, false))
        else inner.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AdViewHolder) {
            // An ad the binder reports unfilled, or any ad when no binder is set, is bound but
            // hidden with GONE.
            val filled = adBinder?.invoke(holder, position) ?: false
            holder.itemView.visibility = if (filled) View.VISIBLE else View.GONE
        } else {
            inner.onBindViewHolder(holder, toListPosition(position))
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = inner.onAttachedToRecyclerView(recyclerView)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = inner.onDetachedFromRecyclerView(recyclerView)

    class Builder(private val activity: FragmentActivity, private val inner: RecyclerView.Adapter<*>, @LayoutRes private val adLayout: Int) {
        private var startPosition = 0
        private var adBinder: ((AdViewHolder, Int) -> Boolean)? = null
        private var enabled = true

        fun setStartPosition(position: Int) = apply { startPosition = position }

        fun setAdBinder(binder: (AdViewHolder, Int) -> Boolean) = apply { adBinder = binder }

        fun setEnabled(enabled: Boolean) = apply { this.enabled = enabled }

        fun build() = NativeAdWrapAdapter(activity, inner, adLayout, startPosition, adBinder, enabled)
    }

    companion object {
        /** List items between two ad rows. */
        private const val AD_INTERVAL = 6
        private const val AD_VIEW_TYPE = -0x6164
    }
}
