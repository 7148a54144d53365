/*
 * Label/value row registered under its label: bindView shows the label alone when value is null,
 * and a click either hands the context to onContextClick or opens a dialog showing the value.
 */
package com.ixtafen.debugger.items

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import com.ixtafen.debugger.DebuggerUtils
import com.ixtafen.debugger.R

class TextItem(
    private val label: String,
    private var value: String? = null,
    private val copyable: Boolean = false,
    onItemClick: ((View) -> Unit)? = null,
    onItemLongClick: ((Context) -> Unit)? = null
) : ActionItem(label, onItemClick), View.OnClickListener {

    private val onContextClick = onItemLongClick

    @get:LayoutRes
    override val layoutId: Int
        get() = R.layout.debugger_item_simple

    override fun bindView(view: View) {
        // Left padding grows with depth: paddingRight 8 at depth 1 gives 16.
        view.setPadding(view.paddingRight * (depth + 1), 0, view.paddingRight, 0)
        view.setOnClickListener(this)
        val shownValue = value
        if (shownValue == null) {
            view.findViewById<TextView>(R.id.content).text = label
            view.findViewById<TextView>(R.id.value).text = ""
        } else {
            view.findViewById<TextView>(R.id.content).text = "${label}:"
            view.findViewById<TextView>(R.id.value).text = shownValue
        }
    }

    override fun onClick(v: View?) {
        if (v == null || v.tag != this) return
        // onContextClick takes precedence, so when it is set no dialog appears, even if copyable
        // is true.
        if (onContextClick != null) {
            onContextClick.invoke(v.context)
            return
        }
        // A row without a value does nothing on click.
        val value = value ?: return
        val sb = StringBuilder().apply {
            append(value)
            // When copyable, the value goes to the clipboard and a note line is appended to the
            // dialog message.
            if (copyable) {
                append('\n')
                append("(值已复制)")
                DebuggerUtils.copyToClipboard(v.context, value)
            }
        }
        AlertDialog.Builder(v.context)
            .setTitle(label)
            .setMessage(sb.toString())
            .show()
    }
}
