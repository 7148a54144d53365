/*
 * Builds the remote config section of the debugger panel and feeds config values into it. The
 * object's init runs on first access: it registers the "app_config" group with a log switch and an
 * edit switch, and stores both in debugGroup and debugConfig. putDebugValue then adds or updates
 * one ConfigItem per key in that group. The version methods append SDK version rows to a shared
 * "app_lib" group, and paramDescs supplies the names and descriptions that ConfigItem shows.
 */
package com.ixtafen.config.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.ixtafen.config.logging.AnalyticsLogger
import com.ixtafen.config.util.RemoteSourceChecker
import com.ixtafen.config.value.ConfigValue
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.items.BooleanValueItem
import com.ixtafen.debugger.items.ItemGroup
import com.ixtafen.debugger.items.TextItem
import com.zenratra.sdk.cconfig.YFRemoteConfig
import com.umeng.cconfig.UMRemoteConfig

/**
 * Debug panel entries for remote config. Every method here does nothing unless
 * RemoteSourceChecker.isReportEnabled is true.
 */
internal object RemoteConfigDebug {

    /**
     * Assigned only in init and only when reporting is enabled; reading either field otherwise
     * throws, so the methods here check isReportEnabled before touching them.
     */
    lateinit var debugGroup: ItemGroup
    lateinit var debugConfig: BooleanValueItem

    fun putDebugValue(key: String, value: ConfigValue) {
        if(!RemoteSourceChecker.isReportEnabled) {
            return
        }

        // Reuse the item already registered for this key, otherwise add a new one
        val item = DebuggerRegistry.getItem("config_${key}") as? ConfigItem
        // Looks up the same "config_$key" id that ConfigItem gives itself, so repeated calls for
        // one key update a single row.
        if(item == null) {
            debugGroup.add(ConfigItem(key, value))
        } else {
            item.value = value
        }
    }

    fun addUmengVersion() {
        if(!RemoteSourceChecker.isReportEnabled) {
            return
        }

        var group = DebuggerRegistry.getGroup("app_lib")
        // Created on the first call; later calls, including those from addYiFangVersion, reuse the
        // registered group.
        if(group == null) {
            group = ItemGroup("依赖库信息")
            DebuggerRegistry.addGroup("app_lib", group)
        }
        val umengVersion = "友盟在线参数(abtest)--${UMRemoteConfig.getVersion()}"
        group.add(TextItem(umengVersion))
    }

    fun addYiFangVersion() {
        if(!RemoteSourceChecker.isReportEnabled) {
            return
        }

        var group = DebuggerRegistry.getGroup("app_lib")
        if(group == null) {
            group = ItemGroup("依赖库信息")
            DebuggerRegistry.addGroup("app_lib", group)
        }
        val yiFangVersion = "一帆在线参数--${YFRemoteConfig.getVersion()}"
        group.add(TextItem(yiFangVersion))
    }

    /**
     * The && short-circuits, so debugConfig is read only when it has been initialised.
     */
    val isDebugEnabled: Boolean
        get() = RemoteSourceChecker.isReportEnabled && debugConfig.value

    /**
     * Declared before init, so the map already exists when init runs; entries are keyed by config
     * key.
     */
    val paramDescs = HashMap<String, ParamDesc>()
    init {
        if(RemoteSourceChecker.isReportEnabled) {
            val group = ItemGroup("在线参数")
            DebuggerRegistry.addGroup("app_config", group)
            // The switch starts from AnalyticsLogger.isLogEnabled. Toggling it only sets
            // AnalyticsLogger.isLocalDebug and passes the state back unchanged.
            group.add(BooleanValueItem("在线参数日志开关", AnalyticsLogger.isLogEnabled, onInfo = { view ->
                val tag = "过滤规则--" +
                        "tag:EwAnalyticsLog-Config" + '\n' +
                        "或者输入" +
                        "adb shell setprop debug.ewanalytics.config.log true" + '\n'

                AlertDialog.Builder(view.context)
                    .setTitle("在线参数日志开关")
                    .setMessage(tag)
                    .setPositiveButton("复制tag") { _, _ ->
                        (view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                            .setPrimaryClip(ClipData.newPlainText(null, "tag:EwAnalyticsLog-Config"))
                    }
                    .setNegativeButton("复制adb") { _, _ ->
                        val adb = "adb shell setprop debug.ewanalytics.config.log true"
                        (view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                            .setPrimaryClip(ClipData.newPlainText(null, adb))
                    }
                    .show()
            }) { _, enabled, _ ->
                AnalyticsLogger.setLocalDebug(enabled)
                // Returning enabled keeps the switch at the state the user picked.
                enabled
            })
            // Starts off each time the object is created, so long-press editing has to be switched
            // on again.
            val switchItem = BooleanValueItem("修改在线参数", false, "config_switch")
            group.add(switchItem)
            debugGroup = group
            debugConfig = switchItem
        }
    }

}
