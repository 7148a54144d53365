/*
 * Group queries and updates that filter on bits of the state column and on the owner uuid. list()
 * returns the visible groups, and once 500 or more are visible it moves later groups onto new
 * visible dates and saves them. unlockByUser marks groups that already exist as owned and inserts
 * placeholder rows for codes that do not exist yet.
 */
package com.ixtafen.cross_stitch.database.service

import android.database.Cursor
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.dao.DaoSession
import com.ixtafen.cross_stitch.database.dao.GroupDao
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.util.OptList

class GroupService(daoSession: DaoSession) : BaseService<Group, GroupDao>(daoSession) {

    override fun readEntity(cursor: Cursor, pos: Int) = mDao.readEntity(cursor, pos)

    fun listUnAttach(): OptList<Group> {
        // 144 is 16 + 128, so a group matches when either of those bits is set.
        val sql = "select * from t_group where state&144>0"
        return list(sql)
    }

    fun listAllIds(): Set<Long> {
        val c = mDao.database.rawQuery("select code from t_group", emptyArray())
        val result = HashSet<Long>(c?.count ?: 0)
        while (c.moveToNext()) {
            result.add(c.getLong(0))
        }
        c.close()
        return result
    }

    /**
     * A group with bit 1 clear always matches. A group with bit 1 set and a null uuid does not,
     * because uuid != ? is null in SQL.
     */
    fun listNotOwnedIds(uuid: String): Set<Long> {
        val sql = "select code from t_group where state&1=0 or uuid!=?"
        val c = mDao.database.rawQuery(sql, arrayOf(uuid))
        val result = HashSet<Long>(c?.count ?: 0)
        while (c.moveToNext()) {
            result.add(c.getLong(0))
        }
        c.close()
        return result
    }

    fun listOwnedIds(uuid: String): Set<Long> {
        // state&5 = 1 needs bit 1 set and bit 4 clear.
        val sql = "select code from t_group where state&5 = 1 and uuid=?"
        val c = mDao.database.rawQuery(sql, arrayOf(uuid))
        val result = HashSet<Long>(c?.count ?: 0)
        while (c.moveToNext()) {
            result.add(c.getLong(0))
        }
        c.close()
        return result
    }

    fun updateOwnUser(uuid: String) {
        val sql = "update t_group set uuid=? where state&1=1 and uuid is null"
        mDao.database.execSQL(sql, arrayOf(uuid))
        // Clears the DAO's cached entities so later loads see the new uuid.
        mDao.detachAll()
    }

    fun listAll(): List<Group> = super.list()

    /**
     * Returns groups with bit 16 clear and visible_date up to time, oldest first. When there are
     * 500 or more, each 4-unit step from the last date up to time moves one group at index 60 or
     * later to a new date. For example, with time 100 and a last date of 90 there are 2 steps, at
     * dates 90 and 94.
     */
    override fun list(): OptList<Group> {
        val time = Preferences.today - Preferences.dayOffset.value
        val list = list("select * from t_group where state&16=0 and visible_date <= ? order by visible_date", time.toString())
        if (list.size < 500) {
            return list
        }

        val lastTime = list.last().visibleDate
        val times = (time - lastTime) / 4
        if (times <= 0) {
            return list
        }
        for (i in 0 until times) {
            val t = i * 4 + lastTime
            var hasTransfer = false
            var freePos = -1
            // 优先转移第一个没有 256 标记的分组，否则转移第一个带该标记且未解锁的分组
            for (pos in 60 until list.size) {
                val it = list[pos]
                if (it.hasFlag(256)) {
                    if (freePos < 0 && !it.isUnlock) {
                        freePos = pos
                    }
                    continue
                }
                transferGroupVisibleDate(list, pos, t)
                hasTransfer = true
                break
            }
            if (hasTransfer) continue
            // When no group can be moved, the remaining steps are skipped.
            if (freePos < 0) {
                return list
            }
            transferGroupVisibleDate(list, freePos, t)
        }
        return list
    }

    /**
     * The moved group is saved and appended at the end. New dates are never below the last date,
     * so the list stays sorted by date.
     */
    private fun transferGroupVisibleDate(list: OptList<Group>, pos: Int, time: Int) {
        if (pos >= list.size) return
        val group = list.removeAt(pos)
        group.visibleDate = time
        group.clearFlag(256)
        update(group)
        list.add(group)
    }

    /**
     * Removes the codes already in t_group from the caller's list. The update then uses sb, which
     * still holds every code, and changes only rows whose uuid is null. The codes left in the list
     * are inserted as new groups, and any insert failure is ignored.
     */
    fun unlockByUser(codes: ArrayList<Long>, uuid: String) {
        if (codes.isNotEmpty()) {
            val sb = StringBuffer()
            val c = mDao.database.rawQuery("select code from t_group where code in (${sb.append(codes[0]).run {
                for (i in 1 until codes.size) {
                    append(",").append(codes[i])
                }
                toString()
            }})", emptyArray())
            while (c.moveToNext()) {
                codes.remove(c.getLong(0))
            }
            c.close()
            val sql = "update t_group set state=state|1 ,uuid=? ,purchase_time=? where uuid is null and code in ($sb)"
            mDao.database.execSQL(sql, arrayOf(uuid, System.currentTimeMillis()))

            if (codes.isNotEmpty()) {
                val list = ArrayList<Group>()
                codes.forEach {
                    val g = Group()
                    g.code = it
                    g.uuid = uuid
                    // 17 is 16 + 1: bit 1 as the update above sets it, and bit 16, which list()
                    // filters out.
                    g.state = 17
                    g.coverUri = ""
                    list.add(g)
                }
                try {
                    insertInTx(list)
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
    }
}
