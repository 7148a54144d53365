package com.ixtafen.cross_stitch.database

import android.database.sqlite.SQLiteDatabase
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.database.dao.DaoMaster

/**
 * Opens the database named "cross_stitch"; a null factory means default cursors.
 */
open class OldDbHelper internal constructor(app: App) :
    DaoMaster.OpenHelper(app, "cross_stitch", null) {

    /**
     * The legacy file keeps its own schema version, which may be higher than this schema's: it is
     * only read, so it is opened as it is.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
