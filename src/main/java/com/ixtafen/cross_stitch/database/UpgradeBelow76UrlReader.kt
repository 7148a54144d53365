/*
 * Returns a cursor column as a nullable String; both upgrade tasks pass it to readNullable for
 * paths and links.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

internal object UpgradeBelow76UrlReader : ((Cursor, Int) -> String?) {
	override fun invoke(cursor: Cursor, columnIndex: Int): String? {
		return cursor.getString(columnIndex)
	}
}
