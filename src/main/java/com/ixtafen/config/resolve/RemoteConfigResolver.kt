/*
 * Resolves keys against a backend chosen from the RemoteSource enum. Every served value is cached
 * in memory and as JSON in prefs under backend.storageName. The json initializer fills the cache
 * map first, and only then does the init block start the backend, because Kotlin runs initializers
 * in declaration order. resolve compares each override or backend value with the cached one.
 * Depending on the backend's per-key boolean flag, it keeps, replaces or reports the value, then
 * logs it and passes it back to the backend.
 */
package com.ixtafen.config.resolve

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.EwConfigSDK.RemoteSource
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.callback.LoadListener
import com.ixtafen.config.debug.RemoteConfigDebug
import com.ixtafen.config.logging.AnalyticsLogger
import com.ixtafen.config.observer.ObserverSet
import com.ixtafen.config.prefs.AnalyticsPrefs
import com.ixtafen.config.util.LibVersionTracker
import com.ixtafen.config.value.ConfigValue
import com.ixtafen.config.value.StringConfigValue
import org.json.JSONObject

internal class RemoteConfigResolver(
    application: Application,
    source: RemoteSource,
    listener: ObserverSet<LoadListener>
) : BaseConfigResolver(when (source) {
    RemoteSource.FIREBASE -> 1
    RemoteSource.UMENG -> 2
    RemoteSource.YIFAN -> 3
    RemoteSource.CUSTOM -> 4
    RemoteSource.IXTAFEN -> 5
}) {

    private val prefs = AnalyticsPrefs.openPrefs(application)

    // Mirrors the json object. pendingKeys holds keys whose writes arrived while another write was
    // running.
    private val values = hashMapOf<String, String>()
    private val pendingKeys = hashSetOf<String>()

    private var writing = false
    private val json = run {
        var str = prefs.readString(backend.storageName, "{}")
        // Runs only when the saved version is below 42 and the current entry is exactly "{}". In
        // that case it reads the older "config_data" entry and copies it over if it holds
        // anything.
        if (LibVersionTracker.getSavedVersion() < 42 && str.length == 2) {
            str = prefs.readString("config_data", "{}")
            if (str.length > 2) {
                val editor = prefs.openEditor()
                editor.putString(backend.storageName, str)
                editor.apply()
            }
        }
        try {
            JSONObject(str)
        } catch (e: Exception) {
            JSONObject()
        }
    }.apply {
        // Loads every cached pair into values, so resolve can read the cache without touching
        // JSON.
        keys().forEach { key ->
            val value = optString(key)
            values[key] = value
        }
    }

    // The in-memory map is updated first, so the value is visible immediately. A call made while
    // writing is true only queues its key, and the next putValue flushes it. Example: a write of b
    // is underway when a arrives, so a is queued, and putValue(c) later writes both a and c.
    private fun putValue(key: String, value: String) {
        values[key] = value

        if (writing) {
            pendingKeys.add(key)
            return
        }
        writing = true
        try {
            if (pendingKeys.isNotEmpty()) {
                // The queue is copied before it is cleared, so keys queued during the flush are
                // not lost.
                pendingKeys.toSet().also {
                    pendingKeys.clear()
                }.forEach {
                    values[it]?.let { v ->
                        json.put(it, v)
                    }
                }
            }
            json.put(key, value)

            val editor = prefs.openEditor()
            editor.putString(backend.storageName, json.toString())
            editor.apply()
        } catch (ignore: Exception) {
        }
        writing = false
    }

    init {
        backend.initialize(application, listener)
    }

    override fun resolve(key: String, defaultValue: String?): ConfigValue {
        // The cached value from earlier calls, labelled LOCAL. It is null on the first resolve of
        // a key.
        val local = values[key]?.let {
            StringConfigValue(ValueSource.LOCAL, it)
        }

        var finalValue = findOverride(key)
        if (finalValue == null) {
            finalValue = backend.getConfigValue(key)?.takeIf { it.asString().isNotBlank() }
        }

        // 没有adb/调试强制值时，才合并本地缓存与远程配置
        if (finalValue == null || finalValue.source.value < ValueSource.FORCE_ADB.value) {
            // First time this key is seen. Hooks fire unless the backend flag is true and a
            // backend value exists.
            if (local == null) {
                val remoteValue = finalValue
                if (finalValue == null) {
                    finalValue = StringConfigValue(ValueSource.STATIC, defaultValue)
                }
                if (backend.getBooleanValue(key) != true || remoteValue == null) {
                    finalValue.overridden = true
                    finalValue.source = ValueSource.FORCE_APP
                    EwConfigSDK.configListener?.onValueAdded(key, finalValue)
                    EwConfigSDK.analyticsHook?.onValueSet(key, finalValue)
                    finalValue.overridden = false
                    val detached = finalValue.detachOverride()
                    if (detached != null) {
                        finalValue = detached
                    }
                }
                // A value still marked STATIC caches the default. Any other value caches its
                // resolved string.
                if (finalValue.source == ValueSource.STATIC && defaultValue != null) {
                    putValue(key, defaultValue)
                } else {
                    putValue(key, finalValue.asString())
                }
            } else if (finalValue != null) {
                // Only values ranked at or above REMOTE are compared with the cache. Lower-ranked
                // ones simply overwrite it.
                if (finalValue.source.value >= ValueSource.REMOTE.value) {
                    if (local.asString()!=finalValue.asString()) {
                        // The flag has three states. True makes the remote value replace the cache
                        // and be returned as FORCE_REMOTE. Null reports it as app-forced and saves
                        // it only if the result still differs from the cache. False keeps the
                        // cached value, relabelled FORCE_REMOTE.
                        val disable = backend.getBooleanValue(key)
                        if (disable!=false) {
                            if (disable==true) {
                                EwConfigSDK.configListener?.onValueUpdated(key, finalValue, local)
                                EwConfigSDK.analyticsHook?.onValueChanged(key, finalValue, local)
                                putValue(key, finalValue.asString())
                                finalValue = StringConfigValue(ValueSource.FORCE_REMOTE, finalValue.asString())
                            } else {
                                finalValue.overridden = true
                                finalValue.source = ValueSource.FORCE_APP
                                EwConfigSDK.configListener?.onValueUpdated(key, finalValue, local)
                                EwConfigSDK.analyticsHook?.onValueChanged(key, finalValue, local)
                                finalValue.overridden = false
                                val detached = finalValue.detachOverride()
                                if (detached != null) {
                                    finalValue = detached
                                }
                                if (finalValue.asString() != local.asString()) {
                                    putValue(key, finalValue.asString())
                                }
                            }
                        } else {
                            local.setValueSource(ValueSource.FORCE_REMOTE)
                            finalValue = local
                        }
                    } else {
                        // Equal strings are still written back.
                        putValue(key, finalValue.asString())
                    }
                } else {
                    putValue(key, finalValue.asString())
                }
            } else {
                // No override and no backend value, so the cached value is served with source
                // LOCAL.
                finalValue = local
            }
        }

        val logger = AnalyticsLogger
        if (logger.isLogEnabled) {
            logger.logInfo("getValue", "[${key}:${finalValue.asString()}]", "source:${finalValue.source.name.lowercase()}")
        }
        // The third argument tells the backend whether the key had no cached value before this
        // call.
        backend.applyValue(key, finalValue, local == null)
        RemoteConfigDebug.putDebugValue(key, finalValue)
        return finalValue
    }
}
