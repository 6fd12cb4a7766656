/*
 * Runs one of three flash actions, chosen by classId, when posted to the owner's handler. 0,
 * posted by hideFlash, writes the stored brightness back to the window. 1, the shared
 * mDisabledRunnable, turns the flash off and clears the countdown flag. Every other value, 2 from
 * updateDisplayFlash, raises the window to full brightness and fades the texture up to mMaxAlpha.
 */
package com.motorola.camera.ui.widgets.gl;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

public final class FrontDisplayFlashRunnable implements Runnable {

    private final int classId;
    private final FrontDisplayFlash owner;

    public FrontDisplayFlashRunnable(FrontDisplayFlash flash, int classId) {
        this.classId = classId;
        this.owner = flash;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0: {
                FrontDisplayFlash flash = this.owner;
                float screenBrightness = flash.mStoredBrightness;
                Window window =
                        ((Activity) ((SurfaceTextureRenderer) flash.mRenderer)
                                .mSurfaceView
                                .getContext()
                        ).getWindow();
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.screenBrightness = screenBrightness;
                window.setAttributes(attrs);
                break;
            }
            case 1: {
                FrontDisplayFlash flash = this.owner;
                flash.enableDisplayFlash(false);
                flash.mEnableCountDownTimer = false;
                break;
            }
            default: {
                FrontDisplayFlash flash = this.owner;
                Texture displayTexture = flash.mDisplayTexture;

                synchronized (flash) {
                    // Skips the work when the texture is already visible at mMaxAlpha within 1e-5,
                    // so repeated posts do not restart the fade.
                    if (flash.isTexInitialized()
                            && (
                                    !displayTexture.isVisible()
                                    || !(Math.abs(displayTexture.getAlpha() - flash.mMaxAlpha) < 1E-05)
                            )
                    ) {
                        // Cancels any animation tracked in slot 1 before adding the new one to
                        // that slot.
                        flash.mAnimationTracker.cancelAnimation(1);
                        Window window = ((Activity) ((SurfaceTextureRenderer) flash.mRenderer)
                                .mSurfaceView
                                .getContext()
                        ).getWindow();
                        WindowManager.LayoutParams attrs = window.getAttributes();
                        // WindowManager.LayoutParams takes brightness from 0 to 1, so 1 is full
                        // brightness.
                        attrs.screenBrightness = 1;
                        window.setAttributes(attrs);

                        // Fades over 300 ms from the current alpha, not from 0, so a fade that was
                        // cut short goes on from where it stopped.
                        FadeAnimation anim = new FadeAnimation(
                                new PanoUIComponentMultiAnimationAdapter(
                                        1,
                                        flash,
                                        displayTexture
                                ),
                                300L,
                                displayTexture.getAlpha(),
                                flash.mMaxAlpha,
                                2,
                                0
                        );
                        anim.mInterpolator = new DecelerateInterpolator();
                        anim.startAnimation(flash.mOrientation, displayTexture);

                        flash.mAnimationTracker.addAnimation(anim, 1);
                        // The only place mFlashFired becomes true, and only once a fade has
                        // started.
                        flash.mFlashFired = true;
                    }
                }
                break;
            }
        }
    }
}
