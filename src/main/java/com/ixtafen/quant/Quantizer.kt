/*
 * Each round assigns every pixel to its nearest centre and moves each centre to the mean of its
 * pixels. Rounds end when the largest move is within the threshold or the iteration count runs
 * out. Each pixel is then replaced by its final centre's colour.
 */
package com.ixtafen.quant

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.sqrt

/**
 * Colour reduction for imported photos: k-means over the pixels' RGB values.
 */
object Quantizer {
    /**
     * A bitmap of the same size with at most [config]'s colour count, all opaque. The centres start
     * at evenly spaced distinct colours of the image, so the result is the same on every run.
     */
    fun quantize(context: Context, bitmap: Bitmap, config: QuantConfig): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // Alpha is forced to 255, so colours that differ only in alpha count as one and the output
        // is opaque.
        for (i in pixels.indices) pixels[i] = pixels[i] or 0xFF000000.toInt()
        val distinct = pixels.distinct()
        // There are never more centres than distinct colours: a colour count of 16 with 5 distinct
        // colours gives 5.
        val count = minOf(config.colorCount, distinct.size).coerceAtLeast(1)
        // Seeds are evenly spaced: 100 distinct colours and 4 centres pick indices 0, 25, 50 and
        // 75.
        val centres = Array(count) { rgb(distinct[it * distinct.size / count]) }
        val labels = IntArray(pixels.size)
        for (round in 0 until config.iterations) {
            for (i in pixels.indices) labels[i] = nearest(centres, rgb(pixels[i]))
            val sums = Array(count) { FloatArray(4) }
            for (i in pixels.indices) {
                val c = rgb(pixels[i])
                val sum = sums[labels[i]]
                for (k in 0..2) sum[k] += c[k]
                // Slot 3 counts the members, and the mean divides by it.
                sum[3]++
            }
            var moved = 0f
            for (j in 0 until count) {
                val sum = sums[j]
                // A centre that received no pixels keeps its old position.
                if (sum[3] == 0f) continue
                val next = FloatArray(3) { sum[it] / sum[3] }
                moved = maxOf(moved, distance(next, centres[j]))
                centres[j] = next
            }
            // moved holds a squared distance, so sqrt puts it in RGB units first. A threshold of 0
            // stops early only when no centre moved.
            if (sqrt(moved) <= config.threshold) break
        }
        // toInt truncates the mean, so 127.9 becomes 127.
        val colors = centres.map { Color.rgb(it[0].toInt(), it[1].toInt(), it[2].toInt()) }
        for (i in pixels.indices) pixels[i] = colors[nearest(centres, rgb(pixels[i]))]
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun rgb(color: Int) = floatArrayOf(Color.red(color).toFloat(), Color.green(color).toFloat(), Color.blue(color).toFloat())

    private fun distance(a: FloatArray, b: FloatArray) =
        (a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2])

    /**
     * Ties go to the lowest index; the fallback 0 applies only when there are no centres.
     */
    private fun nearest(centres: Array<FloatArray>, color: FloatArray): Int =
        centres.indices.minByOrNull { distance(centres[it], color) } ?: 0
}
