/*
 * Reads config values through Firebase Remote Config. `initialize` sets status to 1, applies a
 * one-hour minimum fetch interval and starts a fetch. The rest of loading is handed to a success
 * listener built from the Firebase instance, this source and the load listeners. Lookups wrap
 * Firebase's value for the key.
 */
package com.ixtafen.config.source

import android.app.Application

import com.ixtafen.config.callback.LoadListener
import com.ixtafen.config.value.FirebaseConfigValue
import com.ixtafen.config.value.OverridableConfigValue
import com.ixtafen.config.logging.AnalyticsLogger
import com.ixtafen.config.observer.ObserverSet

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseConfigSource : RemoteConfigSource() {

    override val storageName: String
        get() = "firebase_config_data"

    override fun getConfigValue(key: String): OverridableConfigValue? {
        // Firebase returns a value object even for unknown keys, so this lookup never yields null.
        val firebaseValue = FirebaseRemoteConfig.getInstance().getValue(key)
        return FirebaseConfigValue(firebaseValue)
    }

    override fun initialize(application: Application, listener: ObserverSet<LoadListener>) {
        super.initialize(application, listener)
        status = 1
        AnalyticsLogger.logInfo("initialize Firebase Remote Config")
        val builder = FirebaseRemoteConfigSettings.Builder()
        // Within 3600 seconds of a successful fetch, Firebase serves its cached values instead of
        // going to the network.
        builder.setMinimumFetchIntervalInSeconds(3600)
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setConfigSettingsAsync(builder.build())
        // Only success is observed here; the settings call is not awaited before the fetch starts.
        remoteConfig.fetch()
            .addOnSuccessListener(FirebaseFetchSuccessListener(remoteConfig, this, listener))
    }
}
