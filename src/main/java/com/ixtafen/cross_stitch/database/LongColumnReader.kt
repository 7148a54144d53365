/*
 * Reads column j of the cursor's current row as a Long, as a function object.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object LongColumnReader : (Cursor, Int) -> Long {
    override fun invoke(c: Cursor, j: Int): Long = c.getLong(j)
}
