/*
 * Binds CrossStitch entities to their DAO and uses the DAO's own row reader for raw queries; every
 * other operation comes from BaseService.
 */
package com.ixtafen.cross_stitch.database.service

import android.database.Cursor
import com.ixtafen.cross_stitch.database.dao.CrossStitchDao
import com.ixtafen.cross_stitch.database.dao.DaoSession
import com.ixtafen.cross_stitch.database.model.CrossStitch

class CrossStitchService(daoSession: DaoSession) : BaseService<CrossStitch, CrossStitchDao>(daoSession) {

    override fun readEntity(cursor: Cursor, pos: Int) = mDao.readEntity(cursor, pos)

}
