/*
 * Fades the mode-switch blur texture of a CameraPreview while a new preview texture is shown.
 * onAnimationStart shows the blur and the given texture, turns off continuous blur, calls
 * setCameraView and starts continuous rendering. applyValue then sets the blur alpha on each frame
 * and ends the mode-toggle KPI once. onAnimationEnd clears CAMERA_SWITCHING and, unless the fade
 * was cancelled, hides the blur and returns to dirty-only rendering. mKpiEndCalled is never reset,
 * so a reused instance would not end the KPI again.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

public final class ModeSwitchBlurFadeCallback extends GeneralAnimation.GeneralAnimationCallback {
    public final CameraPreview this$0;
    public final Texture val$texture;
    public boolean mKpiEndCalled = false;

    public ModeSwitchBlurFadeCallback(CameraPreview cameraPreview, Texture texture) {
        super();
        this.this$0 = cameraPreview;
        this.val$texture = texture;
    }

    @Override // com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation.GeneralAnimationCallback
    public final void applyValue(Animation animation, float alpha) {
        CameraPreview cameraPreview = this.this$0;
        // The animated value becomes the blur alpha directly, with no clamping here.
        cameraPreview.mModeSwitchBlurTex.setAlpha(alpha);
        iRenderer irenderer = cameraPreview.mRenderer;
        ((SurfaceTextureRenderer) irenderer).mRenderRequest = true;
        // The mode-toggle KPI is ended exactly once, the first time alpha reaches 0.2;
        // mKpiEndCalled prevents repeat records on later frames.
        if (!this.mKpiEndCalled && alpha >= 0.2f) {
            CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_MODE_O);
            this.mKpiEndCalled = true;
        }
        ((SurfaceTextureRenderer) irenderer).mRenderRequest = true;
    }

    @Override // com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation.GeneralAnimationCallback
    public final void onAnimationCancel(Animation animation) {
        // A cancelled fade leaves the blur fully opaque, and onAnimationEnd then returns early, so
        // the blur stays visible.
        this.this$0.mModeSwitchBlurTex.setAlpha(1.0f);
    }

    @Override // com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation.GeneralAnimationCallback
    public final void onAnimationEnd(Animation animation) {
        CameraPreview cameraPreview = this.this$0;
        // CAMERA_SWITCHING is cleared even on cancel, before the early return.
        cameraPreview.mFlags.remove(CameraPreview.Flag.CAMERA_SWITCHING);
        if (animation.mCanceled) {
            return;
        }
        cameraPreview.mModeSwitchBlurTex.setVisibility(false);
        cameraPreview.mModeSwitchBlurTex.setAlpha(0.0f);
        ((SurfaceTextureRenderer) cameraPreview.mRenderer).requestRenderWhenDirty(cameraPreview);
        // In dual-show slave mode, the preview background texture is made visible once the blur is
        // hidden.
        if (SettingsHelper.isDualShowSlave()) {
            cameraPreview.mCameraPreviewBackgroundTex.setVisibility(true);
        }
    }

    @Override // com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation.GeneralAnimationCallback
    public final void onAnimationStart() {
        CameraPreview cameraPreview = this.this$0;
        cameraPreview.mModeSwitchBlurTex.setVisibility(true);
        // The blur starts at 0.8 alpha and the animation drives it through applyValue.
        cameraPreview.mModeSwitchBlurTex.setAlpha(0.8f);
        Texture texture = this.val$texture;
        texture.setVisibility(true);
        // The incoming texture starts at the preview's current mAlpha rather than at a fixed
        // value.
        texture.setAlpha(cameraPreview.mAlpha);
        cameraPreview.mContinuousBlur = false;
        cameraPreview.setCameraView(true, true);
        ((SurfaceTextureRenderer) cameraPreview.mRenderer).requestRenderContinuously(cameraPreview);
    }
}
