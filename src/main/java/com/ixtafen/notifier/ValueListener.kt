package com.ixtafen.notifier

/**
 * Told of a new value; tag is the notifier that changed.
 */
fun interface ValueListener<T> {
    fun onValueChanged(value: T, tag: Any, vararg extras: Any?)
}
