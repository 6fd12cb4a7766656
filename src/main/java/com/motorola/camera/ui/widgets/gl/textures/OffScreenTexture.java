/*
 * Manages a render-to-texture target: an RGBA texture and a 16-bit depth renderbuffer attached to
 * one framebuffer, plus a shared quad VBO used to draw the result. setSize only records the size
 * and raises mResize; the GL objects are rebuilt lazily by resizeTexture, which unloads everything
 * and loads again, and which draw and getFb call before using them. onDraw draws the texture as a
 * four-vertex strip with shader 5 sampling unit 5, and mMask picks which opacity uniforms are
 * sent. readPixels copies the framebuffer contents back into memory.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.VboManager;
import com.motorola.camera.ui.widgets.gl.iRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * OffScreenTexture represents a 2D texture. It renders to an off-screen RGBA texture {@link
 * OffScreenTexture#getFb()} method can be used to acquire the associated framebuffer.
 */
public final class OffScreenTexture extends Texture {
    private static final String TAG = "OffScreenTexture";
    /**
     * Per-vertex color for mask mode 4: four components for each of the four strip vertices.
     */
    public final float[] mColors = new float[16];
    public int mWidth;
    public int mHeight;
    public int mRenderTex;
    public int mFb;
    public int mDepthRb;
    public int mVbo = 0;
    public boolean mResize = false;
    /**
     * Four floats sent unchanged as the shape-change uniform on every draw.
     */
    public final float[] mShapeChange = { 0f, 0f, 0f, 0f };
    /**
     * Selects the shader mask mode; modes 2 to 5 send extra opacity uniforms, any other value
     * sends only the mode itself.
     */
    public int mMask = 0;
    public float mOpacityFrom = 0F;
    public float mOpacityTo = 0F;
    public float mOpacityFrom2 = 0F;
    public float mOpacityTo2 = 0F;
    public float mOpacityBottom = 0F;
    public float mDarkness = 1;

    public OffScreenTexture(iRenderer renderer) {
        super(renderer);
        Matrix.setIdentityM(mMMatrix, 0);
    }

    @Override
    public final synchronized void onDraw(float[] mvMatrix, float[] mvpMatrix) {
        // reset mvpMatrix
        Matrix.setIdentityM(mMvpMatrix, 0);

        // Source color is added without being multiplied by its alpha, the blend setup for
        // premultiplied-alpha content.
        GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        Shader program = ((SurfaceTextureRenderer)mRenderer).getShader(5);
        program.use();

        // bind render texture
        GlToolBox.activeTexture(GLES20.GL_TEXTURE5);
        // Unit 5 matches both the unit loadTexture creates the texture on and the TEXTURE uniform
        // set below.
        GlToolBox.bindTexture(GLES20.GL_TEXTURE_2D, mRenderTex);

        // mesh shader
        program.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(
                3, 20, 0, mVbo);
        // The VBO is interleaved with a 20-byte stride: three position floats (12 bytes), then two
        // texture coordinates starting at offset 12.
        program.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD).set(
                2, 20, 12, mVbo);
        program.pushAttributes();

        multiplyMatrix(mMvpMatrix, mMMatrix, mvMatrix, mvpMatrix);

        program.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        program.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        // Modes 2 and 3 turn pixel distances into fractions of the texture height or width; for
        // example mOpacityFrom 270 with mHeight 1080 sends 0.25.
        if (mMask == 2) {
            program.setUniformValue(ProgramUniform.UniformKey.OPACITY_FROM, mOpacityFrom / mHeight);
            program.setUniformValue(ProgramUniform.UniformKey.OPACITY_TO, mOpacityTo / mHeight);
        } else if (mMask == 3) {
            program.setUniformValue(ProgramUniform.UniformKey.OPACITY_FROM, mOpacityFrom / mWidth);
            program.setUniformValue(ProgramUniform.UniformKey.OPACITY_TO, mOpacityTo / mWidth);
        } else if (mMask == 4) {
            // Mode 4 also supplies per-vertex colors and a second width-based range.
            program.getProgramAttribute(ProgramAttribute.AttributeKey.COLOR).set(4, 16, mColors);
            program.pushAttributes();
            program.setUniformValue(ProgramUniform.UniformKey.OPACITY_FROM, mOpacityFrom / mWidth);
            program.setUniformValue(ProgramUniform.UniformKey.OPACITY_TO, mOpacityTo / mWidth);
            program.setUniformValue(ProgramUniform.UniformKey.OPACITY_FROM2, mOpacityFrom2 / mWidth);
            program.setUniformValue(ProgramUniform.UniformKey.OPACITY_TO2, mOpacityTo2 / mWidth);
        } else if (mMask == 5) {
            // Mode 5 passes the raw values without dividing by the size.
            program.setUniformValue(ProgramUniform.UniformKey.OPACITY_FROM, mOpacityFrom);
            program.setUniformValue(ProgramUniform.UniformKey.OPACITY_TO, mOpacityTo);
            program.setUniformValue(ProgramUniform.UniformKey.OPACITY_BOTTOM, mOpacityBottom);
        }
        program.setUniformValue(ProgramUniform.UniformKey.MASK, mMask);

        // sample from texture unit 5
        program.setUniformValue(ProgramUniform.UniformKey.TEXTURE, 5);
        program.setUniformValue(ProgramUniform.UniformKey.SHAPE_CHANGE, mShapeChange);

        program.setUniformValue(ProgramUniform.UniformKey.DARKNESS, mDarkness);

        GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlToolBox.bindBuffer(0);
    }

    @Override
    public final void draw(float[] mvMatrix, float[] mvpMatrix) {
        // A pending size change is applied first, so a frame never draws a texture of the old
        // size.
        if (mResize) {
            resizeTexture();
        }

        // After a resize to zero, loadTexture builds nothing and mFb stays zero, so drawing is
        // skipped.
        if (mFb != 0) {
            super.draw(mvMatrix, mvpMatrix);
        }
    }

    @Override
    public final void unloadTexture() {
        // Each handle is deleted only when nonzero and then zeroed, so repeated unloads are
        // harmless and loadTexture can regenerate them.
        if (mFb != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFb}, 0);
            GlToolBox.checkGlError("glDeleteFramebuffers");
            mFb = 0;
        }
        if (mRenderTex != 0) {
            GlToolBox.deleteTexture(mRenderTex);
            mRenderTex = 0;
        }
        // The VBO was obtained from the VboManager, so it is handed back to it rather than deleted
        // here.
        if (mVbo != 0) {
            ((SurfaceTextureRenderer)mRenderer).getVboManager().deleteVbo(mVbo);
            mVbo = 0;
        }
        if (mDepthRb != 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{mDepthRb}, 0);
            GlToolBox.checkGlError("glDeleteRenderbuffers");
            mDepthRb = 0;
        }
    }

    @Override
    public final synchronized void loadTexture() {
        // A zero size leaves every handle at zero and mResize unchanged; resizeTexture clears the
        // flag in that case.
        if (mWidth == 0 || mHeight == 0) {
            return;
        }

        // create render texture
        GlToolBox.activeTexture(GLES20.GL_TEXTURE5);
        // glTexImage2D below applies to the texture bound on the active unit; null data only
        // allocates storage, e.g. 1080x1920 RGBA takes 8,294,400 bytes.
        mRenderTex = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
        // set the size of the texture and put in gl texture manager
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlToolBox.checkGlError("glTexImage2D");

        // get vbo id for FBO render quad
        mVbo = ((SurfaceTextureRenderer)mRenderer).getVboManager().getVboId(VboManager.VboType
                .FBO_VERTICES_NORMALS);

        // create render buffer and bind 16-bit depth buffer
        createDepthBuffer();

        // create frame buffer and bind texture
        createFrameBuffer();

        // The framebuffer is created last because it attaches the texture and depth buffer made
        // before it.
        mResize = false;
    }

    /**
     * Set the texture size.
     *
     * @param width  the new view width
     * @param height the new view height
     */
    public final synchronized void setSize(final int width, final int height) {
        // No GL calls are made here, so the rebuild waits for the next draw or getFb on the GL
        // thread; being synchronized, this never interleaves with loadTexture.
        mResize = true;
        mWidth = width;
        mHeight = height;
    }

    public final Point getSize() {
        return new Point(mWidth, mHeight);
    }

    @Override
    public final void setDisplayOrientation(int rotation) {
        // Rescales from the current size, which setSize does not do on its own.
        mDisplayOrientation = rotation;
        setViewScale();
    }

    /**
     * Recreate the FBO.
     */
    public final void resizeTexture() {
        if (!mResize) {
            return;
        }
        unloadTexture();
        loadTexture();
        // Needed when the new size is zero: loadTexture then returns before clearing mResize, and
        // without this line every frame would unload and reload again.
        mResize = false;
    }

    public final void createDepthBuffer() {
        int width = mWidth;
        int height = mHeight;
        int[] renderbuffers = new int[1];
        GLES20.glGenRenderbuffers(1, renderbuffers, 0);
        GlToolBox.checkGlError("glGenRenderbuffers");
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffers[0]);
        GlToolBox.checkGlError("glBindRenderbuffer");
        // Depth only, 16 bits, with no stencil; the renderbuffer is left bound after allocation.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16,
                width, height);
        GlToolBox.checkGlError("glRenderbufferStorage");
        mDepthRb = renderbuffers[0];
    }

    public final void createFrameBuffer() {
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GlToolBox.checkGlError("glGenFramebuffers");
        // mRenderTex and mDepthRb must already exist, as loadTexture creates them before calling
        // this.
        mFb = framebuffers[0];
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, mFb);

        // specify texture as color attachment
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mRenderTex, 0);
        GlToolBox.checkGlError("glFramebufferTexture2D");

        // attach render buffer as depth buffer
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, mDepthRb);
        GlToolBox.checkGlError("glFramebufferRenderbuffer");

        // check FBO status
        int fboStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GlToolBox.checkGlError("glCheckFramebufferStatus");
        // An incomplete framebuffer is only logged; mFb keeps its nonzero value, so draw still
        // proceeds.
        if (fboStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "Failed to create FBO: " + fboStatus);
        }

        // Restores the default framebuffer so the caller's next draws do not land in this one.
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Set the correct viewport based on the Texture size.
     */
    public final void setViewPort() {
        Point size = getSize();
        // Covers the whole texture, so call it after binding getFb() and before rendering into it.
        GLES20.glViewport(0, 0, size.x, size.y);
        GlToolBox.checkGlError("glViewport");
    }

    /**
     * Scales the model matrix to the correct scale based on the size.
     */
    public final void setViewScale() {
        // The pre-scale is half the size on each axis; a 1080x1920 texture gives 540 and 960.
        setPreScale((float) mWidth / 2f, (float) mHeight / 2f);
    }

    public final int getFb() {
        // Applies any pending resize so the caller gets the framebuffer for the current size, or
        // zero when that size is zero.
        if (mResize) {
            resizeTexture();
        }

        return mFb;
    }

    @Override
    public final String toString() {
        return "OffScreenTexture" +
                '(' + hashCode() + "){" +
                super.toString() +
                ' ' +
                "size:" + mWidth + 'x' + mHeight +
                ' ' +
                "mResize:" + mResize +
                '}';
    }

    public final Buffer readPixels() {
        int[] oldFb = new int[1];

        // The current binding is saved so it can be restored afterward; binding and restoring are
        // skipped when mFb is already bound.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFb, 0);
        GlToolBox.checkGlError("glGetIntegerv");
        if (oldFb[0] != mFb) {
            GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, mFb);
        }

        // Four bytes per RGBA pixel, so 1080x1920 needs 8,294,400 bytes; glReadPixels starts at
        // the lower-left corner, so the first row in the buffer is the bottom row of the image.
        final ByteBuffer buf = ByteBuffer.allocate(mWidth * mHeight * 4);

        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        GlToolBox.checkGlError("glReadPixels");

        if (oldFb[0] != mFb) {
            GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFb[0]);
        }

        // Rewinding sets the position back to zero so the caller reads from the first pixel.
        return buf.rewind();
    }
}
