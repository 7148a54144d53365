/*
 * Reads the given column of the cursor's current row as text; it is the same lookup as
 * UpgradeBelow76PixelsBitmapReader.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object UpgradeBelow76PixelsBitmapReader2 : (Cursor, Int) -> String? {
    override fun invoke(cursor: Cursor, index: Int): String? {
        return cursor.getString(index)
    }
}
