/*
 * Loads config rules from a JSON file cached in app storage and answers lookups through a
 * conditional resolver. `initialize` creates the config directory, sets status to 1 and reads and
 * parses the file on a worker thread. It then posts to the main thread, where status becomes 2 and
 * the load listeners and then the SDK listener are told. Properties that the resolver reports
 * while applying rules go through `trackUserProperty`, with the A/B mirroring on by default.
 */
package com.ixtafen.config.source

import android.app.Application

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.callback.LoadListener
import com.ixtafen.config.value.ConfigValue
import com.ixtafen.config.value.OverridableConfigValue
import com.ixtafen.config.logging.AnalyticsLogger
import com.ixtafen.config.observer.ObserverSet
import com.ixtafen.config.util.ConditionalConfigResolver
import com.ixtafen.config.util.FileUtils
import com.ixtafen.config.util.MainThreadHandler

import java.io.File

import org.json.JSONObject

class FileConfigSource : BaseConfigSource() {

    /**
     * The resolver reports property changes through this listener, so they depend on `initialize`
     * having stored the Application.
     */
    private val resolver = ConditionalConfigResolver().apply {
        setListener { propertyName, propertyValue ->
            trackUserProperty(propertyName, propertyValue)
        }
    }

    override val storageName: String
        get() = "ixtafen_config_data"

    override fun getBooleanValue(key: String): Boolean? = null

    override fun getConfigValue(key: String): OverridableConfigValue? {
        // Lookups made before the file has been applied get whatever the resolver holds at that
        // point.
        return resolver.getConfigValue(key)
    }

    override fun applyValue(key: String, value: ConfigValue, force: Boolean) {

    }

    override fun initialize(application: Application, listener: ObserverSet<LoadListener>) {
        super.initialize(application, listener)
        AnalyticsLogger.logInfo("initialize Acme Remote Config")
        // The directory is created up front so the file path below always has an existing parent.
        val configDir = File(application.filesDir, "ew_config")
        if (!configDir.exists()) {
            configDir.mkdirs()
        }
        this.status = 1
        // Read the cached remote config from disk off the main thread
        Thread {
            val fileData = File(configDir, "remote_config.json")
            if (fileData.exists()) {
                // A missing file, an unreadable file or a null read all skip parsing, but loading
                // still completes below.
                FileUtils.readText(fileData)?.also {
                    try {
                        val rootObject = JSONObject(it)
                        // Malformed JSON is swallowed, so the resolver keeps its prior rules and
                        // the listeners are still notified.
                        resolver.applyRemoteConfig(rootObject)
                    } catch (ignore: Exception) {
                    }
                }
            }
            // Loaded, with or without a cached file: the listeners learn it on the main thread.
            MainThreadHandler.instance.post {
                // Status changes on the main thread, so anything reading it there sees 2 only once
                // the listeners are about to be called.
                status = 2
                listener.forEach { it.onLoaded() }
                EwConfigSDK.configListener?.onReady()
            }
        }.start()
    }

}
