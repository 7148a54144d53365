package com.ixtafen.policy.callback

/**
 * Told when the user has read the play-time tip.
 */
interface HealthTipsCallback {
    fun onKnown()
}
