package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.database.dao.DaoMaster

/**
 * Opens the database file named "cross_stitch". Passing null as the factory uses the default
 * cursor factory.
 */
class UpgradeBelow76OldDbHelper(app: App) : DaoMaster.OpenHelper(app, "cross_stitch", null)
