/*
 * Loads a pattern's preview into a list cell, fetching the texture (src) and pixel images it needs
 * from AssetCopier URIs, a legacy folder under filesDir or the network. Progress is recorded as
 * Picture flags and paths and persisted through DB or DBHelper. Later runs, and the cache key
 * chosen at construction, can then take the disk branches. execute follows one of three routes by
 * flag: STATE_LOADED pictures show or recompose their recent thumbnail, STATE_INNER pictures copy
 * their files, and the rest download them. Pixel-image dimensions become the picture's rows and
 * columns and, while the view still matches this task, the size label; the companion's
 * submitPrepare runs similar fetching ahead of time from a JSON config.
 */
package com.ixtafen.cross_stitch.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.cache.ImageLoader
import app.image.cache.task.LoadTask
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.bitmap.BitmapUtils
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.database.model.Work
import com.ixtafen.event.EwEventSDK
import com.ixtafen.img_loader.thread.Priority
import com.ixtafen.img_loader.thread.TaskExecutor
import com.ixtafen.util.AssetCopier
import com.ixtafen.util.FileDownloader
import com.ixtafen.util.JsonAssetLoader
import com.ixtafen.util.MainHandler
import com.ixtafen.util.VersionInfo
import com.inapp.cross.stitch.jrtt.R
import java.io.File

/**
 * Binds one Picture to one cell: imageView gets the bitmap and sizeText the "width x height"
 * label. sizeDrawables is indexed 0 to 2 by applySize, so it needs at least three entries.
 */
internal class PictureImageTask(private val picture: Picture, private val imageView: ImageView,
                                private val sizeText: TextView, private val sizeDrawables: Array<Drawable>)
    : LoadTask(imageView) {

    private var pendingPath: String = ""

    // 当前任务的唯一标识符
    private val thumbPath: String = if (picture.hasFlag(Picture.STATE_LOADED) && fileExists(picture.recentThn)) {
        picture.recentThn
    } else if (picture.hasFlag(Picture.STATE_SRC_LOADED) && fileExists(picture.srcPath)) {
        picture.srcPath
    } else {
        picture.createSrcPath(imageView.context)
    }

    /**
     * Returns true only after composeThumbnail ran. It returns false if the work is not in DB, its
     * thumbnail file does not decode, or the pixel image is missing or undecodable, and then
     * execute falls back to loading recentThn directly.
     */
    private fun loadFromWork(): Boolean {
        val work = DB.loadWork(picture.recentId) ?: return false
        val recentThn = work.thumbnail
        val thnBitmap = ImageLoader.loadFromFile(recentThn) ?: return false
        val pixelsPath = picture.pixelsPath
        if (fileExists(pixelsPath)) {
            val pixels = BitmapUtils.loadBitmap(pixelsPath)
            if (pixels != null) {
                composeThumbnail(pixels, thnBitmap, work)
                return true
            }
        }
        return false
    }

    /**
     * Merges the pixel image and the work's thumbnail into one grid-sized image, saves a full-size
     * preview and a half-size thumbnail, updates the work and possibly the picture, then posts the
     * half-size bitmap. The lock is the task instance.
     */
    @Synchronized
    private fun composeThumbnail(pixels: Bitmap, thnBitmap: Bitmap, work: Work) {
        // The division binds before the "+ 1", so with a 1080-pixel-wide screen and 50 columns the
        // cell is 1080 / 50 + 1 = 22 pixels. A picture with zero columns throws an
        // ArithmeticException here.
        val cellSize = bindView.resources.displayMetrics.widthPixels / picture.columns + 1

        // With 50 columns, 40 rows and a 22-pixel cell the canvas is 1100 x 880.
        val path = Bitmap.createBitmap(picture.columns * cellSize, cellSize * picture.rows
                , Bitmap.Config.ARGB_8888)

        val canvas = Canvas(path)
        // Opaque light grey shows wherever both bitmaps drawn below are transparent.
        canvas.drawColor(0xffebebeb.toInt())
        // Forces bitmap filtering and anti-aliasing on both stretched draws below.
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        val rect = Rect()
        rect.set(0, 0, path.width, path.height)

        // 像素图半透明铺底,作品缩略图叠加在上层
        val paint = Paint()
        paint.isFilterBitmap = true
        // 255 / 5 = 51, so the pixel image is drawn at about 20% opacity beneath the thumbnail.
        paint.alpha = 0xff / 5
        val sourceRect = Rect(0, 0, pixels.width, pixels.height)
        // Pixels are stretched over the whole canvas; since columns and rows come from the pixel
        // image's size, each pixel spans one cellSize square, softened by filtering.
        canvas.drawBitmap(pixels, sourceRect, rect, paint)
        sourceRect.set(0, 0, thnBitmap.width, thnBitmap.height)
        // A null paint draws the work thumbnail at full opacity over the same full rectangle.
        canvas.drawBitmap(thnBitmap, sourceRect, rect, null)
        // Both outputs get paths from createThnPath before anything is written, and the work's
        // thumbnail field no longer points at the file read in loadFromWork.
        work.thumbnail = work.createThnPath(bindView.context)
        work.preview = work.createThnPath(bindView.context)
        work.clearFlag(1024)
        work.clearFlag(2048)
        AssetCopier.saveBitmap(path, File(work.preview))
        // Halves each side, so 1100 x 880 becomes 550 x 440; the full-size image is kept as
        // preview and the half-size one as thumbnail.
        val resultBitmap = Bitmap.createScaledBitmap(path, path.width / 2, path.height / 2, true)
        AssetCopier.saveBitmap(resultBitmap, File(work.thumbnail))
        // The picture's recent paths change only when this work is the picture's recent one; the
        // work record is saved in every case.
        if (picture.recentId != null && picture.recentId == work.timestamp) {
            picture.recentThn = work.thumbnail
            picture.recentPreview = work.preview
            DBHelper.pictureService.update(picture)
        }
        DBHelper.workService.update(work)
        postBitmap(resultBitmap)
    }

    /**
     * Must run on the main thread, which is why execute posts it through MainHandler. Cell count
     * picks the icon: 50 x 60 = 3000 uses index 0, 100 x 100 = 10000 uses index 1 because the
     * first test is strict, 200 x 200 = 40000 uses index 2. setCompoundDrawables relies on each
     * drawable already having bounds.
     */
    private fun applySize(height: Int, width: Int) {
        sizeText.visibility = View.VISIBLE
        sizeText.text = width.toString() + " x " + height
        val count = height * width
        if (count < 10000) {
            sizeText.setCompoundDrawables(sizeDrawables[0], null, null, null)
        } else if (count < 30000) {
            sizeText.setCompoundDrawables(sizeDrawables[1], null, null, null)
        } else {
            sizeText.setCompoundDrawables(sizeDrawables[2], null, null, null)
        }
    }

    override val key: String get() = thumbPath

    /**
     * True only for pictures with neither STATE_LOADED nor STATE_INNER, which is the branch of
     * execute that may download over the network.
     */
    override val isSyncLoad: Boolean get() = !picture.hasFlag(Picture.STATE_LOADED) && !picture.hasFlag(Picture.STATE_INNER)

    /**
     * The "width:height" ratio, such as "400:300", lets ConstraintLayout keep the bitmap's aspect
     * while the width fills the parent.
     */
    override fun showBitmap(bitmap: Bitmap) {
        val params = imageView.layoutParams as ConstraintLayout.LayoutParams
        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        params.dimensionRatio = bitmap.width.toString() + ":" + bitmap.height
        imageView.setImageBitmap(bitmap)
    }

    /**
     * Chooses by flags in the order STATE_LOADED, then STATE_INNER, then remote; only the last two
     * also fetch the pixel image.
     */
    override fun execute() { // 读取或下载纹理图与像素图
        if (picture.hasFlag(Picture.STATE_LOADED)) {
            if (fileExists(picture.recentThn)) {
                // Short-circuit: loadFromWork runs only when recentThn equals recentPreview, and
                // recentThn is loaded directly if paths differ or recomposition fails.
                if (picture.recentThn != picture.recentPreview || !loadFromWork()) {
                    loadAndApply(picture.recentThn)
                }
            } else {
                // A null srcPath loads nothing and leaves the view as it was.
                picture.srcPath?.let { loadAndApply(it) }
            }
        } else if (picture.hasFlag(Picture.STATE_INNER)) {
            if (picture.hasFlag(Picture.STATE_SRC_LOADED) && fileExists(picture.srcPath)) { //从磁盘载入纹理图
                loadAndApply(picture.srcPath)
            } else {
                // In this branch thumbPath is the createSrcPath result, because neither
                // STATE_LOADED nor a stored source file applied at construction.
                val destFile = File(thumbPath)
                AssetCopier.copyFromUri(bindView.context, picture.srcUri, destFile)
                // The flag and path are stored only when loadAndApply reports success, so a failed
                // copy is retried on the next run.
                if (loadAndApply(thumbPath)) {
                    picture.setFlag(Picture.STATE_SRC_LOADED)
                    picture.srcPath = thumbPath
                    DB.updatePicture(picture)
                }
            }
            if (picture.hasFlag(Picture.STATE_PIXEL_LOADED) && fileExists(picture.pixelsPath)) {

            } else {
                // Reached when the pixel image is unflagged or its file is gone; it is copied from
                // pixelsUri to a new path.
                val destFile = File(picture.createPixelPath(bindView.context))
                AssetCopier.copyFromUri(bindView.context, picture.pixelsUri, destFile)
                val pixelsPath = destFile.absolutePath
                val bitmap = BitmapUtils.loadBitmap(pixelsPath)
                if (bitmap != null) {
                    // One stitch row per pixel row and one column per pixel column;
                    // composeThumbnail sizes its grid from these.
                    picture.rows = bitmap.height
                    picture.columns = bitmap.width
                    picture.setFlag(Picture.STATE_PIXEL_LOADED)
                    picture.pixelsPath = destFile.absolutePath
                    DBHelper.pictureService.update(picture)
                    // The size label is updated only while the view still shows this task's key.
                    // A view rebound to another picture keeps its own label.
                    if (isTagMatching()) {
                        MainHandler.post {
                            applySize(bitmap.height, bitmap.width)
                        }
                    }
                }
            }
        } else {
            // Remote pictures: an empty srcUri skips the texture step entirely.
            if (picture.hasFlag(Picture.STATE_SRC_LOADED) && fileExists(picture.srcPath)) { //从磁盘载入纹理图
                loadAndApply(picture.srcPath)
            } else if (picture.srcUri.isNotEmpty()) {
                picture.srcPath = thumbPath
                //-------------------------------------------兼容老版本的旧存储路径------begin
                if (VersionInfo.firstVersion < 71) {
                    // Legacy file name is the part of srcUri after its last '/', so "groups/a.png"
                    // looks for source_bitmap/a.png under filesDir.
                    val oldImag = (bindView.context.filesDir.absolutePath + File.separator
                            + "source_bitmap" + File.separator + picture.srcUri
                            .substring(picture.srcUri.lastIndexOf('/') + 1))
                    // After a legacy copy thumbPath exists, so the download below is skipped and
                    // the else branch loads and flags it a second time.
                    if (File(oldImag).exists()) {
                        //复制到新路径
                        AssetCopier.copyFile(oldImag, thumbPath)
                        //指定新路径
                        if (loadAndApply(thumbPath)) {
                            picture.setFlag(Picture.STATE_SRC_LOADED)
                            picture.srcPath = thumbPath
                            DB.updatePicture(picture)
                        }
                    }
                }
                //-------------------------------------------------------------------------------------end

                if (!File(thumbPath).exists()) {
                    // Downloads into "<path>.temp" and renames only on success, so a failed
                    // transfer leaves nothing at thumbPath for fileExists or the exists check to
                    // find.
                    val tarFile = File("$thumbPath.temp")
                    val srcUri = picture.srcUri
                    val result = FileDownloader.download(
                        "https://cdn.example/CrossStitch/$srcUri",
                        tarFile,
                        callback = { pendingPath = it }
                    )
                    if (result) {
                        // Logs the file type, the current flag as a string under "exits", and the
                        // downloaded size in bytes.
                        EwEventSDK.logEvent(App.instance, "storage_http", mapOf(
                            "type" to "src",
                            "exits" to picture.hasFlag(Picture.STATE_SRC_LOADED).toString(),
                            "size" to tarFile.length()
                        ))
                        // renameTo's result is not checked; loadAndApply's result decides whether
                        // the flag is saved.
                        tarFile.renameTo(File(thumbPath))
                        if (loadAndApply(thumbPath)) {
                            picture.setFlag(Picture.STATE_SRC_LOADED)
                            picture.srcPath = thumbPath
                            DB.updatePicture(picture)
                        }
                    }
                } else {
                    // The file is already present, so the flag and path are stored whatever
                    // loadAndApply returns.
                    loadAndApply(thumbPath)
                    picture.setFlag(Picture.STATE_SRC_LOADED)
                    picture.srcPath = thumbPath
                    DB.updatePicture(picture)
                }
            }

            if (picture.hasFlag(Picture.STATE_PIXEL_LOADED) && fileExists(picture.pixelsPath)) {

            } else if (picture.pixelsUri.isNotEmpty()) {
                // Same flow as the texture: legacy copy, then download into a temp file, else load
                // the file already on disk.
                val pixelsPath = picture.createPixelPath(bindView.context)
                //-------------------------------------------兼容老版本的旧存储路径------begin
                if (VersionInfo.firstVersion < 71) {
                    // Legacy pixel file is pixels_bitmap/<last segment of pixelsUri> under
                    // filesDir.
                    val oldPixelsFile = File(
                            (bindView.context.filesDir.absolutePath + File.separator
                                    + "pixels_bitmap" + File.separator + picture.pixelsUri
                                    .substring(picture.pixelsUri.lastIndexOf('/') + 1)))
                    if (oldPixelsFile.exists()) {
                        AssetCopier.copyFile(oldPixelsFile.absolutePath, pixelsPath)
                        val bitmap = BitmapUtils.loadBitmap(pixelsPath)
                        if (bitmap != null) {
                            picture.rows = bitmap.height
                            picture.columns = bitmap.width
                            picture.setFlag(Picture.STATE_PIXEL_LOADED)
                            picture.pixelsPath = pixelsPath
                            DBHelper.pictureService.update(picture)
                            if (isTagMatching()) {
                                MainHandler.post {
                                    applySize(bitmap.height, bitmap.width)
                                }
                            }
                        }
                    }
                }
                //-------------------------------------------------------------------------------------end
                val pixelsFile = File(pixelsPath)
                // After a successful legacy copy this file exists, so the else branch decodes and
                // stores it again.
                if (!pixelsFile.exists()) {
                    val tarFile = File(pixelsFile.absolutePath + ".temp")
                    val pixelsUri = picture.pixelsUri
                    val result = FileDownloader.download(
                        "https://cdn.example/CrossStitch/$pixelsUri",
                        tarFile, callback = { pendingPath = it }
                    )
                    if (result) {
                        EwEventSDK.logEvent(App.instance, "storage_http", mapOf(
                            "type" to "pixels",
                            "exits" to picture.hasFlag(Picture.STATE_PIXEL_LOADED).toString(),
                            "size" to tarFile.length()
                        ))
                        tarFile.renameTo(pixelsFile)
                        val srcPath = pixelsFile.absolutePath
                        val bitmap = BitmapUtils.loadBitmap(srcPath)
                        if (bitmap != null) {
                            picture.rows = bitmap.height
                            picture.columns = bitmap.width
                            picture.setFlag(Picture.STATE_PIXEL_LOADED)
                            picture.pixelsPath = pixelsPath
                            DBHelper.pictureService.update(picture)
                            if (isTagMatching()) {
                                MainHandler.post {
                                    applySize(bitmap.height, bitmap.width)
                                }
                            }
                        }
                    }
                } else {
                    // Covers a pixel file left by an earlier run or the legacy copy; rows, columns
                    // and the label are refreshed from it.
                    val bitmap = BitmapUtils.loadBitmap(pixelsPath)
                    if (bitmap != null) {
                        picture.rows = bitmap.height
                        picture.columns = bitmap.width
                        picture.setFlag(Picture.STATE_PIXEL_LOADED)
                        picture.pixelsPath = pixelsPath
                        DBHelper.pictureService.update(picture)
                        if (isTagMatching()) {
                            MainHandler.post {
                                applySize(bitmap.height, bitmap.width)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the shared fileExists check and the background prefetch that runs without a view.
     */
    companion object PictureTasks {

        /**
         * Skips imported pictures and any whose pixel file already exists. It fills pixelsUri and
         * srcUri from the config entry, then copies (STATE_INNER) or downloads each missing file,
         * flagging and saving the picture after each that decodes.
         */
        private fun prepareInBackground(picture: Picture) {
            if (!picture.hasFlag(Picture.STATE_IMPORT_PIC) && !fileExists(picture.pixelsPath)) {
                val group = picture.group
                val imgPos = picture.pos
                val configFile = File(App.instance.filesDir, "config")
                val configJsonFile = File(configFile, "cross_stitch_2.json")
                // A downloaded config under filesDir/config takes precedence over the bundled
                // asset of the same name.
                val configJson = if (configJsonFile.exists()) {
                    JsonAssetLoader.readJsonFile(configJsonFile)
                } else {
                    JsonAssetLoader.readAssetJson(App.instance, "cross_stitch_2.json")
                }
                val groupJobj = configJson?.optJSONObject("groups")
                // Positions are zero-based but config keys one-based: group 3, pos 0 reads
                // groups["3"]["1"]. getJSONObject, unlike the opt calls, throws if that key is
                // absent.
                val obj = groupJobj?.optJSONObject(group.toString())?.getJSONObject((imgPos + 1).toString())
                if (obj != null) {
                    picture.pixelsUri = obj.getString("path")
                    picture.srcUri = obj.getString("srcPath")
                    // Internal pictures are copied with AssetCopier, even when a file already
                    // exists at pixelsPath is the only thing missing.
                    if (picture.hasFlag(Picture.STATE_INNER)) { //内部资源
                        if (!fileExists(picture.srcPath)) { //载入纹理图
                            val destPath = picture.createSrcPath(App.instance)
                            val destFile = File(destPath)
                            AssetCopier.copyFromUri(App.instance, picture.srcUri, destFile)
                            // Decoding only checks that the copy is a readable image; the bitmap
                            // is discarded.
                            if (BitmapFactory.decodeFile(destPath) != null) {
                                picture.setFlag(Picture.STATE_SRC_LOADED)
                                picture.srcPath = destPath
                                DB.updatePicture(picture)
                            }
                        }
                        if (!fileExists(picture.pixelsPath)) { //载入像素图
                            val destPath = picture.createPixelPath(App.instance)
                            val destFile = File(destPath)
                            AssetCopier.copyFromUri(App.instance, picture.pixelsUri, destFile)
                            val bitmap = BitmapUtils.loadBitmap(destPath)
                            if (bitmap != null) {
                                picture.rows = bitmap.height
                                picture.columns = bitmap.width
                                picture.setFlag(Picture.STATE_PIXEL_LOADED)
                                picture.pixelsPath = destPath
                                DBHelper.pictureService.update(picture)
                            }
                        }
                    } else { //外部资源
                        // External files download through the same temp-then-rename steps as
                        // execute, without a progress callback.
                        if (picture.srcUri.isNotEmpty() && !fileExists(picture.srcPath)) { //载入纹理图
                            val srcPath = picture.createSrcPath(App.instance)
                            val tarFile = File("$srcPath.temp")
                            val srcUri = picture.srcUri
                            val result = FileDownloader.download("https://cdn.example/CrossStitch/$srcUri", tarFile)
                            if (result) {
                                EwEventSDK.logEvent(App.instance, "storage_http", mapOf(
                                    "type" to "src",
                                    "exits" to picture.hasFlag(Picture.STATE_SRC_LOADED).toString(),
                                    "size" to tarFile.length()
                                ))
                                tarFile.renameTo(File(srcPath))
                                if (BitmapFactory.decodeFile(srcPath) != null) {
                                    picture.setFlag(Picture.STATE_SRC_LOADED)
                                    picture.srcPath = srcPath
                                    DB.updatePicture(picture)
                                }
                            }
                        }
                        if (picture.pixelsUri.isNotEmpty() && !fileExists(picture.pixelsPath)) { //载入像素图
                            val pixelsPath = picture.createPixelPath(App.instance)
                            val tarFile = File("$pixelsPath.temp")
                            val pixelsUri = picture.pixelsUri
                            val result = FileDownloader.download("https://cdn.example/CrossStitch/$pixelsUri", tarFile)
                            if (result) {
                                EwEventSDK.logEvent(App.instance, "storage_http", mapOf(
                                    "type" to "pixels",
                                    "exits" to picture.hasFlag(Picture.STATE_PIXEL_LOADED).toString(),
                                    "size" to tarFile.length()
                                ))
                                tarFile.renameTo(File(pixelsPath))
                                val bitmap = BitmapUtils.loadBitmap(pixelsPath)
                                if (bitmap != null) {
                                    picture.rows = bitmap.height
                                    picture.columns = bitmap.width
                                    picture.setFlag(Picture.STATE_PIXEL_LOADED)
                                    picture.pixelsPath = pixelsPath
                                    DBHelper.pictureService.update(picture)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Null, empty or nonexistent paths all count as missing; used by the thumbPath initializer
         * as well as execute and the prefetch.
         */
        private fun fileExists(path: String?): Boolean = path != null && path.isNotEmpty() && File(path).exists()

        /**
         * Returns at once; prepareInBackground mutates and saves the picture on TaskExecutor at
         * HTTP_TASK priority.
         */
        fun submitPrepare(picture: Picture) {
            TaskExecutor.submit({ prepareInBackground(picture) }, Priority.HTTP_TASK)
        }
    }
}
