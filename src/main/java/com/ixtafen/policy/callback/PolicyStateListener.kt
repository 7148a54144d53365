package com.ixtafen.policy.callback

/**
 * Told when the minor's play-time window opens (true) or closes (false).
 */
interface PolicyStateListener {
    fun onStateChanged(isAllowed: Boolean)
}
