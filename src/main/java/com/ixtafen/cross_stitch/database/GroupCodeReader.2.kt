package com.ixtafen.cross_stitch.database

import android.database.Cursor

/**
 * Returns the int at index in the cursor's current row. The cursor must already be positioned.
 */
internal object GroupCodeReader : (Cursor, Int) -> Int {
    override fun invoke(t: Cursor, index: Int): Int {
        return t.getInt(index)
    }
}
