/*
 * Adds rule-driven A/B property reporting to remote sources. `loadParamsConfig` parses the
 * "params_config" value, taking an override first, into per-key rules plus an optional
 * "multi_abTest" object. `applyValue` then uses those rules: when a remote or higher-ranked value
 * is applied for a key whose rule binds another property, it reports that property's current
 * value, optionally joined with related multi-test values. `getBooleanValue` reads the rule's
 * change flag, so both methods return nothing useful until `loadParamsConfig` has run.
 */
package com.ixtafen.config.source

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.value.ConfigValue
import com.ixtafen.config.value.OverridableConfigValue
import com.ixtafen.config.param.Param
import com.ixtafen.config.resolve.BaseConfigResolver

import analytics.core.params.AnalyticsHelper

import org.json.JSONObject

abstract class RemoteConfigSource : BaseConfigSource() {

    /**
     * Maps each bound property name to a prefix; other properties whose pooled value starts with
     * that prefix are joined into the multi report.
     */
    private var multiAbTestJson: JSONObject? = null
    /**
     * Rules accumulate across loads: a key is replaced when it reappears but is never removed.
     */
    private val configRules = HashMap<String, Param>()

    // Reports the A/B test property bound to the given key once a remote value is applied
    override fun applyValue(key: String, value: ConfigValue, force: Boolean) {
        // Values whose source ranks below REMOTE never trigger reporting.
        if (value.source.value < EwConfigSDK.ValueSource.REMOTE.value) {
            return
        }
        val configParam = configRules[key] ?: return
        // A rule that binds a key to itself is ignored, as is one with no bound property.
        val bindPropertyName = configParam.bindProperty?.takeIf {
            it != key
        } ?: return
        // An override for the bound property wins over this source's own value; with neither
        // present, nothing is reported.
        val propertyConfig: OverridableConfigValue =
            BaseConfigResolver.findOverride(bindPropertyName) ?: getConfigValue(bindPropertyName)
            ?: return
        val propertyValue = propertyConfig.asString()?.takeIf {
            it.isNotEmpty()
        } ?: return
        // With bindOnlyFirst set, only a forced apply reports; this check runs only after the
        // property value is known to be non-empty.
        if (!force && configParam.bindOnlyFirst) {
            return
        }

        var multiAbTestValues: String? = null
        // With multi_abTest {"exp_a":"a_","exp_b":"b_"}, bound property "exp_a" with value "a_2",
        // and pooled "exp_b" of "b_1", the result is "a_2,b_1".
        multiAbTestJson?.also { setMultiAbTest ->
            if (setMultiAbTest.has(bindPropertyName)) {
                val propertyParamNames = setMultiAbTest.keys()
                val multiLastAbTestStringBuilder = StringBuilder()
                multiLastAbTestStringBuilder.append(propertyValue)
                while (propertyParamNames.hasNext()) {
                    val multiAbTestKey = propertyParamNames.next()
                    if (multiAbTestKey == bindPropertyName) {
                        continue
                    }
                    val multiAbTestPropStartStr =
                        setMultiAbTest.optString(multiAbTestKey)
                    // Keys with no pooled value are skipped, as are values that do not start with
                    // the configured prefix.
                    val multiAbTestPropString = AnalyticsHelper.paramPool.getParamValue(multiAbTestKey) ?: continue
                    if (multiAbTestPropString.startsWith(multiAbTestPropStartStr)) {
                        val lastAbTestProp = multiAbTestPropString
                        multiLastAbTestStringBuilder.append(",").append(lastAbTestProp)
                    }
                }
                // The string is set whenever the bound property appears in multi_abTest, even if
                // no other key matched, and then holds just the property value.
                multiAbTestValues = multiLastAbTestStringBuilder.toString()
            }
        }

        trackUserProperty(
            bindPropertyName,
            propertyValue,
            configParam.appendAbTest,
            multiAbTestValues,
        )
    }

    override fun getBooleanValue(key: String): Boolean? {
        // Returns null when no rule exists for the key or the rule has no change value.
        return configRules[key]?.changeValue
    }

    internal fun loadParamsConfig() {
        // An override of "params_config" takes precedence over this source's remote value; an
        // absent or empty string leaves the rules untouched.
        val paramConfigString = (BaseConfigResolver.findOverride("params_config")
            ?: getConfigValue("params_config"))
            ?.asString() ?: return
        if (paramConfigString.isEmpty()) {
            return
        }
        val paramConfigJson: JSONObject
        try {
            paramConfigJson = JSONObject(paramConfigString)
            // On a parse failure the method returns before touching either the multi-test object
            // or the rules.
            multiAbTestJson = paramConfigJson.optJSONObject("multi_abTest")
        } catch (e: Exception) {
            return
        }
        val paramNames = paramConfigJson.keys()
        while (paramNames.hasNext()) {
            val paramName = paramNames.next()
            // Entries whose value is not a JSON object are skipped rather than failing the whole
            // load.
            val paramJson = paramConfigJson.optJSONObject(paramName) ?: continue
            configRules[paramName] = Param.parse(paramJson)
        }
    }
}
