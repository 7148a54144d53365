/*
 * Work queries plus the deletion flow. deleteWork(code, ...) finds the work, adjusts its flags,
 * hands it to deleteWork(work, picture, force), and can hide the picture from the gallery
 * afterwards. That second method removes stitch data and files, deletes the work either logically
 * or physically, and refreshes the picture's recent-work fields.
 */
package com.ixtafen.cross_stitch.database.service

import android.database.Cursor
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.cross_stitch.database.dao.DaoSession
import com.ixtafen.cross_stitch.database.dao.WorkDao
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.database.model.Work
import java.io.File

class WorkService(daoSession: DaoSession) : BaseService<Work, WorkDao>(daoSession) {

    override fun readEntity(cursor: Cursor, pos: Int) = mDao.readEntity(cursor, pos)

    override fun list(): List<Work> {
        // Bit 16 is the deletion mark, so logically deleted works are left out. The most recently
        // updated work comes first.
        return super.list("select * from t_work where state&16=0 order by last_update_time desc")
    }

    fun updateWorkUser(uuid: String) {
        mDao.database.execSQL("update t_work set uuid=? where uuid is null", arrayOf(uuid))
        mDao.detachAll()
    }

    fun loadWorkInGallery(picture: Picture): Work? {
        return load("select * from t_work where picture=? and state&8192=8192 limit 1", picture.code.toString())
    }

    companion object {

        /**
         * Returns false if the work or its picture cannot be found. When deleting from the
         * gallery, clearing 8192 and 16 makes the second deleteWork treat the work as an ordinary
         * one.
         */
        fun deleteWork(code: Long, force: Boolean = false, inGallery: Boolean = false): Boolean {
            val work = DB.loadWork(code) ?: DBHelper.workService.load(code) ?: return false
            if (force) { // 清除删除标记
                work.clearFlag(16)
            }
            val picture = DB.loadPicture(work.picture) ?: return false
            // Read before the flags are cleared, since the check after the delete needs the
            // earlier gallery state.
            val wasInGallery = work.hasFlag(8192)
            if (inGallery) { // 从画廊删除
                if (work.hasFlag(8192)) {  // 已经被标记为画廊作品
                    work.clearFlag(8192)
                    work.clearFlag(16)
                }
            }
            val result = deleteWork(work, picture, force)
            if (inGallery && wasInGallery && DB.loadWorkInGallery(picture, picture.recentId) == null) {
                DB.hideInGallery(picture)
            }
            return result
        }

        fun deleteWork(work: Work, picture: Picture, force: Boolean = false): Boolean {
            // 是否已被删除
            if (work.hasFlag(16)) return false

            // 画廊作品不删除绣图数据
            val inGallery = work.hasFlag(8192)
            if (!inGallery) {
                DBHelper.stitchService.deleteById(work.timestamp)
            }

            // 逻辑删除
            if (inGallery || work.hasFlag(256) && !force) {
                work.setFlag(16)
                work.lastUpdateTime = System.currentTimeMillis()
                DBHelper.workService.update(work)
            } else {
                DBHelper.workService.delete(work)
            }

            // 刷新内存数据
            DB.onDeleteWork(work)

            // 处理静态资源
            File(work.thumbnail).delete()
            // A gallery work keeps its preview.
            if (!inGallery) {
                File(work.preview).delete()
            }

            // 如果当前图片的作品是当前删除的作品，则刷新最新的作品
            if (picture.recentId != null && picture.recentId == work.timestamp) {
                DB.loadRecentWork(picture, work)?.let {
                    picture.recentId = it.timestamp
                    picture.recentPreview = it.preview
                    picture.recentThn = it.thumbnail
                } ?: let {
                    picture.recentId = null
                    picture.recentPreview = null
                    picture.recentThn = null
                }
                DB.updatePicture(picture)
            }
            return true
        }

    }
}
