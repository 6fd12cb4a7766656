/*
 * Relays the start and end callbacks of the wide-selfie component's fade animations to the
 * renderer. While an animation runs, the renderer draws continuously; when it ends, the renderer
 * goes back to render-when-dirty. The id given at construction picks the variant. Ids 1 and 2, and
 * any other value, only switch the render mode. Id 0 is the one onRotate uses for its fade-out,
 * and when it finishes it also lays the component out again and starts the live-preview fade-in.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public final class WideSelfieAnimationListener extends BaseAnimationCallback {
    public final int classId;
    public final WideSelfieUIComponent owner;
    
    public WideSelfieAnimationListener(final WideSelfieUIComponent owner, final int classId) {
        super();
        this.classId = classId;
        this.owner = owner;
    }
    
    @Override
    public final void onAnimationEnd(final Animation animation) {
        final int classId = this.classId;
        final WideSelfieUIComponent owner = this.owner;
        switch (classId) {
            case 0: {
                ((SurfaceTextureRenderer)owner.mRenderer).requestRenderWhenDirty(owner);
                // Once the old-orientation preview has faded out, positions are recomputed for the
                // new orientation before the preview fades back in, so it reappears already in
                // place.
                owner.setupUIPosition();
                owner.animateShowLivePreview();
                return;
            }
            case 1: {
                ((SurfaceTextureRenderer)owner.mRenderer).requestRenderWhenDirty(owner);
                return;
            }
            default: {
                ((SurfaceTextureRenderer)owner.mRenderer).requestRenderWhenDirty(owner);
                return;
            }
        }
    }
    
    @Override
    public final void onAnimationStart() {
        final int classId = this.classId;
        final WideSelfieUIComponent owner = this.owner;
        switch (classId) {
            case 0: {
                ((SurfaceTextureRenderer)owner.mRenderer).requestRenderContinuously(owner);
                return;
            }
            case 1: {
                ((SurfaceTextureRenderer)owner.mRenderer).requestRenderContinuously(owner);
                return;
            }
            default: {
                ((SurfaceTextureRenderer)owner.mRenderer).requestRenderContinuously(owner);
                return;
            }
        }
    }
}
