/*
 * Animation callback that completes an orientation change for the owner wrapped in mTarget. For
 * kind 0, mTarget must be a FadeOutRunnable whose target is a HistogramTexture. In that case, the
 * start switches its renderer to continuous rendering for the texture's component, and the end
 * returns to render-when-dirty and applies the final pre-rotation. Any other kind expects mTarget
 * to be a FadeAnimationCallback: the start does nothing, and the end sets the final rotation on
 * its button.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.ui.widgets.gl.FadeOutRunnable;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.animations.Animation;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public final class OrientationAnimationListener
extends BaseAnimationCallback {
    // Selects which owner type mTarget holds: 0 for a histogram texture, else a parent animated button
    public final int mKind;
    public final Runnable mTarget;
    public final int mOrientation;

    public OrientationAnimationListener(final Runnable task, final int orientation,
            final int kind) {
        super();
        mKind = kind;
        mTarget = task;
        mOrientation = orientation;
    }

    @Override
    public void onAnimationStart() {
        switch(mKind) {
        case 0:
            {
                // If the target is not this type, the cast throws ClassCastException.
                HistogramTexture texture = (HistogramTexture)((FadeOutRunnable) mTarget).target;

                // Resume rendering of the overlay
                ((SurfaceTextureRenderer)texture.mRenderer)
                    .requestRenderContinuously(texture.mGlComponent);
                return;
            }
        default:
            return;
        }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        switch(mKind) {
        case 0:
            {
                FadeOutRunnable renamedTarget = (FadeOutRunnable) mTarget;
                HistogramTexture texture = (HistogramTexture)renamedTarget.target;

                // Render the overlay only when dirty again
                ((SurfaceTextureRenderer)texture.mRenderer)
                    .requestRenderWhenDirty(texture.mGlComponent);

                // Set the final rotation
                ((HistogramTexture) renamedTarget.target)
                    .setPreRotation(mOrientation, 0, 0, 1);
                return;
            }
        default:
            // Set the final rotation
            ((FadeAnimationCallback) mTarget).button
                .setPreRotation(mOrientation, 0, 0, 1);
            return;
        }
    }
}
