/*
 * A generic callback that reports a tapped item, its position, its view and any extra arguments.
 */
package com.ixtafen.cross_stitch.clicklistener

import android.view.View

interface ItemClickListener<T> {
    fun onItemClick(data: T, position: Int, view: View, vararg args: Any)
}
