/*
 * Bitmap helpers that redraw a source through a ColorMatrix filter onto a new or reused ARGB_8888
 * bitmap, plus loading and PNG saving. Loading and saving pass their bytes through
 * AnimationLoader. Saving first writes a file named temp beside the target and then copies its
 * bytes to the target, so every call reuses that one temp file in the target's directory. The
 * object keeps no state of its own.
 */
package com.ixtafen.cross_stitch.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {

    fun applyContrast(original: Bitmap): Bitmap {
        val newBitmap = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        val paint = Paint()

        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0.6f)
        // Each colour channel becomes 1.3 * c - 38, clamped to 0..255, and alpha is kept: 0 stays
        // 0 (clamped from -38), 128 gives about 128, 200 gives 222, and from about 225 upward the
        // channel saturates at 255.
        val contrastMatrix = floatArrayOf(
            1.3f, 0f, 0f, 0f, -38f,
            0f, 1.3f, 0f, 0f, -38f,
            0f, 0f, 1.3f, 0f, -38f,
            0f, 0f, 0f, 1f, 0f
        )
        colorMatrix.set(contrastMatrix)

        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        val matrix = Matrix()
        canvas.drawBitmap(original, matrix, paint)

        return newBitmap
    }


    /**
     * Reads the whole file into memory and decodes the bytes. If the file can't be opened, or
     * reading or decoding throws, it falls back to BitmapFactory.decodeFile on the same path. A
     * null from decodeByteArray is returned as it is, without that fallback.
     */
    fun loadBitmap(path: String): Bitmap? {
        var fileInputStream: FileInputStream? = null
        try {
            fileInputStream = FileInputStream(path)
        } catch (_: Exception) {}
        if (fileInputStream != null) {
            try {
                val bytes = AnimationLoader.readBytes(fileInputStream)
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } catch (_: Exception) {
            } finally {
                // Closing in finally covers both the return path and the exception path.
                try {
                    fileInputStream.close()
                } catch (e: IOException) {
                }
            }
        }
        return BitmapFactory.decodeFile(path)
    }

    /**
     * Draws srcBitmap tinted by color and clipped to a rounded rectangle the size of the result. A
     * given targetBitmap is cleared and reused; otherwise a new bitmap the size of srcBitmap is
     * made. The black rounded rect only sets coverage. SRC_IN then keeps the tinted source pixels
     * where that shape is opaque, scaled by its alpha at anti-aliased corners.
     */
    fun tintRoundedRect(srcBitmap: Bitmap, targetBitmap: Bitmap?, color: Int, cornerRadiusPx: Float): Bitmap {
        val resultBitmap = targetBitmap ?: Bitmap.createBitmap(srcBitmap.width, srcBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR) // 清空旧内容

        // 绘制圆角矩形，确定目标形状
        val paint = Paint().apply {
            style = Paint.Style.FILL
            this.color = Color.BLACK
            isAntiAlias = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
        val roundedRect = RectF(0f, 0f, resultBitmap.width.toFloat(), resultBitmap.height.toFloat())
        canvas.drawRoundRect(roundedRect, cornerRadiusPx, cornerRadiusPx, paint)

        // 着色处理：使用 ColorMatrix 允许半透明
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        val a = Color.alpha(color)

        val colorMatrix = ColorMatrix().apply {
            set(
                floatArrayOf(
                    r / 255f * 1.5f, 0f, 0f, 0f, 0f,
                    0f, g / 255f * 1.5f, 0f, 0f, 0f,
                    0f, 0f, b / 255f * 1.5f, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        }

        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) // 保持透明区域

        // 绘制着色内容
        canvas.drawBitmap(srcBitmap, Matrix(), paint)

        return resultBitmap
    }


    /**
     * Same tint with no overlay drawn underneath.
     */
    fun tintBitmap(bitmap: Bitmap, color: Int): Bitmap {
        return tintBitmap(bitmap, color, null)
    }
    /**
     * Adds a fixed offset of tint component minus 50 to each channel, clamped to 0..255, and
     * leaves alpha as it is. For color (150, 60, 30), a grey pixel of 100 becomes (200, 110, 80).
     * The overlay gets the same filter, so it is tinted too and shows only where the drawn bitmap
     * is transparent or translucent.
     */
    fun tintBitmap(bitmap: Bitmap, color: Int, overlayBitmap: Bitmap?): Bitmap {
        val tintedBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        // 计算基于给定颜色的颜色矩阵
        val colorMatrix = ColorMatrix().apply {
            set(floatArrayOf(
                1f, 0f, 0f, 0f, (Color.red(color) - 50).toFloat(),
                0f, 1f, 0f, 0f, (Color.green(color) - 50).toFloat(),
                0f, 0f, 1f, 0f, (Color.blue(color) - 50).toFloat(),
                0f, 0f, 0f, 1f, 0f
            ))
        }

        val paint = Paint().apply {
            colorFilter = ColorMatrixColorFilter(colorMatrix)
        }

        val canvas = Canvas(tintedBitmap)
        // 如果有覆盖图像，则先绘制覆盖图像
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0f, 0f, paint)
        }
        // 然后才绘制原始图像
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return tintedBitmap
    }


    /**
     * Compresses to PNG in a temp file inside outputFile's parent directory. It then reads those
     * bytes back and passes them to AnimationLoader.writeBytes for outputFile. Compression
     * exceptions are printed and IOExceptions in the copy step are swallowed, so the caller gets
     * no failure signal from either. The temp file stays on disk afterwards.
     */
    fun saveBitmapAsPng(bitmap: Bitmap, outputFile: File) {
        val tempFile = File(outputFile.parentFile, "temp")
        if (tempFile.exists()) {
            tempFile.delete()
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(tempFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // This second close is for the path where compress or flush threw; on the normal path
            // the stream is already closed, and closing a FileOutputStream again does nothing.
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        var fileInputStream: FileInputStream? = null
        try {
            fileInputStream = FileInputStream(tempFile)
            val bytes = AnimationLoader.readStream(fileInputStream)
            AnimationLoader.writeBytes(outputFile, bytes)
        } catch (e: IOException) {
        } finally {
            try {
                fileInputStream?.close()
            } catch (e: IOException) {
            }
        }
    }
}
