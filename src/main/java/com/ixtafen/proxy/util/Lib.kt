package com.ixtafen.proxy.util

/**
 * The outside libraries the ad listeners report to. require() fails at once, when a listener is
 * built, if the library is not in the app, instead of at the first ad callback.
 */
enum class Lib(private val className: String) {
    Adjust("com.adjust.sdk.Adjust"),
    EwEventSDK("com.ixtafen.event.EwEventSDK");

    fun require() {
        try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            throw IllegalStateException("$name is not in the app; the ad listeners need it", e)
        }
    }
}
