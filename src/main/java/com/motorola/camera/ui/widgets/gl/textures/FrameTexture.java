/*
 * Draws a solid quad with one RGBA color per corner, as a four-vertex triangle strip with no
 * texture image; loadTexture and unloadTexture do nothing. Colors are kept as 16 floats and can be
 * set from packed ints or GlToolBox.Color values. mVariant selects the shader: 0 uses shader 3,
 * and any other value uses shader 12 with a RADIUS of 1. Both paths set a ONE, ONE_MINUS_SRC_ALPHA
 * blend and reset it afterwards, and differ in layout size.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute.AttributeKey;
import com.motorola.camera.ui.widgets.gl.ProgramUniform.UniformKey;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.VboManager;
import com.motorola.camera.ui.widgets.gl.iRenderer;

public class FrameTexture extends Texture
{
    /**
     * Four RGBA groups, one per vertex. A setter given fewer than four colors leaves the later
     * groups unchanged.
     */
    public final float[] mColors = new float[16];

    public int mVariant;

    /**
     * setDropShadow only ever stores false here.
     */
    public boolean mHasDropShadow;

    public FrameTexture(iRenderer renderer, int color)
    {
        // One color is repeated for all four corners, giving a flat fill.
        this(renderer, new int[] { color, color, color, color });
    }

    public FrameTexture(iRenderer renderer, GlToolBox.Color color, int variant)
    {
        // The variant is normalized: 1 stays 1, and every other value becomes 0.
        this(renderer, new GlToolBox.Color[] { color, color, color, color }, variant == 1 ? 1 : 0);
    }

    /**
     * Int-color frames always use variant 0.
     */
    public FrameTexture(iRenderer renderer, int[] colors)
    {
        super(renderer);
        mVariant = 0;
        setColors(colors);
        initTexture();
    }

    public FrameTexture(iRenderer renderer, GlToolBox.Color[] colors, int variant)
    {
        super(renderer);
        mVariant = variant;
        setColors(colors);
        initTexture();
    }

    @Override
    public final PointF getLayoutSize()
    {
        // Variant 0 reports the scaled width and height as a new point. Other variants return the
        // mScaledSize object itself, not a copy.
        switch (mVariant) {
            case 0:
                return new PointF(
                        getScaledWidth(), getScaledHeight());
            default:
                return mScaledSize;
        }
    }

    public final void initTexture()
    {
        // Both branches are identical: clear the drop-shadow flag and reset the model matrix.
        switch (mVariant) {
            case 0:
                setDropShadow();
                Matrix.setIdentityM(mMMatrix, 0);
                return;
            default:
                setDropShadow();
                Matrix.setIdentityM(mMMatrix, 0);
                return;
        }
    }

    @Override
    public final void loadTexture()
    {
    }

    @Override
    public final void onDraw(float[] vpMatrix, float[] uvMatrix)
    {
        final float[] colors = mColors;
        final int variant = mVariant;
        final float[] modelMatrix = mMMatrix;
        final iRenderer renderer = mRenderer;
        final float[] matMvp = mMvpMatrix;
        switch (variant) {
            case 0:
                Matrix.setIdentityM(matMvp, 0);
                // ONE, ONE_MINUS_SRC_ALPHA is the premultiplied-alpha blend. It is restored by
                // resetBlendFunc at the end.
                GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                SurfaceTextureRenderer surfaceRenderer = ((SurfaceTextureRenderer) renderer);
                Shader program = surfaceRenderer.getShader(3);
                program.use();
                // Positions take 3 floats per vertex (a 12-byte stride) from the renderer's shared
                // vertex buffer.
                program.getProgramAttribute(AttributeKey.POSITION).set(3, 12, 0,
                        surfaceRenderer.getVboManager().getVboId(VboManager.VboType.VERTICES));

                multiplyMatrix(matMvp, modelMatrix, vpMatrix, uvMatrix);

                if (mHasDropShadow) {
                    throw null;
                }
                program.setUniformValue(UniformKey.MVP_MATRIX, matMvp);
                program.setUniformValue(UniformKey.OPACITY, mAlpha);

                // Colors take 4 floats per vertex (a 16-byte stride) straight from mColors.
                program.getProgramAttribute(AttributeKey.COLOR).set(4, 4 * 4, colors);

                program.pushAttributes();
                // Four strip vertices form the two triangles of the quad.
                GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                // Unbinding the buffer and resetting the blend keeps this draw's state from
                // leaking into later draws.
                GlToolBox.bindBuffer(0);
                surfaceRenderer.resetBlendFunc();
                return;
            default:
                Matrix.setIdentityM(matMvp, 0);
                GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                SurfaceTextureRenderer surfacyRenderer = ((SurfaceTextureRenderer) renderer);
                Shader programy = surfacyRenderer.getShader(12);
                programy.use();
                programy.getProgramAttribute(AttributeKey.POSITION).set(3, 12, 0,
                        surfacyRenderer.getVboManager().getVboId(VboManager.VboType.VERTICES));

                multiplyMatrix(matMvp, modelMatrix, vpMatrix, uvMatrix);

                if (mHasDropShadow) {
                    throw null;
                }
                programy.setUniformValue(UniformKey.MVP_MATRIX, matMvp);
                programy.setUniformValue(UniformKey.OPACITY, mAlpha);
                // Only the non-zero variant sets RADIUS, because only shader 12 is given one.
                programy.setUniformValue(UniformKey.RADIUS, 1f);

                programy.getProgramAttribute(AttributeKey.COLOR).set(4, 4 * 4, colors);

                programy.pushAttributes();
                GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlToolBox.bindBuffer(0);
                surfacyRenderer.resetBlendFunc();
                return;
        }
    }

    public final void setDropShadow()
    {
        final int variant = mVariant;
        final boolean hasDropShadow = false;
        switch (variant) {
            case 0:
                mHasDropShadow = hasDropShadow;
                return;
            default:
                mHasDropShadow = hasDropShadow;
                return;
        }
    }

    @Override
    public final void unloadTexture()
    {
    }

    /**
     * Packed ARGB ints are scaled to 0..1. For 0x80FF0000 this gives r 1.0, g 0, b 0 and a about
     * 0.502. More than four colors overflow the 16-float array.
     */
    public final synchronized void setColors(int[] colors)
    {
        for (int i = 0; i < colors.length; i++) {
            int j = i * 4;
            mColors[j + 0] = Color.red(colors[i]) / 255.0f;
            mColors[j + 1] = Color.green(colors[i]) / 255.0f;
            mColors[j + 2] = Color.blue(colors[i]) / 255.0f;
            mColors[j + 3] = Color.alpha(colors[i]) / 255.0f;
        }
    }

    /**
     * The float values are copied unscaled from each color's mValue. Both variant cases share the
     * same loop.
     */
    public final void setColors(GlToolBox.Color[] colors)
    {
        final int variant = mVariant;
        final float[] mColors = this.mColors;
        switch (variant) {
            case 0:
            default:
                for (int i = 0; i < colors.length; i++) {
                    int j = i * 4;
                    mColors[j + 0] = colors[i].mValue[0];
                    mColors[j + 1] = colors[i].mValue[1];
                    mColors[j + 2] = colors[i].mValue[2];
                    mColors[j + 3] = colors[i].mValue[3];
                }
                return;
        }
    }
}
