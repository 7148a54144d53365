/*
 * Boolean variant of ValueItem shown as a switch: value, auto-save and merger come from ValueItem,
 * and saved text is parsed with toBoolean, so only "true" in any letter case restores true.
 */
package com.ixtafen.debugger.items

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.SwitchCompat
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.R

class BooleanValueItem(
    content: String,
    value: Boolean,
    action: String? = null,
    onInfo: ((View) -> Unit)? = null,
    onValueSelected: ((Context, Boolean, Boolean) -> Boolean)? = null
) : ValueItem<Boolean>(content, value, { it.toBoolean() }, action, onInfo, onValueSelected), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    @get:LayoutRes
    override val layoutId: Int
        get() = R.layout.debugger_item_bool

    override fun bindView(view: View) {
        view.setPadding(view.paddingRight * (depth + 1), 0, view.paddingRight, 0)
        view.findViewById<TextView>(R.id.content).text = "${label}:"
        view.setOnClickListener(this)
        view.findViewById<SwitchCompat>(R.id.value).apply {
            // The listener is cleared while isChecked is set, so binding is not treated as a user
            // change.
            setOnCheckedChangeListener(null)
            isChecked = value
            setOnCheckedChangeListener(this@BooleanValueItem)
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked == value) return
        val context = buttonView?.context ?: return
        // merger gets (context, new, old) and may veto; for example, returning false after a
        // switch-on turns the switch back off, and the early return above absorbs that second
        // callback.
        val realState = merger?.invoke(context, isChecked, !isChecked) ?: isChecked
        value = realState
        if (realState != isChecked) {
            buttonView.isChecked = realState
        }
        action?.let { DebuggerRegistry.putAutoSave(it, value.toString()) }
    }

    // Row taps only flip the switch; onCheckedChanged does the rest.
    override fun onClick(v: View?) {
        if (v == null || v.tag != this) return
        v.findViewById<SwitchCompat>(R.id.value).apply {
            isChecked = !value
        }
    }
}
