package sdk.analytics.helper

/** The ad listeners' name of the one analytics parameter store (ad_id and the like). */
typealias AnalyticsHelper = app.event.report.AnalyticsHelper
