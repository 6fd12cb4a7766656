/*
 * Drives the cinemagraph overlay on the GL preview and feeds preview frames to the shared
 * CinemagraphEngine. stateChanged follows the mode's states: entering idle sets up the engine and
 * shows the tip text, entering capturing starts a frame thread and fades the capture text in, and
 * exiting capturing stops that thread and fades it out. Entering draw-mask opens the mask editor
 * if enough frames were taken, or else fails the capture. processFrame relies on mCapturing and
 * mCinemaFrameHandler, which only the capturing state sets. onChange closes the mode when the
 * battery saver limit applies.
 */
package com.motorola.camera.ui.widgets.gl;

import android.content.Intent;
import android.graphics.Rect;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.util.ArraySet;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.cinemagraph.CinemagraphEngine;
import com.motorola.camera.cinemagraph.CinemagraphException;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.limitfunctionality.BatterySaverHandler;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton;
import com.motorola.camera.limitfunctionality.FeatureLimiter.FeatureLimiterListener;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.WeakHashMap;

public final class CinemagraphComponent extends iGlComponent implements FeatureLimiterListener {
    /**
     * Duration given to both fades of the capture text, in and out.
     */
    private static final long TOAST_FADE_DURATION = 300;
    /**
     * Set on entering and cleared on exiting the capturing state; processFrame closes and drops
     * every frame while it is false.
     */
    public volatile boolean mCapturing;
    public CinemagraphEngine mEngine;
    /**
     * Uptime of the last frame accepted by processFrame, used to keep accepted frames more than 66
     * ms apart.
     */
    public long mLastCaptureTime;
    public TextTexture mText;
    public final float mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
    public TextTexture mTipText;
    public Handler mCinemaFrameHandler;
    public HandlerThread mCinemaFrameHandlerThread;
    /**
     * True from posting a frame until the frame thread has added it, so at most one frame waits
     * for the engine at a time.
     */
    public volatile boolean mFrameProcessing;
    /**
     * Set once the mask editor is launched; while set, leaving cinemagraph mode does not finalize
     * the engine.
     */
    public volatile boolean mEditorStarted;
    public final AnimationTracker mAnimationTracker = new AnimationTracker();

    /**
     * Entries are held weakly by the WeakHashMap, and the synchronized wrapper serializes access;
     * mAdapter is in the set only while the capturing state lasts.
     */
    public final Set mAdapters =
            Collections.synchronizedSet(
                    Collections.newSetFromMap(
                            new WeakHashMap<>()
                    )
            );

    /**
     * Set when onRotate runs before the textures exist; onSurfaceChanged replays the stored
     * orientation once they do.
     */
    public boolean mDeferredRotation = false;

    /**
     * The shutter bar's current-mode button, handed over by the shutter component's adapter
     * (CaptureBarShutterComponent.init) while cinemagraph is supported.
     */
    public ShutterButton mShutterButton;

    public final void setButton(ShutterButton button) {
        mShutterButton = button;
    }
    /**
     * Single adapter instance that stateChanged adds to mAdapters on entering capturing and
     * removes on exit.
     */
    public final CinemagraphCaptureAdapter mAdapter =
            new CinemagraphCaptureAdapter(this, 0);

    public CinemagraphComponent(final iRenderer renderer,
                                final TextureManager textureManager) {
        super(renderer, textureManager);
    }

    @Override
    public Collection getStatesToListenFor() {
        // The keys whose entry and exit stateChanged handles below.
        Set states = new ArraySet();
        states.addAll(Arrays.asList(CinemagraphModeStates.CINEMAGRAPH_KEY));
        states.addAll(Arrays.asList(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY));
        states.addAll(Arrays.asList(CinemagraphModeStates.CINEMAGRAPH_DRAW_MASK_KEY));
        states.addAll(Arrays.asList(CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY));
        return states;
    }

    @Override
    public String getTag() {
        return "CinemagraphComponent";
    }

    @Override
    public boolean loadTextures() {
        // Both texts start hidden: the tip is shown on entering idle, and the counter text is made
        // visible by the capture fades.
        mTipText = new TextTexture(mRenderer, CameraApp.sInstance.getString(R.string.cinemagraph_tip),
                14.0f, -1, 0);
        mText = new TextTexture(mRenderer, "0", 24.0f, -1, 0);

        mTipText.setOutline(mDensity,
                ((SurfaceTextureRenderer) mRenderer).getColors().primaryShadow);
        mTipText.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        mTipText.loadTexture();
        mTipText.setDisplayOrientation(mOrientation);
        mTipText.setVisibility(false);

        mText.loadTexture();
        mText.setVisibility(false);
        mText.setOutline(mDensity,
                ((SurfaceTextureRenderer) mRenderer).getColors().primaryShadow);
        mText.mVerticalCenter = true;
        mText.setDisplayOrientation(mOrientation);
        mText.setPreRotation(mOrientation, 0, 0, 1);
        return true;
    }

    @Override
    public void onChange() {
        synchronized (this) {
            // Makes sure BatterySaverHandler is initialized before its limit is checked.
            EnumSet features = BatterySaverHandler.FEATURES;
            // Under a battery saver limit the user is told why and the mode is closed through a
            // trigger to the renderer.
            if (FeatureLimiter.isHandlerLimited("BatterySaverHandler")) {
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, R.string.cinemagraph_battery_saver_toast);
                ((SurfaceTextureRenderer) mRenderer).dispatchEvent(new Trigger(Trigger.Event.FORCE_CLOSE_CINEMAGRAPH));
            }
        }
    }

    @Override
    public void unloadTextures() {
        mTipText.unloadTexture();
        mText.unloadTexture();
    }

    @Override
    public void onDraw(float[] projMatrix, float[] vMatrix, float[] scratch) {
        mTipText.draw(projMatrix, scratch);
        mText.draw(projMatrix, scratch);
    }

    @Override
    public boolean onPreDraw(float[] projMatrix, float[] vMatrix, float[] scratch) {
        // Fades advance before drawing; the return value keeps drawing only while either text is
        // visible.
        mAnimationTracker.animationUpdate(projMatrix);
        return mTipText.isVisible() || mText.isVisible();
    }

    @Override
    public void onRotate(int orientation) {
        mOrientation = orientation;

        // mOrientation is still stored, so the deferred replay in onSurfaceChanged uses the latest
        // value.
        if (!isTexInitialized()) {
            mDeferredRotation = true;
            return;
        }

        mText.setPreRotation(orientation, 0, 0, 1);
        mText.setDisplayOrientation(mOrientation);
        mTipText.setPreRotation(orientation, 0, 0, 1);
        // Recomputes the tip position and its wrap width, which depends on orientation.
        updateTipTranslations();
    }

    @Override
    public void onSurfaceChanged(
            PreviewSize supportedPreviewSize,
            PreviewSize previewSize) {

        if (!isTexInitialized()) {
            return;
        }

        if (mDeferredRotation) {
            mDeferredRotation = false;
            onRotate(mOrientation);
        }

        // Puts the text centre at half the surface height, less the toggle bar guideline in dp and
        // half the text height: height 2000, guideline 100, density 3 and text height 60 give 1000
        // - 300 - 30 = 670.
        float surfaceHeight = mViewSize.height;
        float height = surfaceHeight
                / 2 - ((SurfaceTextureRenderer) mRenderer).getLayoutManager()
                .getToggleBarGuideLine() * mDensity -
                (float) mText.getScaledHeight() / 2;
        mText.setPostTranslation(0, height, 0);

        updateTipTranslations();
    }

    /**
     * Synchronized on the same monitor as the handler setup and teardown in stateChanged, so the
     * handler can't be cleared between the null check and the post. The image is closed on each
     * path: after the engine adds it, when the post is refused, or when skipped. With frames 33 ms
     * apart, one at 0 is taken, those at 33 and 66 are skipped (66 is not above 66), and the one
     * at 99 is taken.
     */
    public synchronized void processFrame(Image image) {
        long time = SystemClock.uptimeMillis();
        long deltaTime = time - mLastCaptureTime;
        if (mCapturing && deltaTime > 66 && !mFrameProcessing && mCinemaFrameHandler != null) {
            mFrameProcessing = true;
            // post returns false once the looper is quitting; the frame is then closed and the
            // flag cleared so later frames are not blocked.
            if (!mCinemaFrameHandler.post(() -> {
                // On the frame thread: the engine copies the frame, which is then closed and the
                // next frame let in.
                mEngine.addImage(image);
                image.close();
                mFrameProcessing = false;
            })) {
                image.close();
                mFrameProcessing = false;
            }
            // Updated even when the post failed, so the next attempt still waits out the interval.
            mLastCaptureTime = time;
        } else {
            image.close();
        }
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        if (event.isEntering(CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY)) {
            FeatureLimiter.registerListener(this);
            // The engine is set up for the current preview size setting.
            Size previewSize = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;

            mEngine = CinemagraphEngine.getInstance();
            try {
                mEngine.initializeEngine(previewSize);
                // Each engine input callback becomes a LAST_FRAME_ADDED trigger for the state
                // machine.
                mEngine.setInputCallback(() -> ((SurfaceTextureRenderer) mRenderer).dispatchEvent(
                        new Trigger(Trigger.Event.LAST_FRAME_ADDED)));
            } catch (CinemagraphException e) {
                Log.e("CinemagraphComponent", "initialize failed: " + e);
                // Shows the failure toast
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST,
                        new ToastUIComponent.ToastFeatureBuilder(R.string.cinemagraph_failure).build());
                // On failure the engine is finalized and the state machine gets a fatal error; the
                // return keeps the tip hidden.
                mEngine.finalizeEngine();
                ((FsmContext) event.mFsmContext).sendTrigger(new Trigger(
                        Trigger.Event.FATAL_ERROR_CINEMAGRAPH));
                return;
            }
            mTipText.setVisibility(true);
            // Resets both flags for a fresh session.
            mFrameProcessing = false;
            mEditorStarted = false;
        } else if (event.isExiting(CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY)) {
            mTipText.setVisibility(false);
        } else if (event.isEntering(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)) {
            mCapturing = true;
            // The engine gets the orientation in effect when capture starts.
            mEngine.setRotation(mOrientation);
            synchronized (this) {
                mCinemaFrameHandlerThread = new HandlerThread("CinemagraphComponent");
                mCinemaFrameHandlerThread.start();
                Looper looper = mCinemaFrameHandlerThread.getLooper();
                mCinemaFrameHandler = new Handler(looper);
            }

            mAdapters.add(mAdapter);

            // Any fade still running under id 1 is cancelled first, so the fade-in and fade-out of
            // the capture text never run together.
            mAnimationTracker.cancelAnimation(1);
            FadeAnimation fadeAnimation = new FadeAnimation(new CaptureTextFadeCallback(this, 1),
                    TOAST_FADE_DURATION, 0f, 1f, 2, 0);
            fadeAnimation.startAnimation(mOrientation, mText);
            mAnimationTracker.addAnimation(fadeAnimation, 1);
        } else if (event.isExiting(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)) {
            mCapturing = false;

            synchronized (this) {
                // quitSafely still delivers frames already posted, while nulling the handler makes
                // processFrame close new frames instead of posting them.
                mCinemaFrameHandlerThread.quitSafely();
                mCinemaFrameHandler = null;
                mCinemaFrameHandlerThread = null;
            }

            mAdapters.remove(mAdapter);

            mAnimationTracker.cancelAnimation(1);
            FadeAnimation fadeAnimation = new FadeAnimation(new CaptureTextFadeCallback(this, 0),
                    TOAST_FADE_DURATION, 1f, 0f, 2, 0);
            fadeAnimation.startAnimation(mOrientation, mText);
            mAnimationTracker.addAnimation(fadeAnimation, 1);
        } else if (event.isEntering(CinemagraphModeStates.CINEMAGRAPH_DRAW_MASK_KEY)) {
            // The mask editor needs at least three captured frames; fewer ends in the capture
            // failure toast and an error trigger.
            if (CinemagraphEngine.getInstance().getCount() >= 3) {
                Intent intent = CinemagraphEngine.getInstance().buildMaskIntent();
                Bundle bundle = ((FsmContext) event.mFsmContext).getBundle(
                        FsmContext.BundleType.CINEMAGRAPH);
                // Capture trigger, key code and orientation are copied from the state machine's
                // cinemagraph bundle into the editor intent.
                intent.putExtra("CAPTURE_TRIGGER",
                        bundle.getSerializable("CAPTURE_TRIGGER"));
                intent.putExtra("KEY_CODE",
                        bundle.getInt("KEY_CODE"));
                intent.putExtra("ORIENTATION",
                        bundle.getInt("ORIENTATION"));
                ((SurfaceTextureRenderer) mRenderer).startActivity(
                        new Util.ActivityLaunchRequestInfo(intent, 10, 0, null));
                // Keeps the exit from cinemagraph mode from finalizing the engine once the editor
                // has been launched.
                mEditorStarted = true;
            } else {
                ToastUIComponent.ToastFeatureBuilder builder =
                        new ToastUIComponent.ToastFeatureBuilder(R.string.capture_failure);
                builder.mToastStyle = 4;
                builder.mIgnoreVisibilityRules = true;
                // Shows the capture failure toast
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
                mEngine.finalizeEngine();
                ((FsmContext) event.mFsmContext).sendTrigger(new Trigger(Trigger.Event.ERROR_CINEMAGRAPH));
            }
        } else if (event.isExiting(CinemagraphModeStates.CINEMAGRAPH_KEY)) {
            // The engine is finalized here only if the editor was not launched.
            if (!mEditorStarted) {
                mEngine.finalizeEngine();
            }
            FeatureLimiter.unregisterListener(this);
        }
    }

    /**
     * Places the tip 152 dp above the lower of the indicator bar bottom and half the view height
     * less the preview top, or at the origin before the textures exist. Indicator bottom 900, view
     * height 2000, preview top 200 and density 2 give min(900, 800) - 304 = 496.
     */
    public void updateTipTranslations() {
        mTipText.setPostTranslation(
                isTexInitialized() ? new Vector3F(0,
                        Math.min(
                                ((LayoutManager) ((SurfaceTextureRenderer) mRenderer).getLayoutManager())
                                        .getIndicatorBarBottomPosition(mViewSize),
                                mViewSize.height / 2.0f - new Rect(CameraApp.sInstance.mPreviewRect).top) -
                                152.0f * mDensity,
                        0) :
                        new Vector3F(0, 0, 0));

        if (mTipText.mValue != null) {
            // Orientation 90 or 270 gives 140 dp, others 360 dp, minus a 16 dp margin: 344 dp at
            // density 3 wraps at 1032 px.
            int viewWidth = mOrientation % 180 == 90 ? 140 : 360;
            viewWidth -= 16;
            mTipText.setWordWrapWidth((int) (viewWidth * mDensity));
        }
    }

/**
 * Marker type with no members.
 */
public interface CinemagraphAdapter {}
}
