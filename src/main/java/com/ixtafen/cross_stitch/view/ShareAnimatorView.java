/*
 * Replays a picture being stitched. Each pixel of pixelBitmap becomes a copy of a small stitch
 * texture tinted with that pixel's colour, drawn into an offscreen buffer in the order set by
 * orderList. The cells are drawn on a background task, while onDraw scales the buffer onto the
 * view and keeps invalidating until the task clears the animating flag. Call setPixelBitmap before
 * layout, because onMeasure sizes the buffer from it, and call setOrderList before startAnimation.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.cross_stitch.Preferences;
import com.ixtafen.cross_stitch.bitmap.AnimationLoader;
import com.ixtafen.cross_stitch.bitmap.BitmapUtils;
import com.ixtafen.img_loader.thread.Priority;
import com.ixtafen.img_loader.thread.TaskExecutor;
import com.inapp.cross.stitch.jrtt.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAnimatorView extends View {

    private Bitmap patternBitmap, pixelBitmap, bufferBitmap;
    private Canvas bufferCanvas;
    /**
     * Holds one tinted tile per colour value, so each colour is tinted only once.
     */
    private Map<Integer, Bitmap> tileCache;
    private Rect patternRect, dstRect, cellRect;
    private Rect srcRect;

    private int bufferWidth, bufferHeight;

    /**
     * This is the cell size in the buffer, set in onMeasure; it is separate from the texture size
     * chosen in loadPattern.
     */
    private int cellSize;
    private int pixelWidth, pixelHeight;
    private List<Integer> orderList;

    /**
     * volatile because the worker writes it and onDraw reads it on the UI thread.
     */
    private volatile boolean animating;

    public ShareAnimatorView(Context context) {
        this(context, null);
    }

    public ShareAnimatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPattern();
    }

    private void loadPattern() {
        tileCache = new HashMap<>();
        cellRect = new Rect();

        InputStream inputStream = null;
        try {
            inputStream = getResources().openRawResource(R.raw.pattern);
            byte[] bytes = AnimationLoader.readBytes(inputStream);
            Bitmap patternBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
            // This local holds only the texture's size, 10 density-scaled pixels. If reading the
            // resource throws IOException, patternBitmap and patternRect stay null.
            int cellSize = (int) (10 * Preferences.instance.getDensity());
            this.patternBitmap = Bitmap.createScaledBitmap(patternBitmap, cellSize, cellSize, true);
            patternRect = new Rect(0, 0, cellSize, cellSize);
        } catch (IOException e) {
            // ignore
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public void drawCell(int y, int x) {
        // Nothing is drawn until onMeasure has created the buffer.
        if (bufferCanvas == null) {
            return;
        }

        int color = pixelBitmap.getPixel(x, y);
        Bitmap bitmap = tileCache.get(color);
        if (bitmap == null) {
            bitmap = BitmapUtils.INSTANCE.tintBitmap(patternBitmap, color);
            tileCache.put(color, bitmap);
        }
        // Example: with cellSize 12, cell x 3, y 2 covers (36, 24, 48, 36). The texture is scaled
        // from patternRect into that rectangle.
        int l = x * cellSize;
        int t = y * cellSize;
        cellRect.set(l, t, l + cellSize, t + cellSize);
        bufferCanvas.drawBitmap(bitmap, patternRect, cellRect, null);
    }

    public void startAnimation() {
        if (orderList == null) {
            return;
        }

        animating = true;
        if (bufferCanvas != null) {
            // Clearing the buffer makes each replay start from an empty picture.
            bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        // This first invalidate starts the onDraw loop, which keeps going while animating is true.
        invalidate();

        TaskExecutor.instance.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < orderList.size(); i++) {
                    int index = orderList.get(i);
                    // Indexes are row-major: with pixelWidth 40, index 85 gives y 2 and x 5.
                    int y = index / pixelWidth;
                    int x = index % pixelWidth;
                    drawCell(y, x);

                    // Sleeping 1 ms every tenth cell paces the replay; 1000 cells add at least 100
                    // ms of sleep.
                    if (i % 10 == 0) {
                        SystemClock.sleep(1);
                    }
                }

                animating = false;
                // One more frame shows the cells drawn after the last frame checked the flag.
                postInvalidate();
            }
        }, Priority.RUN_NOW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bufferBitmap == null) {
            return;
        }

        canvas.drawBitmap(bufferBitmap, srcRect, dstRect, null);
        // Each frame requests the next while the task runs, so the view redraws without pause.
        if (animating) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A zero measured size or a missing pixelBitmap leaves the earlier buffer and rectangles
        // unchanged.
        if(widthSize <= 0 || heightSize <= 0 || pixelBitmap == null) {
            return;
        }

        // Taking the integer quotient plus one on both axes, and the larger of the two, makes the
        // buffer cover the view on both axes. Example: a 1080×1920 view with a 40×60 bitmap gives
        // max(28, 33) = 33, so the buffer is 1320×1980, which is then scaled down into dstRect.
        cellSize = Math.max(widthSize / pixelBitmap.getWidth() + 1, heightSize / pixelBitmap.getHeight() + 1);
        bufferWidth = cellSize * pixelBitmap.getWidth();
        bufferHeight = cellSize * pixelBitmap.getHeight();
        // The buffer is replaced only when its size changes, so cells already drawn survive a
        // re-measure at the same size.
        if (bufferBitmap == null || bufferBitmap.getWidth() != bufferWidth || bufferBitmap.getHeight() != bufferHeight) {
            bufferBitmap = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBitmap);
            srcRect = new Rect(0, 0, bufferWidth, bufferHeight);
        }
        dstRect = new Rect(0, 0, widthSize, heightSize);
    }

    public void setOrderList(List<Integer> orderList) {
        this.orderList = orderList;
    }

    public void setPixelBitmap(Bitmap pixelBitmap) {
        this.pixelBitmap = pixelBitmap;
        // pixelWidth is cached for the worker, which splits each order index into a row and a
        // column.
        pixelHeight = pixelBitmap.getHeight();
        pixelWidth = pixelBitmap.getWidth();
    }
}
