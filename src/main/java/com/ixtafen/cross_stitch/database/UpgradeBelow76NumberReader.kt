/*
 * Reads an Int from the given column of the current row; the result is never actually null.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object UpgradeBelow76NumberReader : (Cursor, Int) -> Int? {
    override fun invoke(cursor: Cursor, index: Int): Int? {
        return cursor.getInt(index)
    }
}
