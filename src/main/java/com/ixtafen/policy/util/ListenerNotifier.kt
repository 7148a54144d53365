package com.ixtafen.policy.util

/**
 * The policy SDK's listener set is the project's notifier.
 */
typealias ListenerNotifier<T> = com.ixtafen.notifier.Notifier<T>
