/*
 * Declares a lookup that returns the remote string value for a key.
 */
package com.ixtafen.config.callback

interface RemoteValueProvider {
    fun getRemoteValue(key: String): String
}
