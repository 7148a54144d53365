/*
 * Copies old t_gallery rows into pictures. A row whose UNIQUEID matches a picture that
 * UpgradeWorkTask put in workMapForGallery marks that picture as shown in the gallery. An
 * unmatched row becomes a new gallery-only picture. Rows with a null PATH are skipped, and the
 * matched and new pictures are saved in two transactions after the cursor closes.
 */
package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.listener.FinishableCallback
import org.greenrobot.greendao.database.Database

internal class UpgradeGalleryTask(
	private val oldDb: Database,
	private val listener: FinishableCallback,
	private val dbHelper: DBHelper,
	private val workMapForGallery: HashMap<Long, Picture>
) : (() -> Boolean) {
	override fun invoke(): Boolean {
		val workList = ArrayList<Picture>()
		val pictures = ArrayList<Picture>()
		val cursor = this.oldDb.rawQuery("select PATH, UNIQUEID from t_gallery", emptyArray())
		val count = cursor.count
		var i = 0
		var n = 0L
		while (cursor.moveToNext()) {
			// Progress runs from 800 toward 1000: with count 4 it reports 800, 850, 900, 950, and
			// an empty table never reaches this division.
			this.listener.onProgress(800 + i++ * 200 / count)
			val path: String = this.dbHelper.readNullable(cursor, 0, UpgradeBelow76UrlReader) ?: continue
			val key: Long = cursor.getLong(1)
			val picture: Picture? = workMapForGallery[key]
			if (picture != null) {
				if (!picture.hasFlag(Picture.STATE_SHOW_IN_GALLERY)) {
					picture.setFlag(Picture.STATE_SHOW_IN_GALLERY)
					picture.finalView = path
				}
				workList.add(picture)
			} else {
				val pic = Picture()
				pic.setFlag(Picture.STATE_SHOW_IN_GALLERY)
				pic.setFlag(Picture.STATE_ONLY_SHOW_IN_GALLERY)
				pic.pixelsUri = ""
				pic.srcUri = ""
				pic.group = -1
				pic.finalView = path
				pic.finishTime = System.currentTimeMillis()
				// The running n keeps codes apart when two rows get the same millisecond, e.g.
				// 1000 and 1001.
				pic.code = pic.finishTime + n++
				pictures.add(pic)
			}
		}
		cursor.close()
		DBHelper.pictureService.updateInTx(workList)
		DBHelper.pictureService.insertOrReplaceInTx(pictures)
		return true;
	}
}
