/*
 * Extends ArrayList so that add, addAll, remove, removeAt, set, clear and move report to
 * ListChangeListeners kept in a Notifier, while addWithoutNotify adds without any report. Each
 * report calls one listener method and then showEmpty or showContent.
 */
package com.ixtafen.notifier

/**
 * A list that tells its [ListChangeListener]s of each change made through it.
 */
class NotifyList<T> : ArrayList<T>() {
    private val notifier = Notifier<ListChangeListener<T>>()

    fun addListener(listener: ListChangeListener<T>) = notifier.addListener(listener)

    fun removeListener(listener: ListChangeListener<T>) = notifier.removeListener(listener)

    fun hasListener(listener: ListChangeListener<T>) = notifier.hasListener(listener)

    private fun notifyChange(block: ListChangeListener<T>.() -> Unit) {
        // Emptiness is read once, after the change and before any listener runs, so every listener
        // gets the same showEmpty or showContent.
        val empty = isEmpty()
        notifier.notifyListeners {
            block()
            if (empty) showEmpty() else showContent()
        }
    }

    fun addWithoutNotify(element: T) = super.add(element)

    fun notifyAllData() = notifyChange { onShowContent() }

    /** Moves the item at [from] to [to], putting [value] in its place. */
    fun move(from: Int, to: Int, value: T) {
        // The given value is inserted rather than the removed item, and listeners hear only the
        // move, after both steps.
        super.removeAt(from)
        super.add(to, value)
        notifyChange { onItemMoved(from, to) }
    }

    override fun add(element: T): Boolean {
        super.add(element)
        notifyChange { onItemInserted(size - 1, element) }
        return true
    }

    override fun add(index: Int, element: T) {
        super.add(index, element)
        notifyChange { onItemInserted(index, element) }
    }

    override fun addAll(elements: Collection<T>): Boolean {
        val start = size
        elements.forEach { super.add(it) }
        // All elements are added before the first report, so each insert is announced with the
        // list already at its final size.
        elements.forEachIndexed { i, e -> notifyChange { onItemInserted(start + i, e) } }
        return elements.isNotEmpty()
    }

    override fun remove(element: T): Boolean {
        val index = indexOf(element)
        if (index < 0) return false
        // Goes through removeAt so the removal is reported once.
        removeAt(index)
        return true
    }

    override fun removeAt(index: Int): T {
        val old = super.removeAt(index)
        notifyChange { onItemRemoved(index) }
        return old
    }

    override fun set(index: Int, element: T): T {
        val old = super.set(index, element)
        notifyChange { onItemReplaced(index, element) }
        return old
    }

    override fun clear() {
        val count = size
        super.clear()
        // Removals are announced from the last index down, after the list is already empty, so
        // each report ends with showEmpty.
        for (i in count - 1 downTo 0) notifyChange { onItemRemoved(i) }
    }
}
