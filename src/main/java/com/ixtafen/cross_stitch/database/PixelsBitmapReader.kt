/*
 * Reads the given cursor column as a string, for use as a reader function.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object PixelsBitmapReader: (Cursor, Int) -> String? {

	override fun invoke(cursor: Cursor, position: Int): String? {
		return cursor.getString(position)
	}

}
