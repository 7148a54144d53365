/*
 * Opens the "cross_stitch" database through the generated DaoMaster helper.
 */
package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.database.dao.DaoMaster

class CrossStitchOpenHelper(app: App) : DaoMaster.OpenHelper(app, "cross_stitch", null)
