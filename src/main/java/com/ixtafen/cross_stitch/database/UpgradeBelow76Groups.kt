package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.listener.FinishableCallback
import com.ixtafen.util.JsonAssetLoader
import java.io.File
import org.greenrobot.greendao.database.Database
import org.json.JSONObject

class UpgradeBelow76Groups(private val oldDb: Database,
	private val listener: FinishableCallback,
	private val dbHelper: DBHelper,
	private val taskMap: HashMap<Long, String>
): () -> Boolean {

	override fun invoke(): Boolean {
		val updateList = ArrayList<Group>()
		val insertList = ArrayList<Group>()
		val pictureList = ArrayList<Picture>()

		var configGroupJson: JSONObject? = null
		var isPurchaseTimeExist = false

		// 检测是否存在字段purchase_time。
		val oldDbCursor2 = oldDb.rawQuery("select sql from sqlite_master where type = 'table' and name = 't_group'", emptyArray())
		// If t_group is missing, no row comes back and the flag stays false; the check is a
		// case-insensitive substring match on the CREATE statement.
		if (oldDbCursor2.moveToNext()) {
			val sql = oldDbCursor2.getString(0)
			isPurchaseTimeExist = sql.contains("purchase_time", true)
		}
		oldDbCursor2.close()

		// 检测完字段，进行取值操作
		val oldDbCursor = if (isPurchaseTimeExist) {
			oldDb.rawQuery("select _id, COVER, PRICE, SIZE, Uniqueid, DATE, purchase_time from t_group where enable=1", emptyArray())
		} else {
			oldDb.rawQuery("select _id, COVER, PRICE, SIZE, Uniqueid, DATE from t_group where enable=1", emptyArray())
		}
		val size = oldDbCursor.count
		var i = 0

		try {
		while (oldDbCursor.moveToNext()) {
			// Maps rows onto the range 400 to 600: with 50 rows, row 0 reports 400 and row 49
			// reports 49*200/50+400 = 596. The loop only runs when size > 0, so the division is
			// never by zero.
			listener.onProgress(i++ * 200 / size + 400)

			val oldId = dbHelper.readNullable(oldDbCursor, 0) { cursor, position -> cursor.getLong(position) }
			if (null == oldId) continue
			var cover = dbHelper.readNullable(oldDbCursor, 1) { cursor, position -> cursor.getString(position) }
			val price = oldDbCursor.getInt(2)
			val groupSize = oldDbCursor.getInt(3)
			val newGroupId = dbHelper.readNullable(oldDbCursor, 4) { cursor, position -> cursor.getInt(position) } ?: 0
			val visibleDate = dbHelper.readNullable(oldDbCursor, 5) { cursor, position -> cursor.getInt(position) } ?: 0
			var purchaseTime = 0L
			if (isPurchaseTimeExist) {
				purchaseTime = dbHelper.readNullable(oldDbCursor, 6) { cursor, position -> cursor.getLong(position) } ?: 0L
			}

			// Rows with no positive Uniqueid have no target group and are skipped.
			if (newGroupId <= 0) continue

			val group = DBHelper.groupService.load(newGroupId.toLong())
			if (null != group) {
				group.flag = 1
				Preferences.recordState.addFlags(4)
				group.flag = 64
				group.purchaseTime = purchaseTime
				if (null != cover && !cover.startsWith("local://") && File(cover).exists()) {
					group.coverPath = cover
					group.flag = 8
				}
				updateList.add(group)
			} else {
				// The config is loaded lazily. A copy in filesDir/config takes precedence over the
				// bundled asset. If the file read yields null, configGroupJson stays null and the
				// next row tries again.
				if (null == configGroupJson) {
					val app = App.instance
					val file = File(app.filesDir, "config")
					val configFile = File(file, "cross_stitch_2.json")
					configGroupJson = if (configFile.exists()) {
						JsonAssetLoader.readJsonFile(configFile)?.optJSONObject("groups")
					} else {
						JsonAssetLoader.readAssetJson(app, "cross_stitch_2.json").optJSONObject("groups")
					}
				}
				val configGroup = configGroupJson?.optJSONObject(newGroupId.toString())
				if (null == configGroup) {
					// Not in the config: rebuild the group from the old database; flag 128 marks missing data
					val groupInsert = Group().also {
						it.code = newGroupId.toLong()
						it.flag = 1
						Preferences.recordState.addFlags(4)
						it.flag = 64
						it.coverUri = ""
						it.purchaseTime = purchaseTime
						it.price = price
						it.size = groupSize
						it.visibleDate = visibleDate
						if (null != cover && cover.startsWith("gs://")) {
							// A non-numeric suffix throws NumberFormatException, which ends the
							// migration before anything is written.
							cover = cover.substring("gs://".length).toLong().let { taskMap[it] }
							if (null != cover) {
								it.coverUri = cover
							} else {
								it.flag = 128
							}
						} else if (null != cover && File(cover).exists()) {
							it.coverPath = cover
							it.flag = 8
						} else {
							it.flag = 128
						}
					}
					// Holds one slot per picture position, recording which positions received a
					// picture.
					val flags = BooleanArray(groupInsert.size)
					// The WHERE clause on TGW keeps only works linked to this old group id.
					val pictureCursor = oldDb.rawQuery("select TW.pixels_bitmap, TW.SRC_BITMAP, TW.FINISHED, TW.TIME, TW.POS, TW.WIDTH, TW.HEIGHT from t_work TW LEFT JOIN t_group_work TGW ON TGW.work_id=TW._id where TGW.group_id=?", arrayOf(oldId.toString()))
					try {
					while (pictureCursor.moveToNext()) {
						var pixel = dbHelper.readNullable(pictureCursor, 0) { cursor, position -> cursor.getString(position) }
						var src = dbHelper.readNullable(pictureCursor, 1) { cursor, position -> cursor.getString(position) }
						val finished = pictureCursor.getInt(2) == 1
						val time = pictureCursor.getLong(3)
						val pos = pictureCursor.getInt(4)
						val width = pictureCursor.getInt(5)
						val height = pictureCursor.getInt(6)

						// Positions outside the group's size are dropped, and for a repeated
						// position only the first row is kept.
						if (pos >= 0 && pos < flags.size && !flags[pos]) {
							flags[pos] = true
							// Picture code is the group code shifted left 8 bits, OR-ed with the
							// position. For example, group 12 at position 3 gives 12*256+3 = 3075.
							// Codes stay distinct only while the size is 256 or less.
							val code = (groupInsert.code shl 8) or pos.toLong()
							val pictureCreate = Picture().also {
								it.rows = height
								it.columns = width
								if (finished) it.finishTime = time
								it.code = code
								it.group = groupInsert.code
								it.pos = pos
								it.srcPath = src
								it.state = Picture.STATE_OLD_VERSION
								if (null != pixel && pixel.startsWith("gs://")) {
									pixel = pixel.substring("gs://".length).toLong().let {
										taskMap[it]
									}
									if (null != pixel) {
										it.pixelsUri = pixel
									} else {
										it.pixelsUri = ""
										it.flag = Picture.STATE_OLD_VERSION_UNLOAD
									}
								} else if (null != pixel && File(pixel).exists()) {
									it.pixelsPath = pixel
									it.pixelsUri = ""
									it.flag = Picture.STATE_PIXEL_LOADED
								} else {
									it.pixelsUri = ""
									it.flag = Picture.STATE_OLD_VERSION_UNLOAD
								}
								// The source branch runs after the pixel branch, so a flag it sets
								// overrides the pixel flag. For example, an existing pixel file
								// (PIXEL_LOADED) with a missing source ends as
								// STATE_OLD_VERSION_UNLOAD. A source resolved through taskMap
								// leaves the pixel flag as it was.
								if (null != src && src.startsWith("gs://")) {
									src = src.substring("gs://".length).toLong().let {
										taskMap[it]
									}
									if (null != src) {
										it.srcUri = src
									} else {
										it.srcUri = ""
										it.flag = Picture.STATE_OLD_VERSION_UNLOAD
									}
								} else if (null != src && File(src).exists()) {
									it.srcPath = src
									it.srcUri = ""
									it.flag = Picture.STATE_SRC_LOADED
								} else {
									it.srcUri = ""
									it.flag = Picture.STATE_OLD_VERSION_UNLOAD
								}
							}
							pictureList.add(pictureCreate)
						}
					}
					} finally {
						pictureCursor.close()
					}
					// If any position got no picture, the group is marked 128 as incomplete.
					if (flags.any { !it }) {
						groupInsert.flag = 128
					}
					insertList.add(groupInsert)
				} else {
					val groupUpdate = Group().also {
						it.code = newGroupId.toLong()
						// getLong, getString and getInt throw JSONException when a key is missing,
						// which aborts the migration.
						it.category = configGroup.getLong("category")
						it.coverUri = configGroup.getString("cover")
						it.price = configGroup.getInt("price")
						it.size = configGroup.getInt("size")
						it.visibleDate = configGroup.getInt("date")
						it.flag = 1
						Preferences.recordState.addFlags(4)
						it.flag = 64
						it.purchaseTime = purchaseTime
						if (null != cover
							&& !cover.startsWith("gs://")
							&& File(cover).exists()) {
							it.coverPath = cover
							it.flag = 8
						}
					}
					// Config entries are keyed "1" to "size" but positions are stored from 0;
					// entry "1" becomes position 0 with code (code shl 8) or 0.
					for (pos in 1..groupUpdate.size) {
						val pictureCode = (groupUpdate.code shl 8) or (pos - 1).toLong()
						val configUnit = configGroup.getJSONObject(pos.toString())
						val pic = Picture().also {
							it.group = groupUpdate.code
							it.pos = pos - 1
							it.pixelsUri = configUnit.getString("path")
							it.srcUri = configUnit.getString("srcPath")
							it.code = pictureCode
						}
						pictureList.add(pic)
					}
					insertList.add(groupUpdate)
				}
			}
		}
		} finally {
			oldDbCursor.close()
		}

		// Existing groups are updated in place, while rebuilt groups and their pictures are
		// written by insert-or-replace, each list in its own transaction.
		if (updateList.isNotEmpty()) DBHelper.groupService.updateInTx(updateList)
		if (insertList.isNotEmpty()) DBHelper.groupService.insertOrReplaceInTx(insertList)
		if (pictureList.isNotEmpty()) DBHelper.pictureService.insertOrReplaceInTx(pictureList)
		return true
	}

}
