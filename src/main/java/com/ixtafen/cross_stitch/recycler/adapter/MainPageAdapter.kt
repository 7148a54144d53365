/*
 * Supplies the three pages of a ViewPager2. FragmentStateAdapter calls createFragment whenever a
 * page is needed and keeps the page's saved state, so each call builds a fresh fragment.
 */
package com.ixtafen.cross_stitch.recycler.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ixtafen.cross_stitch.fragment.GalleryFragment
import com.ixtafen.cross_stitch.fragment.HomeFragment
import com.ixtafen.cross_stitch.fragment.PurchasedFragment

class MainPageAdapter(fragmentActivity: FragmentActivity)
    : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        // Position 2 is the purchased page and 1 the gallery; 0 and any other position get the
        // home page.
        return when (position) {
            2 -> {
                PurchasedFragment()
            }
            1 -> {
                GalleryFragment()
            }
            else -> {
                HomeFragment()
            }
        }
    }
}
