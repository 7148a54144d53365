/*
 * Switch row whose state is restored from and written back to DebuggerRegistry auto-save when a
 * key is given; without a key it registers under the label and persists nothing. Taps on the row
 * flip the switch, and the switch callback lets the optional checkChange callback decide the final
 * state before storing it.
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

class BooleanItem(
    private val label: String,
    checked: Boolean,
    key: String? = null,
    onItemClick: ((View) -> Unit)? = null,
    checkChange: ((Context, Boolean) -> Boolean)? = null
) : ActionItem(key ?: label, onItemClick), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    private val action = key
    private val listener = checkChange

    private var checked = checked

    init {
        if (action != null) {
            val savedValue = DebuggerRegistry.getAutoSave(action)
            if (savedValue != null) {
                this.checked = savedValue.toBoolean()
            }
        }
    }

    val isChecked: Boolean
        get() = checked

    @get:LayoutRes
    override val layoutId: Int
        get() = R.layout.debugger_item_bool

    override fun bindView(view: View) {
        view.setPadding(view.paddingRight * (depth + 1), 0, view.paddingRight, 0)
        view.setOnClickListener(this)
        val switch = view.findViewById<SwitchCompat>(R.id.value)
        view.findViewById<TextView>(R.id.content).text = "${label}:"
        // Detaching the listener first keeps the programmatic isChecked from firing
        // onCheckedChanged.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = checked
        switch.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Also stops re-entry: checked is updated before the switch is corrected, so the second
        // callback sees equal states and returns here.
        if (isChecked == checked) return
        val context = buttonView?.context ?: return
        // Here !isChecked equals the stored state; checkChange receives it and returns the state
        // to keep, otherwise the new switch state is accepted.
        val realState = if (listener != null) listener.invoke(context, !isChecked) else !checked
        checked = realState
        if (realState != isChecked) {
            buttonView.isChecked = realState
        }
        action?.let { DebuggerRegistry.putAutoSave(it, checked.toString()) }
    }

    override fun onClick(v: View?) {
        if (v == null || v.tag != this) return
        v.findViewById<SwitchCompat>(R.id.value).apply {
            isChecked = !checked
        }
    }
}
