/*
 * Stands in as a config source that holds no values: every lookup returns null and applying a
 * value does nothing.
 */
package com.ixtafen.config.source

import com.ixtafen.config.value.ConfigValue
import com.ixtafen.config.value.OverridableConfigValue

class EmptyConfigSource : BaseConfigSource() {

    override val storageName: String
        get() = "empty_config_data"

    override fun getBooleanValue(key: String): Boolean? = null

    override fun getConfigValue(key: String): OverridableConfigValue? = null

    override fun applyValue(key: String, value: ConfigValue, force: Boolean) {

    }
}
