/*
 * Checks the row bookkeeping of nested, expanded ItemGroups, and that DebuggerUtils.getMetaData
 * returns null for an application whose manifest has no meta-data.
 */
package com.ixtafen.debugger

import org.robolectric.RuntimeEnvironment
import com.ixtafen.debugger.items.ItemGroup
import com.ixtafen.debugger.items.TextItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebuggerRulesTest {

    @Test
    fun nestedRowsGetThePositionsItemAtResolves() {
        val outer = ItemGroup("outer", expanded = true)
        val leaf = TextItem("leaf")
        val inner = ItemGroup("inner", expanded = true)
        outer.add(leaf)
        outer.add(inner)
        inner.add(TextItem("deep"))
        // Set after the children are added; the checks below read child positions relative to this
        // 10.
        outer.position = 10

        // Four items give six rows in all; itemAt(5), the last row, resolves to outer's divider.
        assertEquals(6, outer.rowCount())
        // itemAt takes an offset from outer's position, so subtracting 10 turns each child's
        // position into the index that must resolve back to that child.
        assertSame(leaf, outer.itemAt(leaf.position - 10))
        assertSame(inner, outer.itemAt(inner.position - 10))
        assertSame(outer.divider, outer.itemAt(5))
    }

    @Test
    fun metaDataIsNullWhenTheManifestHasNone() {
        val app = RuntimeEnvironment.getApplication()
        // Clears the meta-data bundle through Robolectric's package-manager shadow, so getMetaData
        // sees null rather than an empty bundle.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = null
        assertNull(DebuggerUtils.getMetaData(app, "EAS_APP_ID"))
    }
}
