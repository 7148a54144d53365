/*
 * Checks how NativeAdWrapAdapter interleaves ad rows with the rows of a wrapped adapter, and how
 * it maps positions both ways. The wrapped Items adapter has a mutable count. The test changes
 * that count after build and reads the wrapper's count and ad positions again without notifying
 * it.
 */
package com.ixtafen.nativead

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeAdWrapAdapterTest {

    /**
     * Minimal wrapped adapter: its rows are empty Views and binding does nothing, so only
     * getItemCount matters here.
     */
    private class Items(var count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    @Test
    fun adRowsSitBetweenListItemsAndPositionsMapBothWays() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val items = Items(14)
        val adapter = NativeAdWrapAdapter.Builder(activity, items, android.R.layout.simple_list_item_1)
            .setStartPosition(0).setAdBinder { _, _ -> true }.setEnabled(true).build()
        // Before setShowAd(true), no ad rows are added and the count equals the list's 14.
        assertEquals(14, adapter.itemCount)
        adapter.setShowAd(true)
        // Ads before items 0, 6 and 12.
        assertEquals(17, adapter.itemCount)
        // There is an ad before every 6 items: ad at 0, items 0 to 5 at 1 to 6, ad at 7, items 6
        // to 11 at 8 to 13, ad at 14, and items 12 and 13 at 15 and 16.
        assertEquals(listOf(0, 7, 14), (0 until 17).filter { adapter.isAdPosition(it) })
        val listItems = (0 until 17).filterNot { adapter.isAdPosition(it) }
        // toListPosition and toHolderPosition are inverses on every non-ad row.
        assertEquals((0 until 14).toList(), listItems.map { adapter.toListPosition(it) })
        assertEquals(listItems, (0 until 14).map { adapter.toHolderPosition(it) })

        items.count = 6
        // Six items leave only the leading ad, for 7 rows.
        assertEquals(listOf(0), (0 until adapter.itemCount).filter { adapter.isAdPosition(it) })
        items.count = 0
        // An empty list gets no lone ad row.
        assertEquals(0, adapter.itemCount)
    }
}
