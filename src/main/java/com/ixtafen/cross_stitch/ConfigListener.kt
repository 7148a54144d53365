/*
 * Acts as a config hook. onValueSet can rewrite a value as it is set, here only
 * daily_bonus_config, which becomes {"show":false} under the condition below. onValueChanged does
 * nothing.
 */
package com.ixtafen.cross_stitch

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.callback.ConfigChangeListener
import com.ixtafen.config.value.ConfigValue
import com.ixtafen.util.VersionInfo

class ConfigListener : ConfigChangeListener{
    override fun onValueSet(key: String, value: ConfigValue) {
        if(key == "daily_bonus_config"){
            //本地静态配置且渠道为 jrtt 时，不显示签到奖励
            if(value.source == EwConfigSDK.ValueSource.STATIC && VersionInfo.FLAVOR == "jrtt"){
                value.trySetValue("{\"show\":false}")
            }
        }
    }

    override fun onValueChanged(key: String, value: ConfigValue, oldValue: ConfigValue) {
    }
}
