package com.ixtafen.cross_stitch.database

import org.greenrobot.greendao.database.Database

object MigrationHelper {

    /**
     * True when the database has a table of this name.
     */
    fun checkTable(db: Database, table: String): Boolean {
        val cursor = db.rawQuery("select 1 from sqlite_master where type='table' and name=?", arrayOf(table))
        val exists = cursor.moveToNext()
        cursor.close()
        return exists
    }
}
