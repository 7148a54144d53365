package com.ixtafen.event.exception

/**
 * Thrown when a chosen analytics platform's library is not integrated.
 */
class EwAnalyticsException(message: String) : RuntimeException(message)
