/*
 * Draws one solid-colored triangle with OpenGL ES 2.0. The constructor turns the color into
 * per-vertex RGBA floats and resets the model matrix, loadTexture uploads the three vertex
 * positions into a VBO, onDraw binds shader 3 with that VBO and the color array and draws, and
 * unloadTexture deletes the VBO. loadTexture must run before onDraw so mVertexVbo names a real
 * buffer, and mRenderer must be a SurfaceTextureRenderer because every GL method casts it.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

// Class Implementation

/**
 * Creates a triangle object to be displayed on the gl screen.
 */
public final class TriangleTexture extends Texture {

    // Static Constants
    public static final float[] VERTICES_DATA = {
            // X, Y, Z
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            0.0f, 1.0f, 0.0f
    };

    // Member Variables
    public final float[] mColors = new float[3 * 4];
    /**
     * Zero means no buffer is held; loadTexture sets it and unloadTexture puts it back to zero.
     */
    public int mVertexVbo = 0;

    public boolean mHasDropShadow;

    /**
     * Creates a new Triangle.
     * @param glRenderer The gl renderer.
     * @param color The color of the triangle.
     */
    public TriangleTexture(iRenderer glRenderer, final int color) {
        super(glRenderer);
        // The same color is given to all three vertices, so the triangle is one flat color.
        final int[] colors = {color, color, color};
        synchronized (this) {
            // RGBA components per vertex
            for (int index = 0; index < 3; ++index) {
                // Each channel is scaled from 0..255 to 0..1, e.g. color 0x80FF0000 gives red 1.0,
                // green 0.0, blue 0.0 and alpha 128/255 ≈ 0.502.
                mColors[index * 4] = Color.red(colors[index]) / 255.0f;
                mColors[index * 4 + 1] = Color.green(colors[index]) / 255.0f;
                mColors[index * 4 + 2] = Color.blue(colors[index]) / 255.0f;
                mColors[index * 4 + 3] = Color.alpha(colors[index]) / 255.0f;
            }
        }
        mHasDropShadow = false;
        // With an identity model matrix the triangle keeps the VERTICES_DATA coordinates until
        // mMMatrix is changed.
        Matrix.setIdentityM(mMMatrix, 0);
    }

    //**********************************************************************************************
    // Inherited Methods
    //**********************************************************************************************

    @Override
    public final void loadTexture() {
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer)mRenderer;
        mVertexVbo = renderer.getVboManager().generateVbo(VERTICES_DATA);
    }

    @Override
    public final void onDraw(float[] vpMatrix, float[] projMatrix) {
        // Init MVP matrix
        Matrix.setIdentityM(mMvpMatrix, 0);

        // Optimize to this standard blend
        GlToolBox.blendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mRenderer;

        // Set shader and vertices attributes
        final Shader shader = renderer.getShader(3);
        shader.use();
        // Three floats per vertex, so the stride is 3 × 4 = 12 bytes, starting at offset 0 in the
        // VBO.
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(3, 12, 0, mVertexVbo);

        multiplyMatrix(mMvpMatrix, mMMatrix, vpMatrix, projMatrix);

        if (mHasDropShadow) {
            throw null;
        } else {
            shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        }

        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);

        // Four floats per vertex, so the stride is 4 × 4 = 16 bytes, read from the mColors array.
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.COLOR).
                set(4, 16, mColors);

        shader.pushAttributes();

        // Three vertices in a strip make exactly one triangle.
        GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 3);

        GlToolBox.bindBuffer(0);

        // reset to default blend
        renderer.resetBlendFunc();
    }

    @Override
    public final void unloadTexture() {
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer)mRenderer;
        renderer.getVboManager().deleteVbo(mVertexVbo);
        // Zero matches the starting state, so a later loadTexture creates a new buffer.
        mVertexVbo = 0;
    }
}
