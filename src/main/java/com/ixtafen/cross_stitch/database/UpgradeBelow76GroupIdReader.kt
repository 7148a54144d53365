/*
 * Reads the column as a Long; the result is never null, since Cursor.getLong returns a primitive.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object UpgradeBelow76GroupIdReader : (Cursor, Int) -> Long? {
    override fun invoke(cursor: Cursor, index: Int): Long? {
        return cursor.getLong(index)
    }
}
