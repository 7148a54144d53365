/*
 * Picture queries: the pictures of one group in pos order, the pictures shown in the gallery, the
 * pictures marked with the old-version flag, and the codes of enabled pictures.
 */
package com.ixtafen.cross_stitch.database.service

import android.database.Cursor
import com.ixtafen.cross_stitch.database.dao.DaoSession
import com.ixtafen.cross_stitch.database.dao.PictureDao
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.util.OptList

class PictureService(daoSession: DaoSession) : BaseService<Picture, PictureDao>(daoSession) {

    override fun readEntity(cursor: Cursor, pos: Int) = mDao.readEntity(cursor, pos)

    fun list(group: Group): OptList<Picture> = list("select * from t_picture where group_=? order by pos", group.code.toString())
    /**
     * A picture matches only when every bit of STATE_SHOW_IN_GALLERY is set. The newest
     * finish_time comes first.
     */
    fun listInGallery() = list("select * from t_picture where ${"state&${Picture.STATE_SHOW_IN_GALLERY}=${Picture.STATE_SHOW_IN_GALLERY}"} order by finish_time desc")
    fun listUnAttachPicture(): OptList<Picture> {
        val sql = "select * from t_picture where ${"state&${Picture.STATE_OLD_VERSION_UNLOAD}=${Picture.STATE_OLD_VERSION_UNLOAD}"}"
        return list(sql)
    }

    /**
     * Returns only the code column as a set, so it never builds Picture entities.
     */
    fun listSyncedIds(): Set<Long> {
        val sql = "select code from t_picture where ${"state&${Picture.STATE_ENABLE}=${Picture.STATE_ENABLE}"}"
        val c = mDao.database.rawQuery(sql, emptyArray())
        val set = HashSet<Long>(c?.count ?: 0)
        while (c.moveToNext()) {
            set.add(c.getLong(0))
        }
        c.close()
        return set
    }
}
