/*
 * Parses the option flags that come with a remote parameter from a JSON object, using fixed
 * defaults for absent keys.
 */
package com.ixtafen.config.param

import org.json.JSONObject

data class Param(
    val changeValue: Boolean?,
    val bindProperty: String?,
    val bindOnlyFirst: Boolean,
    val appendAbTest: Boolean
) {
    companion object {
        fun parse(jsonObject: JSONObject): Param {
            var changeValue: Boolean? = null
            var bindOnlyFirst = false
            var appendAbTest = false
            var property: String? = null
            try {
                // isNull is true for a missing key or a JSON null, so changeValue stays null
                // there; a non-boolean value becomes false.
                if (!jsonObject.isNull("change_value")) {
                    changeValue = jsonObject.optBoolean("change_value", false)
                }
                if (!jsonObject.isNull("bind_property")) {
                    property = jsonObject.optString("bind_property")
                }
                bindOnlyFirst =
                    !jsonObject.isNull("bind_OnlyFirst") && jsonObject.optBoolean("bind_OnlyFirst")
                // Unlike bindOnlyFirst, appendAbTest defaults to true when the key is missing or
                // null.
                appendAbTest =
                    jsonObject.isNull("append_AbTest") || jsonObject.optBoolean("append_AbTest")
            } catch (ignored: Exception) {
            }
            return Param(changeValue, property, bindOnlyFirst, appendAbTest)
        }
    }
}
