/*
 * Returns the text at the given column index of the cursor's current row, unconverted.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object UpgradeBelow76FillBitmapReader : (Cursor, Int) -> String? {
    override fun invoke(cursor: Cursor, index: Int): String? {
        return cursor.getString(index)
    }
}
