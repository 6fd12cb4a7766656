/*
 * Shows a luminance histogram of preview frames as a GL texture, and fades that texture as other
 * textures come near it. loadTextures creates the texture, installs the fade collision policy and
 * starts a worker HandlerThread. processFrame then samples preview frames and posts each sampled
 * LumaFrame to the worker, which stores the counts on the texture and asks the GL thread to redraw
 * it; unloadTextures quits that thread. stateChanged drives visibility from camera state events,
 * and two notifier listeners (control panel, zoom slider) hide and re-show it; both paths consult
 * mToggleBarStateHelper. mInIdle is shared between the frame caller and the worker, so only one
 * frame is in flight at a time.
 */
package com.motorola.camera.ui.widgets.gl;

import android.media.Image;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.ArraySet;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarStateHelper;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.textures.HistogramTexture;

import android.graphics.RectF;

import com.motorola.camera.ui.widgets.gl.collision.CollisionPolicy;

import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import kotlin.Unit;

/**
 * Component showing a histogram of the preview frames in pro photo mode. Frames are processed
 * on a separate handler thread.
 */
public final class HistogramComponent extends iGlComponent {

    /**
     * Also names the worker HandlerThread started in loadTextures.
     */
    private static final String TAG = "HistogramComponent";

    /**
     * Added to the indicator bar margin for the top offset and used alone as the right margin;
     * getTexturePosition multiplies it by mDensity to get pixels.
     */
    private static final float OFFSET_DP = 16.f;

    /**
     * Replaces the normal right margin when pro photo mode and back macro mode are both active.
     */
    private static final float MACRO_MODE_OFFSET_DP = 45.f;
    /**
     * Helper tracking whether the histogram may be visible in pro mode
     */
    public final ToggleBarStateHelper mToggleBarStateHelper = new ToggleBarStateHelper();

    /**
     * Handler of the thread processing histogram frames. Valid only while textures are loaded
     */
    public volatile Handler mHistogramHandler;

    /**
     * Whether a new frame may be taken for histogram processing
     */
    public volatile boolean mInIdle = true;

    /**
     * Frames counted since the last frame taken for processing
     */
    public int mDropCount = 0;

    /**
     * Histogram texture
     */
    public HistogramTexture mTexture;

    /**
     * Density to help with dp calculations
     */
    public final float mDensity;

    // Hides the histogram while the control panel is expanded
    public final ControlVisibilityListener mPanelTriggeredListener =
            ComponentVisibilityControl.createControlVisibilityByNotifier(() -> {
                // The expand state is recorded in the shared helper, which the collapse callbacks
                // and the idle-state branch consult before showing the texture again.
                mToggleBarStateHelper.setViewExpandState(1, true);
                mTexture.hide();
                return Unit.INSTANCE;
            }, () -> {
                mToggleBarStateHelper.setViewExpandState(1, false);
                // The texture is re-shown only if the helper reports the other views collapsed;
                // otherwise it stays hidden.
                if (mToggleBarStateHelper.isOtherViewCollapseState()) {
                    // Visibility change and histogram refresh happen under the texture's monitor,
                    // the same lock stateChanged takes, so they are not interleaved with other
                    // holders of that lock.
                    synchronized (mTexture) {
                        mTexture.setVisibility(true);
                        mTexture.updateHistogram();
                    }
                }
                return Unit.INSTANCE;
            }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);

    // Hides the histogram while the zoom slider is shown
    public final ControlVisibilityListener mZoomTriggeredListener =
            ComponentVisibilityControl.createControlVisibilityByNotifier(() -> {
                // Unlike the panel listener, this does not update the helper's expand state.
                mTexture.hide();
                return Unit.INSTANCE;
            }, () -> {
                if (mToggleBarStateHelper.isOtherViewCollapseState()) {
                    // The position is recomputed before showing, so the texture appears at the
                    // current layout position rather than where it was when hidden.
                    mTexture.setTranslation(4, getTexturePosition());
                    synchronized (mTexture) {
                        mTexture.setVisibility(true);
                        mTexture.updateHistogram();
                    }
                }
                return Unit.INSTANCE;
            }, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);

    // Fades the histogram out when it gets close to or collides with other textures
    public final CollisionPolicy mFadeCollisionPolicy = new CollisionPolicy() {
        @Override
        public final boolean onCollisionCheck(RectWrapper peeker) {
            Texture texture = mTexture;
            float alpha;

            // This rectangle is changed in place below by inset and intersect.
            RectWrapper rect = texture.getRect();
            boolean doesIntersect = doesIntersect(rect, peeker);

            if (doesIntersect) {
                alpha = 0.f;
            } else {
                // The fade band is 20 dp in pixels; at density 3 it is 60 px.
                float fadeDistanceInPix =
                        ((SurfaceTextureRenderer) texture.mRenderer).getSurfaceDensity()
                        * 20.f;

                // A negative inset grows the rectangle by the fade distance on each side, so a
                // peeker inside that band but not touching the texture still counts.
                rect.inset(-fadeDistanceInPix, -fadeDistanceInPix);

                if (doesIntersect(rect, peeker)) {
                    intersect(rect, peeker);
                    // The alpha falls with overlap depth. With a 60 px band and a clipped overlap
                    // 15 px wide and 40 px tall, min is 15 and alpha = 1 - 15/60 = 0.75.
                    alpha = 1.f - Math.min(rect.height(), rect.width()) / fadeDistanceInPix;
                } else {
                    alpha = 1.f;
                }
            }

            mTexture.setAlpha(alpha);
            // The texture only accepts clicks above alpha 0.2; with a 60 px band, an overlap
            // deeper than 48 px disables clicks.
            mTexture.setClickable(alpha > 1.f/5.f);

            // Returns true only for real overlap; a peeker inside the fade band fades the texture
            // but reports no collision.
            return doesIntersect;
        }
    };

    /**
     * Set initial data
     */
    public HistogramComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
        // Cached once; getTexturePosition uses it for every dp to pixel conversion.
        mDensity = ((SurfaceTextureRenderer)mRenderer).getSurfaceDensity();
    }

    /**
     * Whether two rectangles overlap; the y axis points up, so top is above bottom
     */
    private static boolean doesIntersect(RectWrapper rect, RectWrapper other) {
        // Comparisons are strict, so rectangles that only share an edge do not intersect.
        RectF first = rect.mRectF;
        RectF second = other.mRectF;
        return first.left < second.right && second.left < first.right
                && first.top > second.bottom && second.top > first.bottom;
    }

    /**
     * Clips the first rectangle to the second one; the y axis points up
     */
    private static void intersect(RectWrapper rect, RectWrapper other) {
        RectF first = rect.mRectF;
        RectF second = other.mRectF;
        // Each edge moves inward only if it lies beyond the other's, leaving the overlap region;
        // it is called only after doesIntersect returned true.
        if (first.left < second.left) {
            first.left = second.left;
        }
        if (first.top > second.top) {
            first.top = second.top;
        }
        if (first.right > second.right) {
            first.right = second.right;
        }
        if (first.bottom < second.bottom) {
            first.bottom = second.bottom;
        }
    }

    @Override
    public final String getTag() {
        return TAG;
    }

    @Override public final boolean loadTextures() {

        // Each load makes a fresh texture; the fade policy becomes this component's collision
        // policy.
        mTexture = new HistogramTexture(mRenderer, this);
        mCollisionPolicy = mFadeCollisionPolicy;
        mTexture.loadTexture();

        mTexture.setDisplayOrientation(mOrientation);
        mTexture.setPostTranslation(getTexturePosition());

        // Reset because unloadTextures may have quit the worker with a frame still pending, which
        // would leave mInIdle false and block every later frame.
        mInIdle = true;

        // Worker thread for histogram processing
        final HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        // processFrame reads this through a local copy, because unloadTextures can set it to null
        // at any time.
        mHistogramHandler = new Handler(thread.getLooper());

        return true;
    }

    /**
     * Takes every third frame for histogram processing while the worker is idle
     *
     * @param image preview frame
     */
    public final void processFrame(Image image) {
        // Short-circuiting means frames are counted only while the texture is loaded and visible.
        // Frames 1 and 2 are dropped and frame 3 is taken if the worker is idle; if it is busy,
        // counting continues and frame 6 is checked next.
        if (!isTexInitialized() || !mTexture.isVisible() || ++mDropCount % 3 != 0 || !mInIdle) {
            return;
        }
        // Marked busy before any work, so calls arriving meanwhile return early until the worker
        // finishes.
        mInIdle = false;
        // The LumaFrame is built here on the caller's thread; its histogram is computed later on
        // the worker.
        LumaFrame matrix = new LumaFrame(image);
        Handler histogramHandler = mHistogramHandler;
        // When unloaded, nothing is posted and mInIdle stays false until the next loadTextures
        // resets it.
        if (histogramHandler != null) {
            histogramHandler.post(() -> {
                // The luma counts go to the texture, which redraws its curve on the GL thread;
                // the next frame may then be taken.
                mTexture.mDataList = matrix.getHistogram();
                ((SurfaceTextureRenderer) mRenderer).runOnGlThread(mTexture::updateHistogram);
                mInIdle = true;
            });
        }
        // Restarts the count of three from the frame just taken.
        mDropCount = 0;
    }

    @Override
    public final synchronized void stateChanged(final ChangeEvent event) {
        // Events arriving before loadTextures are ignored, since every branch uses mTexture.
        if (!isTexInitialized()) {
            return;
        }

        // Only the idle branch can set this; the other branches hide the texture or return.
        boolean triggerHisto = false;

        // On reaching idle in supported pro photo mode, visibility is allowed again; the texture
        // is shown only if the helper also reports the other views collapsed.
        if (event.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            if (SettingsHelper.isProModeSupported(((FsmContext) event.mFsmContext).isCliDisplay())
                && SettingsHelper.isProPhotoMode()) {
                mToggleBarStateHelper.setAllowVisibleState(true);
                if (mToggleBarStateHelper.isOtherViewCollapseState()) {
                    triggerHisto = true;
                }
            } else {
                mTexture.hide();
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {

            // The listeners are registered while the mode loads, only in pro photo; this branch
            // returns without touching visibility.
            if (SettingsHelper.isProModeSupported(((FsmContext) event.mFsmContext).isCliDisplay())
                    && SettingsHelper.isProPhotoMode()) {
                ComponentVisibilityControl.registerControlPanelListener(true, mPanelTriggeredListener,
                        Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
                ComponentVisibilityControl.registerControlPanelListener(true, mZoomTriggeredListener,
                        Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);
            }
            return;
        } else if (event.isEntering(SingleShotStates.SINGLE_SHOT_KEY)) {
            // Single shot hides the histogram only when long exposure processing is shown;
            // otherwise the event is ignored.
            if (!SettingsHelper.shouldShowLongExposureProcess()) {
                return;
            }
            mToggleBarStateHelper.setAllowVisibleState(false);
            mTexture.hide();
        } else if (event.isEntering(StateHelper.STATE_KEYS_FIRST_USE)
                || event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)
                || event.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY)
                || event.isEntering(MultiShotStates.MULTI_SHOT_KEY)
                || event.isEntering(PanoShotStates.PS_CAPTURE_KEY) || event.isEntering(ErrorState.ERROR_KEY)
                || event.isEntering(Main.EXIT_KEY) || event.isEntering(VideoStates.VIDEO_START_CAPTURE_KEY)
                || event.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)) {
            // Capture, error, exit, first use, mode UI and smart camera states hide the texture
            // and forbid showing it until the next idle state.
            mToggleBarStateHelper.setAllowVisibleState(false);
            mTexture.hide();
        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            BaseBundle data = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.GALLERY);
            // A missing gallery bundle or an unset custom animation flag leaves the histogram as
            // it is.
            if (data == null || !data.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                return;
            }
            mToggleBarStateHelper.setAllowVisibleState(false);
            mTexture.hide();
        } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // Unregister the listeners when the new mode is not pro photo
            if (((FsmContext) event.mFsmContext)
                     .getBundle(FsmContext.BundleType.MODE)
                     .containsKey("MODE")
                    && !SettingsHelper.isProPhotoMode(((FsmContext) event.mFsmContext)
                                 .getBundle(FsmContext.BundleType.MODE)
                                 .getInt("MODE"))) {
                ComponentVisibilityControl.registerControlPanelListener(false, mPanelTriggeredListener,
                        Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
                ComponentVisibilityControl.registerControlPanelListener(false, mZoomTriggeredListener,
                        Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);
            }
            // Every mode change hides the texture and forbids showing it, whatever the new mode;
            // the idle branch re-enables it.
            mToggleBarStateHelper.setAllowVisibleState(false);
            mTexture.hide();
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // On app closing both listeners are unregistered, whatever the mode.
            ComponentVisibilityControl.registerControlPanelListener(false, mPanelTriggeredListener,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            ComponentVisibilityControl.registerControlPanelListener(false, mZoomTriggeredListener,
                    Notifier.TYPE.ZOOM_SLIDER_TRIGGERED);
            return;
        } else {
            // Events matching no branch are ignored.
            return;
        }

        if (triggerHisto) {
            synchronized (mTexture) {
                mTexture.setVisibility(true);
                mTexture.updateHistogram();
            }
        }
    }

    /**
     * Do map layout based on orientation.
     *
     * @param orientation device orientation
     */
    @Override
    public final void onRotate(int orientation) {
        // Stored even before textures are loaded, so loadTextures uses the latest orientation.
        mOrientation = orientation;

        if (!isTexInitialized()) {
            return;
        }

        mTexture.setPostTranslation(getTexturePosition());
    }

    /**
     * Reposition texture on preview changes
     *
     * @param oldSize previous preview size
     * @param newSize new preview size
     */
    @Override public final void onSurfaceChanged(PreviewSize oldSize, PreviewSize newSize) {
        if (!isTexInitialized()) {
            return;
        }
        mTexture.setPostTranslation(getTexturePosition());
        // onRotate recomputes the same position a second time.
        onRotate(mOrientation);
    }

    /**
     * Stops the histogram thread and releases the texture
     */
    @Override public final void unloadTextures() {

        if (!isTexInitialized()) {
            return;
        }

        // The field is cleared before quitting, so processFrame stops posting. Looper.quit drops
        // pending messages, so an unfinished frame never resets mInIdle; loadTextures resets it
        // instead.
        Looper histogramLooper = mHistogramHandler.getLooper();
        mHistogramHandler = null;
        histogramLooper.quit();

        mTexture.unloadTexture();
    }

    @Override public final void onDraw(float[] vertexMatrix, float[] texMatrix, float[] transform) {
        // Draws whatever alpha the collision policy last set.
        mTexture.draw(vertexMatrix, transform);
    }

    @Override public final boolean onPreDraw(float[] vertexMatrix, float[] texMatrix, float[] transform) {
        mTexture.onPreDraw(vertexMatrix, transform);
        // Reports the texture's current visibility.
        return mTexture.isVisible();
    }

    /**
     * States on which the histogram is shown or hidden
     *
     * @see iGlComponent#getStatesToListenFor()
     */
    @Override public final Collection<StateKey> getStatesToListenFor() {
        // An ArraySet drops keys that occur in more than one group.
        Set<StateKey> statesToListenFor = new ArraySet<>();

        statesToListenFor.addAll(StateHelper.STATE_KEYS_IDLE);
        statesToListenFor.addAll(StateHelper.STATE_KEYS_FIRST_USE);
        statesToListenFor.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        // These keys match the explicit branches in stateChanged.
        statesToListenFor.addAll(Arrays.asList(Main.EXIT_KEY, ErrorState.ERROR_KEY,
                CameraModeSwitch.MODE_CHANGE_KEY, CameraModeSwitch.MODE_SHOW_UI_KEY,
                CameraModeSwitch.MODE_WAIT_LOADING_KEY, GalleryStates.GALLERY_OPEN_KEY,
                PanoShotStates.PS_CAPTURE_KEY,
                SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY, MultiShotStates.MULTI_SHOT_KEY,
                SingleShotStates.SINGLE_SHOT_KEY, SingleShotStates.SS_CAPTURE_TIMER_KEY,
                VideoStates.VIDEO_START_CAPTURE_KEY));

        return statesToListenFor;
    }

    /**
     * Is texture visible?
     *
     * @return whether the histogram texture is visible
     */
    @Override
    public final boolean isVisible() {
        // Reads mTexture directly, so it needs loadTextures to have run.
        return mTexture.isVisible();
    }

    /*
     * Position of the histogram: right aligned, below the indicator bar
     */
    public final Vector3F getTexturePosition() {
        // Setting the orientation first means getLayoutSize below reflects the current
        // orientation.
        mTexture.setDisplayOrientation(mOrientation);

        iRenderer renderer = mRenderer;
        LayoutManager layout =
                (LayoutManager) ((SurfaceTextureRenderer) renderer).getLayoutManager();

        float top;
        float right;

        // Coordinates are relative to the view centre. For a 1080x2400 view and a 300x200 texture,
        // top = 1200 - 100 = 1100 and right = 540 - 150 = 390.
        top = mViewSize.height / 2.f - mTexture.getLayoutSize().y / 2.f;
        right = mViewSize.width / 2.f - mTexture.getLayoutSize().x / 2.f;

        /*
         * offset top below the indicator bar
         */
        top -= (layout.getIndicatorBarAndTopMargin() + OFFSET_DP) * mDensity;
        /*
         * margin to the right edge
         */
        right -= mDensity * OFFSET_DP;

        // In the same example, macro mode gives right = 540 - 135 - 150 = 255.
        if(SettingsHelper.isProPhotoMode() && SettingsHelper.isCurrentBackMacroMode()){
            right = mViewSize.width / 2.f - mDensity * MACRO_MODE_OFFSET_DP - mTexture.getLayoutSize().x / 2.f;
        }
        // On a 22:9 layout in pro photo with a nonzero preview top, top is measured from the
        // preview rectangle instead, replacing the earlier value.
        if(SettingsHelper.isProPhotoMode() && layout.isLayout22_9()
                && CameraApp.sInstance.mPreviewRect.top != 0) {
            top = mViewSize.height / 2.f + mTexture.getLayoutSize().y / 2.f
                    - CameraApp.sInstance.mPreviewRect.top - layout.getIndicatorBarAndTopMargin();
        }

        Vector3F pos = new Vector3F(0.f, 0.f, 0.f);

        // Depth is always zero; only x and y place the histogram.
        pos.set(right, top, 0);

        return pos;
    }
}
