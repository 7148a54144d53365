package com.ixtafen.cross_stitch.bitmap

import java.util.Locale

/**
 * Coin balances and prices as shown to the player, with grouping separators: 12345 gives "12,345".
 */
object CoinFormatter {
    fun format(coins: Int): String = String.format(Locale.US, "%,d", coins)
}
