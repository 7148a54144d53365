/*
 * Gives code in this package the same single AnalyticsHelper store, under this package's name.
 */
package app.analytics

typealias AnalyticsHelper = app.event.report.AnalyticsHelper
