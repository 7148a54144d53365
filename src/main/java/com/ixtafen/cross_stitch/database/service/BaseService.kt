/*
 * Generic base for greenDAO-backed services, where each subclass fixes an entity type and its DAO.
 * The constructor finds the DAO in the session by the entity class, which it reads by reflection
 * from the subclass's generic superclass. Plain create, update, delete and load calls go straight
 * to the DAO. The raw-SQL helpers run a query, turn each row into an entity through the subclass's
 * readEntity(cursor, pos) starting at column 0, and then close the cursor.
 */
package com.ixtafen.cross_stitch.database.service

import android.database.Cursor
import com.ixtafen.cross_stitch.database.dao.DaoSession
import com.ixtafen.util.OptList
import java.lang.reflect.ParameterizedType
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property

abstract class BaseService<T : Any, DAO: AbstractDao<T, Long>>(daoSession: DaoSession) {
    protected val mDao: DAO

    init {
        @Suppress("UNCHECKED_CAST")
        mDao = daoSession.getDao(tClass) as DAO
    }

    protected abstract fun readEntity(cursor: Cursor, pos: Int): T?

    @Suppress("UNCHECKED_CAST")
    private val tClass: Class<T> get() {
        // javaClass is the runtime subclass, so this cast holds only when that class directly
        // extends BaseService with concrete arguments, as in CategoryService :
        // BaseService<Category, CategoryDao>.
        val type = javaClass.genericSuperclass as ParameterizedType
        return type.actualTypeArguments[0] as Class<T>
    }

    fun insert(entry: T): Long {
        return mDao.insertOrReplace(entry)
    }

    fun update(entry: T) {
        mDao.update(entry)
    }

    open fun delete(entry: T) {
        mDao.delete(entry)
    }

    open fun deleteById (id: Long) {
        mDao.deleteByKey(id)
    }

    fun insertInTx(entities: Iterable<T>) {
        mDao.insertInTx(entities)
    }

    open fun list(): List<T> {
        return mDao.queryBuilder().list()
    }

    fun load(id: Long): T? {
        return mDao.load(id)
    }

    /**
     * Rows for which readEntity returns null are dropped, so the result can be shorter than
     * cursor.count, which only presizes it. A null cursor gives an empty list.
     */
    protected fun list(sql: String, vararg args: String): OptList<T> {
        val cursor = mDao.database.rawQuery(sql, args) ?: return OptList()
        val result = OptList<T>(cursor.count)
        while (cursor.moveToNext()){
            val entity = readEntity(cursor, 0)
            if (entity != null) {
                result.add(entity)
            }
        }
        cursor.close()
        return result
    }

    /**
     * Only the first row is read, and an empty result or a null cursor gives null. The public
     * readEntity(sql, args) below behaves the same way.
     */
    protected fun load(sql: String, vararg args: String): T? {
        val cursor = mDao.database.rawQuery(sql, args) ?: return null
        val entity = if (cursor.moveToNext()) readEntity(cursor, 0) else null
        cursor.close()
        return entity
    }

    fun readEntity(sql: String, vararg args: String): T? {
        val cursor = mDao.database.rawQuery(sql, args) ?: return null
        val entity = if (cursor.moveToNext()) readEntity(cursor, 0) else null
        cursor.close()
        return entity
    }

    fun updateInTx(entities: Iterable<T>) {
        mDao.updateInTx(entities)
    }

    fun insertOrReplaceInTx(entities: Iterable<T>) {
        mDao.insertOrReplaceInTx(entities)
    }

    /**
     * Writes one SQL insert line per row, such as insert into t values( 5,"a""b",null ); with a
     * newline after it. Column 0 is always read as a long. Each later column is formatted by the
     * type of the property at the same index, so select * must return columns in property order.
     * Any type that is not int, string or long is written as null.
     */
    fun exportCSV(): String {
        val sql = "select * from ${mDao.tablename}"
        val cursor = mDao.database.rawQuery(sql, arrayOf())
        val sb = StringBuilder()
        while (cursor.moveToNext()) {
            val properties = mDao.properties
            sb.append("insert into ").append(mDao.tablename).append(" values( ")
            val size = properties.size
            for (i in 0 until size) {
                if (i==0) {
                    sb.append(cursor.getLong(i))
                } else {
                    sb.append(',')
                    // The null check comes before the type switch, so a null value in any column
                    // after the first is written as null.
                    if (cursor.isNull(i)) {
                        sb.append("null")
                        continue
                    }
                    val property = properties[i]
                    if (property.type == Int::class.javaPrimitiveType
                        || property.type == Int::class.javaObjectType) {
                        sb.append(cursor.getInt(i))
                    } else if (property.type == String::class.java){
                        sb.append('"')
                            .append(cursor.getString(i).replace("\"", "\"\""))
                            .append('"')
                    } else if (property.type == Long::class.javaPrimitiveType
                        || property.type == Long::class.java
                        || property.type.simpleName.equals("Long", true)) {
                        sb.append(cursor.getLong(i))
                    } else {
                        sb.append("null")
                    }
                }
            }
            sb.append(" );")
                .append("\n")
        }
        cursor.close()
        return sb.toString()
    }
}
