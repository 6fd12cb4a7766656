package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

/**
 * Keeps the preview rendering while darkenPreview fades the preview textures in or out; the fade
 * itself sets their alpha. classId 0 is the preview's darkening; it is the only one.
 */
public final class GlowAnimationCallback extends BaseAnimationCallback {
    public final CameraPreview mPreview;
    public final int mClassId;

    public GlowAnimationCallback(CameraPreview preview, int classId) {
        super();
        mPreview = preview;
        mClassId = classId;
    }

    @Override
    public void onAnimationStart() {
        ((SurfaceTextureRenderer) mPreview.mRenderer).requestRenderContinuously(mPreview);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ((SurfaceTextureRenderer) mPreview.mRenderer).mRenderRequest = true;
        ((SurfaceTextureRenderer) mPreview.mRenderer).requestRenderWhenDirty(mPreview);
    }
}
