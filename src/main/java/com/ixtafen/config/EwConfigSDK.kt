/*
 * Serves app configuration lookups through one process-wide facade that delegates to a chosen
 * remote source. Creating a Builder initializes version tracking and gives every RemoteSource
 * constant its own RemoteConfigResolver, and withSource then checks and stores the selected source
 * in currentSource. Typed getters on each RemoteSource go through proxy, which reads from that
 * resolver once it exists and from a per-source LocalConfigResolver before then. Until init runs,
 * currentSource is the detected source and lookups reach its local resolver, so init should come
 * before reads that expect remote data.
 */
package com.ixtafen.config

import android.app.Application
import com.ixtafen.config.callback.ConfigChangeListener
import com.ixtafen.config.callback.ConfigUpdateListener
import com.ixtafen.config.callback.LoadListener
import com.ixtafen.config.callback.RemoteValueProvider
import com.ixtafen.config.observer.ObserverSet
import com.ixtafen.config.resolve.BaseConfigResolver
import com.ixtafen.config.resolve.LocalConfigResolver
import com.ixtafen.config.resolve.RemoteConfigResolver
import com.ixtafen.config.util.LibVersionTracker
import com.ixtafen.config.util.RemoteSourceChecker
import com.ixtafen.config.util.VersionInfo
import com.ixtafen.config.value.ConfigValue

object EwConfigSDK {

    /**
     * Anyone can read it, but only setAnalyticsHook can assign it; passing null clears the hook.
     */
    @JvmStatic
    var analyticsHook: ConfigChangeListener? = null
        private set

    @JvmStatic
    fun setAnalyticsHook(hook: ConfigChangeListener?) {
        analyticsHook = hook
    }

    @JvmStatic
    var configListener: ConfigUpdateListener? = null

    private val firebaseSource = RemoteSource.FIREBASE
    /**
     * The getter is renamed to umengSourceValue so that on the JVM it does not clash with the
     * explicit getUmengSource function below.
     */
    @JvmStatic
    @get:JvmName("umengSourceValue")
    val umengSource = RemoteSource.UMENG

    @JvmStatic
    fun getUmengSource(): RemoteSource = umengSource
    private val yifanSource = RemoteSource.YIFAN
    private val customSource = RemoteSource.CUSTOM
    private val ixtafenSource = RemoteSource.IXTAFEN


    @JvmStatic
    fun init(application: Application, remoteSource: RemoteSource) {
        Builder(application).withSource(remoteSource).build()
    }

    @JvmStatic
    var paramsCache: RemoteValueProvider? = null
        private set
    /**
     * This is evaluated when the object is first touched, so reads made before init use this
     * detected source.
     */
    private var currentSource: RemoteSource = RemoteSourceChecker.detectRemoteSource()

    /**
     * If checkAvailable throws, the assignment is skipped and the previous source stays current.
     */
    private fun setRemoteSource(source: RemoteSource) {
        RemoteSourceChecker.checkAvailable(source)
        currentSource = source
    }

    /**
     * The source chosen at init, which answers the app's lookups.
     */
    @JvmStatic
    fun getConfigSource(): RemoteSource = currentSource

    @JvmStatic
    fun getRemoteConfig(): RemoteSource = currentSource

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return currentSource.getBooleanValue(key, defValue)
    }

    enum class ValueSource(val value: Int) {
        STATIC(0),
        LOCAL(1),
        REMOTE(2),

        // 强制用户属性配置
        FORCE_APP(3),

        // 强制远程配置
        FORCE_REMOTE(4),

        // 强制ADB远程配置
        FORCE_ADB(5),

        // 强制Debug配置
        FORCE_DEBUG(6),
    }

    class Builder(application: Application) {
        /**
         * The version helpers are initialized first, and every source has its resolver before
         * persistVersions runs.
         */
        init {
            VersionInfo.init(application)
            LibVersionTracker.init(application)
            // All constants get a resolver, not only the selected one, so calls made directly on
            // another RemoteSource also reach a RemoteConfigResolver.
            RemoteSource.values().forEach {
                it.createImpInstance(application)
            }
            LibVersionTracker.persistVersions(application)
        }

        fun withSource(remoteSource: RemoteSource): Builder {
            EwConfigSDK.setRemoteSource(remoteSource)
            return this
        }

        fun build() {

        }
    }

    /**
     * Source numbers do not follow declaration order (IXTAFEN is 5, CUSTOM is 4), so persist or
     * compare source, never ordinal.
     */
    enum class RemoteSource(val source: Int) {
        FIREBASE(1),
        UMENG(2),
        YIFAN(3),
        IXTAFEN(5),
        CUSTOM(4);

        /**
         * Enum constants live for the whole process, so this state is shared by all callers; a
         * second init replaces imp but keeps the same listener set.
         */
        private var imp: BaseConfigResolver? = null
        private val defaultImp = LocalConfigResolver(source)
        /**
         * The set is handed to the resolver when it is created, so listeners registered before
         * init stay attached after it.
         */
        private val paramLoadedListeners = ObserverSet<LoadListener>()

        internal val proxy: BaseConfigResolver
            get() = imp ?: defaultImp

        fun createImpInstance(application: Application) {
            imp = RemoteConfigResolver(application, this, paramLoadedListeners)
        }

        /**
         * Returns true only when the active resolver reports this constant's own source number.
         */
        fun isSupport(): Boolean {
            return proxy.sourceType == source
        }

        fun get(key: String): ConfigValue {
            return proxy.resolve(key, null)
        }

        fun getLongValue(key: String, defValue: Long = 0L): Long {
            return proxy.getLong(key, defValue)
        }

        fun getIntValue(key: String, defValue: Int = 0): Int {
            return proxy.getInt(key, defValue)
        }

        fun getDoubleValue(key: String, defValue: Double = 0.0): Double {
            return proxy.getDouble(key, defValue)
        }

        fun getFloatValue(key: String, defValue: Float = 0f): Float {
            return proxy.getFloat(key, defValue)
        }

        fun getBooleanValue(key: String, defValue: Boolean = false): Boolean {
            return proxy.getBoolean(key, defValue)
        }

        fun getStringValue(key: String, default: String = ""): String {
            return proxy.getString(key, default)
        }

        fun loadState(): Int {
            return proxy.getVersion()
        }

        /**
         * Returns text only for values whose source is REMOTE; a LOCAL or any FORCE_ value yields
         * null even when the key exists.
         */
        fun getOnlineParam(key: String): String? {
            val value = get(key)
            return if (value.source == ValueSource.REMOTE) {
                value.asString()
            } else {
                null
            }
        }

        fun addOnParamsLoadedListener(listener: LoadListener) {
            paramLoadedListeners.add(listener)
        }

        fun removeOnParamsLoadedListener(listener: LoadListener) {
            paramLoadedListeners.remove(listener)
        }


    }
}
