/*
 * Binds a Picture by loading the image at its finalView path into the cell's image view through
 * ImageLoader. Clicks come from the image view rather than the root.
 */
package com.ixtafen.cross_stitch.recycler.holder

import app.image.cache.ImageLoader
import app.image.cache.task.PathLoadTask
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.databinding.ItemGalleryBinding
import com.inapp.cross.stitch.jrtt.R
import android.view.View

class GalleryHolder(private val mBinding: ItemGalleryBinding) : BaseHolder<Picture>(mBinding.root) {
    init {
        // The image view is tagged the same way BaseHolder tags the root, so a listener receiving
        // the image view can find this holder.
        mBinding.image.setTag(R.id.holder_tag, this)
    }

    override fun setClickListener(listener: View.OnClickListener) {
        mBinding.image.setOnClickListener(listener)
    }

    override fun bind(data: Picture, vararg args: Any?) {
        val finalView = data.finalView
        val image = mBinding.image
        ImageLoader.load(PathLoadTask(finalView, image))
    }
}
