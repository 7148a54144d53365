/*
 * Binds a Picture to a grid cell, showing a size label for pictures without a recentId and the
 * more button plus picThread view for those with one. The image's aspect ratio is set from
 * columns:rows before ImageLoader runs PictureImageTask, which also receives the size label and
 * drawables. The holder is tagged on both clickable views so one shared listener can resolve it.
 */
package com.ixtafen.cross_stitch.recycler.holder

import android.graphics.drawable.Drawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.cache.ImageLoader
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.databinding.ItemPictureBinding
import com.ixtafen.cross_stitch.image.PictureImageTask
import com.inapp.cross.stitch.jrtt.R

class PictureHolder(private val binding: ItemPictureBinding, private val sizeDrawables: Array<Drawable>) : BaseHolder<Picture>(binding.root) {

    init {
        binding.more.setTag(R.id.holder_tag, this)
        binding.mask.setTag(R.id.holder_tag, this)
    }

    override fun setClickListener(listener: View.OnClickListener) {
        binding.more.setOnClickListener(listener)
        binding.mask.setOnClickListener(listener)
    }

    override fun bind(data: Picture, vararg args: Any?) {
        if (data.recentId == null) {
            binding.more.visibility = View.GONE
            binding.picThread.visibility = View.GONE
            // Tier by stitch count: 80 x 100 = 8000 uses sizeDrawables[0], 150 x 150 = 22500 uses
            // [1], and 200 x 200 = 40000 uses [2], so sizeDrawables needs at least three entries.
            val pieces = data.rows * data.columns
            if (pieces > 0) {
                binding.sizeText.visibility = View.VISIBLE
                binding.sizeText.text = data.columns.toString() + " x " +  data.rows
                if (pieces  < 10000) {
                    binding.sizeText.setCompoundDrawables(sizeDrawables[0], null, null, null)
                } else if (pieces < 30000) {
                    binding.sizeText.setCompoundDrawables(sizeDrawables[1], null, null, null)
                } else {
                    binding.sizeText.setCompoundDrawables(sizeDrawables[2], null, null, null)
                }
            } else {
                binding.sizeText.visibility = View.INVISIBLE
            }
        } else {
            binding.more.visibility = View.VISIBLE
            binding.picThread.visibility = View.VISIBLE
            binding.sizeText.visibility = View.INVISIBLE
        }
        val layoutParams = binding.image.layoutParams as ConstraintLayout.LayoutParams
        // A zero row or column count would give an unusable ratio, so a square is used instead; 60
        // columns by 80 rows gives "60:80".
        if (data.rows != 0 && data.columns != 0) {
            layoutParams.dimensionRatio = data.columns.toString() + ":" + data.rows
        } else {
            layoutParams.dimensionRatio = "1:1"
        }
        ImageLoader.load(PictureImageTask(data, binding.image, binding.sizeText, sizeDrawables))
    }
}
