/*
 * Draws a colour swatch tile by composing it into its own buffer bitmap, then copying that buffer
 * onto the view canvas. setData must run before anything shows: it builds coloredBitmap by tinting
 * baseBitmap with colorId, stores the flags and the symbol number, and invalidates. onDraw then
 * layers an optional yellow highlight, the tinted tile, a grey outline, the shadow, the symbol and
 * at most one badge. The size is fixed by the base bitmap plus padding on each side.
 */
package com.ixtafen.cross_stitch.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.bitmap.BitmapUtils
import com.ixtafen.cross_stitch.bitmap.TouchUtils
import com.ixtafen.cross_stitch.view.CrossStitchView

/**
 * The only constructor takes the bitmaps, so the view is built in code rather than inflated from
 * XML.
 */
@SuppressLint("ViewConstructor")
class ColorBallView(context: Context, private val baseBitmap: Bitmap, private val yesBitmap: Bitmap,
                    private val protectBitmap: Bitmap, private val shadowBitmap: Bitmap) : View(context) {

    private val density = Preferences.density
    /**
     * Padding is the density truncated to whole pixels; density 2.75 gives 2, so a 60 x 60 base
     * makes a 64 x 64 view.
     */
    private val padding = density.toInt()
    private val rect = RectF()
    private val paint = Paint()
    private val cornerRadius = 2f * density
    private val baseWidth = baseBitmap.width
    private val baseHeight = baseBitmap.height
    private val viewWidth = padding * 2 + baseWidth
    private val viewHeight = padding * 2 + baseHeight
    private val buffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
    private val canvas = Canvas(buffer)
    /**
     * With CENTER alignment, the symbol is centred a quarter of the base width in from the left,
     * e.g. 17 for a 60 px base with 2 px padding.
     */
    private val textX = (baseBitmap.width / 4).toFloat() + padding
    private val textY: Float
    private var coloredBitmap: Bitmap? = null
    private var colorId = 0
    private var selected = false
    private var yesVisible = false
    private var protectVisible = false
    private var number = 0

    init {
        paint.isAntiAlias = true
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = baseWidth * 0.4f
        paint.isFakeBoldText = true
        val fm = paint.fontMetrics
        // Subtracting half of ascent plus descent places the text's vertical middle, not its
        // baseline, a quarter of the base width above the tile bottom.
        textY = baseHeight - baseWidth / 4f + padding - (fm.ascent + fm.descent) / 2
    }

    override fun onDraw(canvas: Canvas) {
        coloredBitmap ?: return
        // The buffer persists between draws, so it is cleared to transparent first.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        paint.xfermode = null
        if (selected) {
            rect.set(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
            paint.color = 0xffF6F24E.toInt()
            paint.style = Paint.Style.FILL
            this.canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        }
        this.canvas.drawBitmap(coloredBitmap!!, padding.toFloat(), padding.toFloat(), null)

        paint.color = 0x99C4C4C4.toInt()
        paint.style = Paint.Style.STROKE
        // The outline stroke is as thick as the padding and is centred on the tile edge.
        paint.strokeWidth = padding.toFloat()
        rect.set(padding.toFloat(), padding.toFloat(), (baseWidth + padding).toFloat(), (padding + baseHeight).toFloat())
        this.canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        paint.strokeWidth = 0f

        paint.color = Color.WHITE
        this.canvas.drawBitmap(shadowBitmap, padding.toFloat(), viewHeight - padding - shadowBitmap.height.toFloat(), null)
        paint.style = Paint.Style.FILL
        this.canvas.drawText(CrossStitchView.SYMBOLS, number, 1, textX, textY, paint)

        // The yes badge takes precedence over the protect badge; either one sits in the
        // bottom-right corner, inside the padding.
        if (yesVisible) {
            this.canvas.drawBitmap(yesBitmap, (viewWidth - yesBitmap.width).toFloat() - padding, (viewHeight - yesBitmap.height).toFloat() - padding, null)
        } else if (protectVisible) {
            this.canvas.drawBitmap(protectBitmap, (viewWidth - protectBitmap.width).toFloat() - padding, (viewHeight - protectBitmap.height).toFloat() - padding, null)
        }
        canvas.drawBitmap(buffer, 0f, 0f, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Pressed feedback: alpha drops to half on down and is restored on up, on cancel, or
            // on a move that leaves the view; super still handles clicks.
            MotionEvent.ACTION_DOWN -> alpha = 0.5f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> alpha = 1f
            MotionEvent.ACTION_MOVE -> {
                if (!TouchUtils.isTouchInsideView(this, event)) {
                    alpha = 1f
                }
            }
        }
        return super.onTouchEvent(event)
    }

    fun setData(colorId: Int, number: Int, selected: Boolean, yesVisible: Boolean, protectVisible: Boolean) {
        this.colorId = colorId
        coloredBitmap = BitmapUtils.tintRoundedRect(baseBitmap, coloredBitmap, colorId, cornerRadius)
        paint.style = Paint.Style.FILL
        paint.color = 0xff000000.toInt()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        this.selected = selected
        this.yesVisible = yesVisible
        this.number = number
        this.protectVisible = protectVisible
        invalidate()
    }
}
