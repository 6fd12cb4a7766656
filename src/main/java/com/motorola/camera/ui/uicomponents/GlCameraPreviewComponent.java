/*
 * Hosts the GL camera preview: the constructor links the PreviewSurfaceView, a
 * SurfaceTextureRenderer and a TextureManager to each other and to this component. It derives the
 * layout manager's display density from a DPI bucket, sizes the layout surface and registers the
 * texture manager for state changes. The same density and size steps are repeated on configuration
 * changes, and the renderer is then told the new surface size on the GL thread. Rotation is
 * likewise handed to the GL thread. State changes post show, hide, translucency and test
 * descriptions to the main thread through mHandler, whose pending posts are dropped when an
 * app-closing state is exited. Most remaining members forward directly to mEventHandler.
 */
package com.motorola.camera.ui.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.ArraySet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.camera.EventListener;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.provider.interfaces.DisplayCutoutProvider;
import com.motorola.camera.settings.FastSettingsManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.OrientationUpdateRunnable;
import com.motorola.camera.ui.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class GlCameraPreviewComponent extends AbstractComponent implements
        IglCameraPreviewComponent {

    public final PreviewSurfaceView mPreviewSurfaceView;

    public final SurfaceTextureRenderer mTextureRenderer;
    /**
     * Main-looper handler that receives the UI work posted from stateChanged; it is emptied when
     * an app-closing state is exited.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public Runnable mFirstDrawing;

    public GlCameraPreviewComponent(View parentView, EventListener manager) {
        super(parentView, manager);
        mPreviewSurfaceView = parentView.findViewById(R.id.preview_surface);
        // The view keeps a back reference to this component; the constructor later reads it to
        // register the texture manager.
        mPreviewSurfaceView.setCameraPreviewComponent(this);
        mTextureRenderer = new SurfaceTextureRenderer(this, mPreviewSurfaceView);
        // The renderer must be stored on the view before the lines below, which reach it through
        // mPreviewSurfaceView.mRenderer.
        mPreviewSurfaceView.mRenderer = mTextureRenderer;
        // The real size including decorations depends on whether the renderer reports a CLI
        // display.
        Point realSizeWithDecor = DisplayMetricsHelper.getRealSizeWithDecor(
                (Activity) mPreviewSurfaceView.getContext(),
                mPreviewSurfaceView.mRenderer.isCliDisplay());
        DisplayMetrics displayMetrics =
                DisplayMetricsHelper.getDisplayMetrics(mPreviewSurfaceView.getContext());
        ILayoutManager layoutManager = mPreviewSurfaceView.mRenderer.getLayoutManager();
        // use the scale of the closest DPI bucket not above the display density
        TreeMap dpiMap = ResourceTexture.DPI.DPI_MAP;
        // floorEntry returns null when the density is below every key, and the smallest bucket is
        // then used instead.
        Map.Entry dpiEntry = dpiMap.floorEntry(displayMetrics.densityDpi);
        ((LayoutManager) layoutManager).mDisplayDensity = ((ResourceTexture.DPI)
                (dpiEntry == null ? dpiMap.firstEntry() : dpiEntry).getValue()).mScale;
        // The layout manager gets the full display size together with the surface's own DPI scale.
        mPreviewSurfaceView.mRenderer.getLayoutManager().updateSurface(
                mPreviewSurfaceView.getContext(),
                new PreviewSize(realSizeWithDecor.x, realSizeWithDecor.y),
                mPreviewSurfaceView.mSurfaceDpi.mScale);
        mPreviewSurfaceView.setRenderer(mPreviewSurfaceView.mRenderer);
        mPreviewSurfaceView.setRenderMode(0);

        TextureManager textureManager = new TextureManager(mPreviewSurfaceView.mRenderer);
        mPreviewSurfaceView.mTextureManager = textureManager;
        ((GlCameraPreviewComponent) mPreviewSurfaceView.mCameraPreviewComponent)
                .registerStateChangeListener(textureManager);
    }

    @Override
    public void registerStateChangeListener(StateChangeListener aListener) {
        mEventHandler.registerStateChangeListener(aListener);
    }

    @Override
    public void unregisterStateChangeListener(Collection<StateChangeListener> aKeys) {
        mEventHandler.unregisterStateChangeListener(aKeys);
    }

    @Override
    public boolean dispatchEvent(Trigger aTrigger) {
        return mEventHandler.dispatchEvent(aTrigger);
    }

    @Override
    public void registerStateChangeListener(Collection<StateChangeListener> aListener) {
        mEventHandler.registerStateChangeListener(aListener);
    }

    @Override
    public void start() {
        mPreviewSurfaceView.onResume();
        // Re-read on every start, so a change to the APP_INFO setting takes effect on the next
        // start.
        mTextureRenderer.mFrameTimeEnable =
                (Boolean) SettingsManager.get(SettingsManager.APP_INFO).mValue;
    }

    @Override
    public void pause() {
        mPreviewSurfaceView.onPause();
    }

    @Override
    public void rotate(int orientation) {
        mOrientation = orientation;
        TextureManager textureManager = mPreviewSurfaceView.mTextureManager;
        // The orientation and the time of the change are handed to the texture manager on the GL
        // thread rather than the calling thread.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        ((SurfaceTextureRenderer) textureManager.mRenderer).runOnGlThread(
                new OrientationUpdateRunnable(orientation, 0, elapsedRealtime,
                        textureManager));
    }

    @Override
    public void onTouchEvent(View v, MotionEvent event) {
        mEventHandler.onTouchEvent(v, event);
    }

    @Override
    public void onConfigurationChanged(boolean isSplitScreen) {
        Activity activity = (Activity) mPreviewSurfaceView.getContext();
        DisplayMetrics displayMetrics = DisplayMetricsHelper.getDisplayMetrics(activity);
        Point realSizeWithDecor = DisplayMetricsHelper.getRealSizeWithDecor(activity,
                mPreviewSurfaceView.mRenderer.isCliDisplay());
        // The surface is set up again for the new size and density before the density bucket and
        // layout sizes are recomputed, as in the constructor.
        mPreviewSurfaceView.setupSurface(realSizeWithDecor, displayMetrics.densityDpi);
        ILayoutManager layoutManager = mPreviewSurfaceView.mRenderer.getLayoutManager();
        // use the scale of the closest DPI bucket not above the display density
        TreeMap dpiMap = ResourceTexture.DPI.DPI_MAP;
        Map.Entry dpiEntry = dpiMap.floorEntry(displayMetrics.densityDpi);
        ((LayoutManager) layoutManager).mDisplayDensity = ((ResourceTexture.DPI)
                (dpiEntry == null ? dpiMap.firstEntry() : dpiEntry).getValue()).mScale;
        mPreviewSurfaceView.mRenderer.getLayoutManager().updateSurface(
                mPreviewSurfaceView.getContext(),
                new PreviewSize(realSizeWithDecor.x, realSizeWithDecor.y),
                mPreviewSurfaceView.mSurfaceDpi.mScale);
        // Read on the calling thread and captured by the lambda, so the GL thread uses the size
        // present when the configuration change was handled.
        Point surfaceSize =
                (Point) FastSettingsManager.get(FastSettingsManager.SURFACE_SIZE).mValue;
        mPreviewSurfaceView.mRenderer.runOnGlThread(
                () -> mPreviewSurfaceView.mRenderer.onSurfaceChanged(null, surfaceSize.x, surfaceSize.y));
    }

    @Override
    public DisplayCutoutProvider getDisplayCutoutProvider() {
        return mEventHandler.getDisplayCutoutProvider();
    }

    @Override
    public Context getUiContext() {
        return mEventHandler.getUiContext();
    }

    @Override
    public Collection<StateKey> getStatesToListenFor() {
        // Listens to the app-closing keys plus the camera-open, repeating-request, surface-wait,
        // loading and exit states handled below.
        Set<StateKey> statesToListen = new ArraySet<>();
        statesToListen.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        statesToListen.addAll(Arrays.asList(
                CameraModeSwitch.MODE_OPEN_CAMERA_KEY,
                CameraModeSwitch.MODE_SET_REPEATING_KEY,
                CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY,
                CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                VideoStates.VIDEO_SET_REPEATING_KEY,
                Main.EXIT_KEY
        ));
        return statesToListen;
    }

    @Override
    public synchronized void stateChanged(ChangeEvent aStateChangeEvent) {
        // Checked apart from the chain below, so an event can both set translucency and take one
        // of the later branches.
        if (SettingsHelper.isVideoHDR10OrHDR10PlusSupported()
                && aStateChangeEvent.isEntering(CameraModeSwitch.MODE_WAIT_FOR_SURFACES_KEY)) {
            mHandler.post(() -> mPreviewSurfaceView.setTranslucent(SettingsHelper.isVideoHDR10Mode()));
        }

        // The preview is shown only when the open-camera state is left during the CAMERA_INIT use
        // case.
        if (aStateChangeEvent.isExiting(CameraModeSwitch.MODE_OPEN_CAMERA_KEY)
                && CameraModeSwitch.isUseCase((FsmContext) aStateChangeEvent.mFsmContext,
                UseCase.CAMERA_INIT)) {
            mHandler.post(this::show);
        } else if (aStateChangeEvent.isExiting(CameraModeSwitch.MODE_SET_REPEATING_KEY)
                || aStateChangeEvent.isExiting(VideoStates.VIDEO_SET_REPEATING_KEY)) {
            // Runs directly on the thread that delivered the event, not through mHandler.
            mPreviewSurfaceView.onPreviewStarted();
        } else if (aStateChangeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Outside AUTO_TEST the loading state changes nothing.
            if (!Util.AUTO_TEST) {
                return;
            }
            mHandler.post(() -> {
                String description = String.format(Locale.US, "mode:%d",
                                SettingsHelper.getCurrentMode());
                mPreviewSurfaceView.setContentDescription(description);
            });
        } else if (aStateChangeEvent.isEntering(Main.EXIT_KEY)) {
            mHandler.post(this::hide);
        } else if (aStateChangeEvent.isExiting(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // Drops any show, hide or description posts still pending.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void playHaptic(int hapticType) {
        mEventHandler.playHaptic(hapticType);
    }

    @Override
    public void startActivity(Util.ActivityLaunchRequestInfo requestInfo) {
        mEventHandler.startActivity(requestInfo);
    }

    @Override
    public void updateThumbnail(java.io.File capture) {
        mEventHandler.updateThumbnail(capture);
    }

    @Override
    public void onScanError() {
        mEventHandler.onScanError();
    }

    @Override
    public float getZoomStep() {
        return mEventHandler.getZoomStep();
    }

    @Override
    public boolean isZooming() {
        return mEventHandler.isZooming();
    }

    @Override
    public boolean isCliDisplay() {
        return mEventHandler.isCliDisplay();
    }

    @Override
    public boolean isSplitScreen() {
        return mEventHandler.isSplitScreen();
    }

    @Override
    public ILayoutManager getLayoutManager() {
        return mEventHandler.getLayoutManager();
    }
}
