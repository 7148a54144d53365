/*
 * Adapts a Firebase Remote Config value to OverridableConfigValue, so an override set through
 * trySetValue takes precedence over these Firebase reads.
 */
package com.ixtafen.config.value

import com.ixtafen.config.EwConfigSDK
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

class FirebaseConfigValue(
    private val proxy: FirebaseRemoteConfigValue
) : OverridableConfigValue() {
    override fun readBoolean(): Boolean = proxy.asBoolean()

    override fun readDouble(): Double = proxy.asDouble()

    override fun readFloat(): Float = proxy.asDouble().toFloat()

    override fun readInt(): Int = proxy.asLong().toInt()

    override fun readLong(): Long = proxy.asLong()

    override fun readString(): String = proxy.asString()

    override fun readSource(): EwConfigSDK.ValueSource {
        // Maps Firebase's static, default and remote source codes 0, 1 and 2 to STATIC, LOCAL and
        // REMOTE. Any other code counts as LOCAL.
        return when (proxy.source) {
            0 -> EwConfigSDK.ValueSource.STATIC
            1 -> EwConfigSDK.ValueSource.LOCAL
            2 -> EwConfigSDK.ValueSource.REMOTE
            else -> EwConfigSDK.ValueSource.LOCAL
        }
    }
}
