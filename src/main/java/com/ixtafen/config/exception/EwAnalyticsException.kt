package com.ixtafen.config.exception

/**
 * Thrown when a chosen config source's library is not integrated.
 */
class EwAnalyticsException(message: String) : RuntimeException(message)
