/*
 * Hides a banner-height strip at the top of the content. With hasBanner on, the view starts
 * scrolled down by bannerHeight. Drags on a nested child that scroll toward the end (dy > 0) first
 * spend any uncovered part of the strip on this view before the child scrolls. scrollOffset
 * mirrors the current scroll position and drives each decision, and a touch scroll that stops
 * part-way into the strip snaps back to 0.
 */
package com.ixtafen.cross_stitch.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import com.ixtafen.cross_stitch.Preferences
import kotlin.math.min

class MineScrollView : NestedScrollView, NestedScrollingParent2 {
    /**
     * Strip height in pixels, 52 times the density, e.g. 156 at density 3.
     */
    private val bannerHeight = (Preferences.density * 52).toInt()

    private var scrollOffset = 0

    var hasBanner: Boolean = false
        set(value) {
            // Equal values return early so that a repeated call does not undo the user's scroll
            // position.
            if (value == field) return
            field = value

            if (value) {
                scrollTo(0, bannerHeight)
            } else {
                scrollTo(0, 0)
            }
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(target, dx, dy, consumed, type)
        val enableScrollHeight = bannerHeight - scrollOffset
        if (hasBanner && enableScrollHeight > 0) {
            if (dy > 0) {
                // Example: bannerHeight 156 and scrollOffset 100 leave 56; a drag with dy 80 and
                // nothing consumed yet scrolls this view by 56 and records it in consumed[1], so
                // the child receives only 24.
                val scroll = min(dy - consumed[1], enableScrollHeight)
                consumed[1] += scroll
                scrollBy(0, scroll)
            }
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int,
                                dyUnconsumed: Int, type: Int, consumed: IntArray) {
        if (type == ViewCompat.TYPE_NON_TOUCH && dyUnconsumed < 0) {
            //快速滚动到顶端时 type=ViewCompat.TYPE_NON_TOUCH && dyUnconsumed值远不为0
            // 不消耗更多距离
            return
        }
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollOffset = t
    }

    override fun onStopNestedScroll(child: View) {
        super.onStopNestedScroll(child)
    }

    override fun stopNestedScroll(type: Int) {
        if (hasBanner && type == ViewCompat.TYPE_TOUCH) {
            // When a touch scroll stops with the strip only partly covered (offset 1 to
            // bannerHeight - 1), the view smooth-scrolls back to 0 so the whole strip shows.
            if (scrollOffset in 1 until bannerHeight) smoothScrollTo(0, 0)
        }
        super.stopNestedScroll(type)
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)
        if (hasBanner) {
            if (1 > scrollOffset || scrollOffset >= bannerHeight) return
            smoothScrollTo(0, 0)
        }
    }

}
