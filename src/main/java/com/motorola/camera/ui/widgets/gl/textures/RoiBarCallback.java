/*
 * Animation callback with two modes. In mode 0 it drives the ROI ring's scale-in: alpha goes from
 * 0 to 1 while the scale shrinks from 1.5 to 1. Part way through, it starts the exposure slider's
 * fade-in. In the other mode it grows or shrinks the height of the exposure slider's bar. Both
 * modes render continuously while running; ring timing on the owner's TouchRoiComponent is paused
 * at start and restarted at the end.
 */
package com.motorola.camera.ui.widgets.gl.textures;


import android.util.Range;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TouchRoiComponent;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;

public final class RoiBarCallback extends GeneralAnimation.GeneralAnimationCallback {
    // 0: ROI scale-in, otherwise: exposure bar height
    private final int mMode;
    private final RoiTexture owner;
    /**
     * In mode 0, records whether the slider fade-in has already been started for this run. In mode
     * 1, holds whether the bar is being shown.
     */
    private boolean showedBar;

    public RoiBarCallback(RoiTexture roiTexture) {
        super();
        // This constructor is used for the ring scale-in.
        mMode = 0;
        owner = roiTexture;
        showedBar = false;
    }

    public RoiBarCallback(RoiTexture roiTexture, boolean show) {
        super();
        mMode = 1;
        owner = roiTexture;
        showedBar = show;
    }

    @Override
    public void onAnimationStart() {
        if (mMode == 0) {
            owner.mEnableDrag = true;
            ((SurfaceTextureRenderer) owner.mRenderer).requestRenderContinuously(owner.mGlComponent);
            // Hides the ring and slider before they become visible, so the first frame starts from
            // alpha 0.
            owner.mRoiTex.setAlpha(0f);
            owner.setVisibility(true);
            if (owner.mSupportsExposureComp) {
                owner.mExposureTex.setAlpha(0f);
            }

            RoiTexture.RoiCallback callback = owner.mRoiCallback.get();
            if (callback != null) {
                // The ROI callback must be a TouchRoiComponent or the cast fails. Any tracked
                // animation under key 4 is dropped and ring timing is paused until the scale-in
                // ends.
                owner.mAnimationTracker.cancelAnimation(4);
                ((TouchRoiComponent) callback).startRoiTiming(false);
            }
        } else {
            ((SurfaceTextureRenderer) owner.mRenderer).requestRenderContinuously(owner.mGlComponent);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mMode == 0) {
            ((SurfaceTextureRenderer) owner.mRenderer).requestRenderWhenDirty(owner.mGlComponent);

            RoiTexture.RoiCallback callback = owner.mRoiCallback.get();
            if (callback != null) {
                ((TouchRoiComponent) callback).startRoiTiming(true);
            }
        } else if (!showedBar) {
            ((SurfaceTextureRenderer) owner.mRenderer).requestRenderWhenDirty(owner.mGlComponent);
        }
    }

    @Override
    public void applyValue(Animation animation, float value) {
        if (mMode == 0) {
            owner.mRoiTex.setAlpha(value);
            // Scale runs from 1.5 at value 0 to 1.0 at value 1; for example, 0.4 gives 1.3.
            float scale = -0.5f * ((value - 0) / (1.0f - 0));
            float newScale = 1.5f + scale;
            owner.mRoiTex.setPostScale(newScale, newScale, 1.0f);

            // The flag makes the slider fade start once, on the first frame past 0.2.
            if (owner.mSupportsExposureComp && !showedBar && value > 0.2f) {
                showedBar = true;
                owner.applyShowBarAnimation();
            }
        } else {
            ExposureSliderTexture exposureTex = owner.mExposureTex;
            ExposureSliderTexture.ProgressBarTexture barTex = exposureTex.mBarTex;
            // Clamps the value so an overshooting interpolator cannot push the bar outside its
            // range.
            float progress = new Range<>(0.0f, 1.0f).clamp(value);
            float density = exposureTex.mDensity;
            float minHeight = density * 76.0f;
            // Height runs from 76dp to 120dp. At density 2 that is 152 to 240 px, and progress 0.5
            // gives 196 px.
            barTex.mHeight = (120.0f * density - minHeight) * progress + minHeight;
            // Re-applies the slider's current value after the height changes.
            exposureTex.setProgress(exposureTex.mCurrentValue);
        }
    }

    @Override
    public void onAnimationCancel(Animation animation) {
        if (mMode == 0) {
            owner.mRoiTex.setAlpha(1.0f);
            owner.mRoiTex.setPostScale(1.0f, 1.0f, 1.0f);
        } else {
            owner.setAlpha(1.0f);
        }
    }
}
