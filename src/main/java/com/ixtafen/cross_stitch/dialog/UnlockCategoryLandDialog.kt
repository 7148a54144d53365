/*
 * Shows a confirmation for unlocking a picture group, with its cover, name, picture count, price
 * and the user's coin balance. It shares `UnlockCategoryDialog`'s registration and stores the
 * bound `Group` in slot 4 of its `args`, so `restoreState` can rebind the same group after
 * recreation. `bindGroup` must run before the dialog has anything to show.
 */
package com.ixtafen.cross_stitch.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.image.cache.ImageLoader
import com.ixtafen.cross_stitch.bitmap.CoinFormatter
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.databinding.DialogUnlockCategoryLandBinding
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.cross_stitch.image.GroupCoverLoader
import com.ixtafen.dialog.StateDialogFragment
import com.inapp.cross.stitch.jrtt.R

class UnlockCategoryLandDialog(context: Context) : StatefulDialog(context), View.OnClickListener {
    private val binding: DialogUnlockCategoryLandBinding = DialogUnlockCategoryLandBinding.inflate(layoutInflater)
    private lateinit var group: Group

    init {
        binding.priceButton.setOnClickListener(this)
        binding.addCoins.setOnClickListener(this)
        binding.cancel.setOnClickListener(this)
        binding.sub.setOnClickListener(this)
        // Hidden, yet still wired to `onClick`, so a click on it would also dismiss.
        binding.sub.visibility = View.INVISIBLE
        // Fixed width of 750 dp converted to pixels; height wraps content.
        val w = (750 * context.resources.displayMetrics.density).toInt()
        val pm = ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(binding.root, pm)
    }

    override val dialogInfo: StateDialogFragment.Registration
        get() = UnlockCategoryDialog.dialogInfo

    override fun saveState(): Bundle? {
        // group is lateinit, so it is stored only once bindGroup has run.
        if (::group.isInitialized) UnlockCategoryDialog.dialogInfo.args[4] = group
        return super.saveState()
    }

    override fun restoreState(savedInstanceState: Bundle?): Boolean {
        // A saved false flag refuses restoration; a missing flag counts as true.
        if (savedInstanceState?.getBoolean("canShowLandDialogTag", true) == false) return false
        val group = UnlockCategoryDialog.dialogInfo.args[4] as? Group
        if (group != null) {
            bindGroup(group)
        }
        super.restoreState(savedInstanceState)
        return true
    }

    override fun createDialog(): Dialog = this

    fun bindGroup(group: Group) {
        this.group = group
        ImageLoader.load(GroupCoverLoader(group, binding.img))
        binding.totalCoins.text = CoinFormatter.format(Item.COIN.count())
        binding.pictureNum.text = context.getString(R.string.pictures, group.size)
        binding.price.text = CoinFormatter.format(group.price)
        // The name is looked up by the numeric group code; an unknown code falls back to the
        // generic "other" string.
        binding.categoryName.text = LanguageConfig.groupNames[group.code.toInt()] ?: context.getString(R.string.other)
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.priceButton -> getUnlockChecker()?.isUnlocked(13)
            binding.addCoins -> getUnlockChecker()?.isUnlocked(0)
        }
        // Runs after any click on the four wired views, so cancel only dismisses.
        fragment?.dismissSafely()
    }
}
