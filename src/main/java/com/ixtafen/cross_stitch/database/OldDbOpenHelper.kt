package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.database.dao.DaoMaster

/**
 * Opens the database named "cross_stitch"; a null factory means default cursors.
 */
class OldDbOpenHelper internal constructor(app: App) :
    DaoMaster.OpenHelper(app, "cross_stitch", null)
