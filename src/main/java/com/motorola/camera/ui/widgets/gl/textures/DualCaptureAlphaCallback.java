/*
 * Animates the alpha of a DualCapturePreviewTexture's PIP border and frame, or of its toggle,
 * during a GeneralAnimation, and fixes them at the target alpha when it ends. For type 0 it also
 * makes rendering continuous from the start and returns it to on-demand at the end, and it keeps
 * the PIP_LIGHT audio lens switch flag in step with the target. The PIP_LIGHT flag changes at the
 * start when fading to 0 and at the end otherwise.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;

/**
 * Alpha animation callback: type 0 fades the PIP border and frame, any other type fades the toggle.
 */
public final class DualCaptureAlphaCallback extends GeneralAnimation.GeneralAnimationCallback {
    public final int callbackType;
    /**
     * The target alpha, applied at the end; for type 0 a target of exactly 1 sets PIP_LIGHT and
     * any other target clears it.
     */
    public final float alpha;
    public final DualCapturePreviewTexture texture;

    public DualCaptureAlphaCallback(DualCapturePreviewTexture texture, float alpha, int callbackType) {
        this.callbackType = callbackType;
        this.texture = texture;
        this.alpha = alpha;
    }

    @Override
    public final void applyValue(Animation animation, float value) {
        // value is the current alpha: for type 0 a value of 0.3 gives the border 0.3 and the frame
        // 0.7.
        switch (this.callbackType) {
            case 0:
                this.texture.mPIPBorderTexture.setAlpha(value);
                // The border and frame cross-fade: their alphas always sum to 1.
                this.texture.mPIPFrameTexture.setAlpha(1.0f - value);
                break;
            default:
                this.texture.mToggleTexture.setAlpha(value);
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The end values come from the target, not the last animated value, so the parts always
        // finish exactly at the target.
        switch (this.callbackType) {
            case 0:
                this.texture.mPIPBorderTexture.setAlpha(this.alpha);
                this.texture.mPIPFrameTexture.setAlpha(1.0f - this.alpha);
                DualCapturePreviewTexture dualCapturePreviewTexture = this.texture;
                // The PIP_LIGHT flag is set on completion only when the target is fully lit; a
                // canceled animation leaves the flag unchanged.
                if (!animation.mCanceled) {
                    // A target of 0.5, for example, clears the flag, just as 0 does.
                    dualCapturePreviewTexture.updateAudioLensSwitchFlag(this.alpha == 1.0f, DualCaptureTexture.AudioLensSwitchFlag.PIP_LIGHT);
                }
                SurfaceTextureRenderer surfaceTextureRenderer = (SurfaceTextureRenderer) this.texture.mRenderer;
                // Switches back to on-demand rendering, which onAnimationStart changed to
                // continuous.
                surfaceTextureRenderer.mRenderRequest = true;
                surfaceTextureRenderer.requestRenderWhenDirty(this.texture.mGlComponent);
                break;
            default:
                this.texture.mToggleTexture.setAlpha(this.alpha);
                break;
        }
    }

    @Override
    public final void onAnimationStart() {
        // Only type 0 needs continuous rendering; the toggle fade does nothing on start.
        switch (this.callbackType) {
            case 0:
                ((SurfaceTextureRenderer) this.texture.mRenderer).requestRenderContinuously(this.texture.mGlComponent);
                // When fading to dark, the light flag is cleared at the start so that drawing
                // stops using the lit state right away.
                if (this.alpha == 0.0f) {
                    this.texture.updateAudioLensSwitchFlag(false, DualCaptureTexture.AudioLensSwitchFlag.PIP_LIGHT);
                    break;
                }
                break;
        }
    }
}
