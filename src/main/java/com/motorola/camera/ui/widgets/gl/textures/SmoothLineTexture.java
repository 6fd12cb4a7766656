/*
 * Draws a short straight line as a bitmap texture: a vertical stroke through the centre of a
 * square 18 density units wide, turned by the given rotation about that centre. The bitmap is
 * built lazily: loadTexture and unloadTexture mark it stale, and the next onPreDraw rebuilds it
 * before the base draw path runs. Because the background is transparent, blending takes the paint
 * colour as a constant blend colour.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.opengl.GLES20;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;


/**
 * A smooth line texture implementation
 */
public final class SmoothLineTexture extends BitmapTexture {
    /**
     * Values for mTextureState; any value other than TEXTURE_ARC_UPDATED, including the initial 0,
     * makes onPreDraw rebuild the bitmap.
     */
    private static final int TEXTURE_ARC_UPDATING = 1;
    private static final int TEXTURE_ARC_UPDATED = 3;

    /**
     *  Color and size
     */
    public final int mBgColor;
    public final Paint mPaint;
    public final float mDensity;
    public final float mSize;
    public final float mRotation;

    /**
     * Texture updating state
     */
    public int mTextureState;

    /**
     * Ctor
     */
    public SmoothLineTexture(final iRenderer renderer, final int color,
            final float rotation) {
        super(renderer);
        mPaint = new Paint();
        mDensity = ((SurfaceTextureRenderer)mRenderer).getSurfaceDensity();
        mBgColor = Color.TRANSPARENT;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setAntiAlias(true);
        // The stroke is one density unit wide but never under 1 pixel, with flat ends and
        // anti-aliasing.
        mPaint.setStrokeWidth(Math.max(1f * mDensity, 1));
        mPaint.setColor(color);

        mSize = 18f * mDensity;
        // Rotation in degrees, applied opposite to Canvas.rotate's positive direction.
        mRotation = rotation;
    }

    @Override
    public synchronized boolean onPreDraw() {
        // Runs under the instance lock shared with load and unload, so a rebuild cannot interleave
        // with a state reset.
        if (mTextureState != TEXTURE_ARC_UPDATED) {
            updateTexture();
        }
        return super.onPreDraw();
    }

    @Override
    public void setBlendFunc() {
        int src;
        int dst = GLES20.GL_ONE_MINUS_SRC_ALPHA;
        // mBgColor is always transparent, so the else branch runs and the paint colour's channels
        // become the GL constant blend colour, used as the source factor.
        if (mBgColor != 0) {
            src = GLES20.GL_SRC_ALPHA;
        } else {
            int color = mPaint.getColor();
            GLES20.glBlendColor(Color.red(color), Color.green(color),
                    Color.blue(color), Color.alpha(color));
            GlToolBox.checkGlError("glBlendColor");
            src = GLES20.GL_CONSTANT_COLOR;
        }
        GlToolBox.blendFunc(src, dst);
    }

    @Override
    public void resetBlendFunc() {
        ((SurfaceTextureRenderer)mRenderer).resetBlendFunc();
    }

    /**
     * Update the texture
     */
    public final void updateTexture() {
        // At density 3 the bitmap is 54 by 54 pixels, and the line runs at x 27 from y 3 to y 51
        // before it is rotated about (27, 27).
        int size = (int)mSize;

        Bitmap arcIcon =  Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);

        Path vLine = new Path();
        vLine.reset();

        float offset = 0.5f * mSize;
        float vPadding = 1f * mDensity;
        vLine.moveTo(offset, vPadding);
        vLine.lineTo(offset, mSize - vPadding);

        Canvas iconCanvas = new Canvas(arcIcon);
        // SRC mode writes the background colour over every pixel, so the new bitmap starts fully
        // transparent.
        iconCanvas.drawColor(mBgColor, PorterDuff.Mode.SRC);
        iconCanvas.rotate(-mRotation, offset, offset);
        iconCanvas.drawPath(vLine, mPaint);

        setBitmap(arcIcon, true);

        mTextureState = TEXTURE_ARC_UPDATED;
    }

    @Override
    public synchronized void loadTexture() {
        super.loadTexture();

        mTextureState = TEXTURE_ARC_UPDATING;
    }

    @Override
    public synchronized void unloadTexture() {
        super.unloadTexture();

        mTextureState = TEXTURE_ARC_UPDATING;
    }

    @Override
    public String toString() {
        String s = super.toString();
        s += ", textureState:" + textureStateName(mTextureState);
        return s;
    }

    private static String textureStateName(int textureState) {
        switch (textureState) {
            case TEXTURE_ARC_UPDATING:
                return "TEXTURE_ARC_UPDATING";
            case TEXTURE_ARC_UPDATED:
                return "TEXTURE_ARC_UPDATED";
            default:
                return String.valueOf(textureState);
        }
    }
}
