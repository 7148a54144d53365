/*
 * Lets this package's code use the shared app.event.report.store.ParamPool type under its own
 * name.
 */
package app.analytics.core.params

typealias ParamPool = app.event.report.store.ParamPool
