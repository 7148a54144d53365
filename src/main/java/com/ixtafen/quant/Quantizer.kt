package com.ixtafen.quant

import android.content.Context
import android.graphics.Bitmap
import kotlin.math.abs

/**
 * Reduces a photo to a cross-stitch pattern: a bitmap of the same size whose pixels are opaque
 * and take at most [QuantConfig.colorCount] distinct values. A median cut over the distinct colours
 * (weighted by their pixel counts) gives the first palette, k-means passes refine it, and every
 * pixel then takes its nearest palette colour. The same input always gives the same output.
 */
object Quantizer {

    fun quantize(context: Context, bitmap: Bitmap, config: QuantConfig): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) pixels[i] = pixels[i] or OPAQUE

        // Distinct colours in ascending order, with how many pixels have each.
        val sorted = pixels.copyOf().apply { sort() }
        val colors = IntArray(sorted.size)
        val counts = IntArray(sorted.size)
        var distinct = 0
        for (c in sorted) {
            if (distinct > 0 && colors[distinct - 1] == c) counts[distinct - 1]++
            else { colors[distinct] = c; counts[distinct] = 1; distinct++ }
        }
        val maxColors = config.colorCount.coerceIn(1, 32)
        if (distinct > maxColors) {
            val centres = medianCut(colors.copyOf(distinct), counts.copyOf(distinct), maxColors)
            refine(colors, counts, distinct, centres, config)
            val palette = IntArray(centres.size) { k ->
                OPAQUE or (centres[k][0].toInt() shl 16) or (centres[k][1].toInt() shl 8) or centres[k][2].toInt()
            }
            val mapped = HashMap<Int, Int>(distinct * 2)
            for (i in 0 until distinct) mapped[colors[i]] = palette[nearest(colors[i], centres)]
            for (i in pixels.indices) pixels[i] = mapped.getValue(pixels[i])
        }
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /** Splits the widest box (over R, G or B) at its weighted median until there are [max] boxes. */
    private fun medianCut(colors: IntArray, counts: IntArray, max: Int): Array<FloatArray> {
        // A box is a range [start, end) of colors; every box holds at least one colour.
        val boxes = mutableListOf(intArrayOf(0, colors.size))
        while (boxes.size < max) {
            var best = -1
            var bestRange = 0
            var bestChannel = 0
            for ((b, box) in boxes.withIndex()) {
                for (channel in 0..2) {
                    val range = range(colors, box, channel)
                    if (range > bestRange) { best = b; bestRange = range; bestChannel = channel }
                }
            }
            if (best < 0) break
            val box = boxes[best]
            val order = (box[0] until box[1]).sortedWith(compareBy({ channel(colors[it], bestChannel) }, { colors[it] }))
            val boxColors = order.map { colors[it] }
            val boxCounts = order.map { counts[it] }
            for (i in boxColors.indices) { colors[box[0] + i] = boxColors[i]; counts[box[0] + i] = boxCounts[i] }
            val total = boxCounts.sum()
            var split = box[0] + 1
            var seen = boxCounts[0]
            while (split < box[1] - 1 && seen * 2 < total) { seen += counts[split]; split++ }
            boxes[best] = intArrayOf(box[0], split)
            boxes.add(intArrayOf(split, box[1]))
        }
        return Array(boxes.size) { b -> mean(colors, counts, boxes[b][0], boxes[b][1]) }
    }

    /** Lloyd passes: each centre moves to the weighted mean of the colours nearest to it. */
    private fun refine(colors: IntArray, counts: IntArray, distinct: Int, centres: Array<FloatArray>, config: QuantConfig) {
        repeat(config.iterations) {
            val sums = Array(centres.size) { DoubleArray(4) }
            for (i in 0 until distinct) {
                val sum = sums[nearest(colors[i], centres)]
                val n = counts[i].toDouble()
                for (channel in 0..2) sum[channel] += channel(colors[i], channel) * n
                sum[3] += n
            }
            var shift = 0f
            for (k in centres.indices) {
                // A centre that no colour chose keeps its place.
                if (sums[k][3] == 0.0) continue
                for (channel in 0..2) {
                    val value = (sums[k][channel] / sums[k][3]).toFloat()
                    shift = maxOf(shift, abs(value - centres[k][channel]))
                    centres[k][channel] = value
                }
            }
            if (shift < config.threshold) return
        }
    }

    private fun nearest(color: Int, centres: Array<FloatArray>): Int {
        var best = 0
        var bestDistance = Float.MAX_VALUE
        for (k in centres.indices) {
            var distance = 0f
            for (channel in 0..2) {
                val d = channel(color, channel) - centres[k][channel]
                distance += d * d
            }
            if (distance < bestDistance) { best = k; bestDistance = distance }
        }
        return best
    }

    private fun mean(colors: IntArray, counts: IntArray, start: Int, end: Int): FloatArray {
        val sum = DoubleArray(3)
        var n = 0.0
        for (i in start until end) {
            for (channel in 0..2) sum[channel] += channel(colors[i], channel).toDouble() * counts[i]
            n += counts[i]
        }
        return FloatArray(3) { (sum[it] / n).toFloat() }
    }

    private fun range(colors: IntArray, box: IntArray, channel: Int): Int {
        var min = 255
        var max = 0
        for (i in box[0] until box[1]) {
            val value = channel(colors[i], channel)
            if (value < min) min = value
            if (value > max) max = value
        }
        return max - min
    }

    /** Channel 0 is red, 1 green, 2 blue. */
    private fun channel(color: Int, channel: Int) = (color shr (16 - 8 * channel)) and 0xFF

    private const val OPAQUE = 0xFF000000.toInt()
}
