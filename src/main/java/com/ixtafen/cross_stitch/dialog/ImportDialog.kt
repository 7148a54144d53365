/*
 * Offers an image import paid in coins, or free while Item.IMPORT has a count left. It reports the
 * user's choice to the UnlockChecker as a request code and then closes. The layout shows the
 * current coin total and a fixed price of 500 coins, in both the price button and the tip message.
 */
package com.ixtafen.cross_stitch.dialog

import android.content.Context
import android.view.View
import com.ixtafen.cross_stitch.bitmap.CoinFormatter
import com.ixtafen.cross_stitch.databinding.DialogImportBinding
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.dialog.StateDialogFragment.Registration
import com.inapp.cross.stitch.jrtt.R

class ImportDialog(context: Context): DFBaseAlertDialog(context), View.OnClickListener {
    companion object {
        val stateConfig = Registration(
            "ImportDialogTag",
            4
        ) { context -> ImportDialog(context) }
    }
    override val stateConfig get() = Companion.stateConfig

    private val binding: DialogImportBinding = DialogImportBinding.inflate(inflater)

    init {
        val freeImports = Item.IMPORT.count()
        // With free imports left, the free button replaces the price: a count of 3, for example,
        // shows "x3" followed by the free label, and price is hidden with no click listener.
        if (freeImports > 0) {
            binding.freeImport.text = "x${freeImports}${context.getString(R.string.free)}"
            binding.freeImport.visibility = View.VISIBLE
            binding.freeImport.setOnClickListener(this)
            binding.price.visibility = View.GONE
        } else {
            binding.price.setOnClickListener(this)
        }
        binding.cancel.setOnClickListener(this)
        // Only the plain cancel button is shown; the sub and subCancel views stay hidden.
        binding.subCancel.visibility = View.GONE
        binding.cancel.visibility = View.VISIBLE
        binding.sub.visibility = View.GONE

        binding.addCoins.setOnClickListener(this)
        binding.totalCoins.text = CoinFormatter.format(Item.COIN.count())

        val priceVal = 500
        binding.price.text = CoinFormatter.format(priceVal)
        binding.tipMsg.text = context.getString(R.string.import_msg, priceVal)

        setContentView(binding.root)
    }

    override fun onClick(v: View?) {
        // request codes: 10 paid import, 11 free import, 0 add coins
        if (v == binding.price) {
            // Called without the stored args, unlike call(what).
            callback?.isUnlocked(10)
        } else if (v == binding.freeImport) {
            callback?.isUnlocked(11)
        } else if (v == binding.addCoins) {
            callback?.isUnlocked(0)
        }
        // Every click, including cancel, ends by closing the dialog after any callback.
        dismissFragment()
    }
}
