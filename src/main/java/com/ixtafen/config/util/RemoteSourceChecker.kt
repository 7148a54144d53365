/*
 * Detects at class load which remote config libraries are on the classpath and maps them to an
 * EwConfigSDK.RemoteSource. detectRemoteSource picks by fixed precedence: Firebase, then Umeng,
 * then Yifan. checkAvailable throws EwAnalyticsException, whose message names the missing
 * dependency, when the chosen source's flag is false.
 */
package com.ixtafen.config.util

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.exception.EwAnalyticsException
import com.zenratra.sdk.cconfig.RemoteConfigSettings
import com.zenratra.sdk.cconfig.YFRemoteConfig
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

internal object RemoteSourceChecker {
    /**
     * Referencing the class literals loads those classes. When they are absent the failure is a
     * linkage error, not an Exception, hence the Throwable catch.
     */
    val hasFirebase: Boolean = try {
        FirebaseRemoteConfig::class.java
        FirebaseRemoteConfigSettings::class.java
        FirebaseRemoteConfigValue::class.java
        true
    } catch (ignored: Throwable) {
        false
    }
    val hasUmeng: Boolean = true
    val hasYifan: Boolean = try {
        RemoteConfigSettings::class.java
        YFRemoteConfig::class.java
        ConfigStatusChangedListener::class.java
        true
    } catch (ignored: Throwable) {
        false
    }

    val isDefaultEnabled: Boolean = true

    val isReportEnabled: Boolean = true

    fun detectRemoteSource(): EwConfigSDK.RemoteSource {
        return when {
            hasFirebase -> EwConfigSDK.RemoteSource.FIREBASE
            hasUmeng -> EwConfigSDK.RemoteSource.UMENG
            hasYifan -> EwConfigSDK.RemoteSource.YIFAN
            else -> EwConfigSDK.RemoteSource.CUSTOM
        }
    }

    /**
     * CUSTOM and any other source pass without a check.
     */
    fun checkAvailable(value: EwConfigSDK.RemoteSource) {
        when (value) {
            EwConfigSDK.RemoteSource.UMENG -> if (!hasUmeng) throw EwAnalyticsException(
                "未集成com.umeng.umsdk:abtest依赖库"
            )

            EwConfigSDK.RemoteSource.YIFAN -> if (!hasYifan) throw EwAnalyticsException(
                "未集成com.zenratra.sdk:adu-sdk依赖库"
            )

            EwConfigSDK.RemoteSource.FIREBASE -> if (!hasFirebase) throw EwAnalyticsException(
                "未集成com.google.firebase:firebase-config依赖库"
            )

            else -> Unit
        }
    }
}
