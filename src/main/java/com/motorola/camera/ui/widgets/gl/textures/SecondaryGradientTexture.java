package com.motorola.camera.ui.widgets.gl.textures;

import android.opengl.GLES30;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.VboManager;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * Gradient texture drawn in a single colour between two opacities.
 */
public final class SecondaryGradientTexture extends BatchDrawTexture {

    /**
     * Colour is copied rather than referenced, so editing mColor never changes the shared BLACK
     * constant. Both opacities are fixed at 0.5, so the gradient is flat unless those values
     * change.
     */
    public final float[] mColor = new float[4];
    public final float mOpacityFrom;
    public final float mOpacityTo;

    public SecondaryGradientTexture(final iRenderer renderer) {
        super(renderer);
        System.arraycopy(GlToolBox.Color.BLACK.mValue, 0, mColor, 0, 4);
        mOpacityFrom = 0.5f;
        mOpacityTo = 0.5f;
    }

    @Override
    public final void loadTexture() {
        /* Empty as we don't have any texture to load in here */
    }

    @Override
    public final void unloadTexture() {
        /* Empty as we don't have any texture to unload in here */
    }

    /**
     * No per-frame preparation is needed, so drawing always proceeds.
     */
    @Override
    public final boolean onPreDraw() {
        return true;
    }

    @Override
    public final Shader onProgramSetup() {
        /*
            Setup the shader, using the shared vertices buffer as source data
         */
        final SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mRenderer;
        // Shader slot 9 is looked up from the renderer's shared shaders, and use() must precede
        // setting attributes on it.
        final Shader shader = renderer.getShader(9);
        shader.use();

        // Supply the draw function with the array that holds 4 vertices of coordinates
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(3, 12, 0,
                renderer.getVboManager().getVboId(VboManager.VboType.VERTICES));

        // Attributes are pushed only after the position stride (12 bytes, three floats per vertex)
        // is bound to the shared vertex buffer.
        shader.pushAttributes();
        return shader;
    }

    /**
     * Unbinds the vertex buffer so later draws do not read this texture's source data.
     */
    @Override
    public final void onPostDraw() {
        GlToolBox.bindBuffer(0);
    }

    @Override
    public final void onRender(final Shader shader, float[] stMatrix, float[] vPMatrix) {
        final float[] mvpMatrix = mMvpMatrix;
        Matrix.setIdentityM(mvpMatrix, 0); // reset to identity
        Texture.multiplyMatrix(mvpMatrix, mMMatrix, stMatrix, vPMatrix);

        // Apply the projection and view transformations
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mvpMatrix);
        // mAlpha scales the whole quad on top of the from/to gradient opacities.
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR, mColor);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY_FROM, mOpacityFrom);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY_TO, mOpacityTo);

        // Draw the quad as a triangle strip
        GlToolBox.drawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
    }
}
