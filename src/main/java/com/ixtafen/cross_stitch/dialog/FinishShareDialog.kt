/*
 * Shows the coin reward for sharing and closes on OK. The reward is ShareActivity.SHARE_COINS
 * formatted by CoinFormatter, followed by the coins label. Its Registration factory rebuilds it
 * from a Context alone, so any callbacks come back only through restoreState.
 */
package com.ixtafen.cross_stitch.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ixtafen.cross_stitch.activity.ShareActivity
import com.ixtafen.cross_stitch.bitmap.CoinFormatter
import com.ixtafen.cross_stitch.databinding.DialogFinishShareBinding
import com.ixtafen.dialog.StateDialogFragment.Registration
import com.inapp.cross.stitch.jrtt.R

class FinishShareDialog(context: Context): DFBaseAlertDialog(context) {

    companion object {
        val stateConfig = Registration(
            "FinishShareDialogTag",
            4
        ) { context -> FinishShareDialog(context) }
    }
    /**
     * Gives instance access to the shared companion registration that DFBaseAlertDialog requires.
     */
    override val stateConfig get() = Companion.stateConfig

    private val binding = DialogFinishShareBinding.inflate(LayoutInflater.from(context))

    init {
        binding.addCoins.text = CoinFormatter.format(ShareActivity.SHARE_COINS) + context.getString(R.string.coins)
        binding.ok.setOnClickListener(::onCloseClick)

        setContentView(binding.root)
    }

    private fun onCloseClick(v: View) {
        // Closes through the fragment; does nothing if the dialog was shown with show().
        dismissFragment()
    }
}
