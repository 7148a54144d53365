/*
 * Function object returning the given cursor column as a nullable String via Cursor.getString.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

internal object UpgradeBelow76OnlyNewChangeReader2 : ((Cursor, Int) -> String?) {
	override fun invoke(cursor: Cursor, columnIndex: Int): String? {
		return cursor.getString(columnIndex)
	}
}
