/*
 * Binds a saved WorkPicture to the same item layout as PictureHolder, but sets only the image: the
 * cell's aspect ratio follows the picture's columns:rows, falling back to 1:1 when either is zero,
 * and WorkThumbnailLoader loads the work's thumbnail through ImageLoader. The holder is tagged on
 * the more button and mask so a shared click listener can locate it.
 */
package com.ixtafen.cross_stitch.recycler.holder

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.cache.ImageLoader
import com.ixtafen.cross_stitch.databinding.ItemPictureBinding
import com.ixtafen.cross_stitch.image.WorkThumbnailLoader
import com.ixtafen.cross_stitch.model.WorkPicture
import com.inapp.cross.stitch.jrtt.R

class WorkHolder(private val binding: ItemPictureBinding) : BaseHolder<WorkPicture>(binding.root) {

    init {
        binding.more.setTag(R.id.holder_tag, this)
        binding.mask.setTag(R.id.holder_tag, this)
    }

    override fun setClickListener(listener: View.OnClickListener) {
        binding.more.setOnClickListener(listener)
        binding.mask.setOnClickListener(listener)
    }

    override fun bind(data: WorkPicture, vararg args: Any?) {
        val layoutParams = binding.image.layoutParams as ConstraintLayout.LayoutParams
        if (data.picture.rows != 0 && data.picture.columns != 0) {
            layoutParams.dimensionRatio = data.picture.columns.toString() + ":" + data.picture.rows
        } else {
            layoutParams.dimensionRatio = "1:1"
        }
        ImageLoader.load(WorkThumbnailLoader(data.work, binding.image))
    }
}
