/*
 * Binds one Group to a list row: name, new badge, picture count, price while locked, and a cover
 * loaded by GroupCoverLoader. The holder is tagged on the mask view, which alone takes clicks, so
 * a shared listener can recover the holder from the clicked view.
 */
package com.ixtafen.cross_stitch.recycler.holder

import android.view.View
import app.image.cache.ImageLoader
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.bitmap.CoinFormatter
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.databinding.ItemGroupBinding
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.cross_stitch.image.GroupCoverLoader
import com.inapp.cross.stitch.jrtt.R

class GroupHolder(private val binding: ItemGroupBinding) : BaseHolder<Group>(binding.root) {

    init {
        binding.mask.setTag(R.id.holder_tag, this)
    }

    override fun setClickListener(listener: View.OnClickListener) {
        binding.mask.setOnClickListener(listener)
    }

    override fun bind(data: Group, vararg args: Any?) {
        binding.nameText.text = LanguageConfig.groupNames[data.code.toInt()]
                ?: itemView.resources.getString(R.string.other)
        // The badge shows while actualVisibleDate + 4 exceeds Preferences.today and neither flag
        // 256 nor flag 1 is set; with a date of 10, today 13 shows it and today 14 hides it.
        binding.newTag.visibility = if (data.actualVisibleDate + 4 > Preferences.today && !data.hasFlag(256) && !data.hasFlag(1))
            View.VISIBLE else View.GONE
        binding.infoText.text = itemView.resources.getString(R.string.pictures, data.size)
        if (data.isUnlock) {
            binding.priceText.visibility = View.GONE
        } else {
            binding.priceText.visibility = View.VISIBLE
            binding.priceText.text = CoinFormatter.format(data.price)
        }
        ImageLoader.load(GroupCoverLoader(data, binding.img))
    }
}
