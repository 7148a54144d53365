/*
 * Dialog that offers a picture group for coins and, on purchase, animates coins flying from the
 * balance to the price. bindGroup fills in the cover, balance, picture count, price and name. A
 * price click while callback reports position 13 as locked runs startBuyAnimation; its end
 * refreshes the balance and chains playDismissAnimation, which dismisses the fragment after a
 * delay. The group travels through slot 4 of the shared registration args on saveState and is
 * rebound on restoreState. onDismissed cancels both animations so that no late callback dismisses
 * again.
 */
package com.ixtafen.cross_stitch.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.cache.ImageLoader
import com.ixtafen.cross_stitch.bitmap.AnimationLoader
import com.ixtafen.cross_stitch.bitmap.CoinFormatter
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.databinding.DialogUnlockCategoryBinding
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.cross_stitch.image.GroupCoverLoader
import com.ixtafen.cross_stitch.listener.AbstractAnimatorListener
import com.ixtafen.dialog.StateDialogFragment
import com.inapp.cross.stitch.jrtt.R

class UnlockCategoryDialog(context: Context) : DFBaseAlertDialog(context), View.OnClickListener {

    companion object {
        /**
         * Held in the companion object, so every instance reads and writes the same args slots.
         */
        val dialogInfo = StateDialogFragment.Registration(
            "UnlockCategoryDialogTag",
            5,
            { c: Context ->
                // Portrait gets this dialog, every other orientation the landscape variant
                when (c.resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> UnlockCategoryDialog(c)
                    else -> UnlockCategoryLandDialog(c)
                }
            }
        )
    }

    override val stateConfig: StateDialogFragment.Registration
        get() = dialogInfo

    private val binding = DialogUnlockCategoryBinding.inflate(inflater)
    private val extras = Bundle()
    /**
     * Set only by bindGroup, and read by saveState and updatePriceText, so bindGroup must run
     * first or the access throws.
     */
    private lateinit var group: Group
    /**
     * Kept so that onDismissed can cancel the dismiss animation.
     */
    private var animatorSet: AnimatorSet? = null

    init {
        binding.priceButton1.setOnClickListener(this)
        binding.priceButton2.setOnClickListener(this)
        binding.addCoins.setOnClickListener(this)
        binding.cancel1.setOnClickListener(this)
        binding.cancel2.setOnClickListener(this)
        binding.sub.setOnClickListener(this)
        binding.group2.visibility = View.VISIBLE

        binding.group2.updatePreLayout(binding.root)
        binding.img.setRatio(16f / 9f)

        setContentView(binding.root)
    }

    /**
     * Returns extras, which carries the canShowLandDialogTag flag as false once a purchase
     * animation has started.
     */
    override fun saveState(): Bundle? {
        super.saveState()
        // Slot 4 of the registration args carries the group across recreation
        dialogInfo.args[4] = group
        return extras
    }

    override fun onDismissed(stateSaved: Boolean, dialog: DialogInterface) {
        // Cancelling makes the cancel listeners set their flags, so onAnimationEnd skips the
        // balance refresh, the dismiss animation and the delayed dismissFragment.
        if (binding.animationView.isAnimating) {
            binding.animationView.cancelAnimation()
        }
        animatorSet?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        super.onDismissed(stateSaved, dialog)
    }

    override fun restoreState(bundle: Bundle?): Boolean {
        super.restoreState(bundle)
        (dialogInfo.args[4] as? Group)?.let {
            bindGroup(it)
        }
        return true
    }

    private fun playDismissAnimation() {
        // va1 shrinks priceButton2 from 1 to 0 in 200 ms. va2 runs after it for another 200 ms,
        // and at its start priceButton2 is hidden and blueButton2 is shown. dismissFragment
        // follows 500 ms after va2 ends, about 900 ms after the start.
        val set = AnimatorSet()
        val va1 = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                binding.priceButton2.apply {
                    scaleX = value
                    scaleY = value
                }
            }
            interpolator = AccelerateInterpolator(2f)
            duration = 200
        }
        val va2 = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                binding.priceButton2.apply {
                    scaleX = value
                    scaleY = value
                }
            }
            interpolator = DecelerateInterpolator(2f)
            duration = 200
            addListener(object : AbstractAnimatorListener() {
                private var cancelled = false
                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                    super.onAnimationCancel(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (cancelled) return
                    binding.root.postDelayed({
                        dismissFragment()
                    }, 500)
                }

                override fun onAnimationStart(animation: Animator) {
                    binding.priceButton2.visibility = View.INVISIBLE
                    binding.blueButton2.visibility = View.VISIBLE
                }
            })
        }
        set.play(va2).after(va1)
        set.play(va1)
        set.start()
        animatorSet = set
    }

    fun bindGroup(group: Group) {
        this.group = group

        ImageLoader.load(
            GroupCoverLoader(
                group,
                binding.img
            )
        )

        binding.totalCoins.text = CoinFormatter.format(Item.COIN.count())
        binding.pictureNum2.text = context.getString(R.string.pictures, group.size)
        binding.price2.text = CoinFormatter.format(group.price)
        // getOrElse falls back to the other label when the group code is outside the index range
        // of the name list.
        binding.categoryName.text = LanguageConfig.groupNames.getOrElse(group.code.toInt(), {
            context.getString(R.string.other)
        })
    }

    fun startBuyAnimation() {
        extras.putBoolean("canShowLandDialogTag", false)
        // Stretch the coin animation from the balance to the price icon
        (binding.animationView.layoutParams as ConstraintLayout.LayoutParams).apply {
            val x1 = binding.balance.left
            val y1 = binding.balance.top
            // The icon's position is measured within its parent and then shifted by the parent's
            // offset, which gives its bottom-right corner in the root. For example, a balance at
            // (40, 100) and an icon with left 20 and width 48 inside a parent at left 300 give x2
            // = 368 and a width of 328.
            val x2 = binding.priceIcon2.let {
                it.left + (it.parent as View).left + it.width
            }
            val y2 = binding.priceIcon2.let {
                it.top + (it.parent as View).top + it.height
            }
            setMargins(x1, y1, 0, 0)
            width = x2 - x1
            height = y2 - y1
            binding.animationView.requestLayout()
        }

        // Load failures are swallowed, and use closes the stream either way.
        context.runCatching {
            resources.openRawResource(R.raw.coins_buy_without_sub).use {
                binding.animationView.setAnimationFromJson(AnimationLoader.fromStream(it), null)
            }
        }

        binding.animationView.addAnimatorUpdateListener {
            updatePriceText(it)
        }
        // When the coin animation ends without being cancelled, the balance is read again and the
        // dismiss sequence begins.
        binding.animationView.addAnimatorListener(object : AbstractAnimatorListener() {
            private var cancelled = false
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (cancelled) return
                binding.totalCoins.text = CoinFormatter.format(Item.COIN.count())
                playDismissAnimation()
            }
        })
        binding.animationView.playAnimation()
    }

    private fun updatePriceText(animator: ValueAnimator) {
        // Shows the balance counting down from count plus price to count. For example, a count of
        // 1000 and a price of 300 show 1300 at value 0, 1150 at 0.5 and 1000 at 1. A non-Float
        // value or any other exception is printed and skipped.
        val animatedValue = animator.animatedValue ?: return
        try {
            val value = animatedValue as Float
            binding.totalCoins.text = CoinFormatter.format(
                Item.COIN.count() + group.price - (group.price * value).toInt()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        if (binding.animationView.isAnimating) return
        // Only an explicit false starts the purchase; a null callback or an unlocked position
        // falls through to dismissal. addCoins calls call(0) before dismissing, and the cancel and
        // sub buttons simply dismiss.
        if ((v == binding.priceButton1 || v == binding.priceButton2) && callback?.isUnlocked(13) == false) {
            startBuyAnimation()
            return
        } else if (v == binding.addCoins) {
            call(0)
        }
        dismissFragment()
    }

}
