/*
 * Holds one fixed set of zoom-animation arguments and, on every frame of a ValueAnimator, hands
 * them with the animator to the static StitchView.runZoomAnim. All fields are final and public,
 * set once by the constructor, so the listener keeps no state of its own between frames.
 */
package com.ixtafen.cross_stitch.new_view;

import android.animation.ValueAnimator;

public final class StitchAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final float startX, startY, startScale, endScale,
            offsetX, offsetY, stepCount, fromAlpha, toAlpha, progressScale;
    public final int duration;
    public final boolean reversed;
    public final StitchView stitchView;

    /**
     * Arguments come in the same order runZoomAnim takes them, with stitchView third, which
     * differs from the order in which the fields are declared.
     */
    public StitchAnimationListener(float startX, float startY, StitchView stitchView, float startScale,
                                   float endScale, float offsetX, float offsetY, float stepCount,
                                   float fromAlpha, float toAlpha, float progressScale, int duration,
                                   boolean reversed) {
        this.startX = startX;
        this.startY = startY;
        this.stitchView = stitchView;
        this.startScale = startScale;
        this.endScale = endScale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.stepCount = stepCount;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.progressScale = progressScale;
        this.duration = duration;
        this.reversed = reversed;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator is passed as the last argument, so the static method gets this frame's
        // animator along with the stored values.
        StitchView.runZoomAnim(startX, startY, stitchView, startScale, endScale, offsetX,
                offsetY, stepCount, fromAlpha, toAlpha, progressScale, duration, reversed,
                animation);
    }
}
