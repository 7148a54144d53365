/*
 * Defines the common contract for a config source: boolean and overridable value lookups, value
 * application, and a storage name. `initialize` keeps the Application, and the A/B user-property
 * reporting needs it. Subclasses must call `super.initialize` before anything calls
 * `trackUserProperty`, or reporting silently does nothing.
 */
package com.ixtafen.config.source

import android.app.Application
import androidx.annotation.CallSuper

import com.ixtafen.config.callback.LoadListener
import com.ixtafen.config.value.ConfigValue
import com.ixtafen.config.value.OverridableConfigValue
import com.ixtafen.config.observer.ObserverSet
import com.ixtafen.config.util.RemoteSourceChecker
import com.ixtafen.event.EwEventSDK

import analytics.core.params.AnalyticsHelper

abstract class BaseConfigSource {
    /**
     * Starts at 3; the subclasses shown set 1 when loading begins and 2 once loading has finished.
     */
    var status: Int = 3

    private var application: Application? = null

    @CallSuper
    open fun initialize(application: Application, listener: ObserverSet<LoadListener>) {
        this.application = application
    }

    abstract fun getBooleanValue(key: String): Boolean?
    abstract val storageName: String
    abstract fun getConfigValue(key: String): OverridableConfigValue?
    abstract fun applyValue(key: String, value: ConfigValue, force: Boolean)

    protected fun trackUserProperty(
            propertyName: String,
            propertyValue: String,
            abTest: Boolean = true,
            multiAbTestValues: String? = null,
    ) {
        // Before `initialize` has stored the Application, reporting is skipped.
        val application = application ?: return
        if (!RemoteSourceChecker.isDefaultEnabled) {
            return
        }

        // Only report when the value differs from the one already stored
        if (propertyValue != AnalyticsHelper.paramPool.getParamValue(propertyName)) {
            EwEventSDK.setUserProperty(application, propertyName, propertyValue)
            if (abTest) {
                // When abTest is true, the same value is also written under the shared "abtest"
                // property.
                EwEventSDK.getEventPlatform().setUserProperty(application, "abtest", propertyValue)
            }
            if (!multiAbTestValues.isNullOrEmpty()) {
                EwEventSDK.getEventPlatform().setUserProperty(application, "abtest_multi", multiAbTestValues)
            }
        }
    }
}
