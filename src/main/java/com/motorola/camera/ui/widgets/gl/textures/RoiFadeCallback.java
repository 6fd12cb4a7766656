/*
 * Animation callback for two fades of an ROI ring. With a non-zero mode it fades the whole ring
 * and its parts, then hides the ring when done. With mode 0 it fades in the exposure slider,
 * making it visible at alpha 0 first when the ROI is active. Each run renders continuously until
 * its end.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;

public final class RoiFadeCallback extends GeneralAnimation.GeneralAnimationCallback {
    private final RoiTexture owner;
    /**
     * True for the whole-ring fade, which getHideAnimation builds; false for the slider fade-in,
     * which applyShowBarAnimation builds.
     */
    private final boolean mFadeActive;

    public RoiFadeCallback(RoiTexture roiTexture, int mode) {
        super();
        owner = roiTexture;
        mFadeActive = mode != 0;
    }

    @Override
    public void onAnimationStart() {
        if (mFadeActive) {
            // Stops dragging while the ring disappears.
            owner.mEnableDrag = false;
            ((SurfaceTextureRenderer) owner.mRenderer).requestRenderContinuously(owner.mGlComponent);
        } else {
            ((SurfaceTextureRenderer) owner.mRenderer).requestRenderContinuously(owner.mGlComponent);
            // The slider is only shown for an active ROI; when inactive, its alpha still animates
            // but its visibility is left unchanged.
            if (owner.mRoiActive) {
                owner.mExposureTex.setAlpha(0f);
                owner.mExposureTex.setVisibility(true);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mFadeActive) {
            ((SurfaceTextureRenderer) owner.mRenderer).requestRenderWhenDirty(owner.mGlComponent);
            // Visibility is cleared only after the final alpha has been applied.
            owner.setVisibility(false);
        } else {
            // Continuous rendering stays on while the tracker still holds an animation under key
            // 1.
            if (!owner.mAnimationTracker.hasAnimation(1)) {
                ((SurfaceTextureRenderer) owner.mRenderer).requestRenderWhenDirty(owner.mGlComponent);
            }
        }
    }

    @Override
    public void applyValue(Animation animation, float value) {
        if (mFadeActive) {
            // The owner's setAlpha passes the value on to the ring, lock and slider textures.
            owner.setAlpha(value);
        } else {
            owner.mExposureTex.setAlpha(value);
        }
    }

    @Override
    public void onAnimationCancel(Animation animation) {
        if (mFadeActive) {
            // A cancelled fade leaves the textures fully opaque instead of part way.
            owner.setAlpha(1.0f);
        } else {
            owner.mExposureTex.setAlpha(1.0f);
        }
    }
}
