/*
 * Gives this package a local name for the shared analytics parameter store class.
 */
package sdk.property.store

typealias AnalyticsHelper = app.event.report.AnalyticsHelper
