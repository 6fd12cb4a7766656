/*
 * Sequence callback that keeps the renderer drawing continuously while an ROI animation sequence
 * runs, and returns it to dirty-only rendering when the sequence ends. With mode 0 it also
 * restores the owner's pre-rotation to the display orientation at the end.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.animations.Animation;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public final class RoiSequenceCallback extends BaseAnimationCallback {
    private final RoiTexture owner;
    private final boolean mCentered;

    public RoiSequenceCallback(RoiTexture roiTexture, int mode) {
        super();
        owner = roiTexture;
        // Any non-zero mode counts as centered; applyCenterRoiAnimation passes 1.
        mCentered = mode != 0;
    }

    @Override
    public void onAnimationStart() {
        if (mCentered) {
            ((SurfaceTextureRenderer) owner.mRenderer).requestRenderContinuously(owner.mGlComponent);
        } else {
            ((SurfaceTextureRenderer) owner.mRenderer).requestRenderContinuously(owner.mGlComponent);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mCentered) {
            ((SurfaceTextureRenderer) owner.mRenderer).requestRenderWhenDirty(owner.mGlComponent);
        } else {
            ((SurfaceTextureRenderer) owner.mRenderer).requestRenderWhenDirty(owner.mGlComponent);
            //Reset the rotation
            owner.setPreRotation(owner.mDisplayOrientation, 0, 0, 1);
        }
    }
}
