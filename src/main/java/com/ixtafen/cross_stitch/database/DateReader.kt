/*
 * Returns the value at the given column index of the cursor's current row as an int.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

internal object DateReader : (Cursor, Int) -> Int? {
    override fun invoke(cursor: Cursor, columnIndex: Int) = cursor.getInt(columnIndex)
}
