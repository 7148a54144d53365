/*
 * Reads the given cursor column as an Int, for use as a reader function.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object GroupCodeReader: (Cursor, Int) -> Int? {

	override fun invoke(cursor: Cursor, position: Int): Int? {
		return cursor.getInt(position)
	}

}
