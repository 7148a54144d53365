/*
 * Shows one remote config entry in the debugger panel and lets a developer inspect or override it.
 * bindView fills the row with the display name, the value and a short source tag. A tap opens a
 * dialog with the key, value, source and description, and copies the value to the clipboard. A
 * long press edits the value only while RemoteConfigDebug.debugConfig is on, and writes a
 * confirmed change to DebuggerRegistry under the id string this item passes to ActionItem.
 */
package com.ixtafen.config.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixtafen.analytics.config.R
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.value.ConfigValue
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.items.ActionItem

/**
 * value is a var so that RemoteConfigDebug.putDebugValue can replace it on an existing item
 * instead of adding a second row for the same key.
 */
internal class ConfigItem(val key: String, var value: ConfigValue): ActionItem("config_$key"), View.OnClickListener {
    override val layoutId: Int
        get() = R.layout.debugger_item_config

    override fun bindView(view: View) {
        // Indents the row by depth: left padding is paddingRight times (depth + 1). With
        // paddingRight 16 and depth 1, the left padding becomes 32. Top and bottom padding are set
        // to 0.
        view.setPadding(view.paddingRight * (depth + 1), 0, view.paddingRight, 0)
        view.setOnClickListener(this)
        view.setOnLongClickListener(this)

        // Falls back to the quoted key when no ParamDesc is registered, so key ab shows as "ab":.
        view.findViewById<TextView>(R.id.content).text = "${RemoteConfigDebug.paramDescs[key]?.name ?: "\"$key\""}:"
        // All FORCE_* sources fall to the last label here, while the tap dialog names each one
        // separately.
        val source = when(value.source) {
            ValueSource.STATIC -> "(默认值)"
            ValueSource.LOCAL -> "(上次值)"
            ValueSource.REMOTE -> "(服务端值)"
            else -> "(限定值)"
        }
        view.findViewById<TextView>(R.id.value).text = value.asString() + source
    }

    init {
        // Long press edits the value, only once "修改在线参数" is switched on
        setLongClickListener {
            val context = it.context
            if(RemoteConfigDebug.debugConfig.value) {
                val editText = LayoutInflater.from(context).inflate(R.layout.debugger_conifg_edit_dialog, null) as EditText
                editText.setText(value.asString())
                val oldValue = value.asString()
                AlertDialog.Builder(context)
                    .setTitle("修改在线参数值-重启后生效")
                    .setView(editText)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("修改") { _, _ ->
                        val newValue = editText.text.toString().trim()
                        // newValue is trimmed but oldValue is not, so removing only surrounding
                        // whitespace still counts as a change. The item's own value is left
                        // untouched; only the registry entry is written.
                        if(newValue != oldValue) {
                            DebuggerRegistry.putValue("config_$key", newValue)
                        }
                    }.show()
            } else {
                AlertDialog.Builder(context)
                    .setMessage("需先开启\"修改在线参数\"方可修改")
                    .show()
            }
        }
    }

    override fun onClick(view: View?) {
        // Ignores views whose tag is not this item.
        if(view == null || view.tag != this) {
            return
        }

        val builder = AlertDialog.Builder(view.context)
        val value = StringBuilder()
        value.append("key：\t").append(key).append('\n')
        value.append("值：\t").append(this.value.asString()).append('\n')
        value.append("值来源：\t").append(when(this.value.source) {
            ValueSource.STATIC -> "应用内默认值"
            ValueSource.LOCAL -> "上次使用值"
            ValueSource.REMOTE -> "服务器返回值"
            ValueSource.FORCE_APP -> "应用内限定值"
            ValueSource.FORCE_REMOTE -> "服务器限定值"
            ValueSource.FORCE_ADB -> "ADB限定值"
            ValueSource.FORCE_DEBUG -> "调试限定值"
        })
        value.append('\n')

        val desc = RemoteConfigDebug.paramDescs[key]
        if(desc != null) {
            builder.setTitle(desc.name)
            if(desc.desc != null) {
                value.append("说明：\t").append(desc.desc)
                value.append('\n')
            }
        }
        value.append("(值已复制到粘贴板)")
        builder.setMessage(value.toString())
        builder.show()

        (view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(null, this.value.toString()))
    }
}
