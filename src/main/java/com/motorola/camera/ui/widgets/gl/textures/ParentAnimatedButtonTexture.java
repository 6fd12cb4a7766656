package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.ui.widgets.gl.ContinuouslyRenderingAnimationTracker;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iAnimationTracker;
import com.motorola.camera.ui.widgets.gl.iRenderer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * base class for button textures that animate fading in, fading out
 * and rotating to the display orientation.
 */
public abstract class ParentAnimatedButtonTexture extends ButtonTexture {
    public final iAnimationTracker mAnimationTracker;
    public final int mAnimFade;
    public final int mAnimRotate;

    // tolerance used when comparing the alpha with the max alpha
    public static final float EPSILON_1 = Math.ulp(1.0f);

    // button behavior
    public int mAction = 0;

    // current fade animation state, read by the show/hide runnables
    public int mFadeAnimation;

    // All runnables that point to a certain, running instance of
    // button, are here.
    public final FadeAnimationCallback mShowRunnable;
    public final FadeAnimationCallback mHideRunnable;
    public final FadeAnimationCallback mRotateRunnable;

    /**
     * constructor
     *
     * @param renderer         renderer
     * @param animationTracker tracker that supplies the animation ids
     * @param clickEffect      flag passed to {@link ButtonTexture}
     */
    public ParentAnimatedButtonTexture(iRenderer renderer,
        ContinuouslyRenderingAnimationTracker animationTracker,
        boolean clickEffect) {
        super(renderer, clickEffect);

        // Kind 0 fades in, kind 1 fades out, kind 2 rotates. These match the cases in
        // FadeAnimationCallback.run.
        mShowRunnable = new FadeAnimationCallback(this, 0);
        mHideRunnable = new FadeAnimationCallback(this, 1);
        mRotateRunnable = new FadeAnimationCallback(this, 2);

        mAnimationTracker = animationTracker;

        // Takes two consecutive ids from the shared counter. Every button gets its own fade and
        // rotate slots in the tracker, and a new animation with the same id is added under that
        // id.
        final AtomicInteger nextUniqueId = animationTracker.nextUniqueId;
        mAnimFade = nextUniqueId.getAndIncrement();
        mAnimRotate = nextUniqueId.getAndIncrement();
    }

    @Override
    public void setDisplayOrientation(final int orientation) {
        mDisplayOrientation = orientation;
        // Before load, only the orientation is stored. No rotation is queued, and later rotate
        // runs read mDisplayOrientation.
        if (!mLoaded) {
            return;
        }

        ((SurfaceTextureRenderer) mRenderer).runOnGlThread(mRotateRunnable);
    }
}
