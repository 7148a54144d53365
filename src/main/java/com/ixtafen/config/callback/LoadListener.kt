/*
 * Declares the single callback a config source fires once it has finished loading.
 */
package com.ixtafen.config.callback

interface LoadListener {
    fun onLoaded()
}
