/*
 * Reads the column as an Int; the result is never null, since Cursor.getInt returns a primitive.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object UpgradeBelow76DateReader : (Cursor, Int) -> Int? {
    override fun invoke(cursor: Cursor, index: Int): Int? {
        return cursor.getInt(index)
    }
}
