/*
 * Draws a shaded quad with shader 11: four vertices from the shared vertex VBO are drawn with
 * per-vertex RGBA colors, and radius, angle range, size, mask and dash values are passed as
 * uniforms. Colors are kept as normalized floats set by the constructors, setColor or setColors.
 * The object owns no GL texture, so loading and unloading do nothing.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.VboManager;
import com.motorola.camera.ui.widgets.gl.iRenderer;

public final class CircleTexture extends Texture {
    public int mMask;
    /**
     * Four vertices times RGBA, each component in the range 0 to 1.
     */
    public final float[] mColors = new float[16];
    /**
     * Start and end angle passed to the shader; the default covers 0 to 360.
     */
    public final float[] mAngles = {0.0f, 360.0f};
    public final float[] mSize = {1.0f, 1.0f};
    public boolean mHasDropShadow = false;
    public final float[] mDash = {0.0f, 0.0f};

    public CircleTexture(iRenderer renderer) {
        super(renderer);
        // By default every vertex is white.
        GlToolBox.Color[] colors = {GlToolBox.Color.WHITE, GlToolBox.Color.WHITE, GlToolBox.Color.WHITE, GlToolBox.Color.WHITE};
        for (int i = 0; i < 4; i++) {
            int offset = i * 4;
            this.mColors[offset] = colors[i].mValue[0];
            this.mColors[offset + 1] = colors[i].mValue[1];
            this.mColors[offset + 2] = colors[i].mValue[2];
            this.mColors[offset + 3] = colors[i].mValue[3];
        }
        android.opengl.Matrix.setIdentityM(this.mMMatrix, 0);
    }

    public final void setColor(int color) {
        int[] colors = {color, color, color, color};
        setColors(colors);
    }

    public CircleTexture(iRenderer renderer, int color) {
        super(renderer);
        int[] colors = {color, color, color, color};
        setColors(colors);
        android.opengl.Matrix.setIdentityM(this.mMMatrix, 0);
    }

    public final synchronized void setColors(int[] colors) {
        // Converts ARGB ints to normalized floats. Example: 0x80FF0000 becomes 1, 0, 0, 0.502.
        // With fewer than four entries, the remaining vertices keep their colors.
        for (int i = 0; i < colors.length; i++) {
            this.mColors[i * 4] = Color.red(colors[i]) / 255.0f;
            this.mColors[(i * 4) + 1] = Color.green(colors[i]) / 255.0f;
            this.mColors[(i * 4) + 2] = Color.blue(colors[i]) / 255.0f;
            this.mColors[(i * 4) + 3] = Color.alpha(colors[i]) / 255.0f;
        }
    }

    @Override
    public final void loadTexture() {
    }

    @Override
    public final void onDraw(float[] parentMatrix, float[] projectionMatrix) {
        android.opengl.Matrix.setIdentityM(this.mMvpMatrix, 0);
        // Sets the blend mode for this draw; resetBlendFunc at the end restores the renderer's
        // default.
        GlToolBox.blendFunc(770, 771);
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) this.mRenderer;
        Shader shader = renderer.getShader(11);
        shader.use();
        // Three floats per position with a 12-byte stride, read from the shared vertex VBO.
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION)
                .set(3, 12, 0, renderer.getVboManager().getVboId(VboManager.VboType.VERTICES));
        multiplyMatrix(this.mMvpMatrix, this.mMMatrix, parentMatrix, projectionMatrix);
        if (this.mHasDropShadow) {
            throw null;
        }
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, this.mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, this.mAlpha);
        // The radius is fixed at 1; the model matrix and mSize give the actual extent.
        shader.setUniformValue(ProgramUniform.UniformKey.RADIUS, 1.0f);
        shader.setUniformValue(ProgramUniform.UniformKey.ANGLES, this.mAngles);
        shader.setUniformValue(ProgramUniform.UniformKey.SIZE, this.mSize);
        shader.setUniformValue(ProgramUniform.UniformKey.MASK, this.mMask);
        shader.setUniformValue(ProgramUniform.UniformKey.DASH, this.mDash);
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.COLOR).set(4, 16, this.mColors);
        shader.pushAttributes();
        // Draws the four vertices, then unbinds the buffer so later draws do not pick up this VBO.
        GlToolBox.drawArrays(5, 0, 4);
        GlToolBox.bindBuffer(0);
        renderer.resetBlendFunc();
    }

    @Override
    public final void unloadTexture() {
    }
}
