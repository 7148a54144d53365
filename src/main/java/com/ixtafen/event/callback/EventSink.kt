package com.ixtafen.event.callback

// Sink interface for dispatching events.
interface EventSink {
    /**
     * Receives an event with its arguments.
     * @param event Event name.
     * @param args Event arguments.
     */
    fun onEvent(event: String, args: Map<String, Any?>)

    /**
     * Receives a named string property.
     * @param name Property name.
     * @param value Property value.
     */
    fun onProperty(name: String, value: String)
}
