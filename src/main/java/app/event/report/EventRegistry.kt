/*
 * Keeps one registry of EventTrackers and passes each dispatched parameter change on to them.
 * Adding, removing and dispatching all lock the same tracker collection.
 */
package app.event.report

import app.event.report.store.ParamPool

/**
 * The process-wide set of [EventTracker]s told when a value of [AnalyticsHelper.store] changes.
 */
class EventRegistry private constructor() {
    private val trackers = CallRegistry<EventTracker>()

    fun addListener(listener: EventTracker) = synchronized(trackers) { trackers.register(listener) }

    fun remove(listener: EventTracker) = synchronized(trackers) { trackers.unregister(listener) }

    /**
     * The lock is held for the whole dispatch, so a tracker added or removed from another thread
     * waits until this dispatch returns.
     */
    fun dispatch(key: String, newValue: Any, oldValue: Any?, pool: ParamPool?) =
        synchronized(trackers) { trackers.dispatch { track(key, newValue, oldValue, pool) } }

    companion object {
        private val registry = EventRegistry()

        @JvmStatic
        fun instance() = registry
    }
}
