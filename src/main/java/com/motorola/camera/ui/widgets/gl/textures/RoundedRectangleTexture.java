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
 * Rounded rectangle with four colors and possible drop shadow on the border.
 */
public final class RoundedRectangleTexture extends Texture {
    public float[] mSize;
    public float mRadius;
    public float mAspect = 1.0f;

    /** Rectangle colors. */
    public final float[] mColors = new float[4 * 4];

    /** Rectangle has a drop shadow on the edge. */
    public boolean mHasDropShadow;

    /**
     * Constructor.
     * @inheritDoc
     * @see Texture#Texture(iRenderer)
     */
    public RoundedRectangleTexture(iRenderer renderer, int color) {
        super(renderer);

        setColors(new int[]{ color, color, color, color });
        mHasDropShadow = false;
        Matrix.setIdentityM(mMMatrix, 0);

        setRadius(0f);
    }

    @Override
    public final void loadTexture() {
        // Nothing to do
    }

    @Override
    public final void unloadTexture() {
        // Nothing to do
    }

    /**
    * Compute draw time.
    * @param vMatrix view matrix.
    * @param pMatrix projection matrix.
    */
    @Override
    public final void onDraw(float[] vMatrix, float[] pMatrix) {
        //
        // Set Model View Projection matrix.
        //
        Matrix.setIdentityM(mMvpMatrix, 0);

        // Standard alpha blending; resetBlendFunc at the end restores the renderer default.
        GlToolBox.blendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        SurfaceTextureRenderer renderer = ((SurfaceTextureRenderer)mRenderer);

        final Shader shader = renderer.getShader(13);

        shader.use();
        // Stride 12 bytes is three position floats per vertex, shared from the VBO manager.
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(3, 12, 0, renderer.getVboManager().getVboId(VboManager.VboType.VERTICES));

        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, vMatrix, pMatrix);

        if (mHasDropShadow) {
            throw new NullPointerException();
        }
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        shader.setUniformValue(ProgramUniform.UniformKey.SIZE, mSize);

        float colorR = Color.red(0) / 255f;
        float colorG = Color.green(0) / 255f;
        float colorB = Color.blue(0) / 255f;
        float colorA = Color.alpha(0) / 255f;
        float[] colorV = new float[]{ colorR, colorG, colorB, colorA };
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR, colorV);
        shader.setUniformValue(ProgramUniform.UniformKey.FACTOR, 0.0f);

        // One RGBA color per vertex, four floats so 16 bytes each, taken from mColors.
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.COLOR).set(4, 16, mColors);
        shader.pushAttributes();

        //
        // Draw the rectangle.
        //
        GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbind so the client-side color array and later draws are not mixed with this VBO.
        GlToolBox.bindBuffer(0);

        ((SurfaceTextureRenderer)mRenderer).resetBlendFunc();
    }

    /**
     * Set the rectangle color.
     * @param colors colors to set each vertex to.
     */
    public final synchronized void setColors(int[] colors) {
        // Up to four colors fit in mColors; each takes four slots, so colors[i] fills indices 4i
        // to 4i+3.
        for (int i = 0; i < colors.length; i++) {
            mColors[i * 4 + 0] = Color.red(colors[i]) / 255f;
            mColors[i * 4 + 1] = Color.green(colors[i]) / 255f;
            mColors[i * 4 + 2] = Color.blue(colors[i]) / 255f;
            mColors[i * 4 + 3] = Color.alpha(colors[i]) / 255f;
        }
    }

    /** Set the post scale with z kept at 1 and update the corner aspect. */
    @Override
    public final void setPostScale(float scale, float v, float v1) {
        // Z is forced to 1 whatever is passed.
        super.setPostScale(scale, v, 1);

        // Aspect is height over width; guarded against a zero width.
        if (getScaledWidth() > 0) {
            mAspect = getScaledHeight()/getScaledWidth();
        }

        // Recomputes the size uniform with the new aspect.
        setRadius(mRadius);
    }

    /** Set the corner radius, clamped to [0, 1]. */
    public final void setRadius(float radius) {
        // Example: radius 0.25 with aspect 2 gives size {0.5, 0.75}.
        radius = Math.max(0, Math.min(radius, 1));
        mRadius = radius;
        mSize = new float[]{ 1 - mAspect * radius, 1 - radius };
    }

    /** Keep the scale at 1 and update the corner aspect. */
    @Override
    public final void setScale(float scale, float v) {
        // The scale arguments are ignored and the scale stays at 1.
        super.setScale(1, 1);

        if (getScaledWidth() > 0) {
            mAspect = getScaledHeight()/getScaledWidth();
        }

        setRadius(mRadius);
    }
}
