/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.ixtafen.policy.exception

class EwPolicyException(message: String) : RuntimeException(message)
