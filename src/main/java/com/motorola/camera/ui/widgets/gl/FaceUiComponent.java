/*
 * Draws up to ten rounded boxes over faces reported by the camera's face detector, plus a centred
 * tip text, in the GL preview UI. Face arrays arrive through onFaceDetected, which reposts them to
 * mHandler and hands them to FaceFilter; FaceFilter maps active-array bounds to -1000..1000
 * coordinates and writes them into pooled TouchFaceTexture vertices. updateFaceMatrix builds the
 * shared matrix that turns those coordinates into view space. stateChanged drives the ENABLE_DRAW,
 * FACE_ENABLED and ALLOW_UPDATES flags from camera state changes, and the control-panel callbacks
 * force everything hidden through mShouldKeepHidden. loadTextures must run first, because mLoaded
 * and the texture pool gate face updates and matrix building; unloadTextures undoes it.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.Face;
import android.opengl.Matrix;
import android.os.BaseBundle;
import android.text.Layout;
import android.util.ArraySet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.ui.layoutmanager.PreviewFitTransform;
import java.util.HashMap;

import com.motorola.camera.settings.PictureSizeUtils;
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.RoiStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.subfsms.FaceDetectStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.PackageUtility;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.ModesSliderTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.utility.Flags;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.os.Bundle;
import com.motorola.camera.ui.widgets.gl.textures.SmoothRectangleTexture;

public final class FaceUiComponent extends iGlComponent implements FaceDetectStateMachine.FaceDetectionListener, Notifier.Listener, FaceUiCompCallback {
    /**
     * Delay in milliseconds before the face boxes fade out once no faces are reported; used by
     * animateFocusArea(boolean).
     */
    private static final int LONG_FADE_OUT_DELAY = 600;
    /**
     * Delay in milliseconds before a requested tip becomes visible; also passed to postDelayed by
     * setTipVisibility.
     */
    private static final int SHORT_FADE_OUT_DELAY = 200;
    /**
     * Posted to mHandler to fade the boxes out; animateFocusArea cancels it when faces come back
     * before it runs.
     */
    public final Runnable focusRunnable;
    /**
     * Last LENS_FACING value seen; a change triggers updateFaceMatrix in onFaceDetected.
     */
    public int mCameraFacing;
    public int mCameraToDisplayOrientation;
    public final ContinuouslyRenderingAnimationTracker mAnimationTracker;
    /**
     * Set when onRotate arrives before textures are initialised; onSurfaceChanged replays
     * mDeferredOrientation and clears it.
     */
    public boolean mDeferredRotate;
    public int mDeferredOrientation;
    public final Flags mFlags;
    public boolean mIsAlwaysShowFaces;
    public boolean mIsFaceDetectModelFull;
    /**
     * Wall-clock time of the last non-empty face array, or 0 when none are shown.
     */
    public long mLastFaceDetectionTime;
    public boolean mLoaded;
    public final PreviewSize mPreviewSize;
    public final Point mPreviewOffset;
    /**
     * Pool of ten face textures created in loadTextures; index i shows the i-th face of the latest
     * array, and the pool is emptied by unloadTextures.
     */
    public final ArrayList<FaceUiComponent.TouchFaceTexture> mFaceTextureList;
    public TextTexture mTipText;
    /**
     * While true, the control panel is open: tips stay hidden and animateFocusArea does nothing.
     */
    public boolean mShouldKeepHidden;
    public boolean mTipVisible;
    public FaceFilter mFacePolicy;
    /**
     * Last show/hide request seen by animateFocusArea, used to drop repeated requests.
     */
    public boolean mPreviousFocus;
    public final FadeOutRunnable mShowTipsRunnable;
    public final ControlVisibilityListener mPanelTriggeredListener;
    public final PreviewSize mViewSize;
    /**
     * Receivers of every face array, and of null whenever faces are cleared.
     */
    public final ArraySet<FaceUiComponent.FaceDetectedCallback> mFaceDetectedCallbacks;
    public final HashMap mFaceFilter;
    /**
     * Column-major 4x4 matrix in android.opengl.Matrix layout, copied into each texture by
     * updateFaceMatrix.
     */
    public final float[] mFaceMatrix;
    /**
     * Resolved when the class is initialised, so CameraApp.sInstance must already exist at that
     * point.
     */
    public static final int WHITE_COLOR = CameraApp.sInstance.getResources().getColor(R.color.white_80);

    /**
     * Fades every face box from the first box's current alpha to 0.7 over 200 ms when fadeIn is
     * true, or to 0 over 400 ms otherwise. The first box's alpha stands in for all of them, and
     * there is none to read from an empty pool.
     */
    public final void runFadeRunnable(boolean fadeIn) {
        if (this.mFaceTextureList.isEmpty()) {
            return;
        }
        int duration = fadeIn ? 200 : 400;
        float toValue = fadeIn ? 0.7f : 0.0f;
        GeneralAnimation animation = new GeneralAnimation(new ComponentAnimationCallback(this, 1), duration, this.mFaceTextureList.get(0).getAlpha(), toValue, 1, 0);
        animation.mInterpolator = new DecelerateInterpolator();
        animation.startAnimation(this.mFaceTextureList.toArray(new FaceUiComponent.TouchFaceTexture[0]), this.mOrientation);
        this.mAnimationTracker.addAnimation(animation, 1);
    }

    /**
     * Shows the boxes at once or schedules their fade-out after delay milliseconds. Repeated calls
     * with the same show value are ignored, so a stream of face arrays does not restart the fade
     * each frame.
     */
    public final void animateFocusArea(int delay, boolean show) {
        if (mShouldKeepHidden) return;

        if (mPreviousFocus == show) {
            return;
        }

        // Showing cancels a pending fade-out, but only when the touch-to-expose ROI texture is not
        // active, so face boxes do not fade in over a running ROI indicator.
        if (show) {
            TouchRoiComponent touchRoiComponent = (TouchRoiComponent) (((TextureManager) mTextureManager).getComponent(DrawOrder.TOUCH_TO_EXPOSE));
            if (touchRoiComponent != null) {
                boolean isAnimating = touchRoiComponent.isTexInitialized() && touchRoiComponent.mRoiTex != null && touchRoiComponent.mRoiTex.mRoiActive;
                if (!isAnimating) {
                    mHandler.removeCallbacks(this.focusRunnable);
                    runFadeRunnable(true);
                }
            }
        } else {
            mHandler.postDelayed(this.focusRunnable, (long) delay);
        }
        // Recorded even when no fade ran, so the next matching request is still treated as a
        // repeat.
        mPreviousFocus = show;
    }

    public final void animateFocusArea(boolean focus) {
        animateFocusArea(LONG_FADE_OUT_DELAY, focus);
    }

    /**
     * Runs when the control panel opens: it sets mShouldKeepHidden before the other calls so that
     * they see the hidden state, and clearFaces drops the boxes' alpha and any pending fade.
     */
    private final Function0<Unit> mOnHiddenCallback = () -> {
        mShouldKeepHidden = true;
        setTipVisibility(false);
        boolean focus = false;
        animateFocusArea(0, focus);
        clearFaces();
        return Unit.INSTANCE;
    };

    /**
     * Runs when the control panel closes: clearing mShouldKeepHidden first lets setTipVisibility
     * and animateFocusArea act again.
     */
    private final Function0<Unit> mOnVisibleCallback = () -> {
        mShouldKeepHidden = false;
        setTipVisibility(shouldShowTip());
        boolean focus = true;
        animateFocusArea(0, focus);
        return Unit.INSTANCE;
    };

    public FaceUiComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
        mShouldKeepHidden = false;
        mLastFaceDetectionTime = 0L;
        mIsFaceDetectModelFull = false;
        // Ties mOnHiddenCallback and mOnVisibleCallback to CONTROL_PANEL_TRIGGERED notifications;
        // the listener is registered and unregistered from stateChanged.
        mPanelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(mOnHiddenCallback, mOnVisibleCallback, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
        mFaceTextureList = new ArrayList<>();
        this.mPreviewSize = new PreviewSize();
        this.mViewSize = new PreviewSize();
        this.mFaceMatrix = new float[16];
        this.mPreviewOffset = new Point();
        // Fade-out with the longer 400 ms duration used for hiding.
        this.focusRunnable = () -> runFadeRunnable(false);
        // Flag set over FaceUiComponent.Flag, built with true as its second argument.
        this.mFlags = new Flags(FaceUiComponent.Flag.class, true);
        this.mFaceDetectedCallbacks = new ArraySet<>();
        // classId 0 selects the case in FadeOutRunnable that copies mTipVisible onto the tip
        // texture.
        this.mShowTipsRunnable = new FadeOutRunnable(this, 0);
        // Face filter map; unloadTextures clears it while holding its lock.
        this.mFaceFilter = new HashMap();
        this.mAnimationTracker = new ContinuouslyRenderingAnimationTracker(renderer, this);
    }

    /**
     * Stops all tracked animations and asks the renderer to redraw, cancels a pending fade-out,
     * then makes every pooled box invisible, transparent and zero-alpha so that the next fade-in
     * starts from 0.
     */
    public final synchronized void clearFaces() {
        ContinuouslyRenderingAnimationTracker animationTracker = this.mAnimationTracker;
        animationTracker.animationMap.clear();
        ((SurfaceTextureRenderer) animationTracker.renderer).requestRenderWhenDirty(animationTracker.component);
        this.mHandler.removeCallbacks(this.focusRunnable);
        Iterator i = mFaceTextureList.iterator();
        while (i.hasNext()) {
            FaceUiComponent.TouchFaceTexture texture = (FaceUiComponent.TouchFaceTexture) (i.next());
            texture.setVisibility(false);
            texture.setColor(GlToolBox.Color.TRANSPARENT);
            texture.setAlpha(0.0F);
        }
        this.mLastFaceDetectionTime = 0L;
    }

    @Override
    public final Collection getStatesToListenFor() {
        // Union of the app-closing keys, the idle keys and the individual mode, error, capture,
        // ROI, video and zoom keys; stateChanged reacts only to these.
        Set states = new ArraySet();
        states.addAll((Collection) StateHelper.STATE_KEYS_APP_CLOSING);
        states.addAll((Collection) StateHelper.STATE_KEYS_IDLE);
        states.addAll((Collection) Arrays.asList(CameraModeSwitch.MODE_CHANGE_KEY, CameraModeSwitch.MODE_KEY, CameraModeSwitch.MODE_WAIT_LOADING_KEY, ErrorState.ERROR_KEY, MultiShotStates.MULTI_SHOT_KEY, RoiStates.ROI_KEY, SingleShotStates.SS_CAPTURE_TIMER_KEY, SingleShotStates.SS_WAIT_FOR_MEMORY_KEY, VideoStates.VIDEO_CAPTURING_KEY, VideoStates.VIDEO_PAUSED_KEY, VideoStates.VIDEO_PAUSING_KEY, VideoStates.VIDEO_RESUMING_KEY, VideoStates.VIDEO_STOP_CAPTURE_KEY, Zoom.ZOOM_KEY));
        return (Collection) states;
    }

    @Override
    public final String getTag() {
        return "FaceUiComponent";
    }

    /**
     * Returns the tip's offset from the view centre, or the origin before textures are
     * initialised. At 0 and 180 degrees the tip moves only vertically, toward the indicator bar or
     * the mode slider, clamped to the preview edge; at 90 and 270 it sits near the left or right
     * edge. Any other orientation leaves the origin.
     */
    public final Vector3F getTextPosition() {
        if (!this.isTexInitialized()) {
            return new Vector3F(0.0F, 0.0F, 0.0F);
        } else {
            float yOffset = ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager()).getYOffsetIfNotWideScreen();
            // Distance kept from the chosen edge: 80 dp less half the text height. At density 3
            // with 60 px tall text: 3 * 80 - 30 = 210 px.
            float layoutPadding = ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity() * 80.0F - this.mTipText.getLayoutSize().y / 2.0F;

            LayoutManager layoutManager = (LayoutManager) (((SurfaceTextureRenderer) this.mRenderer).getLayoutManager());

            PreviewSize viewSize = this.mViewSize;
            float bottomPosition = layoutManager.getIndicatorBarBottomPosition(viewSize);
            float topPosition = ModesSliderTexture.getTopYPosition(((SurfaceTextureRenderer) this.mRenderer).getLayoutManager(), ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity(), this.mViewSize.height, ((SurfaceTextureRenderer) this.mRenderer).isCliDisplay());
            Rect previewRect = new Rect(CameraApp.sInstance.mPreviewRect);
            Vector3F position = new Vector3F(0.0F, 0.0F, 0.0F);
            float textOffsetX = 0.0F;
            float textOffsetY = 0.0F;
            switch (this.mOrientation) {
                case 0:
                    // Uses whichever is nearer the centre, the indicator bar bottom or the preview
                    // top edge expressed in centre-origin coordinates, then pulls the tip inward
                    // by the padding.
                    textOffsetY = Math.min(bottomPosition, this.mViewSize.height / 2.0F - (float) previewRect.top) - layoutPadding;
                    break;
                case 90:
                    textOffsetX = -this.mViewSize.width / 2.0F + layoutPadding;
                    textOffsetY = yOffset;
                    break;
                case 180:
                    textOffsetY = Math.max(topPosition, this.mViewSize.height / 2.0F - (float) previewRect.bottom) + layoutPadding;
                    break;
                case 270:
                    textOffsetX = this.mViewSize.width / 2.0F - layoutPadding;
                    textOffsetY = yOffset;
            }
            position.set(textOffsetX, textOffsetY, 0.0F);
            return position;
        }
    }

    @Override
    public final boolean loadTextures() {
        // Synchronized so that onFaceDetected, which locks the component, never sees a half-filled
        // pool.
        synchronized (this) {
            this.mIsAlwaysShowFaces = (Boolean) SettingsManager.get(SettingsManager.FACE_DETECT_ALWAYS_SHOW).mValue;
            this.mFacePolicy = new FaceFilter(this);
            // Exactly ten boxes exist, so FaceFilter shows at most ten faces per array.
            for (int index = 0; index < 10; index++) {
                FaceUiComponent.TouchFaceTexture texture = new FaceUiComponent.TouchFaceTexture(this, mTextureManager, this.mRenderer, WHITE_COLOR);
                texture.loadTexture();
                this.mFaceTextureList.add(index, texture);
            }
            this.mLoaded = true;

            // The tip must exist before updateLayout below, which positions and wraps it.
            this.mTipText = new TextTexture(mRenderer, CameraApp.sInstance.getString(R.string.single_bokeh_object_tip), 14.0F, -1, 0);
            mTipText.setShadowLayer(1.0F, 0.0F, 1.0F, -16777216);

            mTipText.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            mTipText.loadTexture();
            mTipText.setVisibility(false);
            updateLayout();
            // Preview changes after this point call onUpdate, which redoes the layout on the GL
            // thread; unloadTextures removes this listener.
            Notifier.addListener(Notifier.TYPE.APPLY_PREVIEW_DONE, this);
            return true;
        }
    }

    @Override
    public final synchronized void onDraw(float[] projectionMatrix, float[] viewMatrix, float[] modelMatrix) {
        synchronized (this) {
            // The tip is drawn whenever it exists, even while face drawing is disabled.
            if (this.mTipText != null) {
                mTipText.draw(projectionMatrix, modelMatrix);
            }

            if (!this.mFlags.contains(FaceUiComponent.Flag.ENABLE_DRAW)) {
                return;
            }

            Iterator iterator = this.mFaceTextureList.iterator();
            while (iterator.hasNext()) {
                ((FaceUiComponent.TouchFaceTexture) iterator.next()).draw(projectionMatrix, viewMatrix);
            }
        }
    }

    @Override
    public final void onFaceDetected(Face[] faces) {
        // Detection callbacks are reposted to mHandler, so every check below is made when the
        // runnable runs rather than when the faces arrive.
        this.mHandler.post(new Runnable() {
            public final void run() {
                // Locks the component, so this block is serialised with the component's
                // synchronized methods.
                synchronized (FaceUiComponent.this) {
                    FaceUiComponent component = FaceUiComponent.this;
                    if (component.isTexInitialized()) {
                        // Ignored until loadTextures has run and while stateChanged has withdrawn
                        // ALLOW_UPDATES.
                        if (component.mLoaded && component.mFlags.contains(FaceUiComponent.Flag.ALLOW_UPDATES)) {
                            if (component.mFaceTextureList.isEmpty()) {
                                return;
                            } else {
                                int lensFacing = (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_FACING);
                                int orientation = SettingsManager.getDisplayOrientation(SettingsManager.getCurrentCameraId(), ((SurfaceTextureRenderer) component.mRenderer).isCliDisplay());
                                // The face matrix depends on lens facing and camera-to-display
                                // orientation, so it is rebuilt only when one of them changes, not
                                // for every array.
                                if (component.mCameraFacing != lensFacing || component.mCameraToDisplayOrientation != orientation) {
                                    component.mCameraFacing = lensFacing;
                                    component.mCameraToDisplayOrientation = orientation;
                                    FaceUiComponent.this.updateFaceMatrix();
                                }
                                component.mFacePolicy.handleFaceData(faces);
                                component.sendFaceDetected(faces);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public final synchronized boolean onPreDraw(float[] projectionMatrix, float[] viewMatrix, float[] modeMatrix) {
        // Advances running fades, then reports whether onDraw needs to run: true while face
        // drawing is enabled or the tip is visible.
        this.mAnimationTracker.animationUpdate(projectionMatrix);
        TextTexture tipText = this.mTipText;
        return this.mFlags.contains(FaceUiComponent.Flag.ENABLE_DRAW) || tipText.isVisible();
    }

    @Override
    public final synchronized void onRotate(int orientation) {
        // Stored at once so getTextPosition and runFadeRunnable use the new angle even when the
        // rest of the rotation is deferred.
        this.mOrientation = orientation;

        if (!this.isTexInitialized()) {
            this.mDeferredRotate = true;
            this.mDeferredOrientation = orientation;
        } else {
            Iterator iterator = this.mFaceTextureList.iterator();

            while (iterator.hasNext()) {
                FaceUiComponent.TouchFaceTexture texture = (FaceUiComponent.TouchFaceTexture) iterator.next();
                texture.mDisplayOrientation = orientation;
            }

            this.updateLayout();
            // Only desktop mode rebuilds the face matrix on rotation, since there the fit
            // transform read by updateFaceMatrix depends on device orientation.
            if (CameraApp.sInstance.mDesktopMode) {
                this.updateFaceMatrix();
            }
        }
    }

    @Override
    public final synchronized void onSurfaceChanged(PreviewSize viewSize, PreviewSize previewSize) {
        // Skipped in dual capture mode and for invalid sizes, leaving the previous sizes and
        // matrix in place.
        if (!SettingsHelper.isDualCaptureMode() && PreviewSize.isValid(viewSize) && PreviewSize.isValid(previewSize)) {
            // The deferred rotation is replayed before the sizes are copied, so the layout it
            // computes is redone below by updateLayout with the new sizes.
            if (this.mDeferredRotate) {
                this.mDeferredRotate = false;
                onRotate(this.mDeferredOrientation);
            }

            this.mViewSize.width = viewSize.width;
            this.mViewSize.height = viewSize.height;
            this.mPreviewSize.width = previewSize.width;
            this.mPreviewSize.height = previewSize.height;
            // Only a vertical offset is used; updateFaceMatrix translates the boxes by it when it
            // is non-zero.
            this.mPreviewOffset.set(0, (int) ((LayoutManager) ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager()).getYOffsetIfNotWideScreen());
            this.updateFaceMatrix();
            Iterator iterator = this.mFaceTextureList.iterator();

            while (iterator.hasNext()) {
                FaceUiComponent.TouchFaceTexture texture = (FaceUiComponent.TouchFaceTexture) iterator.next();
                // Each texture keeps a reference to the passed viewSize object itself, not to
                // mViewSize.
                texture.mViewSize = viewSize;
            }

            this.updateLayout();
        }
    }

    @Override
    public final boolean onUiEvent(MotionEvent event) {
        boolean inLongPress;
        boolean faceDrawEnabled;
        // The flags are read under the lock; the texture loop that follows runs without it.
        synchronized (this) {
            inLongPress = this.mFlags.contains(FaceUiComponent.Flag.IN_LONG_PRESS);
            faceDrawEnabled = this.mFlags.contains(FaceUiComponent.Flag.ENABLE_DRAW);
        }
        // Touches reach the boxes only while they are drawn, the pool is filled and spot-color
        // mode is off, or at any time during a long press.
        if (!inLongPress && (!faceDrawEnabled || this.mFaceTextureList.isEmpty() || SettingsHelper.isSpotColorMode())) {
            return false;
        } else {
            Iterator iterator = this.mFaceTextureList.iterator();

            while (iterator.hasNext()) {
                FaceUiComponent.TouchFaceTexture texture = (FaceUiComponent.TouchFaceTexture) iterator.next();
                texture.onUiEvent(event);
            }

            // Always false, so the event is never consumed and other components still receive it.
            return false;
        }
    }

    @Override
    public final void onUpdate(Notifier.TYPE type, Object data) {
        if (this.isTexInitialized()) {
            ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new Runnable() {
                public final void run() {
                    FaceUiComponent.this.updateLayout();
                }
            });
        }
    }

    /**
     * Delivers the array to every callback under the component lock; callers pass null to mean the
     * faces are gone.
     */
    public final void sendFaceDetected(Face[] faces) {
        synchronized (this) {
            Iterator iterator = this.mFaceDetectedCallbacks.iterator();
            while (iterator.hasNext()) {
                ((FaceUiComponent.FaceDetectedCallback) iterator.next()).facesDetected(faces);
            }
        }
    }

    /**
     * True only in single bokeh mode, with a non-zero CAMERA_FACING setting, on a non-CLI display
     * and when the sensor does not mark bokeh face detection as optional.
     */
    public final boolean shouldShowTip() {
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        iRenderer renderer = this.mRenderer;
        String mcfSensorName = SettingsManager.getMcfSensorName(cameraType, ((SurfaceTextureRenderer) renderer).isCliDisplay());
        int[] capabilities = Mcf.isInitialized() ? (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.MCF_SF_BOKEH_FACE_DETECTION_OPTIONAL) : null;
        // Whether the sensor reports bokeh face detection as optional
        boolean faceDetectOptional;
        if (capabilities != null && capabilities.length >= 1) {
            // A first capability value of 1 marks detection as optional; a missing or empty array,
            // or Mcf not initialised, counts as not optional.
            faceDetectOptional = capabilities[0] == 1;
        } else {
            Log.e("SettingsHelper", "SFBokeh Face modes is null or empty");
            faceDetectOptional = false;
        }
        boolean isSingleBokeh = SettingsHelper.isSingleBokehMode();
        return isSingleBokeh && ((Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue).intValue() != 0 && !faceDetectOptional && !((SurfaceTextureRenderer) renderer).isCliDisplay();
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        synchronized (this) {
            if (changeEvent.isEntering(Zoom.ZOOM_KEY)) {
                clearFaces();
                sendFaceDetected(null);
                this.mFlags.addOrRemoveIf(false, FaceUiComponent.Flag.ENABLE_DRAW);
                this.mFlags.addOrRemoveIf(false, FaceUiComponent.Flag.ALLOW_UPDATES);
            } else if (changeEvent.isEntering(CameraModeSwitch.MODE_KEY)) {
                clearFaces();
                sendFaceDetected(null);
                this.mFlags.addOrRemoveIf(false, FaceUiComponent.Flag.ENABLE_DRAW);
                this.mFlags.addOrRemoveIf(false, FaceUiComponent.Flag.ALLOW_UPDATES);
                ((FsmContext) changeEvent.mFsmContext).getSubStateMachine(FsmContext.SubStateMachineType.FACE_DETECT).removeStateListener(this);
            } else if (changeEvent.isExiting(CameraModeSwitch.MODE_KEY)) {
                clearFaces();
                sendFaceDetected(null);

                // Subscribes only on a non-CLI display, and in desktop mode only when the
                // installed desktop package reports at least the minimum long version; the
                // always-show setting overrides both.
                boolean enabledDispForFakeDisp = !((SurfaceTextureRenderer) this.mRenderer).isCliDisplay();

                if ((CameraApp.sInstance.mDesktopMode)) {
                    Long minMotCameraVersion = 101500L;
                    Long currMotCameraVersion = PackageUtility.getInstance().getLongVersionForPackage("com.motorola.motcameradesktop");
                    boolean isDesktopCompatible = false;
                    if ((currMotCameraVersion != null) && (currMotCameraVersion >= minMotCameraVersion)) isDesktopCompatible = true;
                    enabledDispForFakeDisp = enabledDispForFakeDisp && isDesktopCompatible;
                }

                if (enabledDispForFakeDisp || this.mIsAlwaysShowFaces) {
                    ((FsmContext) changeEvent.mFsmContext).getSubStateMachine(FsmContext.SubStateMachineType.FACE_DETECT).addStateListener(this);
                }

                // Computed on every exit from a mode switch, and always false in desktop mode.
                mIsFaceDetectModelFull = !CameraApp.sInstance.mDesktopMode && FaceDetectStateMachine.getSupportedMode() == 2;

            } else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
                // Registered on mHandler during mode loading; it is unregistered the same way when
                // the app starts closing.
                mHandler.post(() -> ComponentVisibilityControl.registerControlPanelListener(true, mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED));

            } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE) || changeEvent.isEntering(VideoStates.VIDEO_PAUSED_KEY) || changeEvent.isEntering(VideoStates.VIDEO_CAPTURING_KEY) || changeEvent.isEntering(RoiStates.ROI_KEY)) {
                BaseBundle roiBundle = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.ROI);
                if (SettingsHelper.isDisableRoiMode(((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) || roiBundle.isEmpty()) {
                    // Modes 2 and 9, segmentation and video modes turn face boxes off unless the
                    // always-show setting is on.
                    boolean enableFaceDetected = this.mIsAlwaysShowFaces || (!SettingsHelper.isCurrentMode(2) && !SettingsHelper.isCurrentMode(9) && !SettingsHelper.isSegmentationMode() && !SettingsHelper.isAnyVideoMode());
                    FaceUiComponent.Flag faceEnabledFlag = FaceUiComponent.Flag.FACE_ENABLED;
                    this.mFlags.addOrRemoveIf(enableFaceDetected, faceEnabledFlag);
                    // The flags form a chain: ENABLE_DRAW follows FACE_ENABLED and ALLOW_UPDATES
                    // follows ENABLE_DRAW. For example, in a video mode with always-show off all
                    // three are cleared, so onFaceDetected ignores new arrays and onDraw skips the
                    // boxes.
                    this.mFlags.addOrRemoveIf(this.mFlags.contains(FaceUiComponent.Flag.FACE_ENABLED), FaceUiComponent.Flag.ENABLE_DRAW);
                    this.mFlags.addOrRemoveIf(this.mFlags.contains(FaceUiComponent.Flag.ENABLE_DRAW), FaceUiComponent.Flag.ALLOW_UPDATES);
                    setTipVisibility((boolean) shouldShowTip());
                } else {
                    this.mFlags.remove(FaceUiComponent.Flag.ENABLE_DRAW);
                    this.sendFaceDetected((Face[]) null);
                    this.setTipVisibility(false);
                }

            } else if (!changeEvent.isExiting(StateHelper.STATE_KEYS_IDLE) && !changeEvent.isEntering(VideoStates.VIDEO_RESUMING_KEY) && !changeEvent.isEntering(VideoStates.VIDEO_PAUSING_KEY) && !changeEvent.isEntering(VideoStates.VIDEO_STOP_CAPTURE_KEY) && !changeEvent.isExiting(RoiStates.ROI_KEY)) {
                if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
                    // Unregisters the control-panel listener and resets hidden and tip state, so
                    // the next session starts visible.
                    mHandler.post(() -> ComponentVisibilityControl.registerControlPanelListener(
                            false,
                            mPanelTriggeredListener,
                            Notifier.TYPE.CONTROL_PANEL_TRIGGERED
                    ));
                    this.mShouldKeepHidden = false;
                    this.mTipVisible = false;
                    this.clearFaces();
                    this.sendFaceDetected((Face[]) null);
                    ((SurfaceTextureRenderer) this.mRenderer).mRenderRequest = true;
                } else if (!changeEvent.isEntering(ErrorState.ERROR_KEY) && !changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
                    if (changeEvent.isEntering(MultiShotStates.MULTI_SHOT_KEY) || changeEvent.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
                        this.clearFaces();
                        this.mFlags.remove(FaceUiComponent.Flag.ENABLE_DRAW);
                    }
                } else {
                    // The hidden state survives a mode change caused by the control panel, so
                    // boxes stay hidden while it is open.
                    if (!CameraModeSwitch.isSwitchCase((FsmContext) changeEvent.mFsmContext, SwitchCase.CONTROL_PANEL_CHANGE_CASE)) {
                        this.mShouldKeepHidden = false;
                    }

                    // A null token removes every pending runnable on mHandler, including the
                    // fade-out and the delayed tip.
                    this.mHandler.removeCallbacksAndMessages((Object) null);
                    this.setTipVisibility(false);
                }
            } else {
                // Leaving idle, or entering video resuming, pausing or stop-capture, or leaving
                // ROI: drawing stops when a capture timer is set, or when no single-shot bundle
                // exists outside pro photo mode.
                BaseBundle singleShotBundle = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT);
                boolean isProPhotoMode = SettingsHelper.isProPhotoMode();
                boolean isTimerMode = singleShotBundle.getInt("TIMER", 0) != 0;
                if ((singleShotBundle.isEmpty() && !isProPhotoMode) || isTimerMode) {
                    this.mFlags.remove(FaceUiComponent.Flag.ENABLE_DRAW);
                    // Both paths hide the tip; only the second also tells callbacks that faces are
                    // gone.
                    if (isTimerMode && !SettingsHelper.isShutterButtonMode()) {
                        this.setTipVisibility(false);
                    } else {
                        this.sendFaceDetected((Face[]) null);
                        this.setTipVisibility(false);
                    }
                }
            }
        }
    }

    @Override
    public final synchronized void unloadTextures() {

        // Locks the map itself, the same lock FaceFilter.handleFaceData holds while it replaces
        // the map.
        synchronized (this.mFaceFilter) {
            this.mFaceFilter.clear();
        }
        // Clearing mLoaded makes updateFaceMatrix return early and makes onFaceDetected ignore
        // later arrays until loadTextures runs again.
        this.mLoaded = false;
        this.mHandler.removeCallbacksAndMessages((Object) null);
        this.mTipVisible = false;
        Iterator iterator = this.mFaceTextureList.iterator();

        while (iterator.hasNext()) {
            FaceUiComponent.TouchFaceTexture texture = (FaceUiComponent.TouchFaceTexture) iterator.next();
            texture.unloadTexture();
        }
        this.mFaceTextureList.clear();

        // Zeroed sizes are restored by the next onSurfaceChanged.
        this.mPreviewSize.width = 0;
        this.mViewSize.width = 0;
        this.mPreviewSize.height = 0;
        this.mViewSize.height = 0;
        // mTipText keeps its object after being unloaded, so onDraw, onPreDraw and updateLayout
        // can still reach it.
        this.mTipText.unloadTexture();
        Notifier.removeListener(Notifier.TYPE.APPLY_PREVIEW_DONE, this);
    }

    /**
     * The effective state is show unless the component is kept hidden. Showing waits 200 ms
     * through mShowTipsRunnable, which reads mTipVisible only when it runs; hiding is immediate.
     */
    public final void setTipVisibility(boolean show) {
        boolean tipState = !this.mShouldKeepHidden && show;
        // An unchanged state does nothing, so repeated calls do not restart the 200 ms delay.
        if (this.mTipVisible == tipState) {
        } else {
            this.mTipVisible = tipState;
            this.mHandler.removeCallbacks(this.mShowTipsRunnable);
            if (show) {
                this.mHandler.postDelayed(this.mShowTipsRunnable, SHORT_FADE_OUT_DELAY);
            } else {
                this.mTipText.setVisibility(false);
            }
        }
    }

    /**
     * Builds the matrix that maps face coordinates in -1000..1000 to view pixels around the
     * centre: mirror on x, rotate by the camera-to-display angle, scale by half the view size
     * times an aspect correction, then shift by the preview offset. Without a loaded pool there is
     * nothing to copy into, so it returns early.
     */
    public final void updateFaceMatrix() {
        if (!this.mLoaded) {
            return;
        }

        Matrix.setIdentityM(this.mFaceMatrix, 0);
        // LENS_FACING 0 is the front camera in camera2; front cameras, CLI displays and desktop
        // natural orientation keep x as reported, and all other cases negate x.
        boolean mirror = this.mCameraFacing == 0 || ((SurfaceTextureRenderer) this.mRenderer).isCliDisplay() || Util.isDesktopNaturalOrientationMode();
        float[] modelMatrix = this.mFaceMatrix;
        float scale = 1.0F;
        if (!mirror)
            scale = -1.0F;
        Texture.scale(modelMatrix, scale, 1.0F, 0.0F);
        Texture.rotate(this.mFaceMatrix, (float) this.mCameraToDisplayOrientation, 0.0F, 0.0F, 1.0F);
        boolean isLandscapeDimension = false;
        if (!((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) {
            // Configuration orientation 2 is Android's landscape value; on CLI displays the
            // camera-to-display angle decides instead, and desktop mode never counts as landscape.
            if (((SurfaceTextureRenderer) this.mRenderer).getUiContext().getResources().getConfiguration().orientation == 2) {
                isLandscapeDimension = true;
            }
        } else if (this.mCameraToDisplayOrientation == 0 || this.mCameraToDisplayOrientation == 180) {
            isLandscapeDimension = true;
        }
        if (CameraApp.sInstance.mDesktopMode) isLandscapeDimension = false;

        float yFlip = isLandscapeDimension ? -1.0F : 1.0F;
        PreviewSize viewSize = this.mViewSize;
        ILayoutManager layoutManager = ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager();
        boolean splitMode = LayoutManagerUtil.isSplitMode(layoutManager);
        if (splitMode) {
            viewSize = layoutManager.getRestrictedViewSize();
        }

        if (PreviewSize.isValid(viewSize) && PreviewSize.isValid(this.mPreviewSize)) {

            // The matrix is already rotated, so each ratio scales one axis of the face coordinates
            float heightRatio;
            // When the aspect ratios differ, the correction is applied to height in portrait and
            // to width in landscape; the two cases never both set a ratio.
            if (!viewSize.isSameAspectRatio(this.mPreviewSize) && !isLandscapeDimension) {
                heightRatio = this.mPreviewSize.getAspectRatio() / viewSize.getAspectRatio();
            } else {
                heightRatio = 1.0F;
            }

            float widthRatio = 1.0F;
            if (!viewSize.isSameAspectRatio(this.mPreviewSize) && isLandscapeDimension) {
                widthRatio = this.mPreviewSize.getAspectRatio() / viewSize.getAspectRatio();
            }

            // A square preview on a CLI display moves the correction from height to width.
            if (PreviewSize.isTrueAspectRatio(this.mPreviewSize, PreviewSize.AspectRatio.SQUARE) && ((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) {
                widthRatio = heightRatio;
                heightRatio = 1.0F;
            }

            // Split mode, or a CLI view narrower than the preview's true ratio, applies the
            // correction to width only, with the ratio inverted from view to preview.
            if (splitMode || (((SurfaceTextureRenderer) this.mRenderer).isCliDisplay() && viewSize.getAspectRatio() < this.mPreviewSize.getTrueAspectRatio())) {
                heightRatio = 1.0F;
                widthRatio = viewSize.getAspectRatio() / this.mPreviewSize.getAspectRatio();
            }

            // Desktop mode discards the ratios above: it applies the fit transform's rotation,
            // then derives both ratios from the fitted size, doubled and negated in natural
            // portrait.
            if (CameraApp.sInstance.mDesktopMode) {
                PreviewFitTransform previewFitTransform = ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager().getPreviewFitTransform(viewSize, this.mPreviewSize);
                Rotation rotation = (Rotation) previewFitTransform.drmSession;
                Texture.rotate(this.mFaceMatrix, rotation.mRot, rotation.mX, rotation.mY, rotation.mZ);
                // A quarter-turn swaps the fitted width and height so each still matches its view
                // axis.
                if (((Rotation) previewFitTransform.drmSession).mRot == 90.0F || ((Rotation) previewFitTransform.drmSession).mRot == 270.0F) {
                    Vector3F fitSize = (Vector3F) previewFitTransform.format;
                    fitSize.set(fitSize.y, fitSize.x, fitSize.z);
                }

                float face_multiplier = 1.0F;
                if (Util.isDesktopNaturalOrientationMode() && !Util.isDeviceOnLandscapeOnDesktopMode()) {
                    face_multiplier = -1.0F;
                }
                face_multiplier *= 2.0F;
                widthRatio = ((Vector3F) previewFitTransform.format).x * face_multiplier / (float) viewSize.width;
                heightRatio = face_multiplier * ((Vector3F) previewFitTransform.format).y / (float) viewSize.height;
            }

            // Dividing by 2000 maps the 2000-unit face range onto the view: for a 1080 px wide
            // view the x scale is 0.54, so a face edge at 1000 lands 540 px from the centre, the
            // view's edge.
            Texture.scale(this.mFaceMatrix, (float) viewSize.width / 2000.0F * widthRatio * yFlip, (float) viewSize.height / 2000.0F * heightRatio * yFlip, 1.0F);

            if (this.mPreviewOffset.x != 0 || this.mPreviewOffset.y != 0) {
                Texture.translate(this.mFaceMatrix, (float) this.mPreviewOffset.x, (float) this.mPreviewOffset.y, 0.0F);
            }

            for (FaceUiComponent.TouchFaceTexture texture : this.mFaceTextureList) {
                float[] faceMatrix = this.mFaceMatrix;
                // The copy and touch-rectangle update run under the texture lock, the same lock
                // handleFaceData and the texture's onDraw hold, so a texture is never read with a
                // half-copied matrix.
                synchronized (texture) {
                    System.arraycopy(faceMatrix, 0, texture.mFaceMatrix, 0, faceMatrix.length);
                    texture.updateTouchRect();
                }
                texture.mMirror = mirror;
            }

        }
    }

    /**
     * Moves the tip to getTextPosition, wraps it to the view width less 80 dp and turns it to the
     * current orientation.
     */
    public final synchronized void updateLayout() {
        TextTexture textTexture = this.mTipText;
        Vector3F position = this.getTextPosition();
        textTexture.setPostTranslation(position);
        int wrapWidth = (int) ((float) this.mViewSize.width - ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity() * (float) 80.0);
        // For example, 1080 - 3 * 80 = 840 px at density 3; a zero or negative width keeps the
        // previous wrap width.
        if (wrapWidth > 0) {
            TextTexture textTexture2 = this.mTipText;
            textTexture2.setWordWrapWidth(wrapWidth);
        }
        this.mTipText.setPreRotation((float) this.mOrientation, 0.0F, 0.0F, 1.0F);
    }

/**
 * Places the face boxes for each face array: bounds in the active array are averaged through a
 * RectContainer kept per face id in mFaceFilter and mapped to the -1000..1000 face coordinates the
 * face matrix scales; length is the number of boxes in use.
 */
public static final class FaceFilter {
   public final FaceUiComponent component;
   public int length;

   public FaceFilter(FaceUiComponent component) {
      this.component = component;
   }

   public final void handleFaceData(Face[] faces) {
      FaceUiComponent component = this.component;
      // Faces beyond the ten pooled boxes are dropped: an array of 12 faces fills boxes 0 to 9,
      // and a null array counts as zero faces.
      int count = faces == null ? 0 : Math.min(faces.length, component.mFaceTextureList.size());
      Rect activeArray = PictureSizeUtils.getActiveArraySize();
      synchronized (component.mFaceFilter) {
         HashMap<Integer, RectContainer> containers = new HashMap<>();
         for (int i = 0; i < count; i++) {
            Face face = faces[i];
            RectContainer container = new RectContainer(face);
            // Faces without a detector id are keyed by their array index instead.
            containers.put(face.getId() == Face.ID_UNSUPPORTED ? i : face.getId(), container);
            // Maps an active-array coordinate to -1000..1000: with the active array starting at 0
            // and 4000 wide, a left edge at 1000 gives 1000 * 2000 / 4000 - 1000 = -500.
            float left = (container.mSumLeft / (float) container.faceCount - activeArray.left) * 2000.0F / activeArray.width() - 1000.0F;
            float top = (container.mSumTop / (float) container.faceCount - activeArray.top) * 2000.0F / activeArray.height() - 1000.0F;
            float right = (container.mSumRight / (float) container.faceCount - activeArray.left) * 2000.0F / activeArray.width() - 1000.0F;
            float bottom = (container.mSumBottom / (float) container.faceCount - activeArray.top) * 2000.0F / activeArray.height() - 1000.0F;
            FaceUiComponent.TouchFaceTexture texture = component.mFaceTextureList.get(i);
            synchronized (texture) {
               // Four corners in the order left-bottom, left-top, right-bottom, right-top;
               // updateTouchRect reads indices 0, 1, 4 and 6 of this layout.
               float[] vertices = {left, bottom, 0.0F, left, top, 0.0F, right, bottom, 0.0F, right, top, 0.0F};
               System.arraycopy(vertices, 0, texture.mVertices, 0, vertices.length);
               texture.setColor(WHITE_COLOR);
               texture.setVisibility(true);
               texture.updateTouchRect();
            }
         }
         // The map is replaced as a whole, so ids missing from this array lose their containers.
         component.mFaceFilter.clear();
         component.mFaceFilter.putAll(containers);
      }
      // Boxes left over from a larger previous array are hidden.
      for (int i = count; i < component.mFaceTextureList.size(); i++) {
         component.mFaceTextureList.get(i).setVisibility(false);
      }
      this.length = count;
      component.mLastFaceDetectionTime = count > 0 ? System.currentTimeMillis() : 0L;
      // Shows the boxes when faces exist; otherwise it schedules their fade-out after the 600 ms
      // delay.
      component.animateFocusArea(count > 0);
      ((SurfaceTextureRenderer) component.mRenderer).mRenderRequest = true;
   }

/**
 * Holds one face's bounds and their coordinate sums; with one rect, faceCount is 1 and each sum
 * equals the bound, so the division in handleFaceData returns the bounds unchanged.
 */
public static final class RectContainer {
   public final Rect[] mFaceRects;
   public int mSumLeft;
   public int mSumTop;
   public int mSumRight;
   public int mSumBottom;
   public int faceCount;
   public int index;

   public RectContainer(Face face) {
      super();
      this.mFaceRects = new Rect[1];
      this.mFaceRects[0] = face.getBounds();
      this.index = 0;
      this.faceCount = 0;
      this.mFaceRects[this.faceCount] = face.getBounds();
      this.mSumLeft = face.getBounds().left;
      this.mSumTop = face.getBounds().top;
      this.mSumRight = face.getBounds().right;
      this.mSumBottom = face.getBounds().bottom;
      ++this.faceCount;
      ++this.index;
   }
}
}

public interface FaceDetectedCallback {
   void facesDetected(Face[] faces);
}

public enum Flag {
   ENABLE_DRAW,
   FACE_ENABLED,
   ALLOW_UPDATES,
   IN_LONG_PRESS;
}

/**
 * Rounded rectangle for one face. Its vertices and copy of the face matrix are written by
 * FaceFilter and updateFaceMatrix, and updateTouchRect derives from them both its on-screen
 * rectangle for touches and its draw size.
 */
public static final class TouchFaceTexture extends SmoothRectangleTexture {
   public final RectWrapper mTouchRect;
   public final float[] mFaceMatrix;
   public final float[] mVertices;
   public final float mDensity;
   public boolean mMirror;
   public PreviewSize mViewSize;
   public final FaceUiComponent component;
   public final iTextureManager mTextureManager;

   public TouchFaceTexture(FaceUiComponent component, iTextureManager textureManager, iRenderer renderer, int color) {
      super(renderer, color);
      this.component = component;
      this.mTouchRect = new RectWrapper(new RectF());
      this.mFaceMatrix = new float[16];
      this.mTextureManager = textureManager;
      // Twelve floats hold four corners of x, y and z.
      this.mVertices = new float[12];
      this.setVisibility(false);
      this.mDensity = ((SurfaceTextureRenderer) renderer).getSurfaceDensity();
   }

   @Override
   public final synchronized void loadTexture() {
      this.setLineWidth(this.mDensity * 0.6F);
      this.setBgColor(0);
      this.setDraggable(false);
      this.setClickable(false);
      this.setLongClickable(false);
   }

   @Override
   public final void cancelTouch() {
      super.cancelTouch();
   }

   @Override
   public final void onDrag(boolean released, PointF currentPoint, PointF startPoint, Vector3F drawTranslation) {
      if ((SettingsHelper.isCurrentPhotoTypeMode() || SettingsHelper.isProPhotoMode()) && !SettingsHelper.isDisableRoiMode(((SurfaceTextureRenderer) this.component.mRenderer).isCliDisplay()) && ((Integer) SettingsManager.get(SettingsManager.CAPTURE_ACTION).mValue).intValue() == 0) {

         if (released) {
            Bundle bundle = new Bundle();
            bundle.putFloat("x", this.component.mViewSize.width / 2.0F + currentPoint.x);
            bundle.putFloat("y", -(currentPoint.y - (float) this.component.mViewSize.height / 2.0F));
            super.cancelTouch();
            Notifier.sNotifier.notify(Notifier.TYPE.FACE_MOVE, bundle);
         }
      }
   }

   @Override
   public final boolean onUiEvent(MotionEvent event) {
      // Hidden boxes ignore touches; the false return never consumes the event.
      if (this.mVisible) {
         this.getTouchBehavior().onTouch(event);
      }

      return false;
   }

   @Override
   public final synchronized RectWrapper getRect() {
      return this.mTouchRect;
   }

   /**
    * Projects two opposite corners through the face, model and view matrices with the HUD
    * projection (orthographic when mProjection is 1), then shifts them from window pixels to
    * centre-origin coordinates. Mirroring swaps which x vertex is projected so left and right keep
    * their sides. Nothing happens until onSurfaceChanged has set mViewSize.
    */
   public final void updateTouchRect() {
      if (this.mViewSize != null) {
         TextureManager textureManager = (TextureManager) this.mTextureManager;
         float[] viewMatrix = textureManager.mVMatrix;
         float[] projMatrix = textureManager.mMatrices.get(textureManager.mProjection == 1 ? Matrices.Type.HUD_ORTHO : Matrices.Type.HUD_PERSPECTIVE);
         int[] viewPort = textureManager.mViewPort;
         float[] modelViewMatrix = new float[16];
         float halfWidth = (float) this.mViewSize.width / 2.0F;
         float halfHeight = (float) this.mViewSize.height / 2.0F;
         float[] projected = new float[3];
         Matrix.setIdentityM(modelViewMatrix, 0);
         Texture.multiplyMatrix(modelViewMatrix, this.mFaceMatrix, this.mMMatrix, viewMatrix);
         GLU.gluProject(this.mMirror ? this.mVertices[6] : this.mVertices[0], this.mVertices[4], 0.0F, modelViewMatrix, 0, projMatrix, 0, viewPort, 0, projected, 0);
         RectF rect = this.mTouchRect.mRectF;
         rect.left = projected[0] - halfWidth;
         rect.top = projected[1] - halfHeight;
         GLU.gluProject(this.mMirror ? this.mVertices[0] : this.mVertices[6], this.mVertices[1], 0.0F, modelViewMatrix, 0, projMatrix, 0, viewPort, 0, projected, 0);
         rect = this.mTouchRect.mRectF;
         rect.right = projected[0] - halfWidth;
         rect.bottom = projected[1] - halfHeight;
         if (CameraApp.sInstance.mDesktopMode) {
            // Keep left <= right and bottom <= top
            if (rect.left > rect.right) {
               rect.set(rect.right, rect.top, rect.left, rect.bottom);
            }

            if (rect.bottom > rect.top) {
               rect.set(rect.left, rect.bottom, rect.right, rect.top);
            }
         }

         RectWrapper touchRect = this.mTouchRect;
         // Invisible boxes are pushed to depth 50 instead of 1.
         this.setPostTranslation(touchRect.centerX(), touchRect.centerY(), this.mVisible ? 1.0F : 50.0F);
         float width = Math.abs(touchRect.width());
         float height = Math.abs(touchRect.height());
         this.setSize(width, height);
         // Corner radius is 16% of the shorter side, capped at 12 dp: a 200 x 300 box at density 3
         // gets min(32, 36) = 32.
         this.mRadius = Math.min(Math.min(width, height) * 0.16F, this.mDensity * 12.0F);
      }
   }

   @Override
   public final synchronized void onDraw(float[] projectionMatrix, float[] viewMatrix) {
      synchronized (this) {
         if (this.component.mViewSize != null) {
            Rect trimmedPreviewRect = CameraApp.sInstance.mPreviewRect;
            GlToolBox.enable(3089);
            GLES20.glScissor(trimmedPreviewRect.left, this.component.mViewSize.height - trimmedPreviewRect.bottom, trimmedPreviewRect.width(), trimmedPreviewRect.height());
            GlToolBox.checkGlError("glScissor");
            super.onDraw(projectionMatrix, viewMatrix);
            GLES20.glDisable(3089);
            GlToolBox.checkGlError("glDisable");
         } else {
            super.onDraw(projectionMatrix, viewMatrix);
         }
      }
   }

   @Override
   public final void unloadTexture() {
   }
}
}
