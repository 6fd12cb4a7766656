/*
 * Draws one flat-colored rectangle through shader 16 of the renderer, with uniforms that mark out
 * a middle module area, a top guide and a hollow cut-out inside it. setRect supplies the quad
 * corners and half-size, and setModuleSizes derives the middle size and top guide from that
 * half-size. setHollowSize then uses the rectangle top, mLineWidth and the middle size, so the
 * three are meant to run in that order. The setters and onDraw lock the instance, so a draw does
 * not interleave with a setter's update.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ProgramAttribute.AttributeKey;
import com.motorola.camera.ui.widgets.gl.ProgramUniform.UniformKey;
import com.motorola.camera.ui.widgets.gl.Shader;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

public final class FrontDisplayFlashTexture extends Texture {
    public float mBottomAlpha;
    /**
     * RGBA in the 0..1 range, filled by setColor.
     */
    public final float[] mColor;
    public float mHollowTop;
    public float mLineWidth;
    public final float[] mMiddleSize;
    /**
     * Half width in x and negated half RectF height in y, set by setRect and used as the reference
     * for the guide and hollow offsets.
     */
    public final float[] mSize;
    public float mTopGuide;
    /**
     * Four xyz vertices for a triangle strip, ordered left-bottom, right-bottom, left-top,
     * right-top; the z entries are never written and stay 0.
     */
    public final float[] mVertices;
    public final float[] mHollowSize;
    public RectWrapper mRect;

    /**
     * When true and the hollow is not as tall as the module, setHollowSize leaves its top margin
     * at 0.
     */
    public boolean isTripodMode = false;

    public FrontDisplayFlashTexture(iRenderer renderer, int color) {
        super(renderer);
        mVertices = new float[12];
        mColor = new float[4];
        mSize = new float[]{1, 1};
        mMiddleSize = new float[]{1, 1};
        mHollowSize = new float[]{1, 1};
        mTopGuide = 0;
        mHollowTop = 0;
        mLineWidth = 0;
        mBottomAlpha = 1;
        setColor(color);
        // Hidden until a caller makes it visible.
        mVisible = false;
        Matrix.setIdentityM(mMMatrix, 0);
    }

    @Override
    public synchronized RectWrapper getRect() {
        return super.getRect();
    }

    @Override
    public float getScaledWidth() {
        return mRect.width();
    }

    @Override
    public float getScaledHeight() {
        return mRect.height();
    }

    @Override
    public PointF getLayoutSize() {
        return new PointF(mRect.width(), mRect.height());
    }

    @Override
    public synchronized void onDraw(float[] vpMatrix, float[] projection) {
        Matrix.setIdentityM(mMvpMatrix, 0);

        // A source factor of ONE means mColor is blended as premultiplied; the renderer's default
        // blend is restored at the end so later textures are unaffected.
        GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        SurfaceTextureRenderer surfaceRenderer = (SurfaceTextureRenderer) mRenderer;
        Shader program = surfaceRenderer.getShader(16);

        program.use();
        program.getProgramAttribute(AttributeKey.POSITION).set(3, 0, mVertices);
        program.pushAttributes();

        multiplyMatrix(mMvpMatrix, mMMatrix, vpMatrix, projection);
        program.setUniformValue(UniformKey.MVP_MATRIX, mMvpMatrix);
        program.setUniformValue(UniformKey.OPACITY, mAlpha);
        program.setUniformValue(UniformKey.OPACITY_BOTTOM, mBottomAlpha);
        program.setUniformValue(UniformKey.COLOR, mColor);
        program.setUniformValue(UniformKey.TOP_GUIDE, mTopGuide);
        program.setUniformValue(UniformKey.MIDDLE_SIZE, mMiddleSize);
        program.setUniformValue(UniformKey.HOLLOW_SIZE, mHollowSize);
        program.setUniformValue(UniformKey.HOLLOW_TOP, mHollowTop);

        // Four strip vertices form two triangles covering the rectangle; the buffer binding is
        // cleared afterwards.
        GlToolBox.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlToolBox.bindBuffer(0);

        surfaceRenderer.resetBlendFunc();
    }

    @Override
    public synchronized void loadTexture() {
    }

    @Override
    public void unloadTexture() {
    }

    public synchronized void setRect(RectWrapper rect) {
        mRect = rect;
        // Fills only x and y of each vertex, matching the corner order described on mVertices.
        mVertices[0] = mVertices[6] = mRect.mRectF.left;
        mVertices[1] = mVertices[4] = mRect.mRectF.bottom;
        mVertices[7] = mVertices[10] = mRect.mRectF.top;
        mVertices[3] = mVertices[9] = mRect.mRectF.right;
        mSize[0] = mRect.mRectF.width() / 2;
        // RectF.height() is bottom minus top, so for a rect whose top is numerically larger (as
        // built in setModuleSizes) this y half-size comes out positive.
        mSize[1] = -mRect.mRectF.height() / 2;
        mRectDirty = true;
    }

    public synchronized void setColor(int color) {
        // Each 0..255 channel is scaled to 0..1, so a red channel of 255 becomes 1.0.
        mColor[0] = (float) Color.red(color) / 255.0f;
        mColor[1] = (float) Color.green(color) / 255.0f;
        mColor[2] = (float) Color.blue(color) / 255.0f;
        mColor[3] = (float) Color.alpha(color) / 255.0f;
    }

    public synchronized void setModuleSizes(float width, float height) {
        // Top is +h/2 and bottom -h/2, so RectF height is -h and mMiddleSize becomes {w/2, h/2};
        // for 1080x1440 that is {540, 720}.
        RectF rect = new RectF(-width / 2.0f, height / 2.0f, width / 2.0f, -height / 2.0f);
        mMiddleSize[0] = rect.width() / 2;
        mMiddleSize[1] = -rect.height() / 2;

        // A module as tall as the rectangle needs no guide; otherwise the guide sits below the top
        // half-height by half the spare height minus the non-widescreen offset, which needs
        // setRect to have run so mSize and mRect are set.
        if (mMiddleSize[1] == mSize[1]) {
            mTopGuide = 0;
        } else {
            SurfaceTextureRenderer surfaceRenderer = (SurfaceTextureRenderer) mRenderer;
            float yOffsetIfNotWideScreen = ((LayoutManager) surfaceRenderer.getLayoutManager()).getYOffsetIfNotWideScreen();

            mTopGuide = mSize[1] - ((getScaledHeight() - height) / 2 - yOffsetIfNotWideScreen);
        }
    }

    public synchronized void setHollowSize(float width, float height) {
        float yMargin = 0;
        // A zero width or height clears the hollow entirely.
        if (width != 0 && height != 0) {
            RectF rect = new RectF(-width / 2.0f, mRect.mRectF.top, width / 2.0f, mRect.mRectF.top - height);
            // The hollow half-size is inset by the line width: 400x200 with mLineWidth 4 gives
            // {196, 96}.
            mHollowSize[0] = rect.width() / 2 - mLineWidth;
            mHollowSize[1] = -rect.height() / 2 - mLineWidth;

            // A hollow as tall as the module is centered in the spare vertical space; otherwise,
            // outside tripod mode, it drops below the indicator bar margin scaled by surface
            // density.
            if (mMiddleSize[1] == height / 2.0f) {
                SurfaceTextureRenderer surfaceRenderer = (SurfaceTextureRenderer) mRenderer;
                float yOffsetIfNotWideScreen = ((LayoutManager) surfaceRenderer.getLayoutManager()).getYOffsetIfNotWideScreen();

                yMargin = (this.getScaledHeight() - height) / 2 - yOffsetIfNotWideScreen;
            } else if (!isTripodMode){
                SurfaceTextureRenderer surfaceRenderer = (SurfaceTextureRenderer) mRenderer;
                float indicatorBarAndTopMargin = ((LayoutManager) surfaceRenderer.getLayoutManager()).getIndicatorBarAndTopMargin();

                yMargin = indicatorBarAndTopMargin * surfaceRenderer.getSurfaceDensity();
            }

            // Measured down from the top half-height by the line width and the chosen margin.
            mHollowTop = mSize[1] - mLineWidth - yMargin;

        } else {
            mHollowSize[0] = 0;
            mHollowSize[1] = 0;
            mHollowTop = 0;
        }
    }
}
