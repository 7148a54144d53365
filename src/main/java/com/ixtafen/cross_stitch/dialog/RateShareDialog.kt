/*
 * Shows a like-or-share prompt whose text and positive label come from bindState, while bindWork
 * and setListener hand the picture, work and callback to BaseAlertDialog. The positive button
 * calls call with a code chosen by the liked state, and either button then dismisses the hosting
 * fragment.
 */
package com.ixtafen.cross_stitch.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ixtafen.cross_stitch.activity.ShareActivity
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.database.model.Work
import com.ixtafen.cross_stitch.databinding.DialogRateShareBinding
import com.inapp.cross.stitch.jrtt.R

class RateShareDialog(context: Context) : BaseAlertDialog(context), View.OnClickListener {

    private val binding = DialogRateShareBinding.inflate(LayoutInflater.from(context))

    /**
     * Defaults to true, so onClick takes the liked branch until bindState sets it.
     */
    private var liked = true

    init {
        setContentView(binding.root)
    }

    override fun onClick(v: View) {
        if (v == binding.pos) {
            if (liked) {
                call(12)
            } else {
                // Taken whenever liked is false, even when shared made the button read i_know.
                call(15)
            }
        }
        fragment?.dismissSafely()
    }

    /** The picture and work the positive button's callback gets as its arguments. */
    fun bindWork(picture: Picture, work: Work) = setArgs(picture, work)

    fun setListener(listener: UnlockChecker) = withCallback(listener)

    fun bindState(liked: Boolean, shared: Boolean) {
        this.liked = liked
        if (liked) {
            binding.msg.setText(R.string.like_it_msg_1)
            binding.pos.setText(R.string.i_know)
        } else {
            binding.header.visibility = View.VISIBLE
            binding.header.setImageResource(R.drawable.share)
            binding.msg.text = context.getString(R.string.share_msg, ShareActivity.SHARE_COINS)
            if (shared) {
                binding.pos.setText(R.string.i_know)
            } else {
                binding.pos.setText(R.string.share)
            }
        }
        // Listeners are attached only here, so neither button responds until bindState has been
        // called.
        binding.pos.setOnClickListener(this)
        binding.neg.setOnClickListener(this)
    }

}
