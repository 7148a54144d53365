package com.ixtafen.proxy.ads

import java.util.HashSet

/**
 * Holds a set of listeners and forwards each callback to all of them.
 */
abstract class ListenerProxy<Listener>(listener: Listener?) {
    /**
     * HashSet: equal listeners are kept once and called in no fixed order; a null constructor
     * listener is skipped.
     */
    private val listeners = HashSet<Listener>().apply {
        if (listener != null) {
            add(listener)
        }
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    abstract fun createListener(): Listener

    fun notifyListeners(call: Listener.() -> Unit) {
        if (listeners.isEmpty()) return
        listeners.forEach {
            call(it)
        }
    }
}
