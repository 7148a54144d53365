/*
 * Models each countable resource as an enum entry whose count lives in a PrefLive preference, with
 * an encrypted copy in a second preference that every change made here rewrites. Real changes go
 * through gain and consume, which log res_get or res_use and then adjust the count. The pre
 * methods only log an intended change with a success flag and never touch a count. Buying an item
 * with coins consumes from COIN and then gains one of the item, and VIP users get it without
 * paying.
 */
package com.ixtafen.cross_stitch.helper

import app.prefs.flags.PrefLive
import app.prefs.PrefValue
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.crypto.decryptStrToStr
import com.ixtafen.cross_stitch.crypto.encryptStrToStr
import com.ixtafen.event.EwEventSDK
import com.ixtafen.notifier.ValueListener

enum class Item(
    key: String,
    strKey: String,
    defValue: Int,
    strDefValue: String,
    private val yiFanEvent: String
) {
    IMPORT("imports", "imports_str", 1, "r7W381TIH6I=", "导入"),
    SHIELD("protects", "protects_str", 1, "r7W381TIH6I=", "盾牌"),
    REVISE("clears", "clears_str", 1, "r7W381TIH6I=", "挑针"),
    COIN("coins", "coins_str", 1000, "q30ZfC/A2vc=", "金币"),
    SPIN("spins", "spins_str", 1, "r7W381TIH6I=", "转盘");

    /**
     * The listener pushes each new COIN count to the latest_golds user property; every entry
     * registers it, but it acts only for COIN.
     */
    val value = PrefLive(App.instance, key, defValue, yiFanEvent).apply {
        addListener{ v, _, _ ->
            if(this@Item == COIN) {
                EwEventSDK.f().setUserProperty(App.instance, "latest_golds", v)
            }
        }
    }
    val strValue = PrefValue(App.instance, strKey, strDefValue)

    /**
     * Pays i coins, or nothing for VIP, and adds one of this item only when payment succeeded;
     * COIN itself returns false. With 100 coins and i = 30, COIN drops to 70 and this item rises
     * by 1.
     */
    fun buyByCoins(i: Int): Boolean {
        val bought = when (this) {
            IMPORT -> Preferences.isVipEnabled || COIN.consume(ConsumeLocation.IMPORT, i)
            SHIELD -> Preferences.isVipEnabled || COIN.consume(ConsumeLocation.SHIELD, i)
            REVISE -> Preferences.isVipEnabled || COIN.consume(ConsumeLocation.REVISE, i)
            SPIN -> Preferences.isVipEnabled || COIN.consume(ConsumeLocation.TURN_TABLE, i)
            else -> return false
        }
        return bought && gain(GainLocation.COINS)
    }

    /**
     * Logs the planned coin spend and the item gain, each flagged with whether the coins would
     * suffice, without changing any count.
     */
    fun preBuyByCoins(i: Int): Boolean {
        val bought = when (this) {
            IMPORT -> COIN.preConsume(ConsumeLocation.IMPORT, i)
            SHIELD -> COIN.preConsume(ConsumeLocation.SHIELD, i)
            REVISE -> COIN.preConsume(ConsumeLocation.REVISE, i)
            SPIN -> COIN.preConsume(ConsumeLocation.TURN_TABLE, i)
            else -> return false
        }
        preGain(GainLocation.COINS, other = bought)
        return bought
    }

    fun count() = value.value

    /**
     * With count 2 and i 3 this returns false and logs nothing.
     */
    fun consume(location: ConsumeLocation = ConsumeLocation.DEFAULT, i: Int = 1): Boolean{
        if(value.value < i) return false
        EwEventSDK.f().logEvent(
            App.instance, "res_use", mapOf(
                "res_id" to yiFanEvent,
                "res_evt_key" to location.yiFan,
                "amount" to i
            )
        )
        value .value -= i
        // The encrypted copy is rewritten after each change so both preferences hold the same
        // count.
        strValue.value = encryptStrToStr(value.value.toString())
        return true
    }

    fun consume(location: ConsumeLocation = ConsumeLocation.DEFAULT, count: String): Boolean = checkValue(count) { consume(location, it) }

    /**
     * Grants one unit for watching an ad and spends it at once, so the count ends where it began
     * while both events are logged.
     */
    fun useByAd(){
        gain(GainLocation.AD, 1)
        consume()
    }

    /**
     * consume runs only after a successful purchase, so a failed purchase consumes nothing.
     */
    fun useByCoins(i: Int) = buyByCoins(i) && consume()

    fun gain(location: GainLocation, i: Int = 1): Boolean{
        EwEventSDK.f().logEvent(
            App.instance,
            "res_get",
            mapOf(
                "res_id" to yiFanEvent,
                "res_evt_key" to location.yiFan,
                "amount" to i
            )
        )
        value.value += i
        strValue.value = encryptStrToStr(value.value.toString())
        return true
    }

    fun gain(location: GainLocation, count: String): Boolean = checkValue(count) { gain(location, it) }

    fun preConsume(location: ConsumeLocation = ConsumeLocation.DEFAULT, i: Int = 1, other: Boolean = true): Boolean {
        // other lets a caller pass in an earlier failure: false forces the flag to false whatever
        // the count.
        val flag = other && value.value >= i
        EwEventSDK.f().logEvent(
            App.instance, "pre_use", mapOf(
                "res_id" to yiFanEvent,
                "res_evt_key" to location.yiFan,
                "amount" to i,
                "flag" to flag
            )
        )
        return flag
    }

    fun preGain(location: GainLocation, i: Int = 1, other: Boolean = true) {
        EwEventSDK.f().logEvent(
            App.instance, "pre_get", mapOf(
                "res_id" to yiFanEvent,
                "res_evt_key" to location.yiFan,
                "amount" to i,
                "flag" to other
            )
        )
    }

    fun preUseByAd(other: Boolean) {
        preGain(GainLocation.AD, 1, other)
        preConsume(other = other)
    }

    /**
     * Passes the purchase outcome to preConsume so the pre_use flag is false when coins fall
     * short.
     */
    fun preUseByCoins(i: Int): Boolean {
        val other = preBuyByCoins(i)
        preConsume(other = other)
        return other
    }

    // Decrypts the count and hands the parsed amount to the block; a malformed count yields false.
    private fun checkValue(count: String, block: Item.(Int) -> Boolean): Boolean {
        val setInt = try {
            decryptStrToStr(count).toInt()
        } catch (e: NumberFormatException) {
            return false
        }
        return block(setInt)
    }

    /**
     * Sets the count directly, logs no event and rewrites the encrypted copy.
     */
    fun updateValue(i: Int) {
        value.value = i
        strValue.value = encryptStrToStr(i.toString())
    }

    fun addListener(listener: ValueListener<Int>) = value.addListener(listener)
    fun removeListener(listener: ValueListener<Int>) = value.removeListener(listener)
}
