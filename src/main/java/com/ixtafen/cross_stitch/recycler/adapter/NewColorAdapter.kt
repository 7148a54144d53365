/*
 * Adapts a list of Piece items to grid cells of ColorBallView. Every cell shares the same four
 * bitmaps and the same margin, and each holder sends its clicks to this adapter, which acts as the
 * click listener through BaseAdapter.
 */
package com.ixtafen.cross_stitch.recycler.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.ixtafen.cross_stitch.new_view.Piece
import com.ixtafen.cross_stitch.recycler.holder.NewColorHolder
import com.ixtafen.cross_stitch.widget.ColorBallView

class NewColorAdapter : BaseAdapter<Piece, NewColorHolder>() {
    private lateinit var items: ArrayList<Piece>
    private lateinit var context: Context
    private lateinit var ballBitmap: Bitmap
    private lateinit var yesBitmap: Bitmap
    private lateinit var protectBitmap: Bitmap
    private lateinit var emptyBitmap: Bitmap
    private var margin = 0

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Piece? {
        // An out-of-range position gives null rather than throwing, so callers must check the
        // result.
        return if (position in items.indices) items[position] else null
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): NewColorHolder {
        val view = ColorBallView(context, ballBitmap, yesBitmap, protectBitmap, emptyBitmap)
        val params = GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // The margin is set on all four sides, so with a margin of 4 neighbouring balls sit 8 px
        // apart and edge balls sit 4 px from the grid edge.
        params.setMargins(margin, margin, margin, margin)
        view.layoutParams = params
        val holder = NewColorHolder(view)
        holder.setClickListener(this)
        return holder
    }
}
