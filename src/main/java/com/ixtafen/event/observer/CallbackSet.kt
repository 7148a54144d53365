package com.ixtafen.event.observer

/**
 * Callback set that dispatches to a snapshot.
 */
open class CallbackSet<CALL : Any> {
    private val calls = HashSet<CALL>()

    fun add(call: CALL) {
        calls.add(call)
    }

    fun remove(call: CALL) {
        calls.remove(call)
    }

    /** Calls each registered callback as the receiver of call. */
    fun notifyListeners(call: CALL.() -> Unit) = dispatch { it.call() }

    /** Dispatch to a snapshot of callbacks that are still registered. */
    fun dispatch(call: (CALL) -> Unit) {
        if (calls.isEmpty()) {
            return
        }
        // Iterating a copy lets the set change during dispatch without
        // ConcurrentModificationException. Callbacks removed meanwhile are skipped by the contains
        // check.
        val iterator = HashSet<CALL>().apply { addAll(calls) }.iterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            if (calls.contains(callback)) {
                call(callback)
            }
        }
    }
}
