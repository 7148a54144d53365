package com.ixtafen.policy.listener

/**
 * Result of the real-name authentication: passed, or closed without passing.
 */
interface AuthCallback {
    fun onSuccess()
    fun onClose()
}
