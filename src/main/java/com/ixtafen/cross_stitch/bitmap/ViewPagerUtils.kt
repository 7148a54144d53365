/*
 * Gets the RecyclerView inside a ViewPager2 by reading its private mRecyclerView field through
 * reflection, and uses it to switch off over-scroll. Any reflection exception yields null, and
 * disableOverScroll then does nothing.
 */
package com.ixtafen.cross_stitch.bitmap

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

object ViewPagerUtils {

    private fun getPrivateField(`object`: Any, fieldName: String): Any? {
        return try {
            val field = `object`.javaClass.getDeclaredField(fieldName)
            field.isAccessible = true
            field.get(`object`)
        } catch (e: Exception) {
            null
        }
    }

    fun getRecyclerView(pager: ViewPager2): RecyclerView? {
        return getPrivateField(pager, "mRecyclerView") as? RecyclerView
    }

    fun disableOverScroll(pager: ViewPager2) {
        getRecyclerView(pager)?.overScrollMode = ViewGroup.OVER_SCROLL_NEVER
    }
}
