/*
 * Runs one of three button animations, chosen by a kind fixed at construction: kind 0 fades in,
 * kind 1 fades out, and any other kind rotates toward the display orientation. Each branch first
 * copies the button's loaded flag, max alpha and orientation while holding the button's monitor.
 * It then starts a 300 ms animation and registers it with the button's tracker under the button's
 * fade or rotate id, so later runs can see it through hasAnimation. The callback handed to each
 * animation receives this runnable and a code (1, 2, or the target orientation with 1).
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.animations.RotateAnimation;

/**
 * Runnable executed on the gl thread for a {@link ParentAnimatedButtonTexture}:
 * kind 0 fades the button in, kind 1 fades it out and any other kind
 * rotates it to the display orientation.
 */
public final class FadeAnimationCallback implements Runnable {

    public final int kind;
    public final ParentAnimatedButtonTexture button;

    /**
     * @param button the button to animate
     * @param runnableKind Animation operation runnable kind.
     */
    public FadeAnimationCallback(ParentAnimatedButtonTexture button, int runnableKind) {
        kind = runnableKind;
        this.button = button;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final boolean loaded;
                final float maxAlpha;
                final int orientation;
                // These fields are read together under the button's lock so the values belong to
                // one moment relative to other synchronized writers.
                synchronized (button) {
                    loaded = button.mLoaded;
                    maxAlpha = button.mMaxAlpha;
                    orientation = button.mDisplayOrientation;
                }

                // The fade-in starts only if the button is loaded and is hidden, has an alpha not
                // within EPSILON_1 of the max, or has a fade already tracked. Otherwise the button
                // is already fully shown and only becomes clickable.
                if (loaded && (!button.isVisible() ||
                    !(Math.abs(button.getAlpha() - maxAlpha) < ParentAnimatedButtonTexture.EPSILON_1) ||
                    button.mAnimationTracker.hasAnimation(button.mAnimFade))) {

                    // When mFadeAnimation is 1, the button is only made visible and no new
                    // animation is added.
                    if (button.mFadeAnimation == 1) {
                        button.setVisibility(true);
                        return;
                    }

                    // fade from the current alpha to the max alpha
                    final GeneralAnimation anim = new GeneralAnimation(new AnimationCallback(this, 1),
                        300L, button.getAlpha(), maxAlpha, 2, 0);
                    anim.startAnimation(orientation, button);

                    button.mAnimationTracker.addAnimation(anim, button.mAnimFade);
                    return;
                }

                // nothing to animate, the button can be clicked right away
                button.setClickable(true);
                return;
            }
            case 1: {
                final boolean loaded1;
                final int orientation1;
                synchronized (button) {
                    loaded1 = button.mLoaded;
                    orientation1 = button.mDisplayOrientation;
                }

                if (loaded1) {
                    // If the button is already hidden and no fade is tracked, there is nothing to
                    // fade out.
                    if (!button.isVisible() &&
                        !button.mAnimationTracker.hasAnimation(button.mAnimFade)) {
                        return;
                    }
                    // When mFadeAnimation is 2, no fade-out is started.
                    if (button.mFadeAnimation != 2) {
                        // fade from the current alpha to fully transparent
                        final GeneralAnimation anim = new GeneralAnimation(new AnimationCallback(this, 2),
                            300L, button.getAlpha(), 0f, 2, 0);
                        anim.startAnimation(orientation1, button);
                        button.mAnimationTracker.addAnimation(anim, button.mAnimFade);
                    }
                }
                return;
            }
            default: {
                final int targetRotation;
                final float rotation;
                synchronized (button) {
                    targetRotation = button.mDisplayOrientation;
                    rotation = button.getRotation(2).mRot;
                }

                // For example, target 0 and rotation 270 give -270, then 90 after wrapping, so the
                // button turns from 270 to 360. Target 270 and rotation 0 give 270, which becomes
                // -90, so it turns from 0 to -90.
                float angle = targetRotation - rotation;
                if (!(angle >= 0)) {
                    angle = angle + 360;
                }
                // rotate the shorter way round
                final float angle1 = angle > 180 ? angle - 360 : angle;

                final RotateAnimation animation = new RotateAnimation(new OrientationAnimationListener(this, targetRotation, 1),
                    300L, rotation, rotation + angle1, 2, 0);
                animation.startAnimation(new Texture[]{button}, targetRotation);

                // Tracking under mAnimRotate keeps the rotation separate from any fade tracked
                // under mAnimFade.
                button.mAnimationTracker.addAnimation(animation, button.mAnimRotate);
                return;
            }
        }
    }
}
