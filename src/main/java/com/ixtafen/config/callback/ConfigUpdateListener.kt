/*
 * Declares the callbacks for config readiness and for values that are added or updated.
 */
package com.ixtafen.config.callback

import com.ixtafen.config.value.ConfigValue

interface ConfigUpdateListener {
    fun onReady()
    fun onValueAdded(key: String, value: ConfigValue)
    fun onValueUpdated(key: String, oldValue: ConfigValue, newValue: ConfigValue)
}
