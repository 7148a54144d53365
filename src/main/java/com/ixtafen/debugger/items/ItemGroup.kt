/*
 * Expandable group of debug items that exposes its children as a read-only List and maps flat row
 * indices onto a nested tree. Rows are laid out as the group header, then each child's rows, then
 * a trailing divider, but only while expanded; rowCount also assigns each child's position as it
 * walks. itemAt and layoutIdAt follow the same walk, recursing into nested groups.
 */
package com.ixtafen.debugger.items

class ItemGroup(var title: String, expanded : Boolean = false, val fixed : Boolean = false) : DebugItem(), List<DebugItem> {

    private var expandedState = expanded || fixed
    var expanded: Boolean
        get() = expandedState
        set(value) {
            // A fixed group starts expanded and ignores collapse requests.
            if (!fixed) {
                expandedState = value
            }
        }
    val divider = DividerItem()

    private val children = arrayListOf<DebugItem>()

    override fun rowCount(): Int {
        var count = 1
        if (expanded) {
            for (item in children) {
                item.position = position + count

                count += item.rowCount()
            }
            // The divider row comes after the children, as itemAt places it.
            count++
        }
        return count
    }

    fun add(index: Int, value: DebugItem) {
        // Setting depth cascades through nested groups via DebugItem's setter, so children stay
        // one level deeper than their parent.
        value.depth = depth + 1
        children.add(index, value)
    }

    fun add(value: DebugItem): Boolean {
        value.depth = depth + 1
        return children.add(value)
    }

    override val size: Int
        get() = children.size

    override fun contains(element: DebugItem): Boolean {
        return children.contains(element)
    }

    override fun containsAll(elements: Collection<DebugItem>): Boolean {
        return children.containsAll(elements)
    }

    override fun get(index: Int): DebugItem {
        return children[index]
    }

    override fun indexOf(element: DebugItem): Int {
        return children.indexOf(element)
    }

    override fun isEmpty(): Boolean {
        return children.isEmpty()
    }

    override fun iterator(): Iterator<DebugItem> {
        return children.iterator()
    }

    // Resolves a row index within this group (row 0 is the group itself) to the item shown there.
    fun itemAt(index: Int): DebugItem {
        if (index == 0) {
            return this
        }
        // Example: expanded children A and B give rows 0 header, 1 A, 2 B, 3 divider; index 2
        // skips A (count 1 to 0) and lands on B, while 3 exhausts the children and returns
        // divider.
        var count = index - 1
        for (item in children) {
            val itemCount = item.rowCount()
            if (itemCount > count) {
                return if (item is ItemGroup) {
                    // count is now relative to the nested group's own row 0, its header.
                    item.itemAt(count)
                } else {
                    item
                }
            }
            count -= itemCount
        }
        return divider
    }

    // Resolves a row index within this group to its layout; 0 stands for a group header row.
    fun layoutIdAt(index: Int): Int {
        if (index == 0) {
            return 0
        }
        var count = index - 1
        for (item in children) {
            val itemCount = item.rowCount()
            if (itemCount > count) {
                // Non-group children must be ActionItem, or this cast throws.
                return if (item is ItemGroup) item.layoutIdAt(count) else (item as ActionItem).layoutId
            }
            count -= itemCount
        }
        return divider.layoutId
    }

    override fun lastIndexOf(element: DebugItem): Int {
        return children.lastIndexOf(element)
    }

    override fun listIterator(): ListIterator<DebugItem> {
        return children.listIterator()
    }

    override fun listIterator(index: Int): ListIterator<DebugItem> {
        return children.listIterator(index)
    }

    override fun subList(fromIndex: Int, toIndex: Int): List<DebugItem> {
        return children.subList(fromIndex, toIndex)
    }
}
