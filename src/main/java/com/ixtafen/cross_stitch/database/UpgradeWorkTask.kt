/*
 * Converts old saved works into the new stitch, work and picture tables, reading the old database
 * in pages of up to 20 rows. Each page binds dbHelper.upgradeWorkOffset as its only query
 * argument, and the offset grows by 20 after each page. Rows with a stitch entity become a
 * CrossStitch, a Work and a Picture, and pictures are keyed by their old code in
 * workMapForGallery. UpgradeGalleryTask reads that map, so it must run after this task, or every
 * gallery row becomes a new picture. Progress spans 600 to 800 through the shared tempCount.
 */
package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.model.CrossStitch
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.database.model.Work
import com.ixtafen.cross_stitch.database.old_version.OldCrossStitch
import com.ixtafen.cross_stitch.listener.FinishableCallback
import com.ixtafen.cross_stitch.model.StitchBean
import org.greenrobot.greendao.database.Database
import java.io.File
import kotlin.jvm.internal.Ref

internal class UpgradeWorkTask(
	private val oldDb: Database,
	private val sql: String,
	private val dbHelper: DBHelper,
	private val tempCount: Ref.IntRef,
	private val listener: FinishableCallback,
	private val totalWorkCount: Int,
	private val workMapForGallery: HashMap<Long, Picture>,
	private val taskMap: HashMap<Long, String>
) : (() -> Boolean) {
	override fun invoke(): Boolean {
		do {
			val pictures = ArrayList<Picture>()
			val cursor = this.oldDb.rawQuery(this.sql, arrayOf(this.dbHelper.upgradeWorkOffset.value.toString()))
			val count = cursor.count
			val works = ArrayList<Work>(20)
			val crossStitches = ArrayList<CrossStitch>()
			try {
			// A failed move is retried once before the error is let through
			while (try {
					cursor.moveToNext()
				} catch (e: Exception) {
					cursor.moveToNext()
				}
			) {
				++this.tempCount.element
				// tempCount runs across all pages: with totalWorkCount 50, the 25th row reports 25
				// * 200 / 50 + 600 = 700.
				this.listener.onProgress(this.tempCount.element * 200 / this.totalWorkCount + 600)

				val pixelsPath = dbHelper.readNullable(cursor, 0, UpgradeBelow76UrlReader)
				val fillBitmapPath = dbHelper.readNullable(cursor, 1, UpgradeBelow76UrlReader)
				val srcPath = dbHelper.readNullable(cursor, 2, UpgradeBelow76UrlReader)
				// Only a stored 1 counts as finished, and a null removeAd column below counts as
				// false.
				val isFinished = cursor.getInt(3) == 1
				val pos = cursor.getInt(4)
				val removeAd = dbHelper.readNullable(cursor, 5, UpgradeBelow76NumberReader)?.let { i -> i == 1 }
					?: false
				val lastPlayTime = cursor.getLong(6)
				val sharedUrl = dbHelper.readNullable(cursor, 7, UpgradeBelow76UrlReader)
				val picCode = dbHelper.readNullable(cursor, 8, UpgradeBelow76IdReader)
				val group = dbHelper.readNullable(cursor, 9, UpgradeBelow76NumberReader)

				// A row with a null column 10 still counts toward progress, but it yields no
				// stitch, work or picture.
				val entity = if (cursor.isNull(10)) null else OldCrossStitch.readEntity(cursor, 10)

				if (entity != null) {
					val stitch = StitchBean(
						0, entity.rows, entity.columns,
						entity.piecesData, entity.fillsData,
						entity.errorsData, entity.errorPiecesData,
						entity.offsetX, entity.offsetY, entity.remainNum,
						entity.errorNum,
						entity.charPos,
						entity.protectesData,
						entity.colorsData,
						entity.colorRemainsData,
						entity.orderList ?: ArrayList()
					)

					val crossStitch = stitch.crossStitch
					crossStitch.timestamp = lastPlayTime
					val work = Work()
					Preferences.recordState.addFlags(2)
					work.remainNum = entity.remainNum
					work.setFlag(512)
					work.setFlag(1024)
					work.setFlag(2048)
					if (removeAd) {
						work.setFlag(4)
					}
					if (isFinished) {
						work.setFlag(1)
					}
					work.setTimestamp(lastPlayTime)
					work.preview = fillBitmapPath
					work.thumbnail = fillBitmapPath
					work.setLastUpdateTime(lastPlayTime)

					// Only links beginning with http are kept as share links.
					if (sharedUrl != null && sharedUrl.startsWith("http")) {
						work.shareLink = sharedUrl
						work.setFlag(8)
					}

					// Without a group, the work points at the old picture code, or at lastPlayTime
					// if that is null. With a group, it points at group shifted left 8 bits OR
					// pos, e.g. group 3, pos 5 gives 773.
					if (group == null) {
						work.picture = picCode ?: lastPlayTime
						work.setFlag(128)
					} else {
						work.picture = group.toLong().shl(8) or pos.toLong()
					}
					works.add(work)
					crossStitches.add(crossStitch)

					var picture = Picture()

					if (group == null) {
						picture.setCode(picCode ?: lastPlayTime)
						picture.setGroup(-1)
						picture.srcUri = ""
						picture.pixelsUri = ""
						// Imported pictures get group -1 and empty URIs, and they are marked
						// loaded only when the pixel file still exists on disk.
						if (pixelsPath != null && File(pixelsPath).exists()) {
							picture.state = Picture.STATE_LOADED or Picture.STATE_IMPORT_PIC or Picture.STATE_OLD_VERSION
							picture.pixelsPath = pixelsPath
						} else {
							picture.state = Picture.STATE_IMPORT_PIC or Picture.STATE_OLD_VERSION
						}
					} else {
						val code = ((group.toLong()) shl 8) or (pos.toLong())
						// Loading any stored picture with the same code keeps its existing URIs
						// and state, so the branches below fill in only URIs that are still null.
						picture = DBHelper.pictureService.load(code) ?: Picture()

						if (picCode != null) {
							workMapForGallery[picCode] = picture
						}

						picture.code = code
						picture.group = group.toLong()
						picture.pos = pos
						picture.state = picture.state or Picture.STATE_OLD_VERSION

						if (pixelsPath != null && pixelsPath.startsWith("gs://")) {
							if (picture.pixelsUri == null) {
								val uploadTaskId = pixelsPath.substring(5).toLong()
								val url = taskMap[uploadTaskId]
								(if (url != null) picture.setPixelsUri(url)
								else {
									picture.setPixelsUri("");
									picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
								})
							}
						} else if (pixelsPath != null && !pixelsPath.startsWith("gs://") && File(
								pixelsPath
							).exists()
						) {
							picture.pixelsPath = pixelsPath
							if (picture.pixelsUri == null) {
								picture.pixelsUri = ""
							}
							picture.setFlag(Picture.STATE_PIXEL_LOADED)
						} else if (picture.pixelsUri == null) {
							picture.pixelsUri = ""
							picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
						}

						// The source image follows the same three cases as the pixel image.
						if (srcPath != null && srcPath.startsWith("gs://")) {
							if (picture.srcUri == null) {
								val uploadTaskId = srcPath.substring(5).toLong()
								val url = taskMap[uploadTaskId]
								(if (url != null) picture.setSrcUri(url) else {
									picture.srcUri = "";
									picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
								})
							}
						} else if (srcPath != null && !srcPath.startsWith("gs://") && File(srcPath).exists()) {
							picture.srcPath = srcPath
							if (picture.srcUri == null) {
								picture.srcUri = ""
							}
							picture.setFlag(Picture.STATE_SRC_LOADED)
						} else if (picture.srcUri == null) {
							picture.srcUri = ""
							picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
						}
					}

					if (isFinished) {
						picture.finishTime = lastPlayTime
					}

					picture.rows = entity.rows
					picture.columns = entity.columns
					// The picture's recent fields mirror the work just built, linking it to that
					// work's preview and timestamp.
					picture.recentPreview = work.preview
					picture.recentThn = work.thumbnail
					picture.recentId = work.timestamp
					pictures.add(picture)
					// The map is keyed by the old code, which UpgradeGalleryTask matches against
					// t_gallery's UNIQUEID.
					if (picCode != null) {
						workMapForGallery[picCode] = picture;
					}
				}
			}
			} finally {
				cursor.close()
			}
			// Stitches are written before works, then the works' pictures, all only after the page
			// is fully read.
			DBHelper.stitchService.insertOrReplaceInTx(crossStitches)
			DBHelper.workService.insertOrReplaceInTx(works)
			DBHelper.pictureService.insertOrReplaceInTx(pictures)
			// The offset moves by a full page each time, and a page with fewer than 20 rows ends
			// the loop. For example, 45 rows are read as 20, 20 and 5, leaving the offset at 60.
			this.dbHelper.upgradeWorkOffset.value += 20
		} while (count >= 20)
		return true
	}
}
