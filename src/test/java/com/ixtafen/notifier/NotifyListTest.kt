/*
 * Checks which listener calls NotifyList makes for each kind of change, the positions it reports,
 * and whether it then reports content or empty.
 */
package com.ixtafen.notifier

import org.junit.Assert.assertEquals
import org.junit.Test

class NotifyListTest {

    @Test
    fun changesAreToldWithPositionsAndEmptyState() {
        val list = NotifyList<String>()
        val told = ArrayList<String>()
        list.addListener(object : ListChangeListener<String> {
            override fun onItemChanged(position: Int, value: String) { told += "changed $position $value" }
            override fun onItemRemoved(position: Int) { told += "removed $position" }
            override fun onItemMoved(fromPosition: Int, toPosition: Int) { told += "moved $fromPosition $toPosition" }
            override fun showContent() { told += "content" }
            override fun showEmpty() { told += "empty" }
        })
        // Adds "a" without notifying, so the first call seen is for "b" at position 1.
        list.addWithoutNotify("a")
        list.add("b")
        // Moves "b" to the front and stores "B" there, giving [B, a].
        list.move(1, 0, "B")
        list[1] = "A"
        list.remove("B")
        // Only "A" is left, so clear reports one removal at 0 and then empty.
        list.clear()

        assertEquals(
            listOf("changed 1 b", "content", "moved 1 0", "content", "changed 1 A", "content",
                "removed 0", "content", "removed 0", "empty"),
            told
        )
    }
}
