/*
 * Function object that reads a cursor column as a Long through getLong.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

internal object UpgradeBelow76IdReader : ((Cursor, Int) -> Long) {
	override fun invoke(cursor: Cursor, columnIndex: Int): Long {
		return cursor.getLong(columnIndex)
	}
}
