package com.motorola.camera.ui.widgets.gl;

import android.graphics.RectF;

import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.BlurPreviewTexture;

public final class BlurZoomScaleCallback extends GeneralAnimation.GeneralAnimationCallback {
    public final CameraPreview this$0;
    public final float val$end;
    public final float val$begin;
    public final Vector3F val$blurTexScale;
    public final iGlComponent val$glComponent;
    public final Runnable val$onAnimationEnd;

    public BlurZoomScaleCallback(CameraPreview cameraPreview, float f, Vector3F vector3F, iGlComponent iglcomponent, Runnable onAnimationEnd) {
        super();
        this.this$0 = cameraPreview;
        this.val$end = f;
        this.val$begin = 1.0f;
        this.val$blurTexScale = vector3F;
        this.val$glComponent = iglcomponent;
        this.val$onAnimationEnd = onAnimationEnd;
    }

    @Override // com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation.GeneralAnimationCallback
    public final void applyValue(Animation animation, float f) {
        CameraPreview cameraPreview = this.this$0;
        float f2 = this.val$begin;
        Vector3F vector3F = this.val$blurTexScale;
        float f3 = this.val$end;
        if (f3 < f2) {
            // Shrink the blur region symmetrically around the center
            float f4 = f2 / f * 0.5f;
            float f5 = 0.5f - f4;
            float f6 = 0.5f + f4;
            cameraPreview.mModeSwitchBlurTex.setBlurRect(new RectF(f5, f6, f6, f5));
            cameraPreview.mModeSwitchBlurTex.onPreviewChanged();
        } else {
            // When growing, the blur texture scale is the base scale multiplied by the animated
            // value.
            cameraPreview.mModeSwitchBlurTex.setScale(vector3F.x * f, vector3F.y * f);
        }
        ((SurfaceTextureRenderer) cameraPreview.mRenderer).mRenderRequest = true;
    }

    @Override // com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation.GeneralAnimationCallback
    public final void onAnimationEnd(Animation animation) {
        CameraPreview cameraPreview = this.this$0;
        float f = this.val$begin;
        Vector3F vector3F = this.val$blurTexScale;
        float f2 = this.val$end;
        // The final scale is applied only in the grow case; the shrink case already left its blur
        // rect in place.
        if (f2 >= f) {
            cameraPreview.mModeSwitchBlurTex.setScale(vector3F.x * f2, vector3F.y * f2);
        }
        cameraPreview.mContinuousBlur = false;
        BlurPreviewTexture blurPreviewTexture = cameraPreview.mModeSwitchBlurTex;
        // Stop reusing the live preview and drop the texture reference now that the continuous
        // blur has ended.
        blurPreviewTexture.mReusePreview = false;
        blurPreviewTexture.mPreviewTexture = null;
        Runnable runnable = this.val$onAnimationEnd;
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
