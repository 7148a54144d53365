/*
 * Shows one PrefLive preference as an editable debugger row and writes edits back to it. bindView
 * fills the row and attaches the item as click and editor-action listener; a click copies the
 * shown text, and Done parses the text by the default value's runtime type before calling
 * setValue. register files items under the shared "inner_value" group of DebuggerRegistry.
 */
package com.ixtafen.debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.prefs.flags.PrefLive
import app.prefs.Prefs
import com.ixtafen.debugger.items.ActionItem
import com.ixtafen.debugger.items.ItemGroup

internal class CacheValueItem<T>(private val target: PrefLive<T>) : ActionItem(target.key), TextView.OnEditorActionListener, View.OnClickListener {

    override val layoutId: Int  get() = com.ixtafen.glibrary.common.R.layout.debugger_item_sp_value

    override fun bindView(view: View) {
        view.setOnClickListener(this)

        view.findViewById<TextView>(R.id.content).text = target.tag ?: target.key
        val valueView = view.findViewById<EditText>(R.id.value)
        // An unloaded target is read straight from Prefs storage, with the getter chosen by the
        // type of defaultValue; a String or any other default falls to getString.
        if (target.isLoaded) {
            valueView.setText(target.value?.toString())
        } else {
            val context = view.context
            val prefs = Prefs.getPrefs(context)
            val key = target.key
            if (prefs.contains(key)) {
                valueView.setText(when(target.defaultValue){
                    is Int -> prefs.getInt(key, 0).toString()
                    is Boolean -> prefs.getBoolean(key, true).toString()
                    is Float -> prefs.getFloat(key, 0f).toString()
                    is Long -> prefs.getLong(key, 0L).toString()
                    else -> prefs.getString(key, "")
                })
            } else {
                // A key never written shows an empty field with a hint naming the default, so an
                // unset value is not mistaken for a stored one.
                valueView.setText(null)
                valueView.hint = "未初始化(默认:${target.defaultValue})"
            }
        }
        valueView.setOnEditorActionListener(this)
    }

    override fun onClick(v: View?) {
        // Clicks are ignored unless the view's tag holds this same item.
        if (v == null || v.tag != this) return
        val s = v.findViewById<EditText>(R.id.value).text.toString()
        Toast.makeText(v.context, s, Toast.LENGTH_LONG).show()
        val clipboard = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(null, s)
        clipboard.setPrimaryClip(clipData)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE && v != null) {
            v.text?.toString()?.let { text ->
                try {
                    // With an Int default, "42" stores 42 and returns true, while "4x" throws
                    // NumberFormatException and returns false; with a Boolean default any text
                    // other than "true", ignoring case, stores false. An unsupported default type
                    // returns false without writing.
                    @Suppress("UNCHECKED_CAST")
                    target.setValue(when(target.defaultValue) {
                        is Int -> text.toInt()
                        is Boolean -> text.toBoolean()
                        is Float -> text.toFloat()
                        is Long -> text.toLong()
                        is String -> text
                        else -> return false
                    } as T)
                    return true
                } catch (e: Exception) {
                    return false
                }

            }
        }
        return false
    }

    companion object {
        fun <T> register(data: CacheValueItem<T>) {
            var debugGroup = DebuggerRegistry.getGroup("inner_value")
            if (debugGroup == null) {
                debugGroup = ItemGroup("内部参数状态")
                DebuggerRegistry.addGroup("inner_value", debugGroup)
            }
            // The contains check keeps a repeated register from adding the item twice.
            if (!debugGroup.contains(data)) {
                debugGroup.add(data)
            }
        }
    }
}
