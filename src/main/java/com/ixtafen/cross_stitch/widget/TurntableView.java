/*
 * Draws a prize wheel into an offscreen bitmap once, in setItems, and then only rotates that
 * bitmap in onDraw by the angle given to setDegree. spin runs a weighted random draw over the
 * current items and passes the current and target angles to TurntableDialog.startSpinAnimation. It
 * returns the chosen slot index, or -1. Nothing is drawn until setItems has run.
 */
package com.ixtafen.cross_stitch.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.cross_stitch.Preferences;
import com.ixtafen.cross_stitch.dialog.TurntableDialog;
import com.ixtafen.cross_stitch.enums.TurnTableItem;
import com.ixtafen.cross_stitch.model.SpinItem;

import java.util.ArrayList;
import java.util.Random;

public class TurntableView extends View {
    private float density;
    private Bitmap bitmap;
    public ArrayList<SpinItem> items;
    /**
     * -1 marks a wheel that has not been drawn yet; setItems sets it to 0.
     */
    private float degree;

    public TurntableView(Context context) {
        this(context,null);
    }

    public TurntableView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TurntableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density=Preferences.instance.getDensity();
        initBitmap();
    }

    private void initBitmap() {
        float scale=2.613f;
        // Example: at density 3 the bitmap is 783x783 px.
        int size= (int) (100*density*scale);
        bitmap=Bitmap.createBitmap(size,size,Bitmap.Config.ARGB_8888);
        degree=-1;
    }


    public void setItems(SpinItem[] spinItems,int diamondCount) {
        int txtPadding= (int) (14*density);
        int txtPadding2= (int) (80*density);

        items=new ArrayList<>();
        for (SpinItem spinItem : spinItems) {
            spinItem.getUnit();
            items.add(spinItem);
            // Only the first eight items become slots.
            if (items.size()>=8){
                break;
            }
        }
        TurnTableItem.Companion.balanceItems(items,diamondCount);

        Paint textPaint=new Paint();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize((int) (14*density));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint paint=new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        Bitmap bitmap1;
        Canvas canvas=new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        SpinItem item;
        int size=items.size();
        float orDegrees=360f/size;
        Paint paint2=new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setAntiAlias(true);

        RectF rect=new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
        for (int i = 0; i < size; i++) {
            item = items.get(i);
            canvas.save();
            // Each slice is drawn centred on the top, then rotated to its place. With 8 items,
            // slot 0 spans 0 to 45 degrees clockwise from the top, and its icon and label sit
            // along its middle line.
            canvas.rotate(orDegrees *i+orDegrees/2,bitmap.getWidth()/2f,bitmap.getHeight()/2f);
            paint2.setColor(item.getColor());
            canvas.drawArc(rect, -90-orDegrees/2, orDegrees,true,paint2);
            bitmap1= BitmapFactory.decodeResource(getResources(),item.getUnit().getDrawableId());
            if (bitmap1!=null){
                canvas.drawBitmap(bitmap1,(bitmap.getWidth()-bitmap1.getWidth())/2f,txtPadding,paint);
            }
            // The label's baseline is 80 dp below the rim, under an icon placed 14 dp from the
            // rim.
            canvas.drawText("+"+(item.getCount()), bitmap.getWidth()/2f,txtPadding2,textPaint);
            canvas.restore();
        }
        degree=0;
        invalidate();
    }

    public int spin(int diamondCount){
        if (items==null||items.size()==0){
            return -1;
        }

        TurnTableItem.Companion.assignWeights(items,diamondCount);

        float currentDegree=degree%360;
        int size=items.size();

        int weightTotal=0;
        for (int i = 0; i < size; i++) {
            weightTotal+=items.get(i).getWeight();
        }

        // weighted random pick of a slot
        Random random=new Random();
        // nextInt throws IllegalArgumentException when weightTotal is zero or negative.
        int next=random.nextInt(weightTotal);
        int index=0;
        // Subtracts each slot's weight until the remainder falls inside a slot. Example: with
        // weights 5, 3, 2 and next = 6, 6 is not below 5, so the remainder is 1; 1 is below 3, so
        // slot 1 is picked.
        while (true) {
            if (index>=size){
                index=next;
                break;
            }
            if (next<items.get(index).getWeight()){
                break;
            }
            next-=items.get(index).getWeight();
            index++;
        }

        if (index>=size){
            return -1;
        }

        float orDegrees=360f/size;

        // 10800 is 30 full turns. Subtracting the slot's centre angle brings that slot to the top.
        // Example: with 8 slots and index 1, the target is 10800 - 45 - 22.5 = 10732.5.
        TurntableDialog.startSpinAnimation(currentDegree,10800f-index*orDegrees-orDegrees/2);
        return index;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (degree<0) {
            return;
        }
        canvas.save();
        // Rotates around the bitmap's centre, which is the view's centre because onMeasure sizes
        // the view to the bitmap.
        canvas.rotate(degree, bitmap.getWidth()/2f,bitmap.getHeight()/2f);
        canvas.drawBitmap(bitmap,0,0,null);
        canvas.restore();

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's constraints are ignored; the view is always exactly the bitmap's size.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }
}
