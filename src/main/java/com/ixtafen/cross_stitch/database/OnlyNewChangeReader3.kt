/*
 * Returns column j of the cursor's current row as a nullable String.
 */
package com.ixtafen.cross_stitch.database

import android.database.Cursor

object OnlyNewChangeReader3 : (Cursor, Int) -> String? {
    override fun invoke(c: Cursor, j: Int): String? = c.getString(j)
}
