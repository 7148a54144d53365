package com.ixtafen.notifier

/**
 * Told of each change of a [NotifyList]; after each change, [showContent] or [showEmpty] tells
 * whether the list holds items. [onShowContent] means the whole list may have changed.
 */
interface ListChangeListener<T> {
    fun onItemInserted(position: Int, value: T) = onItemChanged(position, value)
    fun onItemRemoved(position: Int) {}
    fun onItemChanged(position: Int, value: T) {}
    fun onItemReplaced(position: Int, value: T) = onItemChanged(position, value)
    fun onItemMoved(fromPosition: Int, toPosition: Int) {}
    fun onShowContent() {}
    fun showContent() {}
    fun showEmpty() {}
}
