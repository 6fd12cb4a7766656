package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.media.Image;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.mcf.McfAuxFrameData;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.VboManager;
import com.motorola.camera.ui.widgets.gl.iRenderer;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

// Class Implementation

/**
 * A texture that handles YUV data directly.
 */
public final class YuvTexture extends Texture {
    public final int[] mTextureID = {-1, -1};
    public int mVbo = 0;
    public boolean mUpdateVbo = false;
    public float[] mVerticesData;

    public int mOrientationOffset;

    public boolean mDirty;

    public boolean mFirstFrame;

    public byte[] mYBuffer;
    public byte[] mUVBuffer;

    public boolean mHasCalledTexImage2D;
    public PointF mOldScaledSize;

    public YuvTexture(final iRenderer glRenderer) {
        super(glRenderer);
        Matrix.setIdentityM(mMMatrix, 0);
        mOldScaledSize = new PointF();
        // Null vertices select the shared default YUV quad.
        setVertices(null);
    }

    /**
     * Copy Constructor.
     *
     * @param other other texture to copy from.
     */
    public YuvTexture(final YuvTexture other) {
        super(other);
        // The texture ids and VBO id are shared with the other instance, not duplicated, so
        // unloading either one frees them for both.
        mTextureID[0] = other.mTextureID[0];
        mTextureID[1] = other.mTextureID[1];
        mVbo = other.mVbo;
        mOldScaledSize = new PointF();
        mOrientationOffset = other.mOrientationOffset;
        mFirstFrame = other.mFirstFrame;
        setVertices(other.mVerticesData);
    }

    /**
     * Set Yuv data to be displayed.
     * @param image The Yuv data as a special android format single frame buffer structure.
     * @param orientationOffset The orientation offset.
     * @param isFrontFacing did we take the image with the front facing camera.
     */
    public final synchronized void setYuvData(final Image image, final int orientationOffset,
                                        final int isFrontFacing) {
        mScaledSize.set(image.getWidth(), image.getHeight());

        // Flag dirt
        mDirty = true;

        // Mirror the image on the y axis on the CLI display or when isFrontFacing is 0
        final boolean isCli = ((SurfaceTextureRenderer)mRenderer).isCliDisplay();
        // A Y scale of -1 mirrors the image vertically, applied before the rotation.
        final float scaleY = isCli || (isFrontFacing == 0) ? -1.0f : 1.0f;

        // Reset matrixes and update display orientation
        mOrientationOffset = orientationOffset;
        setPreScale(1, scaleY);
        setPreRotation(mOrientationOffset, 0.0f, 0.0f, -1.0f);

        // Fetch the different planes
        final Image.Plane[] planes = image.getPlanes();

        final ByteBuffer yPlane = planes[0].getBuffer();
        final ByteBuffer uPlane = planes[1].getBuffer();
        final ByteBuffer vPlane = planes[2].getBuffer();
        copyBuffers(yPlane, uPlane, vPlane, image.getWidth(), image.getHeight(),
                planes[0].getRowStride());
    }

    /**
     * Set Yuv data to be displayed.
     * @param aux Yuv data as a special McfAuxFrameData type.
     * @param orientationOffset The orientation offset.
     * @param isFrontFacing did we take the image with the front facing camera.
     */
    public final synchronized void setYuvData(final McfAuxFrameData aux, final int orientationOffset,
                                        final int isFrontFacing) {
        mScaledSize.set(aux.getWidth(), aux.getHeight());

        // Flag dirt
        mDirty = true;

        // Mirror the image on the y axis on the CLI display or when isFrontFacing is 0
        final boolean isCli = ((SurfaceTextureRenderer)mRenderer).isCliDisplay();
        final float scaleY = isCli || (isFrontFacing == 0) ? -1.0f : 1.0f;

        // Reset matrixes and update display orientation
        mOrientationOffset = orientationOffset;
        setPreScale(1, scaleY);
        setPreRotation(mOrientationOffset, 0.0f, 0.0f, -1.0f);

        // Fetch the different planes
        final java.nio.ByteBuffer yPlane = java.nio.ByteBuffer.wrap(aux.getLuma());
        final java.nio.ByteBuffer uPlane = java.nio.ByteBuffer.wrap(aux.getChroma());
        // Both chroma views wrap the same array, so the last-byte read from "U" takes the array's
        // last byte.
        final java.nio.ByteBuffer vPlane = java.nio.ByteBuffer.wrap(aux.getChroma());
        copyBuffers(yPlane, uPlane, vPlane, aux.getWidth(), aux.getHeight(), aux.getStride());
    }

    private void setVertices(final float[] verticesData) {
        synchronized (this) {
            if (verticesData == null) {
                // Null vertices data means we want to use default vertices
                mVerticesData = null;
                mUpdateVbo = true;
                return;
            }

            // Init once or update if necessary
            if (mVerticesData == null || verticesData.length != mVerticesData.length) {
                mVerticesData = new float[verticesData.length];
            }

            // Copy contents just to be sure to avoid any external change
            System.arraycopy(verticesData, 0, mVerticesData, 0, verticesData.length);
            mUpdateVbo = true;
        }
    }

    public final void copyBuffers(
            final ByteBuffer yPlane,
            final ByteBuffer uPlane,
            final ByteBuffer vPlane,
            final int width,
            final int height,
            final int rowStride) {

        final int uPlaneRemaining = uPlane.remaining();
        final int vPlaneRemaining = vPlane.remaining();

        // Also check the stride here, if row stride is > width, we need copy the data per row,
        // so we cannot just use the get() function
        final int uvWidth = width;
        final int uvHeight = height;
        final int uvs = uvWidth * uvHeight;
        // The UV buffer holds the whole V plane plus one byte; interleaved VU data from the V
        // plane stops one byte short of the final U sample.
        final int uvLen = vPlaneRemaining + 1;
        if (mYBuffer == null || mYBuffer.length != uvs) {
            mYBuffer = new byte[uvs];
        }
        if (mUVBuffer == null || mUVBuffer.length != uvLen) {
            mUVBuffer = new byte[uvLen];
        }

        // With padded rows each row is copied on its own, and the padding bytes are dropped; for
        // example width 1000 with stride 1024 drops 24 bytes per row.
        if (uvWidth < rowStride) {
            for (int row = 0; row < uvHeight; row++) {
                yPlane.position(row * rowStride);
                yPlane.get(mYBuffer, row * uvWidth, uvWidth);
            }
            int currLength = 0;
            // Chroma has height/2 rows. The last row is copied separately with one byte fewer,
            // since the V plane ends before the final U byte.
            for (int row = 0; row < uvHeight / 2 - 1; row++) {
                vPlane.position(row * rowStride);
                vPlane.get(mUVBuffer, currLength, uvWidth);
                currLength += uvWidth;
            }
            vPlane.position((uvHeight / 2 - 1) * rowStride);
            vPlane.get(mUVBuffer, currLength, uvWidth - 1);
            // The V plane does not include the last U pixel, we got to get it separately from
            // the other plane
            uPlane.position(uPlaneRemaining - 1);
            // That final U byte is the last byte of the U plane; it completes the last interleaved
            // pair.
            uPlane.get(mUVBuffer, uvWidth - 1 + currLength, 1);
        } else {
            yPlane.get(mYBuffer);
            vPlane.get(mUVBuffer, 0, vPlaneRemaining);
            // The V plane does not include the last U pixel, we got to get it separately from
            // the other plane
            uPlane.position(uPlaneRemaining - 1);
            uPlane.get(mUVBuffer, vPlaneRemaining, 1);
        }

        // Positions are reset so the same buffers can be read again from the start.
        yPlane.position(0);
        uPlane.position(0);
        vPlane.position(0);
    }

    //**********************************************************************************************
    // Inherited Methods
    //**********************************************************************************************

    @Override
    public final synchronized PointF getLayoutSize() {
        // Handle rotation
        final PointF size = mScaledSize;
        // At 90 or 270 degrees the width and height swap for layout.
        return (mOrientationOffset == 0 || mOrientationOffset == 180) ? size : new PointF(size.y, size.x);
    }

    @Override
    public final synchronized void loadTexture() {
        GlToolBox.activeTexture(GLES20.GL_TEXTURE3);
        mTextureID[0] = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
        GlToolBox.activeTexture(GLES20.GL_TEXTURE4);
        mTextureID[1] = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);

        // Init vbo
        mUpdateVbo = true;
        mFirstFrame = false;
    }

    @Override
    public final synchronized void onDraw(final float[] vpMatrix, final float[] projMatrix) {
        // Dismiss if texture is not yet set
        if (mTextureID[0] == -1) {
            return;
        }

        if (mDirty) {
            loadYuvTex();
            mFirstFrame = true;
        }

        // Nothing is drawn until at least one frame has been uploaded since loadTexture.
        if (!mFirstFrame) {
            return;
        }

        // check if we need to update the VBO
        if (mUpdateVbo) {
            SurfaceTextureRenderer renderer = (SurfaceTextureRenderer)mRenderer;
            // The old VBO is deleted before a new one is made, including one from the copy
            // constructor or the shared default id.
            renderer.getVboManager().deleteVbo(mVbo);

            // generate new vbo
            if (mVerticesData != null) {
                mVbo = renderer.getVboManager().generateVbo(mVerticesData);

            } else {
                mVbo = renderer.getVboManager().getVboId(VboManager.VboType.YUV_VERTICES_NORMALS);
            }
            mUpdateVbo = false;
        }

        // Reset matrix
        Matrix.setIdentityM(mMvpMatrix, 0);

        final Shader shader = ((SurfaceTextureRenderer)mRenderer).getShader(6);
        shader.use();

        multiplyMatrix(mMvpMatrix, mMMatrix, vpMatrix, projMatrix);

        configureShader(shader);

        if (mVerticesData == null) {
            GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        } else {
            // Each quad takes 16 floats, four vertices of (x, y, u, v), drawn as its own 4-vertex
            // strip.
            for (int i = 0; i < mVerticesData.length / 16; i++) {
                GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, i * 4, 4);
            }
        }

        // Clean
        GlToolBox.bindBuffer(0);
    }

    @Override
    public final synchronized void unloadTexture() {
        // clear buffers
        mYBuffer = null;
        mUVBuffer = null;
        mDirty = false;
        mHasCalledTexImage2D = false;
        // Clearing the old size forces a full glTexImage2D after a reload.
        mOldScaledSize = new PointF();

        // Delete textures and reset id
        if (mTextureID[0] != -1) {
            GlToolBox.deleteTexture(mTextureID[0]);
            mTextureID[0] = -1;
        }
        if (mTextureID[1] != -1) {
            GlToolBox.deleteTexture(mTextureID[1]);
            mTextureID[1] = -1;
        }

        // Delete vbo
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer)mRenderer;
        renderer.getVboManager().deleteVbo(mVbo);
        mVbo = 0;
    }

    public final void configureShader(final Shader shader) {
        // Set texture id
        GlToolBox.activeTexture(GLES20.GL_TEXTURE3);
        GlToolBox.bindTexture(GLES20.GL_TEXTURE_2D, mTextureID[0]);

        GlToolBox.activeTexture(GLES20.GL_TEXTURE4);
        GlToolBox.bindTexture(GLES20.GL_TEXTURE_2D, mTextureID[1]);

        // Position is 2 floats at offset 0 and the texture coordinate is 2 floats at offset 8,
        // with a 16-byte stride, matching the 4-float vertices.
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(2, 16, 0, mVbo);
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD).set(2,
                16, 8, mVbo);
        shader.pushAttributes();

        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        // The sampler uniforms take the texture unit numbers 3 and 4, not the texture ids; they
        // must match the units bound above.
        shader.setUniformValue(ProgramUniform.UniformKey.Y_TEXTURE, 3);
        shader.setUniformValue(ProgramUniform.UniformKey.UV_TEXTURE, 4);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
    }

    public final void loadYuvTex() {
        // Only update in place when the previous size is known and unchanged
        final boolean usePartialUpdate = mHasCalledTexImage2D
                && !mOldScaledSize.equals(0, 0)
                && Objects.equals(mOldScaledSize, mScaledSize);

        // Load Y data
        final java.nio.ByteBuffer yBuffer = ByteBuffer.wrap(mYBuffer);
        final java.nio.ByteBuffer uvBuffer = ByteBuffer.wrap(mUVBuffer);

        // Configure texture
        // Specifies byte-alignment in memory for texture data
        int glVersion = GlToolBox.sVersion;
        // Rows are tightly packed, and odd widths are not multiples of 4, so the default alignment
        // of 4 would skew the rows.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GlToolBox.checkGlError("glPixelStorei");
        GlToolBox.activeTexture(GLES20.GL_TEXTURE3);
        GlToolBox.bindTexture(GLES20.GL_TEXTURE_2D, mTextureID[0]);
        if (usePartialUpdate) {
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0,
                    (int) mScaledSize.x,
                    (int) mScaledSize.y,
                    GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE,
                    yBuffer);
            GlToolBox.checkGlError("glTexSubImage2D");
        } else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                    (int) mScaledSize.x,
                    (int) mScaledSize.y,
                    0, GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE,
                    yBuffer);
            GlToolBox.checkGlError("glTexImage2D");
            mHasCalledTexImage2D = true;
        }

        // Load UV data
        GlToolBox.activeTexture(GLES20.GL_TEXTURE4);
        GlToolBox.bindTexture(GLES20.GL_TEXTURE_2D, mTextureID[1]);
        if (usePartialUpdate) {
            // Chroma is half size in each direction, with two bytes per texel (luminance and
            // alpha), holding one interleaved chroma pair.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0,
                    (int) mScaledSize.x / 2,
                    (int) mScaledSize.y / 2,
                    GLES20.GL_LUMINANCE_ALPHA,
                    GLES20.GL_UNSIGNED_BYTE,
                    uvBuffer);
            GlToolBox.checkGlError("glTexSubImage2D");
        } else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA,
                    (int) mScaledSize.x / 2,
                    (int) mScaledSize.y / 2,
                    0, GLES20.GL_LUMINANCE_ALPHA,
                    GLES20.GL_UNSIGNED_BYTE,
                    uvBuffer);
            GlToolBox.checkGlError("glTexImage2D");
        }

        // The size is recorded after upload so the next frame can tell whether a partial update is
        // allowed.
        mOldScaledSize.set(mScaledSize.x, mScaledSize.y);

        // Flag clean
        mDirty = false;
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        result.append(super.toString());
        result.append(", mTextureID=");
        result.append(Arrays.toString(mTextureID));
        result.append(", mVbo=");
        result.append(mVbo);
        result.append(", mOrientationOffset=");
        result.append(mOrientationOffset);
        result.append(", mDirty=");
        result.append(mDirty);
        result.append(", mYBuffer=");
        result.append(Arrays.toString(mYBuffer));
        result.append(", mUVBuffer=");
        result.append(Arrays.toString(mUVBuffer));
        return result.toString();
    }
}
