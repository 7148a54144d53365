/*
 * Gives code in this package the single app.event.report.AnalyticsHelper store under its own name.
 */
package analytics.core.params

typealias AnalyticsHelper = app.event.report.AnalyticsHelper
