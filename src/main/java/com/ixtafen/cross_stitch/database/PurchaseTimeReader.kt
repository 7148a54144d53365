/*
 * Returns the value at the given column index of the cursor's current row as a long.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

internal object PurchaseTimeReader : (Cursor, Int) -> Long? {
    override fun invoke(cursor: Cursor, columnIndex: Int) = cursor.getLong(columnIndex)
}
