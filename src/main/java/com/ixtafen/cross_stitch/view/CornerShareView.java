/*
 * Masks the view's corners with four small bitmaps. Each bitmap is filled white and then has a
 * quarter circle erased, so only the white area outside the arc remains. The bitmaps are built
 * once in the constructor and then drawn inset by one radius from each edge. The result is white
 * corners that round off a rectangle lying one radius inside the view.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.cross_stitch.Preferences;

public class CornerShareView extends View {
    private Bitmap topLeftBitmap;
    private Bitmap bottomLeftBitmap;
    private Bitmap topRightBitmap;
    private Bitmap bottomRightBitmap;
    private int radius;

    public CornerShareView(Context context) {
        this(context, null);
    }

    public CornerShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    private void initBitmaps() {
        // The radius is two density-scaled pixels, cut to an int: density 3 gives 6, so each
        // corner bitmap is 6×6. Bitmap.createBitmap rejects a zero size, so a density below 0.5
        // would fail here.
        radius = (int) (Preferences.instance.getDensity() * 2);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes the circle erase pixels to transparent instead of painting them, so the
        // paint's colour is never used.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        topLeftBitmap = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        topRightBitmap = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        bottomLeftBitmap = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        bottomRightBitmap = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(topLeftBitmap);
        canvas.drawColor(0xffffffff);
        // The circle is centred on this bitmap's bottom-right corner, so it erases a quarter disc
        // and leaves white only in the top-left, outside the arc. The other three bitmaps centre
        // their circle on the corner facing the middle of the view in the same way.
        canvas.drawCircle(radius, radius, radius, paint);
        canvas = new Canvas(topRightBitmap);
        canvas.drawColor(0xffffffff);
        canvas.drawCircle(0, radius, radius, paint);
        canvas = new Canvas(bottomLeftBitmap);
        canvas.drawColor(0xffffffff);
        canvas.drawCircle(radius, 0, radius, paint);
        canvas = new Canvas(bottomRightBitmap);
        canvas.drawColor(0xffffffff);
        canvas.drawCircle(0, 0, radius, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With radius 6, the top-left bitmap covers 6..12 on both axes. The right and bottom
        // bitmaps start at size minus 2·radius, so they also end one radius before the edge.
        canvas.drawBitmap(topLeftBitmap, radius, radius, null);
        canvas.drawBitmap(topRightBitmap, getWidth() - radius * 2, radius, null);
        canvas.drawBitmap(bottomLeftBitmap, radius, getHeight() - radius * 2, null);
        canvas.drawBitmap(bottomRightBitmap, getWidth() - radius * 2, getHeight() - radius*2, null);
    }
}
