/*
 * Draws a background image from resources, then stretches pixelBitmap over the whole view at alpha
 * 35 of 255. Nothing is drawn until setPixelBitmap supplies a bitmap. setPixelBitmap uses
 * postInvalidate, so it may be called from any thread.
 */
package com.ixtafen.cross_stitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.inapp.cross.stitch.jrtt.R;

public class ShareAnimatorBgView extends View {
    private Bitmap backgroundBitmap;
    private Bitmap pixelBitmap;
    private Paint paint;

    private Rect srcRect = new Rect(), dstRect = new Rect();

    public ShareAnimatorBgView(Context context) {
        this(context, null);
    }

    public ShareAnimatorBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareAnimatorBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);

        paint = new Paint();
        paint.setAlpha(35);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pixelBitmap == null) {
            return;
        }

        dstRect.set(0, 0, getWidth(), getHeight());
        // A view narrower than the background shows the image at its natural size from the
        // top-left, cropped by the view.
        if (getWidth() < backgroundBitmap.getWidth()) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        } else {
            // Otherwise it takes the top strip of the background whose aspect ratio matches the
            // view and scales it to fill. Example: a 720-wide background in a 1080×1920 view gives
            // a 720×1280 source.
            srcRect.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getWidth() * getHeight() / getWidth());
            canvas.drawBitmap(backgroundBitmap, srcRect, dstRect, null);
        }

        srcRect.set(0, 0, pixelBitmap.getWidth(), pixelBitmap.getHeight());
        // pixelBitmap is stretched to the full view without keeping its own aspect ratio.
        canvas.drawBitmap(pixelBitmap, srcRect, dstRect, paint);

    }

    public void setPixelBitmap(Bitmap pixelBitmap) {
        this.pixelBitmap = pixelBitmap;
        postInvalidate();
    }
}
