/*
 * Holds the coin reward for each daily bonus step, loaded once from the remote string
 * "daily_bonus_config" when the object is first used. parseConfig replaces the five-entry reward
 * table and the loop flag, and getCoinReward reads them. While parsing is set the getters report
 * built-in defaults, so a key missing from a new config resets to its default instead of keeping
 * the earlier value.
 */
package com.ixtafen.cross_stitch.config

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.util.VersionInfo
import org.json.JSONObject

object DailyBonusConfig {
    private var hasUserId = VersionInfo.FLAVOR != ""
    private var loopEnabled = true
    private var _coinRewards = intArrayOf(80, 120, 180, 300, 600)
    // Set while a config is being applied; the getters then fall back to the built-in defaults
    private var parsing = false
    init {
        val jsonString = EwConfigSDK.umengSource.getStringValue("daily_bonus_config", "")
        if (jsonString.isNotEmpty()) {
            try {
                parseConfig(JSONObject(jsonString))
            } catch (e: Exception) {
            }
        }
    }

    fun parseConfig(json: JSONObject) {
        try {
            parsing = true
            val coins = json.optJSONArray("coins")?:return
            val rewards = intArrayOf(80, 120, 180, 300, 600)
            // A coins array of any other length leaves every setting unchanged; a non-numeric
            // entry keeps its default.
            if (coins.length() != rewards.size)return
            for (i in rewards.indices) {
                rewards[i] = coins.optInt(i, rewards[i])
            }
            loopEnabled = json.optBoolean("loop", isLoopEnabled)
            _coinRewards = rewards
        } catch (e: Exception) {
        } finally {
            parsing = false
        }
    }

    fun isReady() = if (parsing) VersionInfo.FLAVOR != "" else hasUserId

    private val isLoopEnabled get() =
        if (parsing) true else loopEnabled

    private val coinRewards get() =
        if (parsing) intArrayOf(80, 120, 180, 300, 600) else _coinRewards

    /**
     * Past the table end, looping wraps the index (index 7 gives 7 % 5 = 2, so 180 by default);
     * otherwise the last value, 600, repeats.
     */
    fun getCoinReward(index: Int) = coinRewards.let { rewards ->
        if (index < rewards.size) rewards[index]
        else if (isLoopEnabled) rewards[index % rewards.size]
        else rewards.last()
    }
}
