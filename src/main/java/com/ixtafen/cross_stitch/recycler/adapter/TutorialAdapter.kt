/*
 * Shows one page per TutorialEnum constant, in declaration order. Each TutorialHolder gets the
 * context along with its inflated layout. A page's player is released as soon as that page's view
 * leaves the window.
 */
package com.ixtafen.cross_stitch.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixtafen.cross_stitch.databinding.ItemTutorialPagerBinding
import com.ixtafen.cross_stitch.enums.TutorialEnum
import com.ixtafen.cross_stitch.recycler.holder.TutorialHolder

class TutorialAdapter(private val context: Context) : BaseAdapter<TutorialEnum, TutorialHolder>() {

    override fun getItemCount(): Int {
        return TutorialEnum.values().size
    }

    override fun getItem(position: Int): TutorialEnum {
        return TutorialEnum.values()[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): TutorialHolder {
        return TutorialHolder(context, ItemTutorialPagerBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onViewDetachedFromWindow(holder: TutorialHolder) {
        holder.releasePlayer()
    }
}
