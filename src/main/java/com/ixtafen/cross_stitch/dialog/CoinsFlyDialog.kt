/*
 * Full-screen dialog that plays a coin animation from a raw JSON resource when it is shown, and
 * fades the coin text as the animation runs. The init block wires the close button, loads the
 * animation, registers the alpha update and the show listener, and then sets the content.
 * setCoinCount fills the text. Closing dismisses through the fragment inherited from
 * DismissListenerDialog, so the close button does nothing unless showFragment was used.
 */
package com.ixtafen.cross_stitch.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.ixtafen.cross_stitch.bitmap.AnimationLoader
import com.ixtafen.cross_stitch.bitmap.CoinFormatter
import com.ixtafen.cross_stitch.databinding.DialogGetCoinsAnimatorBinding
import com.inapp.cross.stitch.jrtt.R

class CoinsFlyDialog(context: Context) : DismissListenerDialog(context) {

    private val binding = DialogGetCoinsAnimatorBinding.inflate(layoutInflater)

    init {
        binding.positive.setOnClickListener(::onCloseClick)
        // Any failure while opening or parsing the animation is swallowed. Listeners after the
        // failing step are then never registered, and the dialog shows without animation.
        context.runCatching {
            val stream = resources.openRawResource(R.raw.coinsfly)
            binding.animationView.setAnimationFromJson(AnimationLoader.fromStream(stream))

            binding.animationView.addAnimatorUpdateListener {
                updateAlpha(it)
            }

            setOnShowListener { playAnimation(it) }

        }
        setContentView(binding.root)
    }

    private fun onCloseClick(v: View) {
        fragment?.dismissSafely()
    }

    fun setCoinCount(i: Int) {
        binding.coinsText.text = context.getString(R.string.coins) + " +" + CoinFormatter.format(i)
    }

    private fun playAnimation(dialog: DialogInterface) {
        binding.animationView.playAnimation()
    }

    private fun updateAlpha(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue ?: return
        val value = animatedValue as? Float
        if (value == null) {
            binding.coinsText.alpha = 1f
            return
        }

        binding.coinsText.alpha = value
    }

}
