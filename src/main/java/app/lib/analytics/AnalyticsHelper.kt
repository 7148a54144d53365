/*
 * Gives this package the same single AnalyticsHelper store, under this package's name.
 */
package app.lib.analytics

typealias AnalyticsHelper = app.event.report.AnalyticsHelper
