package com.motorola.camera.ui.widgets.gl.textures;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.CameraPreview;
import com.motorola.camera.ui.widgets.gl.DrawOrder;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;

/**
 * Draws the latest camera preview frame into an off-screen buffer.
 */
public final class CodecTexture extends Texture {
    /** The manager for textures. */
    public final iTextureManager mTextureManager;
    /** The off-screen render buffer on which the content is eventually displayed */
    public OffScreenTexture mPreviewOffScreen;
    /** Component associated with this texture. */
    public final iGlComponent mComponent;
    /** An identity matrix used when drawing the preview copy */
    public final float[] mIdentityMatrix = new float[16];
    /** used to determine whether the frame needs to be flipped */
    public boolean mSelfieShouldFlip = false;
    /** Determines whether surface should be flipped along x*/
    public int  mSelfieFlipX = 1;
    /** Determines whether surface should be flipped along y*/
    public int  mSelfieFlipY = 1;
    /** Whether the audio lens switch flag is applied while drawing */
    public volatile boolean mAudioLensSwitchEnabled;
    /**
     * Creates a codec texture.
     *
     * @param component The component for this texture.
     * @param renderer The associated renderer for this texture.
     * @param textureManager The associated texture manager of renderer.
     */
    public CodecTexture(final iGlComponent component,
                            final iRenderer renderer,
                            final iTextureManager textureManager) {
        super(renderer);

        mTextureManager = textureManager;
        mComponent = component;

        Matrix.setIdentityM(mIdentityMatrix, 0);
    }

    @Override
    public final void loadTexture() {
        mPreviewOffScreen = new OffScreenTexture(mRenderer);
        mPreviewOffScreen.loadTexture();
    }

    @Override
    public final void onDraw(final float[] vpMatrix, float[] mvpMatrix) {
        // The model matrix is combined with the caller's view-projection into mMvpMatrix, so the
        // off-screen result follows this texture's own transforms.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, vpMatrix);
        mPreviewOffScreen.draw(mMvpMatrix, mvpMatrix);
    }

    @Override
    public final void onDrawFbo(float[] vpMatrix, float[] mvpMatrix) {
        // The cast assumes the manager is a TextureManager and that a CameraPreview is registered
        // under CAMERA_PREVIEW; either failing throws at draw time.
        CameraPreview cp = (CameraPreview) ((TextureManager) mTextureManager)
                .getComponent(DrawOrder.CAMERA_PREVIEW);
        Texture previewTextureCopy = cp.getCameraPreviewTexCopy(mComponent, false);
        // The shared preview copy may carry transforms from other users, so they are reset before
        // drawing full-frame into the buffer.
        previewTextureCopy.clearTranslation();
        previewTextureCopy.clearScale();
        previewTextureCopy.setAlpha(1.0f);

        //set the background clear color to black.
        GlToolBox.clearColor(0.0f, 0.0f, 0.0f, 1.0f);
        //bind to the surface
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, mPreviewOffScreen.getFb());
        //clear the drawing surface
        GlToolBox.clear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        //set the view port to the right of the off surface.
        mPreviewOffScreen.setViewPort();

        // The copy is cast to DualCapturePreviewTexture only on this path, so enabling the flag
        // requires the preview copy to be that type.
        if(mAudioLensSwitchEnabled){
            DualCapturePreviewTexture p = (DualCapturePreviewTexture) previewTextureCopy;
            p.updateAudioLensSwitchFlag(true, DualCaptureTexture.AudioLensSwitchFlag.RECORDING);
            p.draw(mIdentityMatrix,mIdentityMatrix);
            // The flag is cleared right after drawing so it does not stay set for other draws of
            // the same copy.
            p.updateAudioLensSwitchFlag(false, DualCaptureTexture.AudioLensSwitchFlag.RECORDING);
        } else {
            // The post scale is only set here and never reset, so a flip stays applied to the copy
            // after mSelfieShouldFlip turns false.
            if(mSelfieShouldFlip)
                previewTextureCopy.setPostScale(mSelfieFlipX, mSelfieFlipY, 1);
            // Identity matrices make the copy fill the viewport set on the off-screen buffer.
            previewTextureCopy.draw(mIdentityMatrix, mIdentityMatrix);
        }

        //Go back to the default frame buffer
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public final void unloadTexture() {
        // Assumes loadTexture ran first; otherwise mPreviewOffScreen is null.
        mPreviewOffScreen.unloadTexture();
    }

}
