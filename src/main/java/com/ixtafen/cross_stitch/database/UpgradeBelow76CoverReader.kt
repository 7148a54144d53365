/*
 * A singleton function object that returns the text in the given column of the cursor's current
 * row.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object UpgradeBelow76CoverReader : (Cursor, Int) -> String? {
    override fun invoke(cursor: Cursor, index: Int): String? {
        return cursor.getString(index)
    }
}
