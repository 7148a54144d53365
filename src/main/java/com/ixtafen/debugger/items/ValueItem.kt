/*
 * Editable row for a typed value: the text field shows value.toString(), and pressing Done parses
 * the input, lets merger adjust it and stores the result. When action is set, the saved string is
 * parsed back at construction, so parser must accept whatever toString produces.
 */
package com.ixtafen.debugger.items

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.R

open class ValueItem<T>(
    content: String,
    value: T,
    private val parser: (String) -> T,
    action: String? = null,
    onLongClick: ((View) -> Unit)? = null,
    val merger: ((Context, T, T) -> T)? = null
) : ActionItem(action ?: content, onLongClick), TextView.OnEditorActionListener {

    val label = content
    var value = value

    val action = action

    init {
        if (action != null) {
            val savedValue = DebuggerRegistry.getAutoSave(action)
            if (savedValue != null) {
                // A parser exception here propagates out of the constructor.
                this.value = parser(savedValue)
            }
        }
    }

    @get:LayoutRes
    override val layoutId: Int
        get() = R.layout.debugger_item_value

    override fun bindView(view: View) {
        view.setPadding(view.paddingRight * (depth + 1), 0, view.paddingRight, 0)
        view.findViewById<TextView>(R.id.content).text = "${label}:"
        view.findViewById<EditText>(R.id.value).apply {
            setText(value.toString())
            setOnEditorActionListener(this@ValueItem)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_DONE && v != null) {
            val raw = v.text?.toString() ?: return false
            v.clearFocus()
            var newValue = try {
                parser(raw)
            } catch (e: Exception) {
                // Unparsable input, e.g. "12a" for an Int parser, restores the old text and still
                // consumes the event.
                v.text = value.toString()
                return true
            }
            // An unchanged value skips merging, the display update and saving.
            if (value != newValue) {
                // merger receives (context, new, old); its result, or the parsed value when merger
                // is absent, becomes value.
                newValue = merger?.invoke(v.context, newValue, value) ?: newValue
                value = newValue
                v.text = newValue.toString()
                action?.let { DebuggerRegistry.putAutoSave(it, newValue.toString()) }
            }
            true
        } else {
            false
        }
    }

}
