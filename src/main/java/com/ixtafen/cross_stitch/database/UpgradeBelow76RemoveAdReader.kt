/*
 * Returns the column as an Int through getInt, so the Int? result is never null.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object UpgradeBelow76RemoveAdReader : (Cursor, Int) -> Int? {
    override fun invoke(cursor: Cursor, index: Int): Int? {
        return cursor.getInt(index)
    }
}
