/*
 * Gives Animator listeners empty repeat, cancel and start handlers, and forwards the reverse-aware
 * start and end callbacks to their plain versions. Subclasses therefore must implement only
 * onAnimationEnd(animation).
 */
package com.ixtafen.cross_stitch.listener

import android.animation.Animator

abstract class AbstractAnimatorListener: Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
        onAnimationStart(animation)
    }

    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        onAnimationEnd(animation)
    }

}
