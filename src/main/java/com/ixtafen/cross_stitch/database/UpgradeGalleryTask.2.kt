package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.listener.FinishableCallback
import org.greenrobot.greendao.database.Database

/**
 * Matches old gallery rows to migrated pictures by UNIQUEID through workMapForGallery. A row with
 * no match becomes a new gallery-only picture.
 */
class UpgradeGalleryTask(private val oldDb: Database, private val listener: FinishableCallback, private val dbHelper: DBHelper3, private val workMapForGallery: HashMap<Long, Picture>) : () -> Boolean {
    override fun invoke(): Boolean {
        val pictureList = ArrayList<Picture>()
        val newPictureList = ArrayList<Picture>()
        val cursor2 = oldDb.rawQuery("select PATH, UNIQUEID from t_gallery", emptyArray())
        val count = cursor2.count
        var code: Long = 0
        var galleryIndex = 0
        while (cursor2.moveToNext()) {
            // Puts progress in 800..just under 1000. count is never zero when this line runs.
            listener.onProgress(galleryIndex * 200 / count + 800)
            ++galleryIndex
            // A row with a null PATH is skipped but still moves progress forward.
            val p = with(dbHelper) { cursor2.readNullable(0) { getString(it) } } ?: continue
            val uniqueId = cursor2.getLong(1)
            val picture = workMapForGallery[uniqueId]
            if (picture != null) {
                // Only the first gallery row for a picture sets its finalView; later duplicates
                // leave it as is.
                if (!picture.hasFlag(Picture.STATE_SHOW_IN_GALLERY)) {
                    picture.setFlag(Picture.STATE_SHOW_IN_GALLERY)
                    picture.finalView = p
                }
                pictureList.add(picture)
            }else {
                val newPicture = Picture()
                newPicture.setFlag(Picture.STATE_SHOW_IN_GALLERY)
                newPicture.setFlag(Picture.STATE_ONLY_SHOW_IN_GALLERY)
                newPicture.pixelsUri = ""
                newPicture.srcUri = ""
                newPicture.group = -1
                newPicture.finalView = p
                newPicture.finishTime = System.currentTimeMillis()
                // The counter keeps codes strictly rising within a run, even when rows share a
                // millisecond. Two rows at 1000 get 1000 and 1001.
                newPicture.code = newPicture.finishTime + code
                newPictureList.add(newPicture)
                code++
            }
        }
        cursor2.close()

        // Matched pictures are updated, while new ones go through insert-or-replace.
        DBHelper3.pictureService.updateInTx(pictureList)
        DBHelper3.pictureService.insertOrReplaceInTx(newPictureList)
        return true
    }
}
