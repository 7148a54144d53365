/*
 * Lets this package's code use the shared app.event.report.store.ParamPool type under its own
 * name.
 */
package app.event.report.param

typealias ParamPool = app.event.report.store.ParamPool
