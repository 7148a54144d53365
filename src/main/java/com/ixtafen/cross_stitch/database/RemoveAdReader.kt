/*
 * Reads a cursor column as an Int, narrowing the declared Int? to non-null.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object RemoveAdReader: (Cursor, Int) -> Int? {

	override fun invoke(cursor: Cursor, position: Int): Int {
		return cursor.getInt(position)
	}

}
