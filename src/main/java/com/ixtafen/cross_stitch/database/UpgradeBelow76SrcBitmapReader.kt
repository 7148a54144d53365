/*
 * Reads the given column of the current row as a String and passes it straight through.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object UpgradeBelow76SrcBitmapReader : (Cursor, Int) -> String? {
    override fun invoke(cursor: Cursor, index: Int): String? {
        return cursor.getString(index)
    }
}
