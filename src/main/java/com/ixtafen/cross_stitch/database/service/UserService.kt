/*
 * User lookups through raw SQL that read at most one row: a user by uuid, or the first user with
 * state bit 1 set.
 */
package com.ixtafen.cross_stitch.database.service

import android.database.Cursor
import com.ixtafen.cross_stitch.database.dao.DaoSession
import com.ixtafen.cross_stitch.database.dao.UserDao
import com.ixtafen.cross_stitch.database.model.User

class UserService(daoSession: DaoSession) : BaseService<User, UserDao>(daoSession) {

    override fun readEntity(cursor: Cursor, pos: Int) = mDao.readEntity(cursor, pos)

    fun loadUser(uuid: String) = load("select * from t_user where uuid=? limit 1", uuid)
    fun loadLocalUser() = load("select * from t_user where state&1=1 limit 1")

}
