/*
 * Ties the owner's render mode to an animation's lifetime: on start the owner's renderer is asked
 * to render continuously, and on end it returns to rendering only when dirty. The id fixed at
 * construction picks the variant: 0 and 1 also show the pano arrow texture on start and hide it on
 * end, and any other value only switches the render mode.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public final class PanoUIComponentAnimationAdapter extends BaseAnimationCallback {
    public final int mClassId;
    public final PanoUIComponent mOwner;

    public PanoUIComponentAnimationAdapter(PanoUIComponent owner, int classId) {
        super();
        this.mClassId = classId;
        this.mOwner = owner;
    }

    @Override
    public final void onAnimationStart() {
        // Every branch casts the owner's renderer to SurfaceTextureRenderer, so a renderer of
        // another type makes the callback throw ClassCastException.
        switch (mClassId) {
            case 0: {
                mOwner.mPanoArrowTexture.setVisibility(true);
                ((SurfaceTextureRenderer) mOwner.mRenderer)
                        .requestRenderContinuously(mOwner);
                break;
            }
            case 1: {
                mOwner.mPanoArrowTexture.setVisibility(true);
                ((SurfaceTextureRenderer) mOwner.mRenderer)
                        .requestRenderContinuously(mOwner);
                break;
            }
            default: {
                ((SurfaceTextureRenderer) mOwner.mRenderer)
                        .requestRenderContinuously(mOwner);
                break;
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (mClassId) {
            // Variant 0 also resets the arrow's rotation at end, which variant 1 leaves as it is.
            case 0: {
                ((SurfaceTextureRenderer) mOwner.mRenderer)
                        .requestRenderWhenDirty(mOwner);

                mOwner.mPanoArrowTexture.setVisibility(false);
                mOwner.mPanoArrowTexture.clearRotation();
                break;
            }
            case 1: {
                mOwner.mPanoArrowTexture.setVisibility(false);

                ((SurfaceTextureRenderer) mOwner.mRenderer)
                        .requestRenderWhenDirty(mOwner);
                break;
            }
            default: {
                ((SurfaceTextureRenderer) mOwner.mRenderer)
                        .requestRenderWhenDirty(mOwner);
                break;
            }
        }
    }
}
