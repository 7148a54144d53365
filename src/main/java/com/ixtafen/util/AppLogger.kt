/*
 * Writes Android info logs while a private flag is on. First use finds or creates the "logInfo"
 * debugger group, seeds the flag from the stored "appLog" value and adds a toggle item that flips
 * it.
 */
package com.ixtafen.util

import android.util.Log
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.items.BooleanItem
import com.ixtafen.debugger.items.ItemGroup

/**
 * 工程内统一日志输出工具类
 */
object AppLogger {
    private var enabled = true

    init {
        var group = DebuggerRegistry.getGroup("logInfo")
        if (group == null) {
            group = ItemGroup("日志相关")
            DebuggerRegistry.addGroup("logInfo", group)
        }
        // A stored "true" in any case enables logging, any other stored string disables it, and no
        // stored value keeps the default true.
        enabled = DebuggerRegistry.getStoredValue("appLog")?.toBoolean()?: enabled
        group.add(
            BooleanItem(
                "应用日志",
                enabled,
                key = "appLog",
                checkChange = {_, _ ->
                    enabled = !enabled
                    isEnabled()
                }
            )
        )
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun setEnabled(isEnabled: Boolean) {
        this.enabled = isEnabled
    }

    private fun buildMessage(msg: String, outs: Array<out Any?>, tag: String?): String {
        val outer = if (tag == null) {
            StringBuffer(msg + ": ")
        } else {
            StringBuffer("$tag $msg: ")
        }
        // Each value follows a tab, and a null value appends "null".
        for (out in outs) {
            outer.append("\t").append(out?.toString())
        }
        return outer.toString()
    }

    @JvmStatic
    fun log(tag: String, msg: String, vararg outs: Any?) {
        if (!enabled) {
            return
        }
        // Tags over 23 characters are cut: one ending in "tag" keeps its first 19 characters plus
        // "Tag" (22 in all), others keep their first 22. A shortened tag puts the full tag before
        // the message.
        var logTag = if (tag.length > 23) {
            if (tag.endsWith("tag", true)) {
                tag.substring(0, 19) + "Tag"
            } else {
                tag.substring(0, 22)
            }
        } else {
            tag
        }
        if (logTag == tag) {
            Log.i(logTag, buildMessage(msg, outs, null))
        } else {
            Log.i(logTag, buildMessage(msg, outs, tag))
        }

    }

}
