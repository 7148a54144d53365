/*
 * Declares the callbacks for a config value that changes from an old value or is set.
 */
package com.ixtafen.config.callback

import com.ixtafen.config.value.ConfigValue

interface ConfigChangeListener {
    fun onValueChanged(key: String, oldValue: ConfigValue, newValue: ConfigValue)
    fun onValueSet(key: String, value: ConfigValue)
}
