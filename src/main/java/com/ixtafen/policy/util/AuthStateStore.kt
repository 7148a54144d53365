/*
 * Keeps one consent record reference and the auth mode in process memory only. Nothing here is
 * persisted, and the mode starts as UnAuth on each launch.
 */
package com.ixtafen.policy.util

import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.state.PolicyStateRecord

/**
 * In-memory view of the consent record ("policy_state") and of the authentication mode.
 */
object AuthStateStore {

    class Db {
        private var record: PolicyStateRecord? = null

        fun update(record: PolicyStateRecord) {
            this.record = record
        }

        /**
         * This is false while no record has been set, since a null state never equals a Long.
         */
        fun check(state: Long): Boolean = record?.state == state
    }

    val db = Db()
    val dbInstance: AuthStateStore get() = this
    private var authMode = EwPolicySDK.AuthMode.UnAuth

    fun database(): Db = db

    fun setAuthMode(mode: EwPolicySDK.AuthMode) {
        authMode = mode
    }

    fun getAuthMode(): EwPolicySDK.AuthMode = authMode
}
