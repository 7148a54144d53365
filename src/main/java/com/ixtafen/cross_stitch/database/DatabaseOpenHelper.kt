/*
 * Opens the app's greenDAO database named cross_stitch, passing no cursor factory.
 */
package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.database.dao.DaoMaster

class DatabaseOpenHelper(app: App) : DaoMaster.OpenHelper(app, "cross_stitch", null)
