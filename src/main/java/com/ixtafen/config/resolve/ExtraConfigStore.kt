/*
 * Serves extra key/value configs parsed from a JSON string that the provider supplies. It persists
 * that string and a condition map in prefs. At construction, a background thread loads the cached
 * string. After that, every get re-reads the provider and reparses only when the string changed.
 * Both the loader and get are synchronized on the instance, so a get during loading waits for it.
 */
package com.ixtafen.config.resolve

import android.app.Application
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.prefs.AnalyticsPrefs
import com.ixtafen.config.util.ConditionParser
import com.ixtafen.config.value.OverridableConfigValue
import com.ixtafen.config.value.StringConfigValue
import org.json.JSONObject

internal class ExtraConfigStore(application: Application, private val provider: () -> String) {

    /**
     * The last raw config string. Empty means nothing has been loaded yet.
     */
    private var extraConfig: String = ""

    private val values = mutableMapOf<String, OverridableConfigValue>()

    private val prefs = AnalyticsPrefs.openPrefs(application)

    /**
     * Parsed once and handed to every parse. It is written back to prefs after each non-null parse
     * result, and malformed JSON starts it empty.
     */
    private val conditionMap = prefs.readString("conditionRandomMap", "{}").let {
        try {
            JSONObject(it)
        } catch (ignore: Exception) {
            JSONObject()
        }
    }

    init {
        Thread {
            loadExtraConfig()
        }.start()
    }

    @Synchronized
    private fun loadExtraConfig() {
        // A config already taken from the provider is newer than the cached one.
        if (extraConfig.isNotEmpty()) {
            return
        }
        // On a parse failure the exception is swallowed, and values stays empty until refresh
        // succeeds.
        extraConfig = prefs.readString("extra_config", "")
        if (extraConfig.isEmpty()) {
            return
        }

        try {
            val newValues = ConditionParser.parseConfigs(JSONObject(extraConfig), conditionMap)
            if (newValues != null) {
                val editor=prefs.openEditor()
                editor.putString("conditionRandomMap", conditionMap.toString())
                editor.apply()

                newValues.forEach { (key, value) ->
                    values[key] = StringConfigValue(ValueSource.REMOTE, value)
                }
            }

        } catch (ignore: Exception) {
        }
    }

    private fun refresh() {
        // Called on every get. Comparing with the last string keeps unchanged configs from being
        // reparsed.
        val provideValue = provider()
        if (extraConfig != provideValue) {
            extraConfig = provideValue

            // An empty string, a null parse result or an exception all leave values empty.
            // Example: the provider returns "" after "{...}", so "" is stored and every key is
            // cleared.
            var isParseFail = false
            val editor=prefs.openEditor()
            editor.putString("extra_config", extraConfig)
            if (extraConfig.isNotEmpty()) {
                try {
                    val newValues = ConditionParser.parseConfigs(JSONObject(provideValue), conditionMap)
                    if (newValues != null) {
                        editor.putString("conditionRandomMap", conditionMap.toString())

                        try {
                            // The map is replaced wholesale, only after a successful parse.
                            values.clear()
                            newValues.forEach { (key, value) ->
                                values[key] = StringConfigValue(ValueSource.REMOTE, value)
                            }
                        } catch (ignore: Exception) {
                        }
                    } else {
                        isParseFail = true
                    }
                } catch (ignore: Exception) {
                    isParseFail = true
                }
            } else {
                isParseFail = true
            }
            if (isParseFail) {
                values.clear()
            }
            // The raw string is saved even when parsing failed, so the next launch loads it again.
            editor.apply()
        }
    }

    @Synchronized
    fun get(key: String): OverridableConfigValue? {
        refresh()
        return values[key]
    }

}
