/*
 * Lays out its children as a normal FrameLayout, then, until lock() is called, re-measures the
 * first child at the full offered width with no height limit. When that natural height is taller
 * than the height this layout was offered, the child is shrunk evenly to fit. The shrink is done
 * with scale and translation on the child, so the child's layout height stays at its natural
 * value.
 */
package com.ixtafen.cross_stitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Simple FrameLayout that scales to fit upon overflow.
 */
public class SignFrameLayout extends FrameLayout {
    private boolean locked = false;

    public SignFrameLayout(Context context) {
        this(context, null);
    }

    public SignFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * After locking, later measure passes leave the child's current scale and translation as they
     * are.
     */
    public void lock() {
        locked = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (locked)
            return;

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (height == 0 || getChildCount() == 0) {
            return;
        }

        View child = getChildAt(0);
        if (child == null) {
            return;
        }

        int oldChildHeight = child.getMeasuredHeight();

        if (oldChildHeight == 0) {
            return;
        }

        // A height spec of 0 means UNSPECIFIED, so the child reports its full natural height for
        // this width.
        child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), 0);
        int childHeight = child.getMeasuredHeight();
        if (childHeight != oldChildHeight) {
            child.getLayoutParams().height = childHeight;
            getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            oldChildHeight = childHeight;
        }


        // Example: an offered height of 300 px and a 400 px child give a scale of 0.75 and a shift
        // of -50. Scaling works around the child's centre by default, so the shift lifts the
        // shrunken content back to the top edge.
        if (height < oldChildHeight) {
            float s = (float) height / oldChildHeight;
            child.setScaleX(s);
            child.setScaleY(s);
            child.setTranslationY((height - oldChildHeight) / 2);
        } else {
            child.setScaleX(1);
            child.setScaleY(1);
            child.setTranslationY(0);
        }
    }
}
