package com.ixtafen.cross_stitch.database

import android.database.Cursor

/**
 * Returns the string at index in the cursor's current row. The cursor must already be positioned.
 */
internal object FillBitmapReader : (Cursor, Int) -> String? {
    override fun invoke(t: Cursor, index: Int): String? {
        return t.getString(index)
    }
}
