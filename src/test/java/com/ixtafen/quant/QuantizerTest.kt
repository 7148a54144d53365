/*
 * Checks Quantizer.quantize on bitmaps built in memory, always with 3 iterations and threshold 0.
 * A many-coloured, partly transparent gradient must come back at the same size and fully opaque.
 * It must hold between 2 and the requested number of distinct colours and match a second run pixel
 * for pixel. An image that already has few enough colours keeps them and only loses its alpha.
 */
package com.ixtafen.quant

import android.graphics.Bitmap
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuantizerTest {

    private fun pixels(bitmap: Bitmap) =
        IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    private fun quantize(bitmap: Bitmap, colors: Int) = Quantizer.quantize(
        RuntimeEnvironment.getApplication(), bitmap,
        QuantConfig.Builder().setIterations(3).setColorCount(colors).setThreshold(0f).build()
    )

    /** A photo-like gradient with thousands of colours, half of them semi-transparent. */
    private fun photo(): Bitmap {
        val width = 90
        val height = 70
        // Red follows x, green follows y and blue is x*y mod 256, and the left half (x below 45)
        // gets alpha 0x80. For example, x=10, y=7 gives red 2550/90=28, green 1785/70=25 and blue
        // 70.
        val colors = IntArray(width * height) { i ->
            val x = i % width
            val y = i / width
            val alpha = if (x < width / 2) 0x80 else 0xFF
            (alpha shl 24) or ((x * 255 / width) shl 16) or ((y * 255 / height) shl 8) or ((x * y) % 256)
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888)
    }

    @Test
    fun reducesToTheColourCountOpaqueSameSizeAndDeterministic() {
        val source = photo()
        for (count in intArrayOf(8, 20, 32)) {
            val result = quantize(source, count)
            assertEquals(source.width, result.width)
            assertEquals(source.height, result.height)
            val out = pixels(result)
            assertTrue(out.all { it ushr 24 == 0xFF })
            val distinct = out.toSet().size
            assertTrue("$distinct colours for $count", distinct in 2..count)
            assertArrayEquals(out, pixels(quantize(source, count)))
        }
    }

    @Test
    fun keepsAnImageThatAlreadyFitsButMakesItOpaque() {
        // Three distinct colours already fit in 8, so they stay as they are; the half-transparent
        // red comes back as opaque red with its RGB unchanged, not blended toward another colour.
        val source = Bitmap.createBitmap(intArrayOf(0x80FF0000.toInt(), 0xFF00FF00.toInt(), 0xFF0000FF.toInt(), 0xFF00FF00.toInt()), 2, 2, Bitmap.Config.ARGB_8888)
        assertArrayEquals(
            intArrayOf(0xFFFF0000.toInt(), 0xFF00FF00.toInt(), 0xFF0000FF.toInt(), 0xFF00FF00.toInt()),
            pixels(quantize(source, 8))
        )
    }
}
