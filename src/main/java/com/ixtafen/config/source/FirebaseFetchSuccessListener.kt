package com.ixtafen.config.source

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.callback.LoadListener
import com.ixtafen.config.logging.AnalyticsLogger
import com.ixtafen.config.observer.ObserverSet
import com.ixtafen.config.util.MainThreadHandler

/**
 * On a finished fetch: activates the values, loads the rules and tells the load listeners, then the
 * config listener, on the main thread, as the Umeng source does.
 */
class FirebaseFetchSuccessListener(
    private val remoteConfig: FirebaseRemoteConfig,
    private val source: FirebaseConfigSource,
    private val listener: ObserverSet<LoadListener>
) : OnSuccessListener<Void?> {
    override fun onSuccess(result: Void?) {
        remoteConfig.activate()
        source.loadParamsConfig()
        AnalyticsLogger.logInfo("initialize Firebase Remote Config Success!")
        MainThreadHandler.instance.post {
            source.status = 2
            listener.forEach { it.onLoaded() }
            EwConfigSDK.configListener?.onReady()
        }
    }
}
