/*
 * Holds a black frame background and a hidden bitmap thumbnail, both created in loadTexture. Each
 * frame, onPreDraw advances the animation tracker with the view-projection matrix, and onDraw
 * draws only the thumbnail with the incoming matrices.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;

import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * DocScanThumbnailTexture is used to draw a bitmap on document.
 */
public final class DocScanThumbnailTexture extends Texture {

    /** The background. */
    public FrameTexture mBg;
    /** The thumbnail. */
    public BitmapTexture mThumbnail;

    /**
     * Advanced once per frame in onPreDraw.
     */
    public final AnimationTracker tracker = new AnimationTracker();

    /**
     * Create a new DocScanThumbnailTexture
     * @param renderer The renderer for this texture.
     */
    public DocScanThumbnailTexture(final iRenderer renderer) {
        super(renderer);
    }

    @Override
    public final void loadTexture() {
        mBg = new FrameTexture(mRenderer, Color.BLACK);
        mBg.setScale(1f, 1f);
        mBg.setVisibility(true);

        mThumbnail = new BitmapTexture(mRenderer);
        mThumbnail.setVisibility(false);
    }

    @Override
    public final void onDraw(float[] vpMatrix, float[] mvpMatrix) {
        // Only the thumbnail is drawn; mBg is not drawn here.
        mThumbnail.draw(vpMatrix, mvpMatrix);
    }

    @Override
    public final void onPreDraw(float[] vpMatrix, float[] mvpMatrix) {
        tracker.animationUpdate(vpMatrix);
    }

    @Override
    public final void unloadTexture() {
        // Only the thumbnail is unloaded; mBg is left as it is.
        mThumbnail.unloadTexture();
    }
}
