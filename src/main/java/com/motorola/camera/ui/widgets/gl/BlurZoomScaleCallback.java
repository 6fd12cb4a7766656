/*
 * Drives the mode-switch blur texture of a CameraPreview through one zoom-like animation.
 * onAnimationStart shows the blur texture, turns on continuous preview blurring for a shrink, and
 * makes the renderer draw continuously. applyValue updates either the blur rect (shrink) or the
 * texture scale (grow) on each step. onAnimationEnd sets the final grow scale, turns off preview
 * reuse, runs the caller's end action and puts the renderer back to drawing only when dirty.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.RectF;

import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;

/**
 * begin is fixed at 1.0, so an end below 1 means shrink and an end of 1 or more means grow.
 */
public final class BlurZoomScaleCallback extends GeneralAnimation.GeneralAnimationCallback {
    public final CameraPreview this$0;
    public final float val$end;
    public final float val$begin;
    public final Vector3F val$blurTexScale;
    public final iGlComponent val$glComponent;
    public final Runnable val$onAnimationEnd;

    public BlurZoomScaleCallback(CameraPreview cameraPreview, float end, Vector3F blurTexScale, iGlComponent glComponent, Runnable onAnimationEnd) {
        super();
        this.this$0 = cameraPreview;
        this.val$end = end;
        this.val$begin = 1.0f;
        this.val$blurTexScale = blurTexScale;
        this.val$glComponent = glComponent;
        this.val$onAnimationEnd = onAnimationEnd;
    }

    @Override // com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation.GeneralAnimationCallback
    public final void applyValue(Animation animation, float value) {
        CameraPreview cameraPreview = this.this$0;
        float begin = this.val$begin;
        Vector3F blurTexScale = this.val$blurTexScale;
        float end = this.val$end;
        if (end < begin) {
            // Shrink the blur region symmetrically around the center
            float halfExtent = begin / value * 0.5f;
            float low = 0.5f - halfExtent;
            float high = 0.5f + halfExtent;
            cameraPreview.mModeSwitchBlurTex.setBlurRect(new RectF(low, high, high, low));
            cameraPreview.mModeSwitchBlurTex.onPreviewChanged();
        } else {
            // When growing, the blur texture scale is the base scale multiplied by the animated
            // value.
            cameraPreview.mModeSwitchBlurTex.setScale(blurTexScale.x * value, blurTexScale.y * value);
        }
        ((SurfaceTextureRenderer) cameraPreview.mRenderer).mRenderRequest = true;
    }

    @Override // com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation.GeneralAnimationCallback
    public final void onAnimationEnd(Animation animation) {
        CameraPreview cameraPreview = this.this$0;
        float begin = this.val$begin;
        Vector3F blurTexScale = this.val$blurTexScale;
        float end = this.val$end;
        // The final scale is applied only in the grow case; the shrink case already left its blur
        // rect in place.
        if (end >= begin) {
            cameraPreview.mModeSwitchBlurTex.setScale(blurTexScale.x * end, blurTexScale.y * end);
        }
        // Both cases clear mContinuousBlur at the end, although only a shrink set it in
        // onAnimationStart.
        cameraPreview.mContinuousBlur = false;
        BlurPreviewTexture blurPreviewTexture = cameraPreview.mModeSwitchBlurTex;
        // Stop reusing the live preview and drop the texture reference now that the continuous
        // blur has ended.
        blurPreviewTexture.mReusePreview = false;
        blurPreviewTexture.mPreviewTexture = null;
        Runnable runnable = this.val$onAnimationEnd;
        // The caller's end action runs after the blur state is reset and before the renderer
        // returns to drawing on demand; a null action is skipped.
        if (runnable != null) {
            runnable.run();
        }
        ((SurfaceTextureRenderer) cameraPreview.mRenderer).requestRenderWhenDirty(this.val$glComponent);
    }

    @Override // com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation.GeneralAnimationCallback
    public final void onAnimationStart() {
        CameraPreview cameraPreview = this.this$0;
        cameraPreview.mModeSwitchBlurTex.setAlpha(1.0f);
        cameraPreview.mModeSwitchBlurTex.setVisibility(true);
        // Only a shrink needs a continuously refreshed blur of the live preview, so reuse is
        // turned on here.
        if (this.val$end < this.val$begin) {
            cameraPreview.mContinuousBlur = true;
            BlurPreviewTexture blurPreviewTexture = cameraPreview.mModeSwitchBlurTex;
            blurPreviewTexture.mReusePreview = true;
            blurPreviewTexture.onPreviewChanged();
        }
        ((SurfaceTextureRenderer) cameraPreview.mRenderer).requestRenderContinuously(this.val$glComponent);
    }
}
