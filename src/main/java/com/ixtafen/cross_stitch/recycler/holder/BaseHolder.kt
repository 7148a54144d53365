/*
 * Base holder: subclasses supply bind, and each item view carries its holder under
 * R.id.holder_tag, so a listener given only the view can reach the holder.
 */
package com.ixtafen.cross_stitch.recycler.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.inapp.cross.stitch.jrtt.R

abstract class BaseHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(data: T, vararg args: Any?)

    open fun setClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }

    init {
        itemView.setTag(R.id.holder_tag, this)
    }
}
