/*
 * Keeps a renderer in continuous rendering while a fade runs and returns it to dirty-only
 * rendering afterwards. For a list's edge glow it instead hides the glow when the animation ends.
 * Each constructor fills only the fields its case needs and sets the rest to null, so the classId
 * passed must match the constructor used.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;
import com.motorola.camera.ui.widgets.gl.textures.PanoMiniPreviewGuideTexture;
import com.motorola.camera.ui.widgets.gl.textures.ScrollableListTexture;

/**
 * Keeps the preview rendering while darkenPreview fades the preview textures in or out; the fade
 * itself sets their alpha. classId 0 is the preview's darkening, 2 the pano guide's fade-in (same
 * rendering, for the pano component); classId 3 ends a list's edge glow.
 */
public final class GlowAnimationCallback extends BaseAnimationCallback {
    public final CameraPreview mPreview;
    public final int mClassId;

    public final ScrollableListTexture mList;
    /** The component that keeps rendering during the fade: the preview, or the pano guide's. */
    public final iGlComponent mFadeComponent;

    /**
     * Used for classId 0; the preview is also the component kept rendering.
     */
    public GlowAnimationCallback(CameraPreview preview, int classId) {
        super();
        mPreview = preview;
        mList = null;
        mFadeComponent = preview;
        mClassId = classId;
    }

    /** classId 2: the pano mini preview guide's fade-in, drawn by its pano component. */
    public GlowAnimationCallback(PanoMiniPreviewGuideTexture guide, int classId) {
        super();
        mPreview = null;
        mList = null;
        mFadeComponent = guide.mComponent;
        mClassId = classId;
    }

    /** classId 3: the edge glow of a scrolled list; its onPreDraw drives the glow. */
    public GlowAnimationCallback(ScrollableListTexture list, int classId) {
        super();
        mPreview = null;
        mList = list;
        mFadeComponent = null;
        mClassId = classId;
    }

    @Override
    public void onAnimationStart() {
        // classId 3 changes nothing at the start. Every other classId is treated as a fade and
        // needs mFadeComponent.
        if (mClassId == 3) {
            return;
        }
        ((SurfaceTextureRenderer) mFadeComponent.mRenderer).requestRenderContinuously(mFadeComponent);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mClassId == 3) {
            // The faded-out glow is hidden again until the next limit is hit.
            mList.mGlowTex.setVisibility(false);
            // Marks the list dirty so that its next draw no longer shows the glow.
            mList.setDirty();
            return;
        }
        ((SurfaceTextureRenderer) mFadeComponent.mRenderer).mRenderRequest = true;
        ((SurfaceTextureRenderer) mFadeComponent.mRenderer).requestRenderWhenDirty(mFadeComponent);
    }
}
