/*
 * Debug reward: it adds 100000 coins, then rebuilds the encrypted string copy from the new total
 * so that both stored forms match.
 */
package com.ixtafen.cross_stitch

import android.content.Context
import com.ixtafen.cross_stitch.crypto.encryptStrToStr
import com.ixtafen.cross_stitch.helper.Item

object CoinRewardAction : (Context) -> Unit {
    override fun invoke(context: Context) {
        Item.COIN.value.value += 100000
        Item.COIN.strValue.value = encryptStrToStr(Item.COIN.value.value.toString())
    }
}
