/*
 * Reads the column as a Long via getLong, so the Long? result is never null.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object UpgradeBelow76WorkCodeReader : (Cursor, Int) -> Long? {
    override fun invoke(cursor: Cursor, index: Int): Long? {
        return cursor.getLong(index)
    }
}
