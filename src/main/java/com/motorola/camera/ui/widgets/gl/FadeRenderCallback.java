/*
 * Switches the owner's renderer to continuous rendering for the length of a fade, and back to
 * dirty-only rendering when the fade ends. getComponent and getRenderer resolve the component and
 * renderer from mOwner on every call, so they always read the owner's current fields.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;
import com.motorola.camera.ui.widgets.gl.textures.ModeMenuTexture;
import com.motorola.camera.ui.widgets.gl.textures.ScrollableListTexture;

/**
 * Keeps the owning component rendering while a fade runs. classId fixes the owner: 1 a
 * ModeMenuTexture fading its slider controls in; 4 a FadeOutRunnable fading out the scrollbar of
 * its ScrollableListTexture, which is hidden once the fade completes.
 */
public final class FadeRenderCallback extends BaseAnimationCallback {
    public final Object mOwner;
    public final int mClassId;

    public FadeRenderCallback(Object owner, int classId) {
        super();
        mOwner = owner;
        mClassId = classId;
    }

    /**
     * Every classId other than 1 is treated as a FadeOutRunnable whose target is a
     * ScrollableListTexture; any other owner type makes the casts throw.
     */
    private iGlComponent getComponent() {
        if (mClassId == 1) {
            return ((ModeMenuTexture) mOwner).mComponent;
        }
        return ((ScrollableListTexture) ((FadeOutRunnable) mOwner).target).mComponent;
    }

    private SurfaceTextureRenderer getRenderer() {
        if (mClassId == 1) {
            return (SurfaceTextureRenderer) ((ModeMenuTexture) mOwner).mRenderer;
        }
        return (SurfaceTextureRenderer) ((ScrollableListTexture) ((FadeOutRunnable) mOwner).target).mRenderer;
    }

    @Override
    public void onAnimationStart() {
        getRenderer().requestRenderContinuously(getComponent());
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A cancelled fade leaves the scrollbar visible; only a completed classId 4 fade hides it.
        if (mClassId == 4 && !animation.mCanceled) {
            ((ScrollableListTexture) ((FadeOutRunnable) mOwner).target).mScrollbar.setVisibility(false);
        }
        // mRenderRequest is raised before leaving continuous mode, so one more render picks up the
        // final state, including a hidden scrollbar.
        getRenderer().mRenderRequest = true;
        getRenderer().requestRenderWhenDirty(getComponent());
    }
}
