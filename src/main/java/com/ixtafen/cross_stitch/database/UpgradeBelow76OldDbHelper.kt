/*
 * Opens the greenDAO database named cross_stitch through DaoMaster's open helper, with a null
 * cursor factory.
 */
package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.database.dao.DaoMaster

class UpgradeBelow76OldDbHelper(ctx: App) : DaoMaster.OpenHelper(ctx, "cross_stitch", null)
