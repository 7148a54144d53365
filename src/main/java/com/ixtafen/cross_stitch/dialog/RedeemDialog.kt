/*
 * Takes a typed code and, on OK, checks it first against one built-in code and then against a JSON
 * list from remote config, granting coins at most once per code through persisted flags. The
 * FragmentManager kept by showFragment is reused to open CoinsFlyDialog after a grant or
 * CommunityDialog from the tip link. OK stays disabled until the input is long enough, and the
 * keyboard action runs the same OK path.
 */
package com.ixtafen.cross_stitch.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import app.prefs.flags.LongFlags
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.databinding.DialogRedeemBinding
import com.ixtafen.cross_stitch.helper.GainLocation
import com.ixtafen.cross_stitch.helper.Item
import org.json.JSONArray

class RedeemDialog(context: Context) : BaseAlertDialog(context), View.OnClickListener,
    TextWatcher {

    companion object {
        /**
         * Routes the editor action with id 6 into the OK click path and consumes it; any other
         * action returns false, so default handling runs.
         */
        private fun handleEditorAction(instance: RedeemDialog, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            return if (actionId == 6) {
                instance.onClick(instance.binding.ok)
                true
            } else {
                false
            }
        }
    }
    
    private val binding = DialogRedeemBinding.inflate(LayoutInflater.from(context))
    /**
     * Set only by showFragment; while it is null, coins are still granted but no follow-up dialog
     * appears.
     */
    private var manager: FragmentManager? = null

    init {
        binding.cancel.setOnClickListener(this)
        binding.ok.setOnClickListener(this)
        binding.redeemTip.setOnClickListener(this)
        binding.input.addTextChangedListener(this)
        binding.ok.isEnabled = false
        binding.input.setOnEditorActionListener { v, actionId, event -> handleEditorAction(this, v, actionId, event) }
        setContentView(binding.root)
    }

    override fun showFragment(manager: FragmentManager) {
        this.manager = manager
        super.showFragment(manager)
    }

    override fun onClick(v: View) {
        if (v == binding.ok) {
            val text = binding.input.text.toString()
            // The built-in code is matched ignoring case, unlike the remote codes below, which
            // must match exactly.
            if(text.equals("HXMP3L", true)) {
                Preferences.instance.run {
                    // Bit 256 of recordState marks this code as used, so the 1000 coins are given
                    // only on the first redeem.
                    if(!recordState.hasFlags(256)) {
                        recordState.addFlags(256)
                        Item.COIN.gain(GainLocation.REDEEM, 1000)
                        manager?.let {
                            CoinsFlyDialog(context).also { dialog ->
                                dialog.setCoinCount(1000)
                                dialog.showFragment(it)
                            }
                        }
                    } else {
                        Toast.makeText(context, "兑换码已领取", Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                // Expected to be a JSON array of objects with code, coins and index; when the
                // string is empty, the check is skipped and the dialog closes without a toast.
                val codeStr = EwConfigSDK.getRemoteConfig().get("redeemCode").getStringValue()
                if (codeStr.isNotEmpty()) {
                    val obj = JSONArray(codeStr)
                    for (i in 0 until obj.length()) {
                        // Entries that are not objects are skipped, and org.json optInt yields 0
                        // for a missing coins or index.
                        val item = obj.optJSONObject(i) ?: continue
                        val code: String
                        val coin: Int
                        val index: Int
                        try {
                            code = item.optString("code")
                            coin = item.optInt("coins")
                            index = item.optInt("index")
                        } catch (e: Exception) {
                            continue
                        }

                        // Each code index is one bit in a 64-bit flag set, stored per group of 64
                        val flags = LongFlags(context, "redeem_code_${index / 64}")
                        if (text == code) {
                            // For index 70 this tests bit 1L shl 6 in redeem_code_1. The lambda
                            // grants the coins and shows the animation, and when addFlagsIfUnset
                            // reports false, a toast is shown instead.
                            if (!flags.addFlagsIfUnset(1L shl (index % 64)) {
                                    Item.COIN.gain(GainLocation.REDEEM, coin)
                                    manager?.let {
                                        CoinsFlyDialog(context).also { dialog ->
                                            dialog.setCoinCount(coin)
                                            dialog.showFragment(it)
                                        }
                                    }
                                    true
                                }) {
                                Toast.makeText(context, "兑换码已领取！", Toast.LENGTH_LONG).show()
                            }
                            // The first matching entry ends the search, so a later duplicate of
                            // the same code is never reached.
                            fragment?.dismissSafely()
                            return
                        }
                    }

                    // Reached only when no entry matched; the dismiss at the end still closes the
                    // dialog.
                    Toast.makeText(context, "无效兑换码！", Toast.LENGTH_LONG).show()
                }
            }
        } else if (v == binding.redeemTip) {
            manager?.let { CommunityDialog(context).showFragment(it) }
        }
        fragment?.dismissSafely()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Enables OK from four characters on: "ABC" leaves it disabled, while "ABCD" enables it.
        binding.ok.isEnabled = (s?.length ?: 0) > 3
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
