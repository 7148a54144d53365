/*
 * Draws a square thumbnail of the pattern: the source image drawn faint at alpha 35, a per-cell
 * colour bitmap on top, and a red outline of the region currently on screen. PatternPreview
 * callbacks update pixelBitmap or the geometry and then post a message, which the handler turns
 * into invalidate. onPatternLoaded or onPatternRestored must come first, because they create
 * pixelBitmap and pixelCanvas, which the fill, clear and progress callbacks write into. Fit mode
 * and visible-region changes also show or hide the parent view and, in portrait, set its alpha.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.cross_stitch.Preferences;
import com.ixtafen.cross_stitch.listener.PatternPreview;
import com.ixtafen.cross_stitch.model.ColorStat;

import java.util.Map;

public class PreView extends View implements PatternPreview {

	private Bitmap pixelBitmap, imageBitmap;
	private RectF cursorRect, dstRect;
	private Rect srcRect;
	private Paint pixelPaint, imagePaint, borderPaint;
	private Canvas pixelCanvas;
	/**
	 * A pattern cell maps to a thumbnail point as cell × scale + offset; the offsets centre the
	 * pattern in the square.
	 */
	private float scale, offsetX, offsetY;
	private int size;
	/**
	 * hidden stays true after fit mode until the next visible-region change shows the parent
	 * again.
	 */
	private boolean hidden = true, portrait;
	/**
	 * Starts at 0, so the first alpha computed in portrait always differs and is applied.
	 */
	private float lastAlpha;
	/**
	 * A Handler built with no Looper argument uses the constructing thread's looper, so invalidate
	 * runs on that thread whichever thread sends the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

	public PreView(Context context) {
		this(context, null);
	}

	public PreView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		float density = Preferences.instance.getDensity();
		size = (int) (66 * density);
		pixelPaint = new Paint();
		pixelPaint.setStyle(Paint.Style.FILL);
		pixelPaint.setStrokeJoin(Paint.Join.ROUND);
		pixelPaint.setStrokeCap(Paint.Cap.ROUND);
		// Filtering is off so each cell scales up as a sharp block rather than blurring into its
		// neighbours.
		pixelPaint.setFilterBitmap(false);

		imagePaint = new Paint();
		imagePaint.setStyle(Paint.Style.FILL);
		imagePaint.setStrokeJoin(Paint.Join.ROUND);
		imagePaint.setStrokeCap(Paint.Cap.ROUND);
		imagePaint.setFilterBitmap(false);
		imagePaint.setAlpha(35);

		srcRect = new Rect();
		dstRect = new RectF();

		borderPaint = new Paint();
		borderPaint.setColor(Color.RED);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth((int) (2 * density));
		borderPaint.setStrokeCap(Paint.Cap.ROUND);
		borderPaint.setStrokeJoin(Paint.Join.ROUND);

		cursorRect = new RectF();
	}

	@Override
	public void onCellFilled(int pY, int pX, int color, boolean refresh) {
		try {
			pixelBitmap.setPixel(pX, pY, color);
		} catch (Exception e) {
			pixelPaint.setColor(color);
			pixelCanvas.drawPoint(pX, pY, pixelPaint);
		}
		if (refresh) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onPatternLoaded(int oldHeight, int oldWidth, Bitmap bitmap) {
		imageBitmap = bitmap;
		// Example: with size 198 and a pattern 100 wide and 50 high, scale is 1.98, offsetX is 0
		// and offsetY is (198 − 99) / 2 = 49.5. dstRect is then (0, 49.5, 198, 148.5), so the
		// pattern is centred vertically.
		scale = (float) size / Math.max(oldHeight, oldWidth);
		offsetX = (size - scale * oldWidth) / 2;
		offsetY = (size - scale * oldHeight) / 2;

		// The new pixel bitmap starts fully transparent until onCellFilled or onProgressChanged fills it.
		pixelBitmap = Bitmap.createBitmap(oldWidth, oldHeight, Bitmap.Config.ARGB_8888);
		pixelCanvas = new Canvas(pixelBitmap);
		srcRect.set(0, 0, oldWidth, oldHeight);
		dstRect.set(offsetX, offsetY, size - offsetX, size - offsetY);
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onCellCleared(int pY, int pX, boolean update) {
		try {
			pixelBitmap.setPixel(pX, pY, Color.TRANSPARENT);
		} catch (Exception e) {
			// CLEAR turns the point transparent. The xfermode is reset at once so later onCellFilled
			// fallbacks paint colour again.
			pixelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			pixelCanvas.drawPoint(pX, pY, pixelPaint);
			pixelPaint.setXfermode(null);
		}
		if (update) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onProgressChanged(char[][] chars, boolean[][] panes, boolean[][] hasChar2, char[][] charArray2, Map<Character, ColorStat> colorStatMap) {
		// chars sets the grid size, so it needs at least one row. colorStatMap must hold every
		// char used by a filled cell, or get returns null and getColor fails.
		int height = chars.length;
		int width = chars[0].length;
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Cells that are not filled keep the array's 0, which is fully transparent.
				if (!panes[y][x]) {// 无色
					continue;
				}

				// When a cell has a second char, its colour is taken in place of the first char's
				// colour.
				if (hasChar2[y][x]) {
					pixels[y * width + x] = colorStatMap.get(charArray2[y][x]).getColor();
				} else {
					pixels[y * width + x] = colorStatMap.get(chars[y][x]).getColor();
				}
			}
		}
		// This overwrites the whole bitmap, so the grid must match the size set by the last load
		// or restore.
		pixelBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onFitMode() {
		// The parent is only hidden when the view is enabled and in portrait; hidden is set either
		// way, so the next region change shows it again.
		hidden = true;
		if (isEnabled() && portrait) {
			((View) getParent()).setVisibility(INVISIBLE);
		}
	}

	@Override
	public void onVisibleRegionChanged(int scrollY, int scrollX, int bottom, int right) {
		if (pixelBitmap == null) {
			return;
		}

		View parent = (View) getParent();
		if (hidden) {
			hidden = false;
			if (isEnabled()) {
				parent.setVisibility(VISIBLE);
			}
		}

		// fade the preview as the cursor nears the pattern's bottom-right corner
		float alpha;
		// Example: for a bitmap 100×50 with bottom 45 and right 98, borderWidth is 150 − 45 − 98 −
		// 2 = 5, so alpha is 0.65. At the last cell, bottom 49 and right 99, it is 0 and alpha is
		// 0.3.
		int borderWidth = pixelBitmap.getWidth() + pixelBitmap.getHeight() - bottom - right - 2;
		// At a borderWidth of exactly 10 the formula gives 1.0, matching the else branch, so the
		// fade has no jump.
		if (borderWidth <= 10)
			alpha = 0.3f + borderWidth * 0.07f;
		else {
			alpha = 1.0f;
		}
		// Alpha is set only in portrait. lastAlpha skips repeat setAlpha calls while the value is
		// unchanged.
		if (alpha != lastAlpha && portrait) {
			parent.setAlpha(alpha);
			lastAlpha = alpha;
		}
		// scrollX and scrollY are the first visible cell and right and bottom the last, inclusive,
		// hence the +1 on the far edges.
		cursorRect.set(scrollX * scale + offsetX, scrollY * scale + offsetY,
				(right + 1) * scale + offsetX, (bottom + 1) * scale + offsetY);
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onPatternRestored(char[][] chars, boolean[][] panes, boolean[][] hasChar2,
						   char[][] charArray2, Map<Character, ColorStat> colorStatMap,
						   Bitmap srcBitmap) {
		imageBitmap = srcBitmap;
		int height = chars.length;
		int width = chars[0].length;
		// Uses the same centring as onPatternLoaded, with the size taken from chars, and rebuilds
		// every cell from the saved state in one pass.
		scale = (float) size / Math.max(height, width);
		offsetX = (size - scale * width) / 2;
		offsetY = (size - scale * height) / 2;
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (!panes[y][x]) {// 无色
					continue;
				}

				if (hasChar2[y][x]) {
					pixels[y * width + x] = colorStatMap.get(charArray2[y][x]).getColor();
				} else {
					pixels[y * width + x] = colorStatMap.get(chars[y][x]).getColor();
				}
			}
		}
		pixelBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		pixelBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		// pixelCanvas is recreated so the fallback drawing in fill and clear targets the new
		// bitmap.
		pixelCanvas = new Canvas(pixelBitmap);
		srcRect.set(0, 0, width, height);
		dstRect.set(offsetX, offsetY, size - offsetX, size - offsetY);
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pixelBitmap == null) {
			return;
		}
		// The image shares srcRect, which is sized in pattern cells, so its top-left
		// cells-by-cells region is what gets scaled into dstRect.
		canvas.drawBitmap(imageBitmap, srcRect, dstRect, imagePaint);
		canvas.drawBitmap(pixelBitmap, srcRect, dstRect, pixelPaint);
		canvas.drawRect(cursorRect, borderPaint);
	}

	@Override
	public void refresh() {
		handler.sendEmptyMessage(0);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The parent is shown only when the view is enabled and onVisibleRegionChanged has un-hidden it.
		super.setEnabled(enabled);
		((View) getParent()).setVisibility((enabled && !hidden) ? VISIBLE : INVISIBLE);
	}

	/**
	 * Portrait mode decides whether fit mode hides the parent and whether the parent's alpha
	 * fades.
	 */
	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}
}
