package com.ixtafen.policy.callback

/**
 * Result of the consent flow: the policy was accepted, or the user chose to leave.
 */
interface PolicyExitCallback {
    fun onAgree()
    fun onExit()
}
