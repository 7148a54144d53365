/*
 * Opens the "cross_stitch" database through DaoMaster.OpenHelper, passing null as its third
 * argument.
 */
package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.database.dao.DaoMaster

class UpgradeOldDbHelper(app: App) : DaoMaster.OpenHelper(app, "cross_stitch", null)
