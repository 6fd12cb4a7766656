/*
 * Draws a button as two stacked resource textures: a background and a foreground.
 * updateDrawableState picks each one's resource from the touch pressed state, and
 * setButtonResources sets the foreground pair before reapplying that choice. A single tap
 * dispatches the subclass's getButtonEvent trigger to the renderer.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

public abstract class ButtonTexture extends Texture {
    public boolean mLoaded;
    public int mPressedRes = -1;
    public int mUnpressedRes = -1;
    public int mFgRes = -1;
    public int mFgResPressed = -1;
    public float mMaxAlpha = 1.0f;
    /**
     * Passed to each setResource call made by updateDrawableState.
     */
    public final boolean mForceLoad;
    public final ResourceTexture mTexture;
    public final ResourceTexture mTextureFg;

    public abstract Trigger getButtonEvent();

    public ButtonTexture(iRenderer renderer, boolean forceLoad) {
        super(renderer);
        mForceLoad = forceLoad;
        mTexture = new ResourceTexture(mRenderer, -1);
        mTextureFg = new ResourceTexture(mRenderer, -1);
    }

    @Override
    public synchronized void loadTexture() {
        mTexture.loadTexture();
        mTexture.setVisibility(true);

        mTextureFg.loadTexture();
        mTextureFg.setVisibility(true);

        setClickable(true);
        updateDrawableState();
        mLoaded = true;
    }

    @Override
    public synchronized void unloadTexture() {
        // Only a loaded button frees its layers; the flag is cleared in every case.
        if (mLoaded) {
            mTexture.unloadTexture();
            mTextureFg.unloadTexture();
        }
        mLoaded = false;
    }

    // Grow the rect by half the layout size on each side
    @Override
    public final synchronized RectWrapper getRect() {
        RectWrapper rect = super.getRect();
        PointF size = getLayoutSize();
        rect.inset(size.x / -2.0f, size.y / -2.0f);
        return rect;
    }

    @Override
    public PointF getLayoutSize() {
        PointF size = mTexture.mScaledSize;
        PointF size2 = mTextureFg.mScaledSize;
        // Reports the layer with the larger area, and the foreground when the areas are equal.
        return (size.x*size.y > size2.x*size2.y) ? size : size2;
    }

    @Override
    public synchronized void onDraw(float[] projection, float[] orientation) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, projection);
        mTexture.onDraw(mMvpMatrix, orientation);
        mTextureFg.onDraw(mMvpMatrix, orientation);
    }

    @Override
    public final void onSingleTap(PointF pos, long dwellTime, long duration) {
        // The tap position and timing are ignored; every tap sends the same trigger.
        Trigger event = getButtonEvent();
        ((SurfaceTextureRenderer)mRenderer).dispatchEvent(event);
    }

    @Override
    public final void onLongPress(boolean startTime, PointF pos) {
        // Nothing to do
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mTexture.setAlpha(alpha);
        mTextureFg.setAlpha(alpha);
    }

    public final synchronized void setButtonResources(int onUpRes, int onDownRes) {
        // The background ids are fixed values whatever the arguments; only the foreground uses the
        // caller's ids.
        mPressedRes = 2;
        mUnpressedRes = 1;
        mFgRes = onUpRes;
        mFgResPressed = onDownRes;
        updateDrawableState();
    }

    @Override
    public final void updateDrawableState() {
        // Masking the pressed state to its low three bits also writes the masked value back. Any
        // remaining bit counts as pressed.
        int pressedState = (getTouchBehavior().mPressedState &= 7);
        boolean isPressed = (pressedState != 0);
        int defaultOverlayRes = isPressed ? mPressedRes : mUnpressedRes;
        mTexture.setResource(defaultOverlayRes, mForceLoad);

        // The state is read again, so the foreground choice uses the value after the background
        // update.
        pressedState = (getTouchBehavior().mPressedState &= 7);
        isPressed = (pressedState != 0);
        int overlayRes =  isPressed ? mFgResPressed : mFgRes;
        mTextureFg.setResource(overlayRes, mForceLoad);
    }
}
