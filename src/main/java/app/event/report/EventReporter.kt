/*
 * Contract for sending one event ID together with its parameter map.
 */
package app.event.report

interface EventReporter {

    fun send(eventID: String, param: Map<String, Any?>)
}
