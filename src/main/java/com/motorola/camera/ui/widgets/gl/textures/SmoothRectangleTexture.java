/*
 * Draws a flat-colored rectangle shape on the GL surface by passing a four-vertex quad and shape
 * parameters (color, background color, radius, line width, half-size, alpha flag) to shader 14 of
 * the SurfaceTextureRenderer. The shader does the shaping. setRect or setSize must run before
 * drawing, because they fill the vertex array and half-size that onDraw reads. setColor and
 * setBgColor store colors as normalized RGBA. The color, rect and line-width setters share the
 * instance lock with onDraw.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

public class SmoothRectangleTexture extends Texture {
    @Nullable
    public RectWrapper mRect;
    /**
     * Four x,y,z vertices of a triangle strip: (left,bottom), (right,bottom), (left,top),
     * (right,top); setRect writes only x and y, so each z entry stays 0.
     */
    public final float[] mVertices = new float[12];
    public final float[] mColor = new float[4];
    public final float[] mBgColor = new float[4];
    /**
     * Half-width and negated half-height of the rect, sent as the SIZE uniform; starts at 1,1
     * until setRect runs.
     */
    public final float[] mSize = new float[]{1.0f, 1.0f};
    public float mRadius;
    public float mLineWidth = 0.0f;
    public int mAlphaChange;

    public SmoothRectangleTexture(@NonNull iRenderer renderer, int color) {
        super(renderer);
        setColor(color);
        mVisible = false;
        Matrix.setIdentityM(mMMatrix, 0);
    }

    public final synchronized void setBgColor(int bgColor) {
        // Each 0..255 channel maps to 0..1, e.g. an alpha of 0x80 becomes about 0.502.
        mBgColor[0] = (float) Color.red(bgColor) / 255.0f;
        mBgColor[1] = (float) Color.green(bgColor) / 255.0f;
        mBgColor[2] = (float) Color.blue(bgColor) / 255.0f;
        mBgColor[3] = (float) Color.alpha(bgColor) / 255.0f;
    }

    public final synchronized void setColor(int color) {
        mColor[0] = (float) Color.red(color) / 255.0f;
        mColor[1] = (float) Color.green(color) / 255.0f;
        mColor[2] = (float) Color.blue(color) / 255.0f;
        mColor[3] = (float) Color.alpha(color) / 255.0f;
    }

    public SmoothRectangleTexture(@NonNull iRenderer renderer, @NonNull GlToolBox.Color color) {
        super(renderer);
        setColor(color);
        mVisible = false;
        Matrix.setIdentityM(mMMatrix, 0);
    }

    public final synchronized void setBgColor(@NonNull GlToolBox.Color bgColor) {
        System.arraycopy(bgColor.mValue, 0, mBgColor, 0, 4);
    }

    public final synchronized void setColor(@NonNull GlToolBox.Color color) {
        System.arraycopy(color.mValue, 0, mColor, 0, 4);
    }

    @Override
    public final float getScaledWidth() {
        // Requires setRect or setSize to have run first, since mRect is read without a null check
        // here.
        return mRect.width();
    }

    @Override
    public final float getScaledHeight() {
        return mRect.height();
    }

    @NonNull
    @Override
    public final PointF getLayoutSize() {
        if (mRect != null) {
            return new PointF(mRect.width(), mRect.height());
        }
        return new PointF(0, 0);
    }

    @Override
    public synchronized void loadTexture() {
    }

    @Override
    public void unloadTexture() {
    }

    @Override
    public synchronized void onDraw(@NonNull float[] vpMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // Source factor GL_ONE treats the output as premultiplied; the renderer's default blend is
        // restored at the end of onDraw.
        GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        Shader shader = ((SurfaceTextureRenderer) mRenderer).getShader(14);
        shader.use();
        final ProgramAttribute attributePosition = shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        // Three floats per vertex, starting at index 0 of mVertices.
        attributePosition.set(3, 0, mVertices);
        shader.pushAttributes();

        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, vpMatrix, projectionMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR, mColor);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR_BG, mBgColor);
        shader.setUniformValue(ProgramUniform.UniformKey.RADIUS, mRadius);
        shader.setUniformValue(ProgramUniform.UniformKey.LINE_WIDTH, mLineWidth);
        shader.setUniformValue(ProgramUniform.UniformKey.SIZE, mSize);
        shader.setUniformValue(ProgramUniform.UniformKey.ALPHA_CHANGE, mAlphaChange);

        // Four strip vertices form two triangles covering the quad.
        GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlToolBox.bindBuffer(0);

        ((SurfaceTextureRenderer) mRenderer).resetBlendFunc();
    }

    public final synchronized void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public final synchronized void setRect(@NonNull RectWrapper rect) {
        mRect = rect;
        // The quad extends 2 units past the rect on every side, e.g. left -50 and right 50 give x
        // from -52 to 52.
        mVertices[0] = mVertices[6] = mRect.mRectF.left - 2.0f;
        mVertices[1] = mVertices[4] = mRect.mRectF.bottom - 2.0f;
        mVertices[7] = mVertices[10] = mRect.mRectF.top + 2.0f;
        mVertices[3] = mVertices[9] = mRect.mRectF.right + 2.0f;

        mSize[0] = mRect.mRectF.width() / 2.0f;
        mSize[1] = -mRect.mRectF.height() / 2.0f;

        // Marks the geometry as changed for the base Texture.
        mRectDirty = true;
    }

    public final synchronized void setSize(float width, float height) {
        // Builds a rect centered on the origin, e.g. setSize(100, 40) puts its edges at x = ±50
        // and y = ±20.
        mRect = new RectWrapper(-width / 2.0f, height / 2.0f, width / 2.0f, -height / 2.0f);
        setRect(mRect);
    }

    @Override
    public synchronized RectWrapper getRect() {
        return super.getRect();
    }
}
