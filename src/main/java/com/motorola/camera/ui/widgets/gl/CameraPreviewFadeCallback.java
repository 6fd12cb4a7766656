/*
 * Animation callback for fading a preview texture. When the fade starts, it shows the texture and
 * switches the preview's renderer to continuous rendering. When it ends, it sets the texture alpha
 * to the final value and returns the renderer to render-when-dirty. The preview's renderer must be
 * a SurfaceTextureRenderer, or the casts fail.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public final class CameraPreviewFadeCallback extends BaseAnimationCallback {
    public final CameraPreview preview;
    public final Texture texture;
    /**
     * Alpha set on the texture at animation end, so the fade lands on this exact value.
     */
    public final float end;

    public CameraPreviewFadeCallback(CameraPreview preview, Texture texture, float end) {
        super();
        this.preview = preview;
        this.texture = texture;
        this.end = end;
    }

    @Override
    public void onAnimationStart() {
        texture.setVisibility(true);
        ((SurfaceTextureRenderer) preview.mRenderer).requestRenderContinuously(preview);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The render flag is set before switching to dirty rendering, so the renderer still holds
        // a pending request after continuous rendering stops.
        texture.setAlpha(end);
        ((SurfaceTextureRenderer) preview.mRenderer).mRenderRequest = true;
        ((SurfaceTextureRenderer) preview.mRenderer).requestRenderWhenDirty(preview);
    }
}
