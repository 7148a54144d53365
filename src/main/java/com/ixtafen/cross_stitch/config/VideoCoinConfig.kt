/*
 * Loads a video reward coin amount, a count and an interval once from the remote string
 * "video_coins" when the object is first used. Keys missing from the config keep the built-in
 * values, and only coins can be read from outside.
 */
package com.ixtafen.cross_stitch.config

import com.ixtafen.config.EwConfigSDK
import org.json.JSONObject

object VideoCoinConfig {
    var coins = 60
        private set
    private var times = 3
    private var timeInterval = 5

    init {
        val jsonString = EwConfigSDK.umengSource.getStringValue("video_coins", "")
        if (jsonString.isNotEmpty()) {
            try {
                parseConfig(JSONObject(jsonString))
            } catch (e: Exception) {
            }
        }
    }

    private fun parseConfig(data: JSONObject) {
        try {
            coins = data.optInt("coins", coins)
            times = data.optInt("times", times)
            timeInterval = data.optInt("timeinterval", timeInterval)
        } catch (e: Exception) {
        }
    }
}
