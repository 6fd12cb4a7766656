/*
 * Draws a rectangle with arc corners using uniforms alone. setRect stores the rectangle and builds
 * a four-vertex quad slightly larger than it. onDraw feeds that quad to shader 15 as a triangle
 * strip, together with color, background color, radius, line width and half-size. No GL texture is
 * created, so loadTexture and unloadTexture do nothing.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.GlToolBox.Color;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute.AttributeKey;
import com.motorola.camera.ui.widgets.gl.ProgramUniform.UniformKey;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

public final class ArcRectangleTexture extends Texture {

    /**
     * Four vertices of x, y, z in strip order bottom-left, bottom-right, top-left, top-right; z
     * stays 0.
     */
    public final float[] mVertices = new float[12];
    public final float[] mColor = new float[4];
    public final float[] mBgColor = new float[4];
    /**
     * Half width and negated half height of the rectangle, both set by setRect.
     */
    public final float[] mSize = {1, 1};
    public RectWrapper mRect;
    public float mLineWidth = 0;
    public float mRadius;

    /**
     * Constructor
     * @param renderer The renderer
     */
    public ArcRectangleTexture(iRenderer renderer) {
        super(renderer);
        // start with the semi-transparent white color
        synchronized (this) {
            float[] value = Color.TRANSPARENT_05_WHITE.mValue;
            mColor[0] = value[0];
            mColor[1] = value[1];
            mColor[2] = value[2];
            mColor[3] = value[3];
        }
        // Starts hidden. mRect starts null, so getScaledWidth and getScaledHeight need setRect to
        // have run first.
        mVisible = false;
        Matrix.setIdentityM(mMMatrix, 0);
    }

    @Override
    public PointF getLayoutSize() {
        if (mRect != null) {
            return new PointF(mRect.width(), mRect.height());
        }
        return new PointF(0, 0);
    }

    @Override
    public synchronized RectWrapper getRect() {
        return super.getRect();
    }

    @Override
    public float getScaledHeight() {
        return mRect.height();
    }

    @Override
    public float getScaledWidth() {
        return mRect.width();
    }

    @Override
    public synchronized void loadTexture() {
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] projMatrix) {
        android.opengl.Matrix.setIdentityM(mMvpMatrix, 0);
        // Premultiplied-alpha blending; the renderer's default blending is restored after the
        // draw.
        GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        //Get the shader
        Shader rectShader = ((SurfaceTextureRenderer)mRenderer).getShader(15);

        //Use our shader
        rectShader.use();

        //Shader attributes
        rectShader.getProgramAttribute(AttributeKey.POSITION).set(3, 0, mVertices);
        // The position attribute set just above reads the client-side mVertices array with stride
        // 0, not a VBO.
        rectShader.pushAttributes();

        //Calculate and set the MVP matrix
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projMatrix);
        rectShader.setUniformValue(UniformKey.MVP_MATRIX, mMvpMatrix);

        //Uniforms
        rectShader.setUniformValue(UniformKey.OPACITY, mAlpha);
        rectShader.setUniformValue(UniformKey.COLOR, mColor);
        rectShader.setUniformValue(UniformKey.COLOR_BG, mBgColor);
        rectShader.setUniformValue(UniformKey.RADIUS, mRadius);
        rectShader.setUniformValue(UniformKey.LINE_WIDTH , mLineWidth);
        rectShader.setUniformValue(UniformKey.SIZE,  mSize);
        rectShader.setUniformValue(UniformKey.ALPHA_CHANGE, 0);

        //Draw the arc
        GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbinds the array buffer so later draws do not read from a stale VBO.
        GlToolBox.bindBuffer(0);

        //Reset blend func
        ((SurfaceTextureRenderer)mRenderer).resetBlendFunc();
    }

    @Override
    public void unloadTexture() {
    }

    public synchronized void setRect(RectWrapper rect) {
        mRect = rect;

        // The quad extends 2 units past each edge, with y growing upward. Example: left 10, right
        // 110, top 60, bottom 20 gives x from 8 to 112 and y from 18 to 62. height() is then -40,
        // so mSize becomes {50, 20}.
        mVertices[0] = mVertices[6] = ((RectF)mRect.mRectF).left    - 2;
        mVertices[1] = mVertices[4] = ((RectF)mRect.mRectF).bottom  - 2;
        mVertices[7] = mVertices[10] = ((RectF)mRect.mRectF).top     + 2;
        mVertices[3] = mVertices[9] = ((RectF)mRect.mRectF).right   + 2;

        mSize[0] = ((RectF)mRect.mRectF).width() / 2;
        mSize[1] = -((RectF)mRect.mRectF).height() / 2;

        // Flags the base class that the rectangle has changed.
        mRectDirty = true;
    }
}
