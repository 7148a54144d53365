/*
 * Loads a work's thumbnail into an ImageView as a LoadTask keyed by the thumbnail path. When work
 * flag 1024 is clear the stored bitmap is posted as is. Otherwise the thumbnail is drawn over the
 * picture's faded pixel bitmap. The result is saved as a full-size preview and a half-size
 * thumbnail at new paths, the work and possibly its picture are updated, and the half-size copy is
 * posted. If the picture or its pixel file is missing, the stored bitmap is posted unchanged.
 * showBitmap sizes the view to the bitmap's aspect ratio.
 */
package com.ixtafen.cross_stitch.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.cache.ImageLoader
import app.image.cache.task.LoadTask
import com.ixtafen.cross_stitch.bitmap.BitmapUtils
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.cross_stitch.database.model.Work
import com.ixtafen.util.AssetCopier
import java.io.File

class WorkThumbnailLoader(private val work: Work, private val imageView: ImageView) : LoadTask(imageView) {

    /**
     * Captured once, so the key stays the old path even after execute gives the work a new
     * thumbnail path.
     */
    private val thumbnailPath : String = work.thumbnail

    override val key: String get() = thumbnailPath

    override fun showBitmap(bitmap: Bitmap) {
        (imageView.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            // A 300x200 bitmap yields "300:200", so the view's height follows its full width.
            dimensionRatio = bitmap.width.toString() + ":" + bitmap.height
        }
        imageView.setImageBitmap(bitmap)
    }

    override fun execute() {
        // If the stored thumbnail cannot be loaded, nothing is posted.
        ImageLoader.loadFromFile(work.thumbnail)?.also { bitmap ->
            // work flag 1024: the thumbnail still has to be drawn over the faded pattern pixels
            if (!work.hasFlag(1024)) {
                postBitmap(bitmap)
            } else {
                val picture = DB.loadPicture(work.picture)
                val pixelsPath = picture?.pixelsPath
                if (picture != null && pixelsPath != null && File(pixelsPath).exists()) {
                    BitmapUtils.loadBitmap(pixelsPath)?.also {
                        // Integer division plus one, e.g. width 1080 and 50 rows give 21+1 = 22 px
                        // per cell; the target is then 22*columns by 22*rows, and 0 rows would
                        // throw ArithmeticException.
                        val size = bindView.resources.displayMetrics.widthPixels/picture.rows +1
                        val target = Bitmap.createBitmap(size * picture.columns, size * picture.rows, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(target)
                        // The layers go opaque background first, then the pixels at alpha 51 of
                        // 255, then the thumbnail at full opacity, all stretched to the whole
                        // target.
                        canvas.drawColor(0xFFEBEBEB.toInt())
                        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
                        val dst = Rect().apply {
                            set(0, 0, target.width, target.height)
                        }
                        canvas.drawBitmap(it, Rect(0, 0, it.width, it.height), dst, Paint().apply {
                            isFilterBitmap = true;
                            alpha = 51
                        })
                        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), dst, null)
                        work.apply {
                            // Each path comes from a separate createThnPath call, so the new files
                            // never overwrite the old thumbnail.
                            thumbnail = createThnPath(bindView.context)
                            preview = createThnPath(bindView.context)
                            clearFlag(1024)
                            clearFlag(2048)
                            AssetCopier.saveBitmap(target, File(preview))
                            // Half size with filtering, e.g. a 1100x880 target becomes 550x440.
                            val t = Bitmap.createScaledBitmap(target, target.width/2, target.height/2, true)
                            AssetCopier.saveBitmap(t, File(thumbnail))
                            picture.also { p->
                                if (p.recentId == timestamp) {
                                    p.recentThn = thumbnail
                                    p.recentPreview = preview
                                    DB.updatePicture(p)
                                }
                            }
                            DBHelper.workService.update(this)
                            postBitmap(t)
                        }
                        return
                    }
                }
                // Reached when the picture, its pixel file or its bitmap is missing; flag 1024
                // stays set, so the next load tries the compositing again.
                postBitmap(bitmap)
            }
        }
    }
}
