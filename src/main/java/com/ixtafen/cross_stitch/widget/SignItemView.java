/*
 * Draws one daily sign-in row with a rounded background behind a date label and a coin reward. The
 * row is styled by a numeric state: 1 and 2 are the enlarged 284x62 dp looks, 3 and 4 are the
 * compact 245x40 dp looks. When SignDialog calls onSignAction, a row in state 4 grows into state
 * 2, and a row in state 1 plays a short sequence that collapses it into state 3. Each animation
 * reports its end to the injected Handler. bindViews must run first, because setState and the
 * animations use the views and layout params it looks up.
 */
package com.ixtafen.cross_stitch.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtafen.cross_stitch.Preferences;
import com.ixtafen.cross_stitch.dialog.SignDialog;
import com.inapp.cross.stitch.jrtt.R;

public class SignItemView extends FrameLayout implements SignDialog.DoneCallback {
    private TextView dateText,coinsText,plusText;
    /**
     * The parent's layout params, mutated and re-applied on every size change; the cast in
     * bindViews expects the parent to be a LinearLayout.
     */
    private LinearLayout.LayoutParams layoutParams;
    private float density;

    /**
     * Holds the last value passed to setState; onSignAction reacts only to 1 and 4.
     */
    private int state;
    private View maskView;
    /**
     * Receives message 3 five seconds after an expansion ends and message 2 200 ms after a
     * collapse ends, so it must be set before either animation finishes.
     */
    private Handler handler;
    private View clearView;

    private View rewardView;
    /**
     * Fill colour of the rounded background drawn in drawChild; setState and every animation frame
     * change it.
     */
    private Paint paint;
    private int cornerRadius;
    private RectF rect;

    public SignItemView(Context context) {
        this(context,null);
    }

    public SignItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SignItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density=Preferences.instance.getDensity();
        initPaint();
    }

    private void initPaint() {
        cornerRadius= (int) (2*density);
        rect=new RectF();
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFE5E1DA);
    }

    /**
     * Over 200 ms, interpolates every visual property from the state 4 look (value 0) to the state
     * 2 look (value 1). setState(2) at the end then snaps everything to exact values and starts
     * the margin recalculation.
     */
    private void expandAnimation() {
        final int orX= (int) (245*density);
        final int orY= (int) (40*density);
        final int toX= (int) (284*density)-orX;
        final int toY= (int) (62*density)-orY;

        final int orMargin= (int) (20*density);
        // The extra margin is one tenth of the child's current width, which matches what
        // adjustMargins applies in the enlarged states.
        final int toMargin= dateText.getWidth()/10;
        final int toMargin2= rewardView.getWidth()/10;

        ValueAnimator valueAnimator=ValueAnimator.ofFloat(0,1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value= (float) animation.getAnimatedValue();
                int c= (int) (255*value);

                int color = Color.argb(0xFF, c, c, c);
                dateText.setTextColor(color);
                coinsText.setTextColor(color);
                plusText.setTextColor(color);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dateText.getLayoutParams();
                layoutParams.leftMargin= (int) (toMargin*value)+orMargin;
                dateText.setLayoutParams(layoutParams);

                layoutParams = (FrameLayout.LayoutParams) rewardView.getLayoutParams();
                layoutParams.rightMargin= (int) (toMargin2*value)+orMargin;
                rewardView.setLayoutParams(layoutParams);

                // Example: at value 0 the colour is E5/E2/DB, the state 4 fill, and at value 1 it
                // is 255/154/0, which is 0xFFFF9A00, the state 2 fill.
                c=(int) (26*value)+0xE5;
                int c2=(int) (-72*value)+0xE2;
                int c3=(int) (-219*value)+0xDB;
                color = Color.argb(0xFF, c, c2, c3);
                paint.setColor(color);
                maskView.setAlpha(1-value);
                float v=1+0.5f*value;
                clearView.setScaleX(v);
                clearView.setScaleY(v);
                v=1+0.2f*value;
                dateText.setScaleX(v);
                dateText.setScaleY(v);
                rewardView.setScaleX(v);
                rewardView.setScaleY(v);
                // Example: at density 2 the row grows from 490x80 px to 568x124 px.
                SignItemView.this.layoutParams.width=(int) (toX *value)+orX;
                SignItemView.this.layoutParams.height=(int) (toY *value)+orY;
                setLayoutParams(SignItemView.this.layoutParams);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                maskView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                maskView.setVisibility(INVISIBLE);
                // The what-code 3 and its 5000 ms delay are how the owner of the handler learns
                // that the expansion has finished.
                handler.sendEmptyMessageDelayed(3,5000);
                setState(2);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    /**
     * Plays two animations in sequence. First the clear view shrinks from 2.5x to 1.5x over 200
     * ms. Then, 400 ms after the set starts, a 200 ms collapse runs from the state 1 look (value
     * 1) to the compact state 3 look (value 0).
     */
    private void playSequence() {
        AnimatorSet animatorSet=new AnimatorSet();
        ValueAnimator valueAnimator=ValueAnimator.ofFloat(2.5f,1.5f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value= (float) animation.getAnimatedValue();
                clearView.setScaleX(value);
                clearView.setScaleY(value);
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                clearView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(200);


        final int orX= (int) (245*density);
        final int orY= (int) (40*density);
        final int toX= (int) (284*density)-orX;
        final int toY= (int) (62*density)-orY;

        final int orMargin= (int) (20*density);
        final int toMargin= dateText.getWidth()/10;
        final int toMargin2= rewardView.getWidth()/10;

        // This runs from 1 down to 0, so each formula below starts from the enlarged state 1
        // values and ends at the compact ones.
        ValueAnimator valueAnimator2=ValueAnimator.ofFloat(1,0);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value= (float) animation.getAnimatedValue();
                // Date text fades from white at the start to black at the end, while the coin text
                // fades from 0xF3CA00, the state 1 gold, to black.
                int c= (int) (255*value);

                dateText.setTextColor(Color.argb(0xFF, c, c, c));

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dateText.getLayoutParams();
                layoutParams.leftMargin= (int) (toMargin*value)+orMargin;
                dateText.setLayoutParams(layoutParams);

                c= (int) (243*value);
                int c2= (int) (202*value);
                int color = Color.argb(0xFF, c, c2, 0);
                coinsText.setTextColor(color);
                plusText.setTextColor(color);

                layoutParams = (FrameLayout.LayoutParams) rewardView.getLayoutParams();
                layoutParams.rightMargin= (int) (toMargin2*value)+orMargin;
                rewardView.setLayoutParams(layoutParams);

                // Example: at value 1 this gives 43/37/45, which is 0xFF2B252D, the state 1 fill;
                // at value 0 it gives E5/E2/DB, the compact fill.
                c=(int) (-186*value)+0xE5;
                c2=(int) (-189*value)+0xE2;
                int c3=(int) (-174*value)+0xDB;
                color = Color.argb(0xFF, c, c2, c3);
                paint.setColor(color);
                maskView.setAlpha(1-value);
                float v=1+0.5f*value;
                clearView.setScaleX(v);
                clearView.setScaleY(v);
                v=1+0.2f*value;
                dateText.setScaleX(v);
                dateText.setScaleY(v);
                rewardView.setScaleX(v);
                rewardView.setScaleY(v);
                SignItemView.this.layoutParams.width=(int) (toX *value)+orX;
                SignItemView.this.layoutParams.height=(int) (toY *value)+orY;
                setLayoutParams(SignItemView.this.layoutParams);
            }
        });
        valueAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                maskView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Switching to state 3 snaps to the compact size and keeps the mask and clear
                // views visible; message 2 follows 200 ms later.
                setState(3);
                handler.sendEmptyMessageDelayed(2,200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator2.setInterpolator(new DecelerateInterpolator());
        valueAnimator2.setDuration(200);

        animatorSet.play(valueAnimator);
        // The delay is counted from the start of the set, so the collapse begins 200 ms after the
        // scale-down ends.
        animatorSet.play(valueAnimator2).after(400);
        animatorSet.start();
    }

    @Override
    public void onSignAction() {
        // Any other state ignores the sign action, so a row that is mid-animation or already
        // signed does not restart.
        if (state ==1){
            playSequence();
        }else if (state ==4){
            expandAnimation();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The background is drawn just before the date child, so it lies under the date and every
        // child drawn after it. The rectangle spans the whole canvas, with corners of 2 dp.
        if (child.getId()== R.id.date) {
            rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Must be called after inflation and before setState or onSignAction. If the row has no parent
     * params yet, it uses wrap_content params with a 4 dp bottom margin, and the first setState
     * applies them.
     */
    public void bindViews(){
        dateText= (TextView) findViewById(R.id.date);
        rewardView=findViewById(R.id.reward);
        coinsText= (TextView) findViewById(R.id.coins);
        plusText= (TextView) findViewById(R.id.plus);
        maskView= findViewById(R.id.mask);
        clearView=findViewById(R.id.clear);
        layoutParams= (LinearLayout.LayoutParams) getLayoutParams();
        if (layoutParams ==null){
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin= (int) (4*density);
        }
    }

    /**
     * Widths are unknown until layout, so each child waits for the next global layout. It then
     * sets a margin of 20 dp plus a tenth of its measured width: a left margin for the date, a
     * right margin for the reward.
     */
    public void adjustMargins(){
        final int margin= (int) (20*density);
        dateText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) dateText.getLayoutParams();
                layoutParams.setMargins(margin+dateText.getMeasuredWidth()/10,0,0,0);
                dateText.setLayoutParams(layoutParams);
                // Removing the listener makes the adjustment run once; otherwise every later
                // layout would apply it again.
                dateText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        rewardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) rewardView.getLayoutParams();
                layoutParams.setMargins(0,0,rewardView.getMeasuredWidth()/10+margin,0);
                rewardView.setLayoutParams(layoutParams);
                rewardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    public void setAdIcon(){
        // Puts the drawable on the right side of the date label, at its intrinsic size.
        dateText.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.ic_daily_ad),null);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public void setCoinsText(String coinsText) {
        this.coinsText.setText(coinsText);
    }

    public void setDateText(String dateText) {
        this.dateText.setText(dateText);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * States 1 and 2 set the enlarged size, 1.2x text scale and their colours, then schedule
     * margin adjustment. States 3 and 4 only set the compact size and fill, so margins and scales
     * keep whatever values they last had. Any other value changes only the stored state and
     * re-applies the current params.
     */
    public void setState(int state) {
        this.state = state;
        switch (state){
            case 1:
                paint.setColor(0xFF2B252D);
                dateText.setScaleX(1.2f);
                dateText.setScaleY(1.2f);
                rewardView.setScaleX(1.2f);
                rewardView.setScaleY(1.2f);
                dateText.setTextColor(0xFFFFFFFF);
                plusText.setTextColor(0xFFF3CA00);
                coinsText.setTextColor(0xFFF3CA00);
                layoutParams.width= (int) (284*density);
                layoutParams.height= (int) (62*density);
                adjustMargins();
                break;
            case 2:
                paint.setColor(0xFFFF9A00);
                dateText.setScaleX(1.2f);
                dateText.setScaleY(1.2f);
                rewardView.setScaleX(1.2f);
                rewardView.setScaleY(1.2f);
                dateText.setTextColor(0xFFFFFFFF);
                plusText.setTextColor(0xFFFFFFFF);
                coinsText.setTextColor(0xFFFFFFFF);
                layoutParams.width= (int) (284*density);
                layoutParams.height= (int) (62*density);
                adjustMargins();
                break;
            case 3:
                paint.setColor(0xFFE5E2DB);
                layoutParams.width= (int) (245*density);
                layoutParams.height= (int) (40*density);
                // Only state 3 forces the mask and clear views visible; state 4 leaves them as
                // they are.
                maskView.setVisibility(VISIBLE);
                clearView.setVisibility(VISIBLE);
                break;
            case 4:
                paint.setColor(0xFFE5E2DB);
                layoutParams.width= (int) (245*density);
                layoutParams.height= (int) (40*density);
                break;
        }
        setLayoutParams(layoutParams);
    }
}
