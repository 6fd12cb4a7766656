package com.motorola.camera.ui.widgets.gl.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import androidx.core.content.ContextCompat;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

// Class Implementation

public class XmlTexture extends BitmapTexture {

    // Member Variables
    public float mScaleHeight;
    public float mScaleWidth;
    public int mResId = -1;
    public int mColor = Color.WHITE;
    // 1: needs update, 3: up to date
    public int mTextureState;

    public boolean mFixedSize = false;

    public XmlTexture(final iRenderer glRenderer) {
        super(glRenderer);
    }

    public XmlTexture(final iRenderer glRenderer, final int resId) {
        super(glRenderer);
        mResId = resId;
    }

    /**
     * Sets the color of the texture (only vectors are affected)
     *
     * @param color the color to apply
     */
    public final void setColor(final int color) {
        if (mColor != color) {
            mColor = color;
            // Only an actual change forces a redraw, so calling this with the same color each
            // frame costs nothing.
            mTextureState = 1;
        }
    }

    @Override
    public final void setDisplayOrientation(final int screenOrientation) {
        super.setDisplayOrientation(screenOrientation);
        setPreRotation(screenOrientation, 0, 0, 1);
    }

    /**
     * Sets the Xml resource
     * @param resId The resource id
     */
    public final void setResource(final int resId) {
        if (resId == mResId) {
            return;
        }
        mResId = resId;
        mTextureState = 1;
    }

    //**********************************************************************************************
    // Inherited Methods
    //**********************************************************************************************

    @Override
    public final synchronized void loadTexture() {
        super.loadTexture();
        // After a reload the GL texture is new, so the bitmap must be redrawn on the next
        // onPreDraw.
        mTextureState = 1;
    }

    @Override
    public final synchronized boolean onPreDraw() {
        // update the texture if needed
        if (mTextureState != 3) {
            updateTexture();
        }
        return super.onPreDraw();
    }

    @Override
    public final synchronized void unloadTexture() {
        super.unloadTexture();
        mTextureState = 1;
    }

    //**********************************************************************************************
    // Private Methods
    //**********************************************************************************************

    public final void updateTexture() {
        // If no resource set yet, don't edit the texture
        if (mResId == -1) {
            // no change
            mTextureState = 3;
            return;
        }

        // If no ui context yet, ask to load
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer)mRenderer;
        Context uiContext = renderer.getUiContext();
        if (uiContext == null) {
            // Ask to load
            mTextureState = 1;
            return;
        }

        @SuppressWarnings("ConstantConditions")
        Drawable drawable = ContextCompat.getDrawable(uiContext, mResId);
        if (!mFixedSize) {
            // Use the drawable's minimum size for the bitmap
            mScaleWidth = drawable.getMinimumWidth();
            mScaleHeight = drawable.getMinimumHeight();
            mScaledSize.set(mScaleWidth, mScaleHeight);
            // The pre-scale is half the size, so the unit quad spanning -1..1 covers the full
            // pixel size; a 48x48 icon is scaled by 24.
            setPreScale(0.5f * mScaleWidth, 0.5f * mScaleHeight);
        }
        if (drawable instanceof VectorDrawable) {
            // White is treated as "no tint": the filter is skipped, so the vector keeps its own
            // colors.
            if (mColor != Color.WHITE) {
                PorterDuffColorFilter colorFilter =
                        new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
                drawable.setColorFilter(colorFilter);
            }
        }
        // When mFixedSize is set, the bitmap uses whatever mScaleWidth and mScaleHeight already
        // hold; if both are still 0, Bitmap.createBitmap throws.
        drawable.setBounds(0, 0, (int) mScaleWidth, (int) mScaleHeight);
        Bitmap bitmap = Bitmap.createBitmap((int) mScaleWidth, (int) mScaleHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        setBitmap(bitmap, true);

        mTextureState = 3;
    }
}
