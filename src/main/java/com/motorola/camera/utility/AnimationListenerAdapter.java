/*
 * Leaves all three listener callbacks empty; subclasses can override only onAnimationEnd, because
 * the start and repeat callbacks are final.
 */
package com.motorola.camera.utility;

import android.view.animation.Animation;

/**
 * Stub implementation of {@link Animation.AnimationListener}.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {}

    @Override
    public final void onAnimationStart(Animation animation) {}

}
