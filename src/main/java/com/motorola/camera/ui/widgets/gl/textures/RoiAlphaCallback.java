/*
 * Callback for an alpha animation that fades one texture of an ROI ring and, while the ring is
 * unlocked, fades the exposure slider to match. It renders continuously from start to end, then
 * goes back to rendering only when dirty. The owning RoiTexture's renderer must be a
 * SurfaceTextureRenderer.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.iRenderer;

public final class RoiAlphaCallback extends GeneralAnimation.GeneralAnimationCallback {
    //Fields
    private final RoiTexture owner;
    /**
     * Texture whose alpha follows the animated value; it need not be the ring texture that a
     * cancel resets.
     */
    private final Texture texture;

    public RoiAlphaCallback(RoiTexture roiTexture, Texture tex) {
        super();
        owner = roiTexture;
        texture = tex;
    }

    @Override
    public void onAnimationStart() {
        iRenderer renderer = owner.mRenderer;
        ((SurfaceTextureRenderer) renderer).requestRenderContinuously(owner.mGlComponent);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        iRenderer renderer = owner.mRenderer;
        ((SurfaceTextureRenderer) renderer).requestRenderWhenDirty(owner.mGlComponent);
    }

    @Override
    public void applyValue(Animation animation, float value) {
        final float defaultAlpha = 1.0f;
        final float expoSliderAlpha = 0.38f;
        // The slider alpha is 1 - 1.24 * (1 - value): a value of 1 gives 1, and 0.5 gives 0.38,
        // the slider's own resting alpha.
        texture.setAlpha(value);
        if (owner.mSupportsExposureComp) {
            // While locked, the slider keeps its current alpha.
            if (!owner.mLocked) {
                owner.mExposureTex.setAlpha(((defaultAlpha - value)
                        * (defaultAlpha - expoSliderAlpha)
                        / -0.5f) + defaultAlpha);
            }
        }
    }

    @Override
    public void onAnimationCancel(Animation animation) {
        final float defaultAlpha = 1.0f;
        // A cancel resets the owner's ring texture rather than the texture field, so both end
        // fully opaque.
        owner.mRoiTex.setAlpha(defaultAlpha);
        if (owner.mSupportsExposureComp) {
            owner.mExposureTex.setAlpha(defaultAlpha);
        }
    }
}
