/*
 * A callback with two argument-less actions, onRetry and onSettings, returning nothing.
 */
package com.ixtafen.policy.listener

interface NetworkErrorCallback {
    fun onRetry()
    fun onSettings()
}
