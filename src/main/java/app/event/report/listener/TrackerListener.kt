/*
 * Gives this package a name for app.event.report.EventTracker, the type EventRegistry notifies of
 * changed values.
 */
package app.event.report.listener

typealias TrackerListener = app.event.report.EventTracker
