/*
 * Shows a grid of color balls, one per entry of colors, with finishes and protects marking each
 * entry's state and one position marked selected. The constructor sizes the grid once from the
 * screen. It picks the column count, ball size and cell margin, then scales the bitmaps that every
 * ColorBallView shares. Each item is its own index, so a click reports the color's position, and
 * the caller reads getSpanCount to set up its grid layout.
 */
package com.ixtafen.cross_stitch.recycler.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.recycler.holder.ColorHolder
import com.ixtafen.cross_stitch.widget.ColorBallView
import com.inapp.cross.stitch.jrtt.R
import kotlin.math.roundToInt

class ColorAdapter(private val context: Context, private val colors: IntArray, private val finishes: BooleanArray, private val protects: BooleanArray, portrait: Boolean, useTallBall: Boolean): BaseAdapter<Int, ColorHolder>(){

    private val baseBitmap: Bitmap
    private val shadowBitmap: Bitmap
    private val protectBitmap: Bitmap
    private val yesBitmap: Bitmap
    private var selectedPosition: Int = 0
    private val spanCount: Int
    private val margin: Int
    private val ballSize: Int

    init {
        yesBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_click)
        val density = Preferences.density
        val width = context.resources.displayMetrics.widthPixels
        val height = context.resources.displayMetrics.heightPixels
        val defaultSize = 38
        val size: Int
        if (portrait) {
            // as many columns as fit across the screen
            val view = width - 20 * density
            // Example with density 2 and width 1080: view is 1040, size is 76 - 4 = 72, spanCount
            // is 1040 / 80 = 13, and margin is (1040 - 936) / 13 / 2 = 4.
            size = (defaultSize * density).roundToInt() - (2 * density).roundToInt()
            spanCount = (view / (40 * density)).toInt()
            margin = ((view - spanCount * size) / spanCount / 2).roundToInt()
        } else {
            // four columns, ball size derived from the screen height
            spanCount = 4
            val baseMargin = 2 * density
            margin = baseMargin.toInt()
            // Example with density 2 and height 1080: margin is 4, view is 1080 - 240 - 132 - 16 +
            // 4 = 696, and size is (87 - 8) rounded, minus 4, giving 75.
            val view = height - 40 * density * 3 - 33 * 2 * density - 8 * density + margin
            size = ((view / 8f) - 2 * margin).roundToInt() - baseMargin.roundToInt()
        }
        // A size of zero or less can occur on a small screen, and createScaledBitmap would reject
        // it, so the ball falls back to 38 pixels.
        ballSize = if (size > 0) size else defaultSize
        val drawable = BitmapFactory.decodeResource(context.resources, R.drawable.ic_colorball)
        val shadow = BitmapFactory.decodeResource(context.resources, R.drawable.ic_ashadow)
        val prevent = BitmapFactory.decodeResource(context.resources, R.drawable.ic_prevent)
        if (portrait && useTallBall) {
            // This uses integer math, so a 72-pixel ball gives 72 * 95 / 154 = 44, and the result
            // is never below 23.
            val tallHeight = (ballSize * 95 / 154).coerceAtLeast(23)
            baseBitmap = Bitmap.createScaledBitmap(drawable, ballSize, tallHeight, true)
            shadowBitmap = Bitmap.createScaledBitmap(shadow, ballSize, tallHeight, true)
        } else {
            baseBitmap = Bitmap.createScaledBitmap(drawable, ballSize, ballSize, true)
            shadowBitmap = Bitmap.createScaledBitmap(shadow, ballSize, ballSize, true)
        }
        // The mark is two thirds of the ball wide, and its height follows the source bitmap's
        // aspect ratio; both sides are at least 1 pixel.
        protectBitmap = Bitmap.createScaledBitmap(
            prevent,
            (ballSize * 2 / 3).coerceAtLeast(1),
            (ballSize * 2 * prevent.height / prevent.width / 3).coerceAtLeast(1),
            true
        )
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    /**
     * The item is its own index, so click listeners receive the color's position rather than the
     * color value.
     */
    override fun getItem(position: Int): Int {
        return position
    }

    fun getSpanCount(): Int {
        return spanCount
    }

    override fun onBindViewHolder(holder: ColorHolder, position: Int) {
        // This replaces the base bind. Every state array is indexed by position, so finishes and
        // protects must be at least as long as colors.
        holder.bindData(colors[position], colors[position], position, position == selectedPosition, finishes[position], protects[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
        val view = ColorBallView(context, baseBitmap, yesBitmap, protectBitmap, shadowBitmap)
        val layoutParams = GridLayoutManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(margin, margin, margin, margin)
        view.layoutParams = layoutParams
        val holder = ColorHolder(view)
        holder.setClickListener(this)
        return holder
    }

    fun setSelectedPosition(position: Int) {
        val oldSelectedPosition = selectedPosition
        selectedPosition = position
        // Only positions within colors are refreshed. A selection outside that range is stored but not
        // redrawn. Refreshing the old position clears its mark.
        if (oldSelectedPosition in colors.indices) {
            notifyItemChanged(oldSelectedPosition)
        }
        if (selectedPosition in colors.indices) {
            notifyItemChanged(selectedPosition)
        }
    }

}
