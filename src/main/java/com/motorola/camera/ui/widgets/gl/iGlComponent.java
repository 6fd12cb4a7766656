package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.motorola.camera.ui.widgets.gl.collision.CollisionPolicy;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.ui.widgets.gl.collision.NoCollisionPolicy;

/**
 * iGlComponent defines the base class of all gl components.
 */
public abstract class iGlComponent extends StateChangeListener {

    /**
     * One shared no-op policy is the default for every component.
     */
    public static final NoCollisionPolicy NO_COLLISION_POLICY = new NoCollisionPolicy();

    static {
        // The result is discarded; the call only runs once when the class loads.
        Math.ulp(1.f);
    }

    public final iRenderer mRenderer;
    public final iTextureManager mTextureManager;
    // 1 = textures not loaded yet, 3 = textures initialized
    public volatile int mTexInitState = 1;
    public PreviewSize mViewSize;
    public PreviewSize mPreviewSize;
    public int mOrientation;
    /**
     * Posts to the main looper, whatever thread builds the component.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public CollisionPolicy mCollisionPolicy;

    public iGlComponent(final iRenderer renderer, final iTextureManager textureManager) {
        mTextureManager = textureManager;
        mRenderer = renderer;
        mCollisionPolicy = NO_COLLISION_POLICY;
    }

    /**
     * Loads textures and, once they are initialized, applies a pending surface size.
     */
    public final synchronized void doLoadTextures() {
        if (loadTextures()) {
            mTexInitState = 3;
            // Replays the surface size saved by doSurfaceChanged before the textures were ready.
            if (null != mViewSize) {
                doSurfaceChanged(mViewSize, mPreviewSize);
            }
        }
    }

    /**
     * Called after the gl surface has been changed.
     * @param gSize view size
     * @param previewSize  previewSize
     */
    public void doSurfaceChanged(final PreviewSize gSize,
            final PreviewSize previewSize) {
        // Sizes are saved even before textures are ready so doLoadTextures can apply them later.
        mViewSize = gSize;
        mPreviewSize = previewSize;
        if (isTexInitialized()) {
            onSurfaceChanged(gSize, previewSize);
        }
    }

    public boolean isVisible() {
        return false;
    }

    /**
     * Get the size of the layout that this component adjusts to.
     *
     * @return the relative size represented.
     */
    public PointF getLayoutSize() {
        return new PointF();
    }

    /**
     * @return get the debug tag name
     */
    public abstract String getTag();

    /**
     * @return true if the texture is initialized
     */
    public final boolean isTexInitialized() {
        return 3 == mTexInitState;
    }

    /**
     * Implement this function to tell gl to load used textures.
     * @return true, if loading texture completed, no need to load next time.
     */
    public boolean loadTextures() {
        // Only MotionPhotosComponent counts as loaded by default; other subclasses must override
        // to ever reach the initialized state.
        return this instanceof MotionPhotosComponent;
    }

    /**
     * Implement this function to tell gl unload used textures
     */
    public abstract void unloadTextures();

    /**
     * Implement this function to tell gl change gl size
     * @param gSize view size
     * @param previewSize  previewSize
     */
    public abstract void onSurfaceChanged(final PreviewSize gSize,
            final PreviewSize previewSize);

    /**
     * Implement this function to tell gl to draw contents
     * @param mvp model view projection matrix
     * @param mv model view matrix
     * @param mm model matrix
     * @return true if want to continue drawing children
     */
    public abstract boolean onPreDraw(float[] mvp, float[] mv, float[] mm);

    /**
     * Implement this function to tell gl to draw contents
     * @param mvp model view projection matrix
     * @param mv model view matrix
     * @param mm model matrix
     */
    public abstract void onDraw(float[] mvp, float[] mv, float[] mm);

    /**
     * Implement this function to tell gl how to draw fbo content
     * @param mvp model view projection matrix
     * @param mv model view matrix
     * @param mm model matrix
     */
    public void onDrawFbo(float[] mvp, float[] mv, float[] mm) {
    }

    public boolean onUiEvent(final MotionEvent event) {
        return false;
    }

    public boolean onKeyEvent() {
        return false;
    }

    public void onRotate(final int rotation) {
        this.mOrientation = rotation;
    }
}
