/*
 * Builds an in-app debugger panel for analytics and records each logged event, adjust event and
 * property there as a timestamped entry. The init block registers the "app_event" group with two
 * switches and a long-press dialog that adds names to the tracked set. The log methods then read
 * that shared state: the tracked set and trackAll decide whether a toast and a "(追踪)" marker
 * appear, and logEventSwitch decides whether anything is recorded. Subgroups are created on first
 * use and cached in fields and per-name maps, so repeated names add entries under one group.
 */
package com.ixtafen.event.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ixtafen.analytics.event.R
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.DebuggerUtils
import com.ixtafen.debugger.items.BooleanItem
import com.ixtafen.debugger.items.ItemGroup
import com.ixtafen.debugger.items.TextItem
import com.ixtafen.event.log.EventLogger
import com.zenratra.sdk.dataacqu.f
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet

/**
 * Debug工具
 */

object EventDebugger {
    /**
     * Each of these three sections is created on the first recorded entry of its kind and then
     * reused.
     */
    private var eventGroup: ItemGroup? = null
    private var adjustGroup: ItemGroup? = null
    private var propertyGroup: ItemGroup? = null
    /**
     * Maps an event name to its subgroup so every repeat of the name appends to the same group
     * instead of creating a new one.
     */
    private var eventItems = HashMap<String, ItemGroup>()
    private var adjustItems = HashMap<String, ItemGroup>()
    /**
     * Stays false until the first name is entered in the tracking dialog, so no event is treated
     * as tracked before then.
     */
    private var trackAll = false
    private var trackedEvents = HashSet<String>()
    /**
     * A constant true, so every guard on it passes and init always builds the panel.
     */
    private val enabled = true
    /**
     * Formats to a 24-hour clock, so 14:05:09 is shown as "14:05:09", with no date part.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss")
    /**
     * Holds the second switch; the log methods record nothing while it is unchecked.
     */
    private lateinit var logEventSwitch: BooleanItem
    private lateinit var debugGroup: ItemGroup

    /**
     * Runs once, on first access to the object and before any of its methods run, which guarantees
     * the lateinit fields are assigned before logEvent or the others read them.
     */
    init {
        if (enabled) {
            debugGroup = ItemGroup("埋点监控")
            DebuggerRegistry.addGroup("app_event", debugGroup)
            debugGroup.add(
                BooleanItem(
                    "埋点日志开关",
                    EventLogger.isEnabled(),
                    onItemClick = { view ->
                        val message = StringBuilder()
                            .append("过滤规则--")
                            .append("tag:EwAnalyticsLog-Event")
                            .append("\n")
                            .append("或者输入")
                            .append("adb shell setprop debug.ewanalytics.event.log true")
                            .append("\n")
                            .toString()
                        AlertDialog.Builder(view.context)
                            .setTitle("埋点日志开关")
                            .setMessage(message)
                            .setPositiveButton("复制tag") { _, _ ->
                                val clipboard =
                                    view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                clipboard.setPrimaryClip(
                                    ClipData.newPlainText(
                                        null,
                                        "tag:EwAnalyticsLog-Event"
                                    )
                                )
                            }
                            .setNegativeButton("复制adb") { _, _ ->
                                val clipboard =
                                    view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                clipboard.setPrimaryClip(
                                    ClipData.newPlainText(
                                        null,
                                        "adb shell setprop debug.ewanalytics.event.log true"
                                    )
                                )
                            }
                            .show()
                    }
                ) { _, itemValue ->
                    val logger = EventLogger
                    // The callback returns the logger's state as read after setVerbose, not the
                    // switch value it received.
                    logger.setVerbose(!itemValue)
                    return@BooleanItem logger.isEnabled()
                }
            )
            // Starts checked only when the system property reads exactly "true"; a null result
            // from getSystemProperty leaves it unchecked.
            val item = BooleanItem(
                "监控所有埋点",
                "true" == getSystemProperty("debug.gproperty.debugger.track_event"),
                "event_switch",
                onItemClick = { view ->
                    AlertDialog.Builder(view.context)
                        .setMessage("可以通过运行\"adb shell setprop debug.gproperty.debugger.track_event true\"开启默认追踪\n(已复制)")
                        .show()
                    val clipboard =
                        view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(
                        ClipData.newPlainText(
                            null,
                            "adb shell setprop debug.gproperty.debugger.track_event true"
                        )
                    )
                }
            )
            debugGroup.add(item)
            // Kept in a field so the log methods can read isChecked on each call.
            logEventSwitch = item
            debugGroup.add(
                TextItem("跟踪埋点", onItemClick = { view ->
                    AlertDialog.Builder(view.context)
                        .setMessage("点击输入参数，即可在触发时弹出提醒")
                        .show()
                }, onItemLongClick = { context ->
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.debugger_conifg_edit_dialog, null) as EditText
                    AlertDialog.Builder(context)
                        .setTitle("输入需要追踪的参数")
                        .setView(view)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("追踪") { _, _ ->
                            val string = view.text.toString().trim()
                            // Ignores blank input. The set collapses duplicate names, and trackAll
                            // is never set back to false in this object.
                            if (!string.isBlank()) {
                                trackedEvents.add(string)
                                trackAll = true
                            }
                        }
                        .show()
                })
            )
        }
    }

    private fun showEventToast(context: Context, event: String) {
        Toast.makeText(context, "触发事件:$event", Toast.LENGTH_LONG).show()
    }

    private fun showPropertyToast(context: Context, key: String, value: String) {
        Toast.makeText(context, "触发属性:$key--$value", Toast.LENGTH_LONG).show()
    }

    /**
     * Records adjust events. A tracked name only adds the marker to the entry and shows no toast.
     */
    fun logEvent(event: String) {
        if (!enabled) {
            return
        }
        val track = trackAll && trackedEvents.contains(event)
        if (!logEventSwitch.isChecked) {
            return
        }
        // The section group is attached to debugGroup only once, when it is first created.
        val parent = adjustGroup ?: ItemGroup("adjust事件监控").also {
            adjustGroup = it
            debugGroup.add(it)
        }
        // The new title uses size + 1, read before the child is added. For example, a group with
        // size 1 becomes "purchase--2" and then receives its second entry.
        val item = adjustItems[event]?.apply {
            title = "$event--${size + 1}"
        } ?: ItemGroup("$event--1").also {
            parent.add(it)
            adjustItems[event] = it
        }
        val time = timeFormat.format(Date())
        val prefix = if (track) "(追踪)" else ""
        item.add(TextItem(time, prefix))
    }

    /**
     * Returns without adding anything if the manifest meta-data is missing or f.k returns null.
     * The "app_lib" group is reused if it is already registered, and each call appends one more
     * entry to it.
     */
    fun addLibraryInfo(context: Context) {
        if (!enabled) {
            return
        }
        val appId = DebuggerUtils.instance.getMetaData(context, "EAS_APP_ID") ?: return
        val ad = f.k(appId) ?: return
        val group = DebuggerRegistry.getGroup("app_lib")
            ?: ItemGroup("依赖库信息").also { DebuggerRegistry.addGroup("app_lib", it) }
        // The title appends whatever ad.d() returns to a fixed prefix.
        val item = ItemGroup("一帆--${ad.d()}")
        item.add(TextItem("appID", appId, true))
        group.add(item)
    }

    fun logEventWithParams(context: Context, event: String, params: Map<String, Any?>?) {
        if (!enabled) {
            return
        }
        val track = trackAll && trackedEvents.contains(event)
        if (track) {
            // Posting to the main looper lets callers on any thread show the toast. The toast
            // fires even while the switch is off, because the check comes later.
            Handler(Looper.getMainLooper()).post { showEventToast(context, event) }
        }
        if (!logEventSwitch.isChecked) {
            return
        }
        // Same lazy create-and-cache pattern as in logEvent, but kept in a separate section and
        // map.
        val parent = eventGroup ?: ItemGroup("事件监控").also {
            eventGroup = it
            debugGroup.add(it)
        }
        val item = eventItems[event]?.apply {
            title = "$event--${size + 1}"
        } ?: ItemGroup("$event--1").also {
            parent.add(it)
            eventItems[event] = it
        }
        val prefix = if (track) "(追踪)" else ""
        val time = timeFormat.format(Date())
        // The time and params are captured now, so a later long-press shows the values from this
        // call.
        item.add(TextItem("$time$prefix", onItemLongClick = {
            val message = StringBuilder()
                .append("时间--").append(time).append('\n')
                .append('\n')
            params?.let {
                // Each pair is added as "key:value" on its own line; a null value is written by
                // StringBuilder as "null".
                for ((key, value) in it) {
                    message.append(key).append(":").append(value).append('\n')
                }
                // Added only when params is not null.
                message.append("(参数已复制)")
            }
            AlertDialog.Builder(it)
                .setTitle("$event$prefix")
                .setMessage(message.toString())
                .show()
        }))
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String) through reflection. Any failure is
     * printed and yields null.
     */
    private fun getSystemProperty(key: String): String? {
        var value: String? = null

        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            get?.isAccessible = true
            value = get?.invoke(null, key)?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return value
    }

    /**
     * Unlike events, properties are not grouped by key: every call adds a flat entry to the
     * section.
     */
    fun logProperty(context: Context, key: String, value: String) {
        if (!enabled) {
            return
        }
        // Property keys are checked against the same tracked set as event names, so one entered
        // name can match either kind.
        val track = trackAll && trackedEvents.contains(key)
        if (track) {
            Handler(Looper.getMainLooper()).post { showPropertyToast(context, key, value) }
        }
        if (!logEventSwitch.isChecked) {
            return
        }
        val parent = propertyGroup ?: ItemGroup("属性监控").also {
            propertyGroup = it
            debugGroup.add(it)
        }
        // The long-press dialog shows this time and value, captured when the entry is logged.
        val time = timeFormat.format(Date())
        val prefix = if (track) "(追踪)" else ""
        parent.add(TextItem("$key$prefix", value, onItemLongClick = {
            AlertDialog.Builder(it)
                .setTitle(key)
                .setMessage("时间--$time\n值--$value")
                .show()
        }))
    }
}
