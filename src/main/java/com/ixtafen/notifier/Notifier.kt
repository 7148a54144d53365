package com.ixtafen.notifier

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A set of listeners told of a change. Listeners are called on a snapshot, so one may remove
 * itself (or add another) during a callback.
 */
open class Notifier<L> {
    private val listeners = CopyOnWriteArrayList<L>()

    fun addListener(listener: L) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: L) {
        listeners.remove(listener)
    }

    fun hasListener(listener: L) = listeners.contains(listener)

    fun notifyListeners(block: L.() -> Unit) {
        listeners.forEach { it.block() }
    }
}

typealias ListenerNotifier<L> = Notifier<L>
