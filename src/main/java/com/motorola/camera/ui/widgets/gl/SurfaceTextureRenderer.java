/*
 * Draws the camera preview and the GL interface components on a GLSurfaceView render thread, with
 * frames paced by the Choreographer. On each vsync, doFrame checks whether a frame is already
 * pending. If none is, and there is a one-shot render request or any continuous-render component,
 * it sets a presentation time and asks the view to render. onDrawFrame then draws under mDrawLock,
 * stamps the EGL surface with that time and resets it to 0, so a later vsync can schedule again.
 * doDrawFrame finishes setup over successive frames, loads queued component textures within a time
 * budget, then runs a pre-draw pass, an offscreen pass and an on-screen pass; many other methods
 * forward to the preview component when it is non-null.
 */
package com.motorola.camera.ui.widgets.gl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;


import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.cli.DualPreviewManager;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.provider.interfaces.DisplayCutoutProvider;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.MotSysTrace;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.uicomponents.GlCameraPreviewComponent;
import com.motorola.camera.ui.widgets.ColorToolbox;
import com.motorola.camera.utility.Flags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;


/**
 * This class implements iRenderer and GLSurfaceView.Renderer to draw camera preview.
 */
public final class SurfaceTextureRenderer implements GLSurfaceView.Renderer, iRenderer, SharedContextProvider,
    Choreographer.FrameCallback {
    /**
     * Guards mPresentationTime and the scheduling decision, which the vsync callback and the GL
     * thread both read and write.
     */
    public final Object mPresentationLock = new Object();

    /**
     * Target display time in nanoseconds for the pending frame. 0 means no frame is pending, so
     * doFrame may schedule one; onDrawFrame resets it to 0 after presenting.
     */
    public long mPresentationTime;

    /**
     * Held by onDrawFrame for the whole of a frame's drawing.
     */
    public final Object mDrawLock = new Object();

    /**
     * Components that need a redraw on every vsync. The set is backed by a WeakHashMap, so a
     * component that is no longer referenced elsewhere drops out. Entries are added and removed
     * only through posts to the main-thread handler.
     */
    public final Set<iGlComponent> mRenderContinuousComps = Collections.newSetFromMap(
            new WeakHashMap<iGlComponent, Boolean>());

    /**
     * One-shot request set by requestRenderSurface and cleared by doFrame when it schedules a
     * render. Several requests made before one vsync produce only one render.
     */
    public boolean mRenderRequest;

    /**
     * When true, the next onSurfaceChanged only records the viewport and size, then clears this
     * flag and skips the layout and texture-manager updates.
     */
    public boolean mSurfaceReCreated;

    /**
     * Turns on the frame-rate measurement in doDrawFrame. It is read from the APP_INFO setting on
     * the main thread after the surface is created.
     */
    public boolean mFrameTimeEnable;

    /**
     * Frames drawn since mStartTime in the current measuring window.
     */
    public int mFrameCount = 0;

    /**
     * System.nanoTime() at which the current frame-rate window began.
     */
    public long mStartTime;

    /**
     * Bound to the main looper, so work posted here runs on the UI thread.
     */
    public final Handler mHandler;

    public final PreviewSurfaceView mSurfaceView;

    public final GlCameraPreviewComponent mCameraPreviewComponent;

    /**
     * Surface size from the last onSurfaceChanged. It is null until then, and getNavBarSize checks
     * for that.
     */
    public PreviewSize mViewSize;

    /**
     * Created lazily by getColors.
     */
    public ColorToolbox mColorToolbox;

    public SurfaceTextureRenderer(GlCameraPreviewComponent cameraPreviewComponent,
                           final PreviewSurfaceView surfaceView) {
        mPresentationTime = 0;
        mHandler = new Handler(Looper.getMainLooper());
        // Starts the first frame-rate window at construction time.
        mStartTime = System.nanoTime();
        mCameraPreviewComponent = cameraPreviewComponent;
        mSurfaceView = surfaceView;
    }

    @Override
    public boolean dispatchEvent(Trigger event) {
        if (mCameraPreviewComponent != null) {
            return mCameraPreviewComponent.dispatchEvent(event);
        }
        return false;
    }

    /**
     * Runs on the GL thread inside onDrawFrame. It holds the texture manager's lock so that the
     * component lists, flags and viewport do not change during a frame; onSurfaceChanged takes the
     * same lock.
     */
    public void doDrawFrame() {
        TextureManager textureManager = mSurfaceView.getTextureManager();
        synchronized (textureManager) {
            // Leaving this block skips the rest of the frame's drawing
            drawFrame:
            {
                // An empty shader table means setup is not finished. Each setup step below
                // requests another render and breaks out of drawFrame, so the next step runs on a
                // later frame. Once the shaders are built, the table is non-empty and this whole
                // block is skipped.
                if (((SurfaceTextureRenderer) textureManager.mRenderer).mSurfaceView.getShaderFactory()
                        .mShaders.size() == 0) {
                    // Closes the UI_SHOW KPI record if it is still open, on any frame that runs
                    // during setup.
                    if (Util.KPI && CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.UI_SHOW)) {
                        CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.UI_SHOW);
                    }

                    Flags flags = textureManager.mFlags;
                    // The first frame draws nothing. It clears FIRST_FRAME so that this happens
                    // only once, hands the preview component's first-drawing task to the main
                    // thread, and requests a second frame.
                    if (flags.contains(TextureManager.Flag.FIRST_FRAME)) {
                        flags.remove(TextureManager.Flag.FIRST_FRAME);

                        SurfaceTextureRenderer surfaceTextureRenderer = (SurfaceTextureRenderer)
                                textureManager.mRenderer;
                        surfaceTextureRenderer.mHandler.post(() -> {
                            // On the main thread, the preview component's first-drawing task
                            // (the UI's next init stage) runs once the first GL frame is drawn.
                            Runnable firstDrawing = ((GlCameraPreviewComponent)
                                    surfaceTextureRenderer.mSurfaceView.mCameraPreviewComponent).mFirstDrawing;
                            if (firstDrawing != null) {
                                firstDrawing.run();
                            }
                        });
                        ((SurfaceTextureRenderer) textureManager.mRenderer).requestRenderSurface();
                        break drawFrame;
                    }

                    // Until CONTEXT_VALID is set, the frame is skipped and this path requests no
                    // further render.
                    if (!flags.contains(TextureManager.Flag.CONTEXT_VALID)) {
                        break drawFrame;
                    }

                    long loadStartTime = System.currentTimeMillis();
                    if (textureManager.mVboManager == null) {
                        textureManager.mVboManager = new VboManager();
                    }

                    // An empty VBO map means the VBOs have not been generated yet. One buffer is
                    // then created for every VboType from that type's data.
                    EnumMap vbos = (EnumMap) textureManager.mVboManager.mVbos;
                    if (vbos.isEmpty()) {
                        for (VboManager.VboType t : VboManager.VboType.values()) {
                            vbos.put(t, VboManager.generateVbo(t.getData()));
                        }
                    }

                    iGlComponent textureAtlasComponent =
                            (iGlComponent) textureManager.mComponents.get(DrawOrder.TEXTURE_ATLAS);
                    // The texture atlas is loaded before the preview, and the frame ends right
                    // after it loads.
                    if (textureAtlasComponent != null) {
                        if (!textureAtlasComponent.isTexInitialized()) {
                            textureAtlasComponent.doLoadTextures();
                            ((SurfaceTextureRenderer) textureManager.mRenderer).requestRenderSurface();
                            break drawFrame;
                        }
                    }

                    CameraPreview cameraPreview = (CameraPreview) textureManager
                            .getComponent(DrawOrder.CAMERA_PREVIEW);
                    if (cameraPreview != null) {
                        // Loads the preview texture. When the referenced FsmContext is still
                        // present and SURFACE_READY is set, the surface is given deferred
                        // initialisation except in HDR10 video mode. SURFACE_READY is cleared in
                        // both cases, so this runs only once.
                        if (!cameraPreview.isTexInitialized()) {
                            cameraPreview.doLoadTextures();
                            FsmContext context = textureManager.mFsmContext != null
                                    ? (FsmContext) textureManager.mFsmContext.get() : null;
                            if (context != null
                                    && flags.contains(TextureManager.Flag.SURFACE_READY)) {
                                if (!SettingsHelper.isVideoHDR10Mode()) {
                                        cameraPreview.deferInitSurface(context);
                                    }
                                flags.remove(TextureManager.Flag.SURFACE_READY);
                            }
                            ((SurfaceTextureRenderer) textureManager.mRenderer).requestRenderSurface();
                            break drawFrame;
                        }
                    }

                    // Build one shader per shader type
                    ShaderFactory shaderFactory = ((SurfaceTextureRenderer) textureManager.mRenderer)
                            .mSurfaceView.getShaderFactory();
                    // Each shader is stored at its type's ordinal, which is why getShader
                    // subtracts 1 from the id. This step does not break, so this frame goes on to
                    // draw.
                    for (ShaderType shaderType : ShaderType.values()) {
                        shaderFactory.mShaders.append(shaderType.ordinal(),
                                new Shader(shaderType.getMVshaderSourceId(),
                                        shaderType.getMFshaderSourceId()));
                    }
                    ((SurfaceTextureRenderer) textureManager.mRenderer).requestRenderSurface();
                }

                // Loads the textures of queued components with a budget of about 33 ms. A
                // component that is already initialised is first unloaded under its own lock and
                // set back to state 1, so it reloads fully. Elapsed time is checked only after
                // each load. For example, with three loads of 20 ms each, the check passes after
                // the first (20 ms) and stops after the second (40 > 33). The third stays queued
                // for a later frame.
                if (!textureManager.mLoadComponents.isEmpty()) {
                    long value = System.currentTimeMillis();
                    List<iGlComponent> loadingComponentList = new ArrayList<>(textureManager
                            .mLoadComponents.size());
                    for (iGlComponent component : (ArrayList<iGlComponent>) textureManager.mLoadComponents) {
                        if (component.isTexInitialized()) {
                            synchronized (component) {
                                component.unloadTextures();
                                component.mTexInitState = 1;
                            }
                        }
                        // Times each load on its own and logs the components that
                        // Util.isKpiWarning flags.
                        long loadStartTime = System.currentTimeMillis();
                        component.doLoadTextures();
                        loadStartTime = System.currentTimeMillis() - loadStartTime;
                        if (Util.isKpiWarning(loadStartTime)) {
                            Log.d("TextureManager", "  component:" + component.getTag() + " load time:" +
                                    loadStartTime);
                        }
                        // Only components that finished loading leave the queue; the rest are
                        // tried again on the next frame.
                        if (component.isTexInitialized()) {
                            loadingComponentList.add(component);
                        }
                        if (System.currentTimeMillis() - value > 33) {
                            break;
                        }
                    }
                    // Removed after the loop rather than during it, because the loop is still
                    // iterating over mLoadComponents.
                    textureManager.mLoadComponents.removeAll(loadingComponentList);
                    Flags flags = textureManager.mFlags;
                    // LOADING_COMPLETE is dispatched only when the queue is empty and both load
                    // flags are set. In every other case another render is requested, so loading
                    // continues on the next frame.
                    if (textureManager.mLoadComponents.isEmpty()
                            && flags.contains(
                            TextureManager.Flag.LOAD_MAIN_UI_COMPONENT)
                            && flags.contains(
                            TextureManager.Flag.LOAD_DEFERRED_COMPONENT)) {
                        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) textureManager.mRenderer;
                        renderer.dispatchEvent(new Trigger(Trigger.Event.LOADING_COMPLETE));
                    } else {
                        ((SurfaceTextureRenderer) textureManager.mRenderer).requestRenderSurface();
                    }
                }
                float[] vMatrix = textureManager.mVMatrix;

                // A projection value of 1 selects the orthographic camera and HUD matrices; any
                // other value selects the perspective ones.
                float[] cameraMatrix = textureManager.mMatrices
                        .get(textureManager.mProjection
                                == 1 ? Matrices.Type.CAMERA_ORTHO
                                : Matrices.Type.CAMERA_PERSPECTIVE);

                float[] hudMatrix = textureManager.mMatrices
                        .get(textureManager.mProjection
                                == 1 ? Matrices.Type.HUD_ORTHO
                                : Matrices.Type.HUD_PERSPECTIVE);

                // Only components in texture state 3 are offered a pre-draw, in the map's
                // iteration order. Those whose onPreDraw returns true make up this frame's draw
                // list, and both passes below use that same order.
                for (iGlComponent c : (Collection<iGlComponent>) textureManager.mComponents.values()) {
                    if ((c != null) && (3 == c.mTexInitState)) {
                        if (c.onPreDraw(vMatrix, cameraMatrix, hudMatrix)) {
                            textureManager.mDrawComponents.add(c);
                        }
                    }
                }

                // First pass: each drawing component renders to its offscreen targets before the
                // window framebuffer is bound.
                for (iGlComponent component : (ArrayList<iGlComponent>) textureManager.mDrawComponents) {
                    StringBuilder traceTitle = new StringBuilder();
                    traceTitle.append("onDrawFbo: ");
                    traceTitle.append(component.getTag());
                    MotSysTrace.begin(traceTitle.toString());
                    component.onDrawFbo(vMatrix, cameraMatrix, hudMatrix);
                }

                // Framebuffer 0 is the window surface, so everything after this goes to the
                // screen.
                GlToolBox.bindFramebuffer(
                        GLES20.GL_FRAMEBUFFER, 0);

                // A translucent surface is cleared to fully transparent. Otherwise the stored
                // clear colour is used with its alpha forced to 1.
                if (textureManager.mTranslucent) {
                    GlToolBox.clearColor(0, 0, 0, 0);
                } else {
                    float[] clearColor = textureManager.mClearColor;
                    GlToolBox.clearColor(clearColor[0],
                            clearColor[1],
                            clearColor[2],
                            1);
                }

                GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT
                        | GLES20.GL_DEPTH_BUFFER_BIT);

                // Reapplies the viewport recorded in onSurfaceChanged for the on-screen pass. It
                // is null until the first surface change.
                int[] vp = textureManager.mViewPort;
                if (vp != null) {
                    GLES20.glViewport(vp[0], vp[1], vp[2], vp[3]);
                    GlToolBox.checkGlError("glViewport");
                }
                // On-screen drawing uses premultiplied-alpha blending. This is the same mode
                // resetBlendFunc restores, and it differs from the mode set in onSurfaceCreated.
                GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                for (iGlComponent component : (ArrayList<iGlComponent>) textureManager.mDrawComponents) {
                    StringBuilder traceTitle = new StringBuilder();
                    traceTitle.append("onDraw: ");
                    traceTitle.append(component.getTag());
                    MotSysTrace.begin(traceTitle.toString());
                    component.onDraw(vMatrix, cameraMatrix, hudMatrix);
                }

                // Emptied each frame, so the pre-draw pass rebuilds the list from scratch.
                textureManager.mDrawComponents.clear();
            }
        }

        // Runs after the texture manager lock is released, on every frame, including skipped setup
        // frames.
        if (SettingsHelper.isSpotColorMode()) {
            mSurfaceView.getPixelColor();
        }

        // Counts frames and reports the rate once a window of at least 0.2 s has passed, then
        // starts a new window. For example, 12 frames over 0.2 s gives 12 / 0.2 = 60 fps, which is
        // sent rounded through the notifier.
        if (mFrameTimeEnable) {
            mFrameCount++;
            long end = System.nanoTime();
            long diff = end - mStartTime;
            double time = diff / 1000000000.0;
            double FRAME_RATE_TIME = 0.2;
            if (time >= FRAME_RATE_TIME) {
                double fps = mFrameCount / time;
                Notifier.sNotifier.notify(Notifier.TYPE.GL_FRAME_RATE,
                        Math.round((float) fps));
                mFrameCount = 0;
                mStartTime = end;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    /**
     * Vsync callback. A render is scheduled only when no presented frame is outstanding
     * (mPresentationTime is 0), which keeps at most one frame in flight. For example, a vsync at
     * 1,000,000,000 ns with a 16,000,000 ns maximum sets the target to 1,016,000,000 ns.
     */
    @Override // Choreographer.FrameCallback
    public void doFrame(long frameTimeNanos) {
        synchronized (mPresentationLock) {
            if (mPresentationTime == 0 && (mRenderRequest || !mRenderContinuousComps.isEmpty())) {
                mRenderRequest = false;
                mPresentationTime = frameTimeNanos + mSurfaceView.mMaxPresentationTimeNsec;
                mSurfaceView.requestRender();
            }
        }
        // Posted on every vsync, whether or not a render was scheduled.
        VSyncManager.LazyLoader.INSTANCE.mHandler.post(new FrameCallbackTask(this, 1));
    }

    public ColorToolbox getColors() {
        // Created on first use from the UI context, without locking.
        if (mColorToolbox == null) {
            mColorToolbox = new ColorToolbox(getUiContext());
        }

        return mColorToolbox;
    }

    @Override
    public DisplayCutoutProvider getDisplayCutoutProvider() {
        return mCameraPreviewComponent.getDisplayCutoutProvider();
    }

    /**
     * Get the iLayoutManager for this iRenderer.
     *
     * @return The iLayoutManager
     */
    @Override
    public ILayoutManager getLayoutManager() {
        return mCameraPreviewComponent.getLayoutManager();
    }

    /**
     * Converts the bottom inset, measured in raw screen pixels, into surface pixels using separate
     * width and height ratios. For example, with a 1080x2400 raw screen, a 1080x2200 view and a
     * 120 px inset, the result is (120, 110). The result is (0, 0) when there is no inset or
     * before the first surface change.
     */
    public PointF getNavBarSize() {
        CameraApp app = CameraApp.sInstance;
        float navbarHeight = ((LayoutManager) getLayoutManager()).mInsets.bottom;
        PointF navbarSize = new PointF();
        if (navbarHeight > 0 && mViewSize != null) {
            Point rawSize = app.mRawSize;
            float hRatio = (float)mViewSize.height / rawSize.y;
            float wRatio = (float)mViewSize.width / rawSize.x;
            navbarSize.set(wRatio * navbarHeight, hRatio * navbarHeight);
        }
        return navbarSize;
    }

    /**
     * Shader ids are 1-based: id n returns the shader built for the ShaderType with ordinal n-1.
     * An id of 0 throws, and the result is null when the view has no shader factory.
     */
    public Shader getShader(int shaderId) {
        final ShaderFactory shaderFactory = mSurfaceView.getShaderFactory();
        if (shaderFactory != null) {
            // Shader ids start at 1, 0 means no shader type was given
            if (shaderId == 0) {
                throw new NullPointerException();
            }
            Shader shader = (Shader) mSurfaceView.getShaderFactory().mShaders.get(shaderId - 1);
            return shader;
        }
        return null;
    }

    public float getSurfaceDensity() {
        return mSurfaceView.mSurfaceDpi.mScale;
    }

    public iTextureAtlas getTextureAtlas() {
        if (mSurfaceView.getTextureManager() == null) return null;
        return (iTextureAtlas) mSurfaceView.getTextureManager().getComponent(DrawOrder.TEXTURE_ATLAS);
    }

    /**
     * Return the TSB offset, based on the available navigation bar (Soft TSB) size
     *
     * @return TSB point offset, based on the TSB size
     */
    public PointF getTsbOffsetBasedOnOrientation() {
        // The offset is zero without a soft TSB or in desktop mode. Otherwise, portrait keeps only
        // the vertical size and landscape keeps only the horizontal size.
        if (!CameraApp.sInstance.hasSoftTSB() || CameraApp.sInstance.mDesktopMode) {
            return new PointF(0, 0);
        }
        PointF tsbOffset = getNavBarSize();
        int orientation = CameraApp.sInstance.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            tsbOffset.x = 0;
        } else { // landscape mode
            tsbOffset.y = 0;
        }
        return tsbOffset;
    }

    @Override
    public Context getUiContext() {
        return mSurfaceView.getContext();
    }

    public VboManager getVboManager() {
        if (mSurfaceView.getTextureManager() == null) return null;
        return mSurfaceView.getTextureManager().mVboManager;
    }

    @Override
    public boolean isCliDisplay() {
        if (mCameraPreviewComponent != null) {
            return mCameraPreviewComponent.isCliDisplay();
        }
        return false;
    }

    @Override
    public boolean isSplitScreen() {
        if (mCameraPreviewComponent != null) {
            return mCameraPreviewComponent.isSplitScreen();
        }
        return false;
    }

    @Override
    public float getZoomStep() {
        if (mCameraPreviewComponent != null) {
            return mCameraPreviewComponent.mEventHandler.getZoomStep();
        }
        // Without a preview component, the zoom step falls back to the system's scaled touch slop.
        return android.view.ViewConfiguration.get(getUiContext()).getScaledTouchSlop();
    }

    @Override
    public boolean isZooming() {
        if (mCameraPreviewComponent != null) {
            return mCameraPreviewComponent.mEventHandler.isZooming();
        }
        return false;
    }

    @Override
    public void onScanError() {
        if (mCameraPreviewComponent != null) {
            mCameraPreviewComponent.mEventHandler.onScanError();
        }
    }

    @Override
    public void updateThumbnail(java.io.File capture) {
        if (mCameraPreviewComponent != null) {
            mCameraPreviewComponent.mEventHandler.updateThumbnail(capture);
        }
    }

    /**
     * Draws under mDrawLock, then stamps the current draw surface with the scheduled presentation
     * time. Resetting that time to 0 is what lets doFrame schedule the next frame. On CLI-capable
     * devices, the dual preview is asked to render first on every frame.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (mDrawLock) {
            if (FeaturesUtil.SUPPORT_CLI) {
                DualPreviewManager.requestRender();
            }
            doDrawFrame();
        }
        synchronized (mPresentationLock) {
            EGLExt.eglPresentationTimeANDROID(EGL14.eglGetCurrentDisplay(),
                    EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW),
                    mPresentationTime);
            mPresentationTime = 0;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Raises the GL thread's priority (more negative values are more urgent), using -8 when
        // urgent GL threads are supported and -4 otherwise.
        if (FeaturesUtil.SUPPORT_GL_URGENT_THREAD) {
            android.os.Process.setThreadPriority(-8);
        } else {
            android.os.Process.setThreadPriority(-4);
        }

        GLES20.glViewport(0, 0, width, height);
        GlToolBox.checkGlError("glViewport");
        int[] vp = new int[]{0, 0, width, height};
        mSurfaceView.getTextureManager().mViewPort = vp;
        mViewSize = new PreviewSize(width, height);
        // After a recreated surface, only the viewport and size are refreshed. The layout,
        // app-wide size and texture manager are left as they were.
        if (mSurfaceReCreated) {
            mSurfaceReCreated = false;
            return;
        }

        getLayoutManager().updateSurface(getUiContext(), mViewSize, getSurfaceDensity());

        CameraApp app = CameraApp.sInstance;
        app.mViewSize = new PreviewSize(width, height);
        // Height minus twice the width. For example, 1080x2400 gives 240, and the result is
        // negative whenever the width is more than half the height, as in landscape.
        app.mNotchScreenUnuseHeight = height - width * 2;
        TextureManager textureManager = mSurfaceView.getTextureManager();
        // Taken under the same lock doDrawFrame holds, so the texture manager is never resized in
        // the middle of a frame.
        synchronized (textureManager) {
            textureManager.onSurfaceChanged(mViewSize, false);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        final String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        GlToolBox.checkGlError("glGetString");
        // A missing extension is only logged; setup continues.
        if (!extensions.contains("OES_EGL_image_external")) {
            Log.e("SurfaceTextureRenderer",
                    "OES_EGL_image_external GL extension is not supported!");
        }
        GlToolBox.enable(GLES20.GL_BLEND);
        // Sets non-premultiplied blending at creation. doDrawFrame switches to premultiplied
        // blending before its on-screen pass.
        GlToolBox.blendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read on the main thread, so frame timing starts a little after the surface is
                // created.
                mFrameTimeEnable = (Boolean) (SettingsManager.get(SettingsManager.APP_INFO).mValue);
            }
        });
    }

    @Override
    public void onTouchEvent(View view, MotionEvent event) {
    }

    @Override
    public void playHaptic(int feedback) {
        if (mCameraPreviewComponent != null) {
            mCameraPreviewComponent.playHaptic(feedback);
        } else {
            Log.w("SurfaceTextureRenderer", "Tried to perform haptics but previewComponent"
                    + " is null");
        }
    }

    /**
     * Add component to the set of iGlComponents that will signal for a continuous render request.
     * <br/>
     * All iGlComponents added via this method will be checked against when calling continuous render
     * request. If the Set is not empty, continuous render requests will be sent, otherwise they
     * will not.
     *
     * @param component iGlComponent to signal render requests for
     * @see {@link Choreographer}'s {@code doFrame(long)} method
     */
    public void requestRenderContinuously(final iGlComponent component) {
        // The addition is posted to the main thread, so it takes effect only after work already
        // queued there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderContinuousComps.add(component);
            }
        });
    }

    /**
     * Written without a lock. doFrame consumes it at the next vsync that has no frame pending.
     */
    public void requestRenderSurface() {
        mRenderRequest = true;
    }

    /**
     * Remove component from the set of iGlComponents that will signal for continuous render
     * requests.
     *
     * @param component component to remove
     */
    public void requestRenderWhenDirty(final iGlComponent component) {
        // Like the addition, the removal is deferred to the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderContinuousComps.remove(component);
            }
        });
    }

    public void resetBlendFunc() {
        // Restores the premultiplied mode used for on-screen drawing, but only once a texture
        // manager exists.
        if (mSurfaceView.getTextureManager() != null) {
            GlToolBox.blendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    /**
     * Runs the task on the GL thread; it is queued from the main thread, after the work already
     * posted there.
     */
    public void runOnGlThread(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSurfaceView.queueEvent(runnable);
            }
        });
    }

    @Override
    public void startActivity(Util.ActivityLaunchRequestInfo launchRequestInfo) {
        if (mCameraPreviewComponent != null) {
            mCameraPreviewComponent.startActivity(launchRequestInfo);
        }
    }

    @Override
    public void registerStateChangeListener(StateChangeListener listener) {
        // Registrations are dropped without notice when there is no preview component.
        if (mCameraPreviewComponent == null) {
            return;
        }
        mCameraPreviewComponent.registerStateChangeListener(listener);
    }

    @Override
    public void registerStateChangeListener(Collection<StateChangeListener> listeners) {
        if (mCameraPreviewComponent == null) {
            return;
        }
        mCameraPreviewComponent.registerStateChangeListener(listeners);
    }

    @Override
    public void unregisterStateChangeListener(Collection<StateChangeListener> listeners) {
        if (mCameraPreviewComponent == null) {
            return;
        }
        mCameraPreviewComponent.unregisterStateChangeListener(listeners);
    }
}
