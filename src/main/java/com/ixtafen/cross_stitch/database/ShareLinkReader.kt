/*
 * Returns the value at the given column index of the cursor's current row as a string.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

internal object ShareLinkReader : (Cursor, Int) -> String? {
    override fun invoke(cursor: Cursor, columnIndex: Int): String? = cursor.getString(columnIndex)
}
