/*
 * Draws a minimap: a scaled copy of sourceBitmap over a faded ghost layer, clipped to a rounded
 * white card, with a stroked rectangle around the region last passed to onRegionDirty. onMeasure
 * picks an integer scale from the source size and sets the view size exactly. onLayout allocates
 * thumbnailBitmap at that size minus the padding. onDraw composes everything into that bitmap,
 * then copies it onto the screen canvas. Nothing is drawn while sourceBitmap is null.
 */
package com.ixtafen.cross_stitch.new_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ixtafen.cross_stitch.bitmap.DeviceHelper
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * 小地图
 * 用来显示缩略图和所缩放的区域。
 */
class ThumbnailView : View, RegionDirtyListener {
    private val density = resources.displayMetrics.density
    /**
     * 缩略图中显示的图像内容。
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * 缩略图，包含虚化的原始位图（减少了alpha的通道的原始位图）和缩放区域的方框。
     */
    private var thumbnailBitmap: Bitmap? = null
    /**
     * 作用于[thumbnailBitmap]的画布。
     */
    private var bitmapCanvas: Canvas? = null
    /**
     * 用于对原始位图进行虚化处理。
     */
    private var ghostBitmap: Bitmap? = null
    /**
     * Holds the same uniform factor as scale and is applied when both bitmaps are drawn into the
     * thumbnail.
     */
    private var scaleMatrix = Matrix()
    /**
     * 缩放比例。
     */
    private var scale = 1f
    private var fillPaint = Paint()
    private var bounds = RectF()
    private var dirtyRect = RectF()
    private var strokePaint = Paint()
    /**
     * SRC_ATOP keeps source pixels only where the destination already has pixels, so bitmaps stay
     * inside the white rounded rect.
     */
    private val srcAtopMode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    private val padding = density.roundToInt()   // 缩略图内原始位图和外边界之间的间距。
    /**
     * This value counts padding units. onMeasure multiplies it by padding to get the target
     * thumbnail side in pixels.
     */
    private var targetSize = if (DeviceHelper.isLargeScreen(context)) 120 else 90

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        addOnLayoutChangeListener(LayoutTranslateListener())

        fillPaint.isFilterBitmap = false
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = Color.WHITE

        strokePaint.color = Color.parseColor("#FF5757")
        strokePaint.isAntiAlias = true
        strokePaint.strokeJoin = Paint.Join.ROUND
        strokePaint.strokeCap = Paint.Cap.ROUND
        strokePaint.strokeWidth = density
        strokePaint.style = Paint.Style.STROKE
        // With SRC_ATOP, any part of the frame outside the rounded card is dropped.
        strokePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }

    override fun onRegionDirty(top: Int, bottom: Int, left: Int, right: Int, pieceGroupId: Int) {
        // 更新缩放区域，以原始位图的分辨率为基准。
        dirtyRect.set(left * scale, top * scale, (right + 1) * scale, (bottom + 1) * scale)
        // While the parent is hidden, only the rectangle is updated, and the next draw picks it
        // up.
        if ((parent as View).visibility == VISIBLE) {
            invalidate()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (sourceBitmap == null) return

        // 绘制背景。
        fillPaint.xfermode = null
        // Kotlin's indexed assignment calls RectF.set, here covering the whole canvas.
        bounds[0f, 0f, canvas.width.toFloat()] = canvas.height.toFloat()
        canvas.drawRoundRect(bounds, 6 * density, 6 * density, fillPaint)
        // 处理缩略图内容。
        bitmapCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        bounds[0f, 0f, (thumbnailBitmap?.width ?: 0).toFloat()] = (thumbnailBitmap?.height ?: 0).toFloat()
        bitmapCanvas?.drawRoundRect(bounds, 5 * density, 5 * density, fillPaint)
        fillPaint.xfermode = srcAtopMode
        // An alpha of 51 out of 255 draws the ghost layer at about 20% opacity under the
        // full-opacity source.
        fillPaint.alpha = 51
        bitmapCanvas?.drawBitmap(ghostBitmap!!, scaleMatrix, fillPaint)
        fillPaint.alpha = 255
        bitmapCanvas?.drawBitmap(sourceBitmap!!, scaleMatrix, fillPaint)
        // 绘制缩放区域
        bitmapCanvas?.drawRect(dirtyRect, strokePaint)
        // 将缩略图绘制到画布上，并缩小所占的矩形区域，留出一定的间距。
        fillPaint.xfermode = null
        // The padding offset leaves a white border of the background card around the thumbnail.
        canvas.drawBitmap(thumbnailBitmap!!, padding.toFloat(), padding.toFloat(), fillPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (!changed) return
        // 缩略图的宽高，应为view宽高减去间距。
        val width = right - left - padding * 2
        val height = bottom - top - padding * 2
        // When the view is smaller than twice the padding, no bitmap is allocated.
        if (width <= 0 || height <= 0) {
            return
        }

        // view尺寸发生变化，应重新创建缩略图。
        if (thumbnailBitmap == null || thumbnailBitmap!!.width != width || thumbnailBitmap!!.height != height) {
            // The old bitmap is recycled before it is replaced, and bitmapCanvas is rebuilt to
            // draw into the new one.
            if (thumbnailBitmap != null && !thumbnailBitmap!!.isRecycled) {
                thumbnailBitmap!!.recycle()
            }
            val thumbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmapCanvas = Canvas(thumbBitmap)
            thumbnailBitmap = thumbBitmap
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        if (sourceBitmap != null) {
            val bw = sourceBitmap!!.width
            val bh = sourceBitmap!!.height
            // 取整数缩放倍数，使缩放后的面积约为 (targetSize * padding)²。
            val bs = sqrt(((targetSize * padding * (targetSize * padding)).toFloat() / (bw * bh)).toDouble()).roundToInt().coerceAtLeast(1)
            scale = bs.toFloat()
            scaleMatrix.setScale(scale, scale)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(bw * bs + padding * 2, MeasureSpec.EXACTLY)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(bs * bh + padding * 2, MeasureSpec.EXACTLY)
        }
        // Before sourceBitmap is set, the parent's measure specs are used unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
