/*
 * Category access where list() returns every category sorted by the order_ column through raw SQL,
 * and checkHasData reports whether the category table holds at least one row.
 */
package com.ixtafen.cross_stitch.database.service

import android.database.Cursor
import com.ixtafen.cross_stitch.database.dao.CategoryDao
import com.ixtafen.cross_stitch.database.dao.DaoSession
import com.ixtafen.cross_stitch.database.model.Category

class CategoryService(daoSession: DaoSession) : BaseService<Category, CategoryDao>(daoSession) {

    override fun readEntity(cursor: Cursor, pos: Int) = mDao.readEntity(cursor, pos)

    // In tab order, which language.json may have changed.
    override fun list(): List<Category> = list("select * from t_category order by order_")

    fun checkHasData(): Boolean {
        // Fetches at most one row, and moveToNext is true only if that row exists.
        val c = mDao.database.rawQuery("select * from t_category limit 1", emptyArray())
        val result = c.moveToNext()
        c.close()
        return result
    }
}
