package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.model.CrossStitch
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.database.model.Work
import com.ixtafen.cross_stitch.database.old_version.OldCrossStitch
import com.ixtafen.cross_stitch.listener.FinishableCallback
import com.ixtafen.cross_stitch.model.StitchBean
import java.io.File
import kotlin.jvm.internal.Ref
import org.greenrobot.greendao.database.Database

/**
 * Moves old work rows into stitch and work records one page at a time. It also fills
 * workMapForGallery for UpgradeGalleryTask and returns true once the last page is done.
 */
class UpgradeWorkTask(
        private val oldDb: Database,
        private val sql: String,
        private val dbHelper: DBHelper3,
        private val tempCount: Ref.IntRef,
        private val listener: FinishableCallback,
        private val totalWorkCount: Int,
        private val workMapForGallery: HashMap<Long, Picture>,
        private val taskMap: HashMap<Long, String>
) : () -> Boolean {
    override fun invoke(): Boolean {
        with(dbHelper) {
            do {
                val works = ArrayList<Work>(20)
                val stitches = ArrayList<CrossStitch>()
                val pictureList = ArrayList<Picture>()
                // The query's only argument is the stored offset. It grows by 20 after each page,
                // so a new run picks up from the last offset written.
                val cursor = oldDb.rawQuery(sql, arrayOf(dbHelper.upgradeWorkOffset.value.toString()))
                val count = cursor.count
                // a failing step is tried once more
                while (try {
                            cursor.moveToNext()
                        } catch (e: Exception) {
                            cursor.moveToNext()
                        }) {
                    ++tempCount.element
                    // Puts progress in 600..800. For example, with totalWorkCount 100 the 50th row
                    // gives 50*200/100+600 = 700. totalWorkCount must be above zero once any row
                    // arrives.
                    val progress = tempCount.element * 200 / totalWorkCount + 600
                    listener.onProgress(progress)

                    val pixelsPath = cursor.readNullable(0) { getString(it) }
                    val fillPath = cursor.readNullable(1) { getString(it) }
                    var srcPath = cursor.readNullable(2) { getString(it) }
                    val finished = cursor.getInt(3) == 1
                    val pos = cursor.getInt(4)
                    // A null in this column is not equal to 1, so it counts as false.
                    val isRemoveAd = cursor.readNullable(5) { getInt(it) } == 1
                    val lastEditTime = cursor.getLong(6)
                    val shareLink = cursor.readNullable(7) { getString(it) }
                    val workCode = cursor.readNullable(8) { getLong(it) }
                    val group = cursor.readNullable(9) { getInt(it) }
                    // A row with no old stitch entity still counts toward progress and the offset,
                    // but it writes no records.
                    val oldCs = if (cursor.isNull(10)) null else OldCrossStitch.readEntity(cursor, 10)
                    if (oldCs != null) {
                        val crossStitch = StitchBean(
                                0,
                                oldCs.rows,
                                oldCs.columns,
                                oldCs.piecesData,
                                oldCs.fillsData,
                                oldCs.errorsData,
                                oldCs.errorPiecesData,
                                oldCs.offsetX,
                                oldCs.offsetY,
                                oldCs.remainNum,
                                oldCs.errorNum,
                                oldCs.charPos,
                                oldCs.protectesData,
                                oldCs.colorsData,
                                oldCs.colorRemainsData,
                                oldCs.orderList ?: ArrayList()
                        ).crossStitch
                        crossStitch.timestamp = lastEditTime
                        val work = Work()
                        Preferences.recordState().add(2)
                        work.remainNum = oldCs.remainNum
                        work.setFlag(512)
                        work.setFlag(1024)
                        work.setFlag(2048)
                        if (isRemoveAd) {
                            work.setFlag(4)
                        }
                        if (finished) {
                            work.setFlag(1)
                        }
                        work.timestamp = lastEditTime
                        work.preview = fillPath
                        work.thumbnail = fillPath
                        work.lastUpdateTime = lastEditTime
                        if (shareLink != null && shareLink.startsWith("http")) {
                            work.shareLink = shareLink
                            work.setFlag(8)
                        }

                        // An imported picture has no group, so it takes the old work code as its
                        // id, or the edit time if that is null.
                        if (group == null) {
                            work.picture = workCode ?: lastEditTime
                            work.setFlag(128)
                        }else {
                            // Packs group above pos. Group 3 and pos 5 give (3 shl 8) or 5 = 773.
                            // pos must stay in 0..255, or it runs into the group bits.
                            work.picture = (group.toLong() shl 8) or pos.toLong()
                        }


                        works.add(work)
                        stitches.add(crossStitch)

                        var picture = Picture()
                        if (group == null) {
                            picture.code = workCode ?: lastEditTime
                            picture.group = -1
                            picture.srcUri = ""
                            picture.pixelsUri = ""
                            if (pixelsPath == null || !File(pixelsPath).exists()) {
                                picture.state = Picture.STATE_IMPORT_PIC or Picture.STATE_OLD_VERSION
                            } else {
                                picture.state = Picture.STATE_LOADED or Picture.STATE_IMPORT_PIC or Picture.STATE_OLD_VERSION
                                picture.pixelsPath = pixelsPath
                            }
                        }else {
                            val code = (group.toLong() shl 8) or pos.toLong()
                            // A picture that is already stored is reused, so its URIs and state
                            // carry over. Only code, group, pos and the old-version flag are
                            // overwritten.
                            DBHelper3.pictureService.load(code)?.let {
                                picture = it
                            }
                            workCode?.let {
                                workMapForGallery[workCode] = picture
                            }
                            picture.code = code
                            picture.group = group.toLong()
                            picture.pos = pos
                            picture.state = picture.state or Picture.STATE_OLD_VERSION

                            if (pixelsPath != null && pixelsPath.startsWith("gs://")) {
                                if (picture.pixelsUri == null) {
                                    val taskId = pixelsPath.substring(5).toLong()
                                    taskMap[taskId]?.let {
                                        picture.pixelsUri = it
                                    }?: let {
                                        picture.pixelsUri = ""
                                        picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                                    }
                                }
                            } else if (pixelsPath != null && !pixelsPath.startsWith("gs://") && File(pixelsPath).exists()) {
                                picture.pixelsPath = pixelsPath
                                if (picture.pixelsUri == null) { // 没有下载就标记为未下载
                                    picture.pixelsUri = ""
                                }
                                picture.setFlag(Picture.STATE_PIXEL_LOADED)
                            }else if (picture.pixelsUri == null) {
                                picture.pixelsUri = ""
                                picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                            }

                            if (srcPath != null && srcPath.startsWith("gs://")) {
                                if (picture.srcUri == null) {
                                    val taskId = srcPath.substring(5).toLong()
                                    taskMap[taskId]?.let {
                                        picture.srcUri = it
                                    }?: let {
                                        picture.srcUri = ""
                                        picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                                    }
                                }
                            } else if (srcPath != null && !srcPath.startsWith("gs://") && File(srcPath).exists()) {
                                picture.srcPath = srcPath
                                if (picture.srcUri == null) { // 没有下载就标记为未下载
                                    picture.srcUri = ""
                                }
                                picture.setFlag(Picture.STATE_SRC_LOADED)
                            } else if (picture.srcUri == null) {
                                picture.srcUri = ""
                                picture.setFlag(Picture.STATE_OLD_VERSION_UNLOAD)
                            }
                        }
                        if (finished) {
                            picture.finishTime = lastEditTime
                        }
                        picture.rows = oldCs.rows
                        picture.columns = oldCs.columns

                        // The recent fields copy the work built above, so both point at the same
                        // fill image and time.
                        picture.recentPreview = work.preview
                        picture.recentThn = work.thumbnail
                        picture.recentId = work.timestamp

                        pictureList.add(picture)
                        workCode?.let {
                            workMapForGallery[it] = picture
                        }
                    }
                }
                cursor.close()
                // Each list is written in its own transaction, with stitches before works.
                DBHelper3.stitchService.insertOrReplaceInTx(stitches)
                DBHelper3.workService.insertOrReplaceInTx(works)
                // The offset moves only after both writes return. If they throw, the offset stays
                // on this page and a rerun repeats it.
                dbHelper.upgradeWorkOffset.value += 20

                // A page with fewer than 20 rows ends the run. If the last page holds exactly 20,
                // one more empty query runs before the loop stops.
                if (count < 20) {
                    break
                }
            } while (true)
        }
        return true
    }
}
