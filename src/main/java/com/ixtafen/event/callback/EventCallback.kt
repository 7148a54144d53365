package com.ixtafen.event.callback

// Callback interface for custom event handlers.
interface EventCallback {
    /**
     * Receives an event with its arguments.
     * @param event Event name.
     * @param args Event arguments.
     */
    fun onEvent(event: String, args: Map<String, Any?>?)
}
