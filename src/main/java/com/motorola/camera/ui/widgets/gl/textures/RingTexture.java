package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.VboManager;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * Part of a ring drawn from a center origin.
 */
public final class RingTexture extends BatchDrawTexture {

    /** Flag the VBO to be deleted. */
    public boolean mDeleteTex;
    /** Vbo id of the vertices and normals. */
    public int mVbo = 0;
    /** Number of vertices for the drawing. */
    public final int mVerticesCount;
    /** opengl array set for setting the color, avoiding local variable creation each draw call. */
    public final float[] mColor;
    /**
     * Start and end angles in degrees of the drawn arc; 0 to 360 is a full ring.
     */
    public float[] mAngles;
    /**
     * Shader size uniform, one value per axis.
     */
    public final float[] mSize;

    /** Constructor.
     * @inheritDoc
     * @see Texture#Texture(iRenderer)
     */
    public RingTexture(iRenderer renderer, int color) {
        super(renderer);
        // Four vertices make one quad drawn as a triangle strip.
        mVerticesCount = 4;
        mColor = new float[4];
        mAngles = new float[]{0, 360};
        mSize = new float[]{1.0f, 1.0f};

        Matrix.setIdentityM(mMMatrix, 0);

        synchronized (this) {
            // Colors are stored as 0..1 floats for the shader, e.g. 255 becomes 1.0.
            mColor[0] = Color.red(color) / 255f;
            mColor[1] = Color.green(color) / 255f;
            mColor[2] = Color.blue(color) / 255f;
            mColor[3] = Color.alpha(color) / 255f;
        }
    }

    /**
     * Delete the VBO id.
     * <br>Thread safe.
     */
    public final synchronized void deleteTexture() {
        if (mDeleteTex) {
            ((SurfaceTextureRenderer)mRenderer).getVboManager().deleteVbo(mVbo);
            mVbo = 0;
            mDeleteTex = false;
        }
    }

    /**
     * Create the VBO id for vertices and texture coordinates.
     */
    @Override
    public final synchronized void loadTexture() {
        // An existing VBO is flagged so deleteTexture actually frees it before a new one is taken.
        if (mVbo != 0) {
            mDeleteTex = true;
        }
        deleteTexture();
        mVbo = ((SurfaceTextureRenderer)mRenderer).getVboManager().getVboId(VboManager.VboType.VERTICES_NORMALS);
        // Cleared again because the fresh VBO must not be deleted on the next pre draw.
        mDeleteTex = false;
    }

    /** Compute batch render. */
    @Override
    public final void onPostDraw() {
        // Unbinds the buffer so later draws do not read from this VBO.
        GlToolBox.bindBuffer(0);
    }

    /** Prepare render. */
    @Override
    public final boolean onPreDraw() {
        synchronized (this) {
            if (mDeleteTex) {
                deleteTexture();
                return false;
            }
            return true;
        }
    }

    /** Initialize the shader with default attributes / uniforms. */
    @Override
    public final synchronized Shader onProgramSetup() {
        final Shader shader = ((SurfaceTextureRenderer)mRenderer).getShader(18);
        shader.use();
        // Stride 20 bytes is five floats per vertex; position is the first three.
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(3, 20, 0, mVbo);

        shader.pushAttributes();
        return shader;
    }

    /**
     * Render.
     * @param shader program to use to render the texture.
     * @param vMatrix view matrix.
     * @param pMatrix projection matrix.
     */
    @Override
    public final synchronized void onRender(Shader shader, float[] vMatrix, float[] pMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // Model matrix times view and projection into mMvpMatrix for the shader.
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, vMatrix, pMatrix);

        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR, mColor);
        shader.setUniformValue(ProgramUniform.UniformKey.ANGLES, mAngles);
        shader.setUniformValue(ProgramUniform.UniformKey.SIZE, mSize);

        // Texture coordinates start at byte 12, after the three position floats.
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD).set(2, 20, 12, mVbo);

        shader.pushAttributes();
        GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVerticesCount);
    }

    /**
     * Set orientation and reset the pre scale to half the scaled size.
     * @inheritDoc
     * @see Texture#setDisplayOrientation(int)
     */
    @Override
    public final void setDisplayOrientation(int degree) {
        mDisplayOrientation = degree;

        // Pre scale is half the size because the quad spans -1..1.
        setPreScale(mScaledSize.x / 2f, mScaledSize.y / 2f);
    }

    /**
     * Free the VBO id.
     * <br>Thread safe.
     * @inheritDoc
     * @see Texture#unloadTexture()
     */
    @Override
    public final synchronized void unloadTexture() {
        // Only a real VBO is flagged; deleteTexture is a no-op otherwise.
        if (mVbo != 0) {
            mDeleteTex = true;
        }
        deleteTexture();
    }
}
