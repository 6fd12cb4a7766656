/*
 * Draws one quad in a solid RGBA color and passes direction flags to shader 8, which shades the
 * quad. loadTexture registers the four unit-square vertices as a VBO with the renderer's VBO
 * manager. onProgramSetup binds that VBO to the POSITION attribute. onRender sends the MVP,
 * opacity, color and diagonal, invert and factor flags, then draws a four-vertex triangle strip,
 * and onPostDraw unbinds the buffer. loadTexture must run before drawing, since
 * mVertexBuffer-style state here is the VBO id mVertexVbo, which stays 0 until then.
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


/**
 * Draws a single colored quad whose opacity fades along the configured direction.
 */
public final class GradientTexture
extends BatchDrawTexture {
    /**
     * Channels in the 0..1 range, filled once by a constructor and sent as the COLOR uniform on
     * every render.
     */
    public final float[] mColor;
    /**
     * Read on every render; only 6 and 8 set a flag, so any other value sends 0 for the diagonal
     * flag and for both vector flags.
     */
    public int mDirection;
    /**
     * Unit square in model space, as x, y, z per vertex, ordered (0,0), (1,0), (0,1), (1,1) so
     * that a four-vertex triangle strip covers it; mMMatrix supplies its size and placement.
     */
    public static final float[] VERTICES_DATA = new float[]{
            0.0f, 0.0f, 0f,
            1.0f, 0.0f, 0f,
            0.0f, 1.0f, 0f,
            1.0f, 1.0f, 0f
    };

    // VBO for texture size and position.
    public int mVertexVbo = 0;

    public GradientTexture(iRenderer renderer, int color) {
        super(renderer);
        mColor = new float[4];
        // Each channel is an 8-bit field, so dividing by 255 maps 255 to 1.0 and 128 to about
        // 0.502.
        mColor[0] = Color.red(color) / 255.0f;
        mColor[1] = Color.green(color) / 255.0f;
        mColor[2] = Color.blue(color) / 255.0f;
        mColor[3] = Color.alpha(color) / 255.0f;
        mDirection = 6;
    }

    public GradientTexture(iRenderer renderer) {
        super(renderer);
        mColor = new float[4];
        // Copies the four values into this texture's own array, so later writes to mColor leave
        // the shared WHITE constant unchanged.
        System.arraycopy(GlToolBox.Color.WHITE.mValue, 0, mColor, 0, 4);
        mDirection = 8;
    }

    /**
     * The returned id is kept in mVertexVbo, which onProgramSetup binds and unloadTexture deletes.
     */
    @Override
    public void loadTexture() {
        // Generate VBO for texture position and size
        mVertexVbo = ((SurfaceTextureRenderer) mRenderer).getVboManager().generateVbo(VERTICES_DATA);
    }

    @Override
    public void unloadTexture() {
        ((SurfaceTextureRenderer) mRenderer).getVboManager().deleteVbo(mVertexVbo);
        // Zeroed so that a deleted buffer id is not bound again before the next loadTexture.
        mVertexVbo = 0;
    }

    @Override
    public boolean onPreDraw() {
        return true;
    }

    @Override
    public Shader onProgramSetup() {
        // Setup the program
        Shader shader = ((SurfaceTextureRenderer) mRenderer).getShader(8);
        // The program must be in use before the attribute is set: three floats per vertex, a
        // 12-byte stride (3 × 4 bytes), offset 0 inside mVertexVbo.
        shader.use();

        // Set the vertex attributes
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(3, 12, 0, mVertexVbo);

        // Push the attributes
        shader.pushAttributes();

        return shader;
    }

    @Override
    public void onRender(Shader shader, float[] viewMatrix, float[] projectionMatrix) {
        // Set the vertex uniforms
        final float[] mvpMatrix = mMvpMatrix;
        // The identity reset is followed by multiplyMatrix, which fills the product of model, view
        // and projection, so nothing from the previous frame carries over.
        Matrix.setIdentityM(mvpMatrix, 0);

        multiplyMatrix(mvpMatrix, mMMatrix, viewMatrix, projectionMatrix);

        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR, mColor);
        // The constructor without a color uses direction 8, which gives diagonal 1 and zero
        // vectors; the color constructor uses 6, which gives diagonal 0 and (0, 1) for both
        // vectors.
        shader.setUniformValue(ProgramUniform.UniformKey.DIAGONAL,
            isDiagonal(mDirection) ? 1.f : 0.f);
        shader.setUniformValue(ProgramUniform.UniformKey.INVERT, new float[]{
            0.f,
            fadesAlongY(mDirection) ? 1.f : 0.f});
        shader.setUniformValue(ProgramUniform.UniformKey.FACTOR, new float[]{
            0.f,
            fadesAlongY(mDirection) ? 1.f : 0.f});

        // Draw the gradient quad
        GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onPostDraw() {
        // Binding buffer 0 clears this texture's VBO binding, so later draws do not read vertices
        // from it.
        GlToolBox.bindBuffer(0);
    }

    // Fade directions: 6 strongest at the bottom edge, fading upwards (the list edge glow); 8 along
    // the diagonal from the bottom left corner (the tooltip backdrop).
    private static boolean isDiagonal(int direction) {
        return direction == 8;
    }

    private static boolean fadesAlongY(int direction) {
        return direction == 6;
    }
}
