package com.ixtafen.debugger.items

/**
 * Base of every row in the debug list; a group counts as several rows.
 */
abstract class DebugItem {
    var position = 0

    var depth = 0
        set(value) {
            field = value
            // The depth pushes down the whole subtree, since each child's setter runs this block
            // again.
            if (this is ItemGroup) {
                divider.depth = depth
                forEach { it.depth = depth + 1 }
            }
        }

    open fun rowCount() = 1

    companion object {
        // Left indent of a divider line per depth level, in dp.
        const val BASE_DEPTH_DP = 16
    }
}
