/*
 * Tests whether a touch's raw screen point lies strictly inside the view's on-screen box, scaled
 * by scaleX and scaleY; a point on an edge counts as outside.
 */
package com.ixtafen.cross_stitch.bitmap

import android.view.MotionEvent
import android.view.View

object TouchUtils {
    fun isTouchInsideView(view: View, ev: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return ev.rawX > location[0] && ev.rawX < location[0] + view.width * view.scaleX &&
                ev.rawY > location[1] && ev.rawY < location[1] + view.height * view.scaleY
    }
}
