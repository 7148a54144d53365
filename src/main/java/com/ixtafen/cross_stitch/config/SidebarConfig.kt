/*
 * Holds the sidebar video timing settings from the remote string "sidebar_config" and walks a list
 * of countdown and duration pairs. parseConfig rebuilds the pairs and the three waits. Because the
 * getters return defaults while parsing is set, keys missing from the config fall back to 60, 3
 * and 600 instead of the earlier values. Callers step through the pairs with next() and return to
 * the first with reset(), while canWatch compares the watch count kept in preferences with repeat.
 */
package com.ixtafen.cross_stitch.config

import app.prefs.PrefValue
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.cross_stitch.App
import org.json.JSONObject

object SidebarConfig {
    private val _watchTimes = PrefValue(App.instance, "watch_times", 0)
    // Set while a config is being applied; the getters then fall back to the built-in defaults
    private var parsing = false
    private var _repeat = 3
    private var _startWait = 60
    private var _clickWait = 600
    private var _pairs: Array<IntArray> = arrayOf(intArrayOf(-1, 60))
    private var pairIndex = 0

    init {
        val jsonString = EwConfigSDK.umengSource.getStringValue("sidebar_config", "")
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
            val pairs = json.optJSONArray("pairs")?:return
            // Entries that are not two-element arrays stay at (-1, 60).
            val newPairs = Array(pairs.length()) { intArrayOf(-1, 60) }
            for (i in newPairs.indices) {
                val pair = pairs.optJSONArray(i)
                if (pair != null && pair.length() == 2) {
                    newPairs[i][0] = pair.optInt(0, newPairs[i][0])
                    newPairs[i][1] = pair.optInt(1, newPairs[i][1])
                }
            }
            _pairs = newPairs
            _startWait = json.optInt("startWait", startWait)
            _repeat = json.optInt("repeat", repeat)
            _clickWait = json.optInt("clickWait", clickWait)
        } catch (e: Exception) {
        } finally {
            parsing = false
        }
    }

    private val pairs get() =
        if (parsing) arrayOf(intArrayOf(-1, 60)) else _pairs

    val startWait get() =
        if (parsing) 60 else _startWait

    val clickWait get() =
        if (parsing) 600 else _clickWait

    val repeat get() =
        if (parsing) 3 else _repeat

    val watchTimes get() = _watchTimes

    fun reset() {
        pairIndex = 0
    }

    fun next() {
        // Stops at the last pair, so repeated calls keep returning the final countdown and
        // duration.
        if (pairIndex < pairs.size - 1) pairIndex++
    }

    fun canWatch() = watchTimes.value < this.repeat

    val currentCountdown: Int get() {
        // A newer config may hold fewer pairs than the saved index, so the index restarts at 0.
        if (pairIndex >= pairs.size) pairIndex = 0
        return pairs[pairIndex][0]
    }

    val currentDuration: Int get() {
        if (pairIndex >= pairs.size) pairIndex = 0
        return pairs[pairIndex][1]
    }
}
