/*
 * Shows a tip or purchase prompt whose texts, image and visible buttons depend on the tip kind
 * given to bindTip. The constructor wires every button to onClick, shows the coin balance and
 * picks image ratios by screen orientation. onClick forwards the chosen action as a numeric code
 * through call and then dismisses, except when the video action reports false. For the shield tip,
 * the dialog listens for ad loads until it is dismissed, so the video button can turn active once
 * a rewarded ad arrives.
 */
package com.ixtafen.cross_stitch.dialog

import android.content.Context
import android.content.res.Configuration
import android.view.View
import com.ixtafen.abstractadlib.AdLoadListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.cross_stitch.bitmap.CoinFormatter
import com.ixtafen.cross_stitch.databinding.DialogTipBinding
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.cross_stitch.helper.VideoLocation
import com.inapp.cross.stitch.jrtt.R

class TipDialog(context: Context) : BaseAlertDialog(context), View.OnClickListener, AdLoadListener {
    companion object

    private val binding = DialogTipBinding.inflate(inflater)

    init {
        binding.videoAd.setOnClickListener(this)
        binding.freeUnpick.setOnClickListener(this)
        binding.price.setOnClickListener(this)
        binding.cancel.setOnClickListener(this)
        binding.addCoins.setOnClickListener(this)

        // 金币总量
        binding.totalCoins.text = CoinFormatter.format(Item.COIN.count())

        // 图片比例
        context.resources.configuration.let {
            // The three view ratios differ between portrait and landscape.
            if (it.orientation == Configuration.ORIENTATION_PORTRAIT) {
                binding.topBar.ratio = 3.6614172f
                binding.topBarBg.setRatio(3.6614172f)
                binding.img.setRatio(2.1808786f)
            } else {
                binding.topBar.ratio = 5.0590553f
                binding.topBarBg.setRatio(5.0590553f)
                binding.img.setRatio(2.635659f)
            }
        }
        setContentView(binding.root)
    }

    /**
     * Only rewarded loads matter, and only while the dialog is showing. Activation is posted to
     * the button so it runs on that view's thread.
     */
    override fun onAdLoaded(isRewarded: Boolean, highPriority: Boolean, category: String) {
        if (isRewarded) {
            fragment?.let {
                if (it.isDialogShowing()) {
                    binding.videoAd.post {
                        binding.videoAd.setActivated(true)
                    }
                }
            }
        }
    }

// region View methods

    override fun onClick(view: View?) {
        if (view === binding.price) {
            call(3)
        } else if (view === binding.videoAd) {
            // When the video action returns false the dialog stays open; every other outcome,
            // including a tap on cancel, falls through to dismiss.
            if (call(4) == false) {
                return
            }
        } else if (view === binding.freeUnpick) {
            call(5)
        } else if (view === binding.addCoins) {
            call(0)
        }
        fragment?.dismissSafely()
    }

// endregion

// region Tip methods

    fun bindTip(
        tip: Int,
        num: Int,
        thread: Char
    ) {
        // The price text is always set; tip values other than 1, 2 or 3 change nothing else.
        binding.price.text = CoinFormatter.format(num)
        when (tip) {
            1 -> {
                val validCount = Item.REVISE.count()
                // The free option appears only when at least one REVISE item is owned, labelled
                // with that count.
                if (validCount > 0) {
                    binding.freeUnpick.visibility = View.VISIBLE
                    binding.freeUnpick.text = "x$validCount${context.getString(R.string.free)}"
                }
                binding.tipTitle.text =
                    context.getString(R.string.unpick_mistakes, num)
                binding.tipMsg.text =
                    context.getString(R.string.unpick_msg, num)
                binding.img.setImageResource(R.drawable.dialogs_unpick)
            }
            2 -> {
                binding.tipTitle.text =
                    context.getString(R.string.protect_thread, thread)
                binding.tipMsg.text =
                    context.getString(R.string.protect_ad_msg, num)
                binding.videoAd.visibility = View.VISIBLE
                // If a shield video is ready now, the button is active at once. Otherwise it
                // starts inactive and waits for onAdLoaded, and the load listener is removed when
                // the dialog is dismissed.
                if (VideoLocation.SHIELD.hasVideo()) {
                    binding.videoAd.setActivated(true)
                } else {
                    binding.videoAd.setActivated(false)
                    AdManager.loadNotifier.addListener(this)
                    setOnDismissListener {
                        AdManager.loadNotifier.removeListener(this)
                    }
                }
            }
            3 -> {
                binding.warning.visibility = View.VISIBLE
                binding.tipTitle.setText(R.string.remove_ad_title)
                binding.tipMsg.setText(R.string.remove_ad_msg)
                binding.img.setImageResource(R.drawable.dialogs_removeads)
            }
        }
    }

// endregion

}
