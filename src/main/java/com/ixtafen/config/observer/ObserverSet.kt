package com.ixtafen.config.observer

import java.util.HashSet

/**
 * Listener set without duplicates. Call order is not guaranteed.
 */
open class ObserverSet<CALL> {

    private val listeners = HashSet<CALL>()

    open fun add(listener: CALL) {
        listeners.add(listener)
    }

    open fun remove(listener: CALL) {
        listeners.remove(listener)
    }

    fun forEach(call: (CALL) -> Unit) {
        if (listeners.isEmpty()) {
            return
        }
        // Iterate over a copy so listeners may be removed during the callback
        val cache = HashSet<CALL>()
        cache.addAll(listeners)
        cache.forEach {
            // Skips listeners that an earlier callback in this same pass removed.
            if (listeners.contains(it)) {
                call(it)
            }
        }
    }
}
