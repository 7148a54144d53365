/*
 * Reads the given column as text; it is the same lookup as UpgradeBelow76SrcBitmapReader.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object UpgradeBelow76SrcBitmapReader2 : (Cursor, Int) -> String? {
    override fun invoke(cursor: Cursor, index: Int): String? {
        return cursor.getString(index)
    }
}
