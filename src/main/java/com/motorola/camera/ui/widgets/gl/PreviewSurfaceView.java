/*
 * Sets up the GL surface that draws the camera preview and the GL-rendered UI, and plugs custom
 * EGL context and window-surface factories into the GLSurfaceView lifecycle. At construction and
 * on resume, setupSurface picks a density bucket and a fixed buffer size that keeps the pixel area
 * under a cap, then publishes that size to the fast settings. The two nested factories are called
 * by the GL thread. They create or destroy the EGL context and surface, and they keep the view's
 * shared EGL fields, the texture manager's validity flags and the dual-preview shared context in
 * step. onPause, onResume and onPreviewStarted use mIsActive to gate work, and they acquire and
 * release VSync and toggle the camera preview component.
 */
package com.motorola.camera.ui.widgets.gl;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;

import com.motorola.camera.Camera;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.cli.DualPreviewManager;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.FastSettingsManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.GlCameraPreviewComponent;
import com.motorola.camera.ui.uicomponents.IglCameraPreviewComponent;
import com.motorola.camera.ui.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.utility.EGLHelper;
import com.motorola.camera.utility.TouchKeepOutHelper;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class PreviewSurfaceView extends GLSurfaceView {
    private static final String TAG = "PreviewSurfaceView";

    /**
     * System font scale, read once at construction.
     */
    public final float mFontScale;
    public final boolean mFontBold;
    public IglCameraPreviewComponent mCameraPreviewComponent;
    /**
     * Longest time, in nanoseconds, allowed to bind and update a SurfaceTexture; derived from the
     * display refresh rate in the constructor.
     */
    public long mMaxPresentationTimeNsec;
    public final boolean mLargeScreenFlag;
    /**
     * True between onResume and onPause; onPreviewStarted does nothing while it is false.
     */
    public boolean mIsActive;

    public EGL10 mEGL10;
    public EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;
    public EGLSurface mEGLSurface = EGL10.EGL_NO_SURFACE;
    public EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;
    public EGLHelper mEGLHelper;
    /**
     * Whether the current mode supported P3 when the window surface was last created;
     * onPreviewStarted compares against it to decide whether the surface must be rebuilt.
     */
    public boolean mSupportP3;

    /**
     * Gesture-exclusion rectangles are kept as final fields and reused, so onLayout can pass them
     * to the system without allocating new ones on each layout.
     */
    public final Rect mExcludeGestureRect = new Rect();
    public final Rect mCarouselExcludeGestureRect = new Rect();
    /**
     * Renderer drawing to this surface.
     */
    public SurfaceTextureRenderer mRenderer;

    /**
     * Manages textures used by the Renderer.
     */
    public TextureManager mTextureManager;
    public final ShaderFactory mShaderFactory;

    /**
     * mSurfaceSize is the fixed buffer size given to the holder, and mMaxSurfaceSize is the capped
     * size found by stepping down density buckets; mSurfaceDpi is the bucket that was chosen.
     */
    public Point mSurfaceSize;
    public Point mMaxSurfaceSize;
    public ResourceTexture.DPI mSurfaceDpi;

    public boolean mTranslucent;

    /**
     * Casts the context to Activity, so the view must be inflated with an Activity context.
     */
    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Activity activity = (Activity)getContext();
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point displaySize = DisplayMetricsHelper.mMainDisplaySize;
        final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        final boolean isCliDisplay = activity instanceof Camera
                && ((Camera)activity).isCliDisplay((Camera)activity);
        final Point realSizeWithDecor = DisplayMetricsHelper.getRealSizeWithDecor(activity,
                isCliDisplay);
        // Frame time in nanoseconds. For example, a 60 Hz display gives round(1e9 / 60) =
        // 16666667, so the presentation limit becomes 16666667 + 8333333 = 25000000.
        long frameRate = Math.round(1E9 / display.getRefreshRate());

        // Max presentation time for binding and updating a SurfaceTexture: one and a half
        // frame times.
        mMaxPresentationTimeNsec = frameRate + (frameRate / 2);

        // Large screen when the height is at least twice the width
        mLargeScreenFlag = ((float)realSizeWithDecor.y / (float)realSizeWithDecor.x) >= 2f;

        int densityDpi = displayMetrics.densityDpi;
        // Must run after mLargeScreenFlag is set, because setupSurface reads it to choose the
        // pixel cap.
        setupSurface(realSizeWithDecor, densityDpi);

        mFontScale = activity.getResources().getConfiguration().fontScale;
        // Any font weight adjustment above 100 is treated as bold text.
        mFontBold = activity.getResources().getConfiguration().fontWeightAdjustment > 100;
        mShaderFactory = new ShaderFactory();
        setEGLContextFactory(new ContextFactory(this));
        setEGLWindowSurfaceFactory(new WindowSurfaceFactory(this));
        // Requests an RGBA 8888 config with a 16-bit depth buffer and an 8-bit stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        // Places this surface above other media surfaces in the window but still below the
        // window's own views.
        setZOrderMediaOverlay(true);
    }

    /**
     * Chooses the fixed buffer size. The density bucket is floorEntry(densityDpi), or the lowest
     * bucket if densityDpi is below every key. If the real size exceeds the area cap, the loop
     * steps down one bucket at a time and rescales the size by the ratio of bucket scales until it
     * fits, or until the lowest bucket is reached. For example, with hypothetical scales of 3 and
     * then 2, a 1440x3200 surface becomes 960x2133 after one step.
     */
    public final void setupSurface(Point realSizeWithDecor, int densityDpi) {
        Point surfaceSize = new Point();
        // Maximum surface area in pixels
        int maxSize;
        if (mLargeScreenFlag) {
            maxSize = 3662208;
        } else {
            maxSize = 2073600;
        }

        // In desktop mode the cap is the full real size, so no downscaling ever happens.
        if (CameraApp.sInstance.mDesktopMode) {
            maxSize = realSizeWithDecor.x * realSizeWithDecor.y;
        }

        TreeMap<Integer, ResourceTexture.DPI> dpiMap = ResourceTexture.DPI.DPI_MAP;
        Map.Entry<Integer, ResourceTexture.DPI> dpiEntry = dpiMap.floorEntry(densityDpi);
        ResourceTexture.DPI dpi = (dpiEntry == null ? dpiMap.firstEntry() : dpiEntry).getValue();
        final Point actualSurfaceSize = realSizeWithDecor;
        Point maxSurfaceSize;
        if (actualSurfaceSize.x * actualSurfaceSize.y > maxSize) {
            final float wDivSc = actualSurfaceSize.x / dpi.mScale;
            final float hDivSc = actualSurfaceSize.y / dpi.mScale;
            boolean found = false;
            maxSurfaceSize = new Point();
            // Step down the DPI until the surface fits or the lowest DPI is reached
            while (!found) {
                final int index = dpi.ordinal() - 1;
                // At the lowest bucket the index is negative, so the same bucket is kept and the
                // following check ends the loop.
                dpi = ResourceTexture.DPI.values()[index >= 0 ? index : dpi.ordinal()];
                maxSurfaceSize.set((int)(dpi.mScale * wDivSc), (int)(dpi.mScale * hDivSc));

                if (maxSurfaceSize.x * maxSurfaceSize.y <= maxSize) {
                    found = true;
                } else {
                    found = index < 0;
                }
            }
        } else {
            maxSurfaceSize = new Point(actualSurfaceSize);
        }

        // Rebuilds the size from a single width ratio so that the aspect ratio follows the width.
        // For example, 960/1440 = 0.667 gives 1440x3200 * 0.667 = 960x2133.
        if (!maxSurfaceSize.equals(actualSurfaceSize)) {
            final float scale = (float) maxSurfaceSize.x / actualSurfaceSize.x;
            surfaceSize.set((int) (actualSurfaceSize.x * scale),
                    (int) (actualSurfaceSize.y * scale));
        } else {
            surfaceSize.set(actualSurfaceSize.x, actualSurfaceSize.y);
        }

        // The buffer is rendered at this size and scaled by the system to the view's bounds.
        getHolder().setFixedSize(surfaceSize.x, surfaceSize.y);
        mSurfaceSize = surfaceSize;
        mMaxSurfaceSize = maxSurfaceSize;
        mSurfaceDpi = dpi;
        FastSettingsManager.set(FastSettingsManager.SURFACE_SIZE, surfaceSize);
    }

    /**
     * Ratio of the renderer surface height to the raw height, for example 2133 / 3200 ≈ 0.667.
     * Requires mRenderer to be set.
     */
    public float getUIScaleFactor() {
        Point rawSize = CameraApp.sInstance.mRawSize;
        return (float) mRenderer.mSurfaceView.mSurfaceSize.y / rawSize.y;
    }

    /**
     * Averages a 10x10 block of rendered pixels around the selective-colour point and notifies
     * listeners with the result as an opaque ARGB int. It issues a GL read, so it must run on the
     * GL thread with the context current. It does nothing when no point is set.
     */
    public void getPixelColor() {
        PointF roi = (PointF)SettingsManager.get(SettingsManager.SELECTIVE_COLOR_ROI).mValue;
        if (roi == null) {
            return;
        }

        int[] pixArray = new int[100];
        IntBuffer buf = IntBuffer.wrap(pixArray);
        buf.position(0);
        // GL reads from the bottom-left origin, so the y coordinate is flipped
        int x = (int)roi.x - 5;
        int y = mSurfaceSize.y - (int)roi.y - 5;
        GLES20.glReadPixels(x, y, 10, 10, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        GlToolBox.checkGlError("glReadPixels");
        int blueTotal = 0;
        int greenTotal = 0;
        int redTotal = 0;
        int pixelCount = 0;
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; ++j) {
                int pix = pixArray[j * 10 + i];
                // Red is taken from the lowest byte, then green and blue; the alpha byte is
                // ignored.
                int red = (pix) & 0xff; // R
                int green = (pix >> 8) & 0xff; // G
                int blue = (pix >> 16) & 0xff; // B

                blueTotal += blue;
                greenTotal += green;
                redTotal += red;
                ++pixelCount;
            }
        }

        if (pixelCount != 0) {
            // Integer averages over the 100 pixels. For example, a red total of 12800 gives 128,
            // which is packed into bits 16 to 23 of the colour.
            int red = (redTotal/pixelCount) & 0xff;
            int green = (greenTotal/pixelCount) & 0xff;
            int blue = (blueTotal/pixelCount) & 0xff;
            int color = (0xFF << 24) | (red << 16) | (green << 8) | blue;
            Notifier.sNotifier.notify(Notifier.TYPE.SELECTIVE_COLOR_ROI_PIXEL, color);
        }
    }

    /**
     * Returns {@link TextureManager} that manages textures used by the renderer.
     */
    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public ShaderFactory getShaderFactory() {
        return mShaderFactory;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Rect surfaceExclusion = mExcludeGestureRect;
        List<Rect> exclusionRects = null;
        if (mRenderer != null && !mRenderer.isCliDisplay()) {
            final float density = mRenderer.getSurfaceDensity();
            final int carouselHeight = (int)(mRenderer.getLayoutManager().getModeCarouselY() * density);
            final Rect carouselExclusion = mCarouselExcludeGestureRect;
            carouselExclusion.set(left, bottom - carouselHeight, right, bottom
                    - (int)(carouselHeight - 72f * density));
            exclusionRects = Arrays.asList(surfaceExclusion, carouselExclusion);
        } else {
            exclusionRects = Collections.singletonList(surfaceExclusion);
        }
        setSystemGestureExclusionRects(exclusionRects);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void setCameraPreviewComponent(IglCameraPreviewComponent cameraPreviewComponent) {
        mCameraPreviewComponent = cameraPreviewComponent;
    }

    /**
     * Forwards the surface as a SET_SURFACE trigger to the preview component's event handler. It
     * is a no-op before a component is set, and it assumes the component is a
     * GlCameraPreviewComponent.
     */
    public void setSurface(SurfaceManager.SurfaceHolder surfaceManagerSurfaceHolder) {
        if (null != mCameraPreviewComponent) {
            ((GlCameraPreviewComponent) mCameraPreviewComponent).mEventHandler.dispatchEvent(
                    new Trigger(Trigger.Event.SET_SURFACE, surfaceManagerSurfaceHolder, false));
        }
    }

    /**
     * The early return skips work when the mode is unchanged. Otherwise it updates the texture
     * manager, marks the renderer surface as recreated, and switches the holder's pixel format.
     */
    public void setTranslucent(boolean translucent) {
        if (mTranslucent == translucent) {
            return;
        }

        mTranslucent = translucent;
        if (mTranslucent) {
            mTextureManager.mTranslucent = true;
            ((SurfaceTextureRenderer)mTextureManager.mRenderer).mSurfaceReCreated = true;
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        } else {
            mTextureManager.mTranslucent = false;
            ((SurfaceTextureRenderer)mTextureManager.mRenderer).mSurfaceReCreated = true;
            getHolder().setFormat(PixelFormat.OPAQUE);
        }
    }

    @Override
    public final void onPause() {
        // Cleared before the GL thread pauses, so a late onPreviewStarted is ignored.
        mIsActive = false;
        super.onPause();
        SurfaceTextureRenderer surfaceTextureRenderer = (SurfaceTextureRenderer)mRenderer;
        // Drops the components that requested continuous rendering, then releases the VSync hold
        // that onResume acquired.
        surfaceTextureRenderer.mRenderContinuousComps.clear();

        VSyncManager.getInstance().release(surfaceTextureRenderer);

        CameraPreview cameraPreview =
                (CameraPreview)mTextureManager.getComponent(DrawOrder.CAMERA_PREVIEW);
        if (cameraPreview != null) {
            cameraPreview.setActive(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        mIsActive = true;

        // With a CLI display, the activity may now be on the other screen, so the surface size is
        // recomputed for the current display.
        if (SettingsHelper.hasCliDisplay()) {
            final Activity activity = (Activity)getContext();
            setupSurface(DisplayMetricsHelper.getRealSizeWithDecor(activity,
                            mRenderer.isCliDisplay()),
                    activity.getResources().getDisplayMetrics().densityDpi);
        }

        // Pairs with the release in onPause.
        VSyncManager.getInstance().acquire((SurfaceTextureRenderer)mRenderer);

        CameraPreview cameraPreview =
                (CameraPreview)mTextureManager.getComponent(DrawOrder.CAMERA_PREVIEW);
        if (cameraPreview != null) {
            cameraPreview.setActive(true);
        }
    }

    public final void onPreviewStarted() {
        if (!mIsActive) {
            return;
        }

        PreviewSize previewSize = mRenderer.mViewSize;
        if (previewSize != null) {
            // Locks on the texture manager, the same lock that createContext holds while
            // initialising UI state.
            synchronized (mTextureManager) {
                mTextureManager.onSurfaceChanged(previewSize, false);
            }

            // Recreate the surface when the P3 support of the current mode has changed
            final boolean supportP3 = SettingsHelper.isCurrentModeSupportP3(SettingsHelper.getCurrentMode());
            if (supportP3 != mSupportP3) {
                // Re-reports the current size to the GL thread, which makes it recreate the EGL
                // surface, and createWindowSurface then reads the new P3 setting.
                super.surfaceChanged(getHolder(), -1, getWidth(), getHeight());
            }
        }
    }

    public EGLHelper getEGLHelper() {
        return mEGLHelper;
    }

    /**
     * EGL context factory registered with {@link GLSurfaceView#setEGLContextFactory(EGLContextFactory)}
     */
    public static final class ContextFactory implements EGLContextFactory {
        private final PreviewSurfaceView surfaceView;

        public ContextFactory(PreviewSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
        }

        @Override
        public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            final PreviewSurfaceView surfaceView = this.surfaceView;

            EGLContext context = EGL10.EGL_NO_CONTEXT;
            // Try OpenGL ES 3 first, then fall back to OpenGL ES 2
            for (int eglVersion: new int[] {3, 2}) {
                try {
                    context = EglToolBox.createContext(egl, display, config, EGL10.EGL_NO_CONTEXT,
                            eglVersion);
                    if (context != EGL10.EGL_NO_CONTEXT) {
                        surfaceView.mEglContext = context;
                        GlToolBox.sVersion = eglVersion;
                        break;
                    } else {
                        Log.w(TAG, String.format("Failed to create OpenGL ES context with version:%s",
                                eglVersion));
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, String.format("Failed to create OpenGL ES context with version:%s,%s",
                            eglVersion, e.getMessage()));
                }
            }
            // Also stores EGL_NO_CONTEXT when every version fails.
            surfaceView.mEglContext = context;
            surfaceView.mTextureManager.setValidContext(true);

            // Refresh the high text contrast flag and clear the touch keep-out regions
            synchronized (surfaceView.mTextureManager) {
                Util.sHighTextContrastEnable = Settings.Secure.getInt(
                        CameraApp.sInstance.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
                Map<?, ?> keepOutMap = TouchKeepOutHelper.sTouchKeepOuts;
                synchronized (keepOutMap) {
                    keepOutMap.clear();
                }

                // Kick start main UI loading
                surfaceView.mTextureManager.checkMainUiLoading();
                // Registers the camera preview component as the renderer's only state-change
                // listener.
                List<StateChangeListener> cameraComponents = Collections.singletonList(
                        (iGlComponent) surfaceView.mTextureManager.mComponents.get(DrawOrder.CAMERA_PREVIEW));
                ((SurfaceTextureRenderer) surfaceView.mTextureManager.mRenderer)
                        .registerStateChangeListener(cameraComponents);
            }

            // set shared context provider to dual preview manager
            DualPreviewManager.setSharedContextProvider(surfaceView.mRenderer);
            return surfaceView.mEglContext;
        }

        @Override
        public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            synchronized (DualPreviewManager.getStateLock()) {
                if (surfaceView.mTextureManager != null) {
                    surfaceView.mTextureManager.unloadTextures();
                }
                DualPreviewManager.removeSharedContextProvider(surfaceView.mRenderer);
                boolean destroyed = egl.eglDestroyContext(display, context);
                EglToolBox.checkEglError(egl, "eglDestroyContext");
                if (!destroyed) {
                    Log.w(TAG, "Failed to destroy OpenGL ES context");
                }
                surfaceView.mEglContext = EGL10.EGL_NO_CONTEXT;
                surfaceView.mTextureManager.setValidContext(false);
            }
        }
    }

    /**
     * EGL window surface factory registered with
     * {@link GLSurfaceView#setEGLWindowSurfaceFactory(EGLWindowSurfaceFactory)}
     */
    public static final class WindowSurfaceFactory implements EGLWindowSurfaceFactory {
        private final PreviewSurfaceView surfaceView;

        public WindowSurfaceFactory(PreviewSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
        }

        @Override
        public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,
                                                    Object nativeWindow) {
            final PreviewSurfaceView surfaceView = this.surfaceView;
            surfaceView.mEGL10 = egl;
            surfaceView.mEglDisplay = display;
            surfaceView.mEGLHelper = new EGLHelper(egl, surfaceView.mEglContext,
                    surfaceView.mEglDisplay, config);
            surfaceView.mSupportP3 = SettingsHelper.isCurrentModeSupportP3(SettingsHelper.getCurrentMode());

            EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
            try {
                eglSurface = EglToolBox.createWindowSurface(egl, display, config, nativeWindow, surfaceView.mSupportP3);
                if (eglSurface == EGL10.EGL_NO_SURFACE) {
                    Log.w(TAG, "Failed to create OpenGL ES surface");
                    eglSurface = EGL10.EGL_NO_SURFACE;
                }
            }  catch (RuntimeException e) {
                Log.w(TAG, String.format("Failed to create OpenGL ES surface,%s", e.getMessage()));
            }
            surfaceView.mEGLSurface = eglSurface;

            TextureManager textureManager = surfaceView.mTextureManager;
            textureManager.mFlags.addOrRemoveIf(true, TextureManager.Flag.SURFACE_VALID);

            EglToolBox.makeCurrent(surfaceView.mEGL10, surfaceView.mEglDisplay,
                    surfaceView.mEGLSurface, surfaceView.mEglContext);
            return eglSurface;
        }

        @Override
        public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            if (!EglToolBox.destroySurface(egl, display, surface)) {
                Log.w(TAG, "Failed to destroy OpenGL ES surface");
            }

            TextureManager textureManager = surfaceView.mTextureManager;
            textureManager.mFlags.addOrRemoveIf(false, TextureManager.Flag.SURFACE_VALID);

            surfaceView.mEGLHelper.destroy();
            surfaceView.mEGLHelper = null;
            surfaceView.mEGLSurface = EGL10.EGL_NO_SURFACE;
            surfaceView.mEglDisplay = EGL10.EGL_NO_DISPLAY;
            surfaceView.mEGL10 = null;
        }
    }
}
