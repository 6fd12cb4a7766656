/*
 * Renders off-screen in two layers: an inner OffScreenTexture that is the only thing drawn, and a
 * separately built framebuffer with a 4x multisampled RGBA8 color texture and a 4x multisampled
 * depth/stencil renderbuffer. Width and height must be set before loadTexture, which loads the
 * inner texture and then builds the multisampled framebuffer; while either is zero, loading and
 * drawing do nothing. unloadTexture releases the inner texture and each multisampled handle,
 * resetting it to zero so a later loadTexture can rebuild it.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.iRenderer;

public final class OffScreenMultisampleRenderer extends Texture {
    public final OffScreenTexture mInputOffScreen;
    public boolean mResize = false;
    public int mFramebuffer;
    public int mColorTextureMultiSampled;
    public int mDepthStencilRbo;
    public int mWidth;
    public int mHeight;
    /**
     * Passed as both matrices to the inner texture in place of the caller's matrices, which draw
     * ignores.
     */
    public final float[] mIdentityMatrix = new float[16];

    public OffScreenMultisampleRenderer(iRenderer renderer) {
        super(renderer);
        Matrix.setIdentityM(mMMatrix, 0);
        mInputOffScreen = new OffScreenTexture(mRenderer);
        Matrix.setIdentityM(mIdentityMatrix, 0);
    }

    /**
     * Draws nothing itself; the overridden draw below delegates to the inner texture instead.
     */
    @Override
    public final void onDraw(float[] mvMatrix, float[] mvpMatrix) {
    }

    @Override
    public final void draw(float[] mvMatrix, float[] mvpMatrix) {
        // A zero size means loadTexture returned early and built nothing, so there is nothing to
        // draw.
        if (mWidth == 0 || mHeight == 0) {
            return;
        }

        mInputOffScreen.draw(mIdentityMatrix, mIdentityMatrix);
    }

    @Override
    public final void unloadTexture() {
        if (mInputOffScreen != null) {
            mInputOffScreen.unloadTexture();
        }
        // Each handle is deleted only when nonzero and then zeroed, so a second unload, or one
        // before any load, issues no GL deletes.
        if (mFramebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFramebuffer}, 0);
            GlToolBox.checkGlError("glDeleteFramebuffers");
            mFramebuffer = 0;
        }
        if (mColorTextureMultiSampled != 0) {
            if (mColorTextureMultiSampled != 0) {
                GLES20.glDeleteTextures(1, new int[]{mColorTextureMultiSampled}, 0);
                GlToolBox.checkGlError("glDeleteMultisampleTextures");
            }
            mColorTextureMultiSampled = 0;
        }
        if (mDepthStencilRbo != 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{mDepthStencilRbo}, 0);
            GlToolBox.checkGlError("glDeleteRenderbuffers");
            mDepthStencilRbo = 0;
        }
    }

    @Override
    public final synchronized void loadTexture() {
        if (mWidth == 0 || mHeight == 0) {
            return;
        }

        mInputOffScreen.loadTexture();
        // The inner texture loads first; the multisampled framebuffer is then sized from this
        // object's own mWidth and mHeight, not from the inner texture's size.
        initializeFramebuffer();
        mResize = false;
    }

    public final void initializeFramebuffer() {
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GlToolBox.checkGlError("glGenFramebuffers");
        mFramebuffer = framebuffers[0];
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);

        int width = mWidth;
        int height = mHeight;

        // 4x multisampled RGBA8 color attachment
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GlToolBox.checkGlError("glGenTextures");
        // glTexStorage2DMultisample acts on the texture bound to the multisample target and
        // allocates immutable storage, so a new size needs a new texture; for example 1920x1080 at
        // 4 samples of 4 bytes is 33,177,600 bytes.
        GLES20.glBindTexture(GLES31.GL_TEXTURE_2D_MULTISAMPLE, textures[0]);
        GlToolBox.checkGlError("glBindTexture");
        // The final true fixes sample locations, which is required when a multisample texture
        // shares a framebuffer with a multisample renderbuffer; otherwise the framebuffer is
        // reported as incomplete multisample.
        GLES31.glTexStorage2DMultisample(GLES31.GL_TEXTURE_2D_MULTISAMPLE, 4, GLES30.GL_RGBA8,
                width, height, true);
        GlToolBox.checkGlError("glTexStorage2DMultisample");
        GLES20.glBindTexture(GLES31.GL_TEXTURE_2D_MULTISAMPLE, 0);
        GlToolBox.checkGlError("glBindTexture");
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES31.GL_TEXTURE_2D_MULTISAMPLE, textures[0], 0);
        GlToolBox.checkGlError("glFramebufferTexture2D");
        mColorTextureMultiSampled = textures[0];

        // 4x multisampled depth/stencil attachment
        int[] renderbuffers = new int[1];
        GLES20.glGenRenderbuffers(1, renderbuffers, 0);
        GlToolBox.checkGlError("glGenRenderbuffers");
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffers[0]);
        GlToolBox.checkGlError("glBindRenderbuffer");
        // The sample count of 4 matches the color texture, since attachments with differing sample
        // counts make the framebuffer incomplete.
        GLES30.glRenderbufferStorageMultisample(GLES20.GL_RENDERBUFFER, 4,
                GLES30.GL_DEPTH24_STENCIL8, mWidth, mHeight);
        GlToolBox.checkGlError("glRenderbufferStorageMultisample");
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GlToolBox.checkGlError("glBindRenderbuffer");
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES30.GL_DEPTH_STENCIL_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, renderbuffers[0]);
        GlToolBox.checkGlError("glFramebufferRenderbuffer");
        mDepthStencilRbo = renderbuffers[0];

        // check FBO status
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GlToolBox.checkGlError("glCheckFramebufferStatus");
        // An incomplete framebuffer is only logged; the handles are still stored and kept.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("OffScreenMultisampleRenderer", "Failed to create Framebuffer: " + status);
        }

        // Restores the default framebuffer so later draws do not land in this one.
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public final String toString() {
        return "OffScreenMultisampleRenderer" +
                '(' + hashCode() + "){" +
                super.toString() +
                ' ' +
                "size:" + mWidth + 'x' + mHeight +
                ' ' +
                "mResize:" + mResize +
                '}';
    }
}
