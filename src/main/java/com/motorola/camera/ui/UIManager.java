/*
 * UIManager connects the camera's root view to the controller and its camera state machine.
 * Touches on the root view pass through onTouch in a fixed order. Pointers landing on the shutter
 * or pause button are forwarded first. Moves are offered to the GL components next, then
 * single-finger gestures, pinch zoom and down/up tracking run. Key presses become KEY triggers
 * that carry a bundle. The stage-1 components are built in the constructor, and stages 2 and 3 are
 * inflated later and appended to mComponents, which rotateUI walks. State changes from the machine
 * toggle the rotation, recording and delay flags and schedule UIManagerRunnable tasks.
 */
package com.motorola.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.ArraySet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;


import com.motorola.camera.Notifier;
import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Controller;
import com.motorola.camera.ControllerSensorListener;
import com.motorola.camera.EventListener;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.fsm.camera.states.CameraInit;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.mcf.McfTaskRunnable;
import com.motorola.camera.provider.interfaces.DisplayCutoutProvider;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.uicomponents.AbstractComponent;
import com.motorola.camera.ui.uicomponents.GlCameraPreviewComponent;
import com.motorola.camera.ui.uicomponents.UIComponent;
import com.motorola.camera.ui.uicomponents.UIComponentFactory;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.ComponentMotionEventFunction;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.utility.ColdStartHelper;
import com.motorola.camera.utility.ForegroundRunner;
import com.motorola.camera.utility.ScreenBrightnessHelper;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public final class UIManager extends StateChangeListener implements OrientationEvent.OnRotationChangeListener, View.OnTouchListener, EventListener, GestureRecognizer.Listener {
    /**
     * Reset to zero when the app enters a closing state.
     */
    public float mAmbientLux;
    /**
     * UI components in creation order: stage 1 from the constructor, then each later stage
     * appended by initViewStubComponents; rotateUI and onCaptureIntentReceived iterate this list.
     */
    public final ArrayList mComponents;
    public final Controller mController;
    public final WeakReference mActivity;
    /**
     * Put back to 1 each time a pinch sends a zoom scale event.
     */
    public int mDragDirection = 1;
    public PointF mDragStart;
    public CameraType mDownCameraType;
    public final GestureRecognizer mDetector;
    /**
     * Display orientation in degrees as combined by onRotationChanged; the direction helpers map
     * only 0, 90, 180 and 270 and give UNKNOWN for any other value.
     */
    public int mOrientation = 0;
    public boolean mInLongPress = false;
    public long mOnDownTimestamp = 0;
    /**
     * True while a cinemagraph capture or multi-shot runs; onRotationChanged still records
     * mOrientation but does not rotate the UI.
     */
    public boolean mIgnoreRotationChanges = false;
    /**
     * Set when a pinch starts sending zoom events; isZooming reads it, and a shutter pointer-up
     * ends the scale gesture only while it is set.
     */
    public boolean mScaling = false;
    /**
     * Last orientation passed to rotateUI.
     */
    public int mTexOrientation;
    /**
     * Set on entering the video wait-for-memory state and cleared on either video stop state; it
     * gates the pause-button forwarding and is passed with zoom events.
     */
    public boolean mVideoRecording = false;
    public boolean mDownEventHandled = false;
    /**
     * Holds nothing until the constructor finds the preview component, so get() returns null
     * before then and callers must check for it.
     */
    public WeakReference mCameraPreviewComponent = new WeakReference(null);
    /**
     * True after app init exits, false again when the camera opens for the CAMERA_INIT use case;
     * while true, rotations are applied 200 ms late.
     */
    public boolean mDelayRotateUI = false;
    /**
     * Subtracted in onTouchEvent to turn window coordinates into root-relative ones.
     */
    public final int[] mRootLocationOnWindow = {0, 0};
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reads mOrientation when it runs, not when it is posted, so a delayed rotation always uses
     * the newest orientation.
     */
    public final Runnable mRotateUIRunnable = () -> rotateUI(this.mOrientation);
    /**
     * The texture orientation at the end of construction; components inflated later are rotated
     * only if mTexOrientation has since moved away from it.
     */
    public final int mInitOrientation;
    public final ControllerSensorListener mLightSensorEventListener = new ControllerSensorListener(this, 3);
    public final ViewGroup mRootView;

    @Override
    public final void registerStateChangeListener(StateChangeListener listener) {
        // Registration is delegated to the controller, which owns the listener list.
        this.mController.registerStateChangeListener(listener);
    }

    @Override
    public final void registerStateChangeListener(Collection collection) {
        this.mController.registerStateChangeListener(collection);
    }

    /**
     * The constructor is timed as the UI_START KPI when KPI logging is on. It installs the touch,
     * generic-motion and layout listeners on the root view. It builds every order-1 component and
     * registers each with the controller so they receive state changes.
     */
    public UIManager(Controller controller, Activity activity, ViewGroup rootView) {
        CameraKpi.KPI kpi = CameraKpi.KPI.UI_START;
        if (Util.KPI) {
            CameraApp.sInstance.getCameraKpi().startKpiRecord(kpi);
        }
        this.mRootView = rootView;
        this.mActivity = new WeakReference(activity);
        this.mController = controller;
        this.mDetector = new GestureRecognizer(rootView.getContext(), this);
        this.mRootView.setOnTouchListener(this);
        this.mRootView.setOnGenericMotionListener(new UIManagerGenericMotionListener(this));
        this.mRootView.addOnLayoutChangeListener(new UIManagerLayoutChangeListener(this, 0));
        // Every component type is offered; the factory picks those belonging to stage order 1.
        AbstractComponent.Type[] types = AbstractComponent.Type.values();
        ArrayList components = UIComponentFactory.getComponents(types, 1, this.mRootView, this);
        this.mComponents = components;
        for (UIComponent uiComponent : (ArrayList<UIComponent>) components) {
            // The preview component is cached weakly so the key, UI-event and scale-factor paths
            // can reach its texture manager.
            if (uiComponent instanceof GlCameraPreviewComponent) {
                this.mCameraPreviewComponent = new WeakReference((GlCameraPreviewComponent) uiComponent);
            }
            this.mController.registerStateChangeListener((AbstractComponent) uiComponent);
        }
        // The first-draw callback is installed on the preview component right after this, so the
        // stage-1 components must include a GlCameraPreviewComponent, because that result is
        // dereferenced without a null check.
        this.mInitOrientation = this.mTexOrientation;
        ((GlCameraPreviewComponent) this.mCameraPreviewComponent.get()).mFirstDrawing = new UIManagerRunnable(this, 0);
        if (Util.KPI) {
            CameraApp.sInstance.getCameraKpi().endKpiRecord(kpi);
        }
    }

    /**
     * Outside dual capture this is just the current camera. In dual capture, the point of the
     * touch picks which of the two cameras' previews was touched.
     */
    public static CameraType getCameraType(MotionEvent motionEvent) {
        if (!SettingsHelper.isDualCaptureMode()) {
            return SettingsManager.getCurrentCameraType();
        }
        int dualCapturePreviewType = SettingsManager.getDualCapturePreviewType();
        Rect previewRect = CameraApp.sInstance.mPreviewRect;
        // In the SS layout, rectF is the top half of the preview: for a preview from top 100 to
        // bottom 1100 it spans y 100 to 600.
        if (SettingsManager.isDualCaptureSSLayout()) {
            int top = previewRect.top;
            RectF rectF = new RectF(previewRect.left, top, previewRect.right, (previewRect.bottom + top) / 2.0f);
            // Preview type 2 treats the top half as the front or rear-slave camera (rear slave
            // when the group is RR) and the rest as rear master; any type other than 1 or 2 falls
            // back to the current camera.
            if (dualCapturePreviewType != 1) {
                return dualCapturePreviewType != 2 ? SettingsManager.getCurrentCameraType() : rectF.contains(motionEvent.getX(), motionEvent.getY()) ? !SettingsManager.isDualCaptureCameraGroupRR() ? SettingsManager.getDualCaptureFrontCameraType() : SettingsManager.getDualCaptureRearSlaveCameraType() : SettingsManager.getDualCaptureRearMasterCameraType();
            }
            // Preview type 1 is the mirror case: with the rect above, a touch at y 800 is outside
            // the top half and gives front or rear slave, while y 300 gives rear master.
            return !rectF.contains(motionEvent.getX(), motionEvent.getY()) ? !SettingsManager.isDualCaptureCameraGroupRR() ? SettingsManager.getDualCaptureFrontCameraType() : SettingsManager.getDualCaptureRearSlaveCameraType() : SettingsManager.getDualCaptureRearMasterCameraType();
        }
        // Other layouts ignore the touch point: the choice comes only from the RF group and the
        // MS-preview setting.
        return !SettingsManager.isDualCaptureCameraGroupRF() ? SettingsManager.isDualCaptureMSPreview() ? SettingsManager.getDualCaptureRearSlaveCameraType() : SettingsManager.getDualCaptureRearMasterCameraType() : SettingsManager.isDualCaptureMSPreview() ? SettingsManager.getDualCaptureFrontCameraType() : SettingsManager.getDualCaptureRearMasterCameraType();
    }

    public final void adjustScreenBrightness(boolean enable) {
        Activity activity = (Activity) this.mActivity.get();
        if (activity != null) {
            // The bump is turned on only when the caller enables it and the settings allow it;
            // otherwise it is turned off.
            ScreenBrightnessHelper.setupBrightnessBump(activity.getWindow(), enable && SettingsHelper.shouldSetupBrightnessBump());
        } else {
            Log.w("UIManager", "adjustScreenBrightness, null activity");
        }
    }

    /**
     * Turns a raw delta into a screen-relative left or right. RIGHT means dx > 0 at 0°, dy < 0 at
     * 90°, dx < 0 at 180° and dy > 0 at 270°. Any other sign, including zero, gives LEFT. For
     * example, at 90° with dx 5 and dy -20 the result is RIGHT.
     */
    public final Trigger.DragDirection getHorizontalDirection(float dx, float dy) {
        int orientation = this.mOrientation;
        if (orientation != 0) {
            if (orientation != 90) {
                if (orientation != 180) {
                    if (orientation != 270) {
                        return Trigger.DragDirection.UNKNOWN;
                    }
                    if (dy > 0.0f) {
                        return Trigger.DragDirection.RIGHT;
                    }
                } else if (dx < 0.0f) {
                    return Trigger.DragDirection.RIGHT;
                }
            } else if (dy < 0.0f) {
                return Trigger.DragDirection.RIGHT;
            }
        } else if (dx > 0.0f) {
            return Trigger.DragDirection.RIGHT;
        }
        return Trigger.DragDirection.LEFT;
    }

    /**
     * Same mapping for up and down. UP means dy > 0 at 0°, dx < 0 at 90°, dy < 0 at 180° and dx >
     * 0 at 270°; a zero delta gives DOWN. For example, at 270° with dx 12 the result is UP.
     */
    public final Trigger.DragDirection getVerticalDirection(float dx, float dy) {
        int orientation = this.mOrientation;
        if (orientation != 0) {
            if (orientation != 90) {
                if (orientation != 180) {
                    if (orientation != 270) {
                        return Trigger.DragDirection.UNKNOWN;
                    }
                    if (dx > 0.0f) {
                        return Trigger.DragDirection.UP;
                    }
                } else if (dy < 0.0f) {
                    return Trigger.DragDirection.UP;
                }
            } else if (dx < 0.0f) {
                return Trigger.DragDirection.UP;
            }
        } else if (dy > 0.0f) {
            return Trigger.DragDirection.UP;
        }
        return Trigger.DragDirection.DOWN;
    }

    /**
     * Records the orientation before rotating, so onRotationChanged and initViewStubComponents
     * read the value the components now use.
     */
    public final void rotateUI(int orientation) {
        this.mTexOrientation = orientation;
        ArrayList components = this.mComponents;
        if (components != null) {
            for (int index = 0; index < components.size(); index++) {
                ((UIComponent) components.get(index)).rotate(orientation);
            }
        }
    }

    @Override
    public final boolean dispatchEvent(Trigger trigger) {
        // The result is whatever the state machine returns for the trigger.
        return this.mController.mCameraFsm.sendTrigger(trigger);
    }

    /**
     * Returns false when the preview is gone or the texture manager has no view size yet.
     */
    public final boolean dispatchKeyEvent(int keyCode, KeyEvent keyEvent) {
        GlCameraPreviewComponent glCameraPreviewComponent = (GlCameraPreviewComponent) this.mCameraPreviewComponent.get();
        if (glCameraPreviewComponent == null) {
            return false;
        }
        TextureManager textureManager = glCameraPreviewComponent.mPreviewSurfaceView.mTextureManager;
        if (textureManager.mViewSize != null) {
            // Topmost GL components get the key first
            ArrayList glComponents = new ArrayList<>(textureManager.mComponents.values());
            // Iterated in reverse, so the last-added component is asked first and the first one
            // that consumes the key ends the search.
            Collections.reverse(glComponents);
            for (iGlComponent glComponent : (ArrayList<iGlComponent>) glComponents) {
                // Only components whose texture init state is 3 are asked.
                if (3 == glComponent.mTexInitState && glComponent.onKeyEvent()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void dispatchLongPress(Bundle bundle) {
        // LONG_PRESS and ENABLE both carry mInLongPress, so the same trigger both starts and ends
        // a long press. The caller's bundle is filled in place.
        bundle.putBoolean("LONG_PRESS", this.mInLongPress);
        bundle.putBoolean("ENABLE", this.mInLongPress);
        bundle.putLong("ON_DOWN", this.mOnDownTimestamp);
        dispatchEvent(new Trigger(Trigger.Event.LONG_PRESS, bundle, false));
    }

    public final boolean dispatchUiEvent(MotionEvent motionEvent) {
        GlCameraPreviewComponent glCameraPreviewComponent = (GlCameraPreviewComponent) this.mCameraPreviewComponent.get();
        // True only when the preview exists and its texture manager consumes the event.
        return glCameraPreviewComponent != null && glCameraPreviewComponent.mPreviewSurfaceView.mTextureManager.onMotionEvent(motionEvent, new ComponentMotionEventFunction(1));
    }

    @Override
    public final DisplayCutoutProvider getDisplayCutoutProvider() {
        return this.mController.getDisplayCutoutProvider();
    }

    @Override
    public final ILayoutManager getLayoutManager() {
        return this.mController.mLayoutManager;
    }

    @Override
    public final Collection getStatesToListenFor() {
        // stateChanged only sees keys that are listed here, so a new branch there needs its key
        // added here; the ArraySet drops keys that the sets share.
        Set states = new ArraySet<>();
        states.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        states.addAll(StateHelper.STATE_KEYS_APP_INIT);
        states.addAll(Arrays.asList(new StateKey[]{CameraInit.INIT_GET_CHARACTERISTICS_KEY, CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY, CameraModeSwitch.MODE_OPEN_CAMERA_KEY, CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY, CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY, MultiShotStates.MULTI_SHOT_KEY, PhotoStates.PHOTO_IDLE_KEY, ProPhotoStates.PRO_PHOTO_IDLE_KEY, SingleShotStates.SS_CAPTURE_TIMER_KEY, VideoStates.CODEC_VIDEO_STOP_KEY, VideoStates.VIDEO_STOP_CAPTURE_KEY, VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY}));
        return states;
    }

    @Override
    public final Context getUiContext() {
        return this.mController.getUiContext();
    }

    /**
     * Order 2 inflates the stage1_ui stub and order 3 the stage2_ui stub; any other order, or a
     * stub that cannot be found, returns at once. Once inflated, a stub leaves the view hierarchy,
     * so a repeat call for the same order normally finds nothing.
     */
    public final void initViewStubComponents(int order) {
        ViewStub viewStub = null;
        if (order == 2) {
            viewStub = (ViewStub) this.mRootView.findViewById(R.id.stage1_ui);
        } else if (order == 3) {
            viewStub = (ViewStub) this.mRootView.findViewById(R.id.stage2_ui);
        }
        if (viewStub == null) {
            return;
        }
        // The start time is used twice: once for the inflate alone and once for the whole method,
        // both logged under KPI.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        viewStub.inflate();
        long inflateDuration = SystemClock.elapsedRealtime() - elapsedRealtime;
        AbstractComponent.Type[] types = AbstractComponent.Type.values();
        ArrayList components = UIComponentFactory.getComponents(types, order, this.mRootView, this);
        if (order == 3) {
            ArrayList featureComponents = new ArrayList();
            for (IComponentProvider provider : (Collection<IComponentProvider>) ((HashMap) CameraApp.sInstance.getFeatureComponentProviders()).values()) {
                SystemClock.elapsedRealtime();
            }
            components.addAll(featureComponents);
        }
        for (UIComponent uiComponent : (ArrayList<UIComponent>) components) {
            // New components are resumed, matched to any rotation that happened since
            // construction, and registered before being added to the list. This matters because
            // they are absent from mComponents until the end, so a rotateUI call before then
            // misses them.
            uiComponent.resume();
            int texOrientation = this.mTexOrientation;
            if (this.mInitOrientation != texOrientation) {
                uiComponent.rotate(texOrientation);
            }
            this.mController.registerStateChangeListener((AbstractComponent) uiComponent);
        }
        if (Util.KPI) {
            Log.d("UIManager", "inflate dur:" + inflateDuration + " initViewStubComponents dur:" + (SystemClock.elapsedRealtime() - elapsedRealtime) + " order:" + order);
        }
        this.mComponents.addAll(components);
    }

    @Override
    public final boolean isCliDisplay() {
        return this.mController.isCliDisplay();
    }

    /**
     * One scroll zoom step is the touch slop: the travel below which a move is not a scroll.
     */
    @Override
    public final float getZoomStep() {
        // The value is in pixels, scaled for the density of the root view's context.
        return android.view.ViewConfiguration.get(this.mRootView.getContext()).getScaledTouchSlop();
    }

    @Override
    public final void onScanError() {
        Log.w("UIManager", "scan: no document boundary found");
    }

    /**
     * Decodes [capture] down to about the size of a button and hands it to the gallery
     * thumbnail, as a photo. Nothing happens when the file can't be decoded or no gallery
     * thumbnail is shown.
     */
    @Override
    public final void updateThumbnail(java.io.File capture) {
        // The image is decoded twice: the first pass reads only the bounds, and the second pass
        // decodes at a power-of-two sample size.
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(capture.getAbsolutePath(), options);
        int target = Math.max(1, this.mRootView.getResources().getDimensionPixelSize(com.motorola.camera3.R.dimen.button_size));
        int sample = 1;
        // The sample keeps doubling while the shorter side would still be at least one button
        // wide. For a 4000×3000 photo and a 150 px button: 3000/2, 3000/4, 3000/8 and 3000/16 are
        // all at least 150, but 3000/32 = 93 is not, so the sample is 16 and the result is about
        // 250×187.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= target) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        android.graphics.Bitmap thumbnail = android.graphics.BitmapFactory.decodeFile(capture.getAbsolutePath(), options);
        // An unreadable file leaves the bounds at -1, so the sample stays 1 and this decode
        // returns null.
        if (thumbnail == null) {
            return;
        }
        for (Object component : (ArrayList<Object>) this.mComponents) {
            // Every gallery component in the list gets the same bitmap.
            if (component instanceof com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarGalleryComponent) {
                com.motorola.camera.ui.controls_2020.capturebar.photo.GalleryThumbnailChangeController controller =
                        ((com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarGalleryComponent) component).getThumbnailChangeController();
                if (controller != null) {
                    controller.setBitmap(thumbnail, com.motorola.camera.ui.widgets.gl.photoroll.ThumbnailType.PHOTO);
                }
            }
        }
    }

    /**
     * A pinch is scaling, or the camera state machine is in one of its zoom states.
     */
    @Override
    public final boolean isZooming() {
        Object state = this.mController.mCameraFsm.mCameraFsm.mCurrentState;
        // Only the first element of the state's key is checked; an empty key counts as not
        // zooming.
        return this.mScaling || (state instanceof StateKey
                && ((StateKey) state).mKey.length > 0 && ((StateKey) state).mKey[0] == StateKey.Key.ZOOM);
    }

    @Override
    public final boolean isSplitScreen() {
        return this.mController.mIsSplitScreen;
    }

    @Override
    public final synchronized void onRotationChanged(int orientation, int rotation) {
        CameraApp cameraApp = CameraApp.sInstance;
        if (!cameraApp.mDesktopMode) {
            // Outside desktop mode the two angles are added: orientation 90 with rotation 270
            // gives 0. In desktop mode the rotation is used alone.
            rotation = (rotation + orientation) % 360;
        }
        this.mOrientation = rotation;
        if (!this.mIgnoreRotationChanges) {
            // Any pending delayed rotation is dropped first, so at most one is queued; rapid turns
            // within 200 ms apply only the last.
            cameraApp.removeCallbacks(this.mRotateUIRunnable);
            if (this.mDelayRotateUI) {
                cameraApp.postDelayed(this.mRotateUIRunnable, 200L);
            } else {
                rotateUI(this.mOrientation);
            }
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // With a second finger down, that pointer is checked against the shutter and pause
        // buttons. The rectangles come from each button's global visible rectangle, and the pause
        // button counts only while recording outside slow motion.
        if (motionEvent.getPointerCount() > 1) {
            View rootView = this.mRootView;
            if (rootView != null) {
                View shutterButton = rootView.findViewById(R.id.capture_bar_shutter_button);
                RectF shutterRect;
                if (shutterButton != null) {
                    Rect rect = new Rect();
                    shutterButton.getGlobalVisibleRect(rect);
                    shutterRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
                } else {
                    shutterRect = null;
                }
                View pauseButton = rootView.findViewById(R.id.video_capture_bar_pause_button);
                RectF pauseRect;
                if (pauseButton != null && !SettingsHelper.isSlowMotionMode() && this.mVideoRecording) {
                    Rect rect = new Rect();
                    pauseButton.getGlobalVisibleRect(rect);
                    pauseRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
                } else {
                    pauseRect = null;
                }
                int actionIndex = motionEvent.getActionIndex();
                int pointerId = motionEvent.getPointerId(actionIndex);
                int lastPointerId = motionEvent.getPointerCount() - 1;
                // Only the acting pointer is tested, and only when its id equals the highest
                // pointer index.
                if (shutterRect != null && pointerId == lastPointerId) {
                    float x = motionEvent.getX(actionIndex);
                    float y = motionEvent.getY(actionIndex);
                    if (shutterRect.contains(x, y)) {
                        shutterButton.dispatchTouchEvent(motionEvent);
                        // ACTION_POINTER_UP while pinch-zooming ends the scale gesture
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP && this.mScaling) {
                            // A SCALE trigger with ENABLE false is sent to end the zoom.
                            Bundle bundle = new Bundle(); bundle.putBoolean("ENABLE", false);
                            dispatchEvent(new Trigger(Trigger.Event.SCALE, bundle, false));
                        }
                    } else if (pauseRect != null && pauseRect.contains(x, y)) {
                        pauseButton.performClick();
                    }
                }
            }
        }
        GestureRecognizer detector = this.mDetector;
        // A UI scale factor other than 1 (beyond one ulp) rescales this event in place through
        // MotionEvent's hidden scale method, so every later step sees scaled coordinates. If the
        // reflective call fails, the event goes on unscaled.
        if (Math.abs(detector.mScaleFactor - 1.0f) > Math.ulp(1.0f)) {
            try {
                MotionEvent.class.getMethod("scale", float.class).invoke(motionEvent, detector.mScaleFactor);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                Log.e("GestureRecognizer", "MotionEvent.scale failed", e);
            }
        }
        // ACTION_MOVE goes to the GL UI first
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // The GL side gets a copy, and if it consumes the move, the gesture, pinch and down/up
            // steps never see it.
            MotionEvent copy = MotionEvent.obtain(motionEvent);
            boolean handled = ((UIManager) detector.mListener).dispatchUiEvent(copy);
            copy.recycle();
            if (handled) {
                return true;
            }
        }
        boolean multiTouch = motionEvent.getPointerCount() > 1;
        GestureDetector gestureDetector = detector.mGestureDetector;
        if (!multiTouch) {
            gestureDetector.onTouchEvent(motionEvent);
            // Re-armed on every single-pointer event, so each new second finger cancels once.
            detector.firstCancel = true;
        } else if (detector.firstCancel) {
            // Cancel single-finger gestures once when a second finger comes down
            MotionEvent cancel = MotionEvent.obtain(motionEvent.getEventTime(), motionEvent.getEventTime(), MotionEvent.ACTION_CANCEL, motionEvent.getX(), motionEvent.getY(), 0);
            gestureDetector.onTouchEvent(cancel);
            cancel.recycle();
            detector.firstCancel = false;
        }
        PinchDetector pinchDetector = detector.mPinchDetector;
        int pointerCount = motionEvent.getPointerCount();
        // The actions used here are the masked MotionEvent codes: 2 is MOVE, 5 is POINTER_DOWN and
        // 6 is POINTER_UP.
        int pinchAction = motionEvent.getAction() & 0xff;
        GestureRecognizer pinchListener = pinchDetector.mListener;
        if (pinchAction != 2) {
            if (pinchAction != 5) {
                if (pinchAction == 6 && pointerCount == 2) {
                    // Lifting one of exactly two fingers clears the baseline and closes an active
                    // zoom.
                    pinchDetector.mPinchBegin = 0.0f;
                    UIManager listener = (UIManager) pinchListener.mListener;
                    if (listener.mScaling) {
                        ZoomHelper.sendZoomScaleEndEvent(listener.mController);
                    }
                }
            } else {
                // The span at the moment the second finger lands becomes the baseline.
                pinchDetector.mPinchBegin = PinchDetector.getSpan(motionEvent);
            }
        } else if (pointerCount >= 2) {
            float span = PinchDetector.getSpan(motionEvent);
            // The baseline is not updated during the move, so the delta is cumulative from
            // pointer-down and is negative when the fingers spread: a baseline of 400 and a span
            // of 460 give -60.
            float delta = pinchDetector.mPinchBegin - span;
            if (Math.abs(delta) > 0.001f) {
                UIManager listener = (UIManager) pinchListener.mListener;
                // With the knife-switch high-res setting on, a pinch asks PhotoMode for the
                // high-res auto switch instead of zooming, and mScaling is left unchanged.
                if (SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
                    PhotoMode.highResAutoSwitchForKnifeSwitchCase(false, listener.mController, null);
                } else {
                    listener.mScaling = true;
                    listener.mDragDirection = 1;
                    // The camera type under the current event picks the target in dual capture;
                    // mDownCameraType is passed alongside it.
                    ZoomHelper.sendZoomScaleEvent(delta, listener.mOrientation, listener.mVideoRecording, listener.mDownCameraType, getCameraType(motionEvent), listener.mController);
                    ZoomHelper.checkZoomDisabledHints();
                }
            }
        }
        DownUpDetector downUpDetector = detector.mDownUpDetector;
        int downUpAction = motionEvent.getAction() & 0xff;
        // DOWN (0) marks the stream started; UP (1) or CANCEL (3) marks it ended.
        if (downUpAction != 0) {
            if (downUpAction == 1 || downUpAction == 3) {
                downUpDetector.setState(false, motionEvent);
            }
        } else {
            downUpDetector.setState(true, motionEvent);
        }
        // Always true, so the root view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public final void onTouchEvent(View view, MotionEvent motionEvent) {
        // A detached view cannot be mapped, so its point becomes 0,0.
        float[] point = {motionEvent.getX(), motionEvent.getY()};
        if (!view.isAttachedToWindow()) {
            point[0] = 0.0f;
            point[1] = 0.0f;
        } else {
            // Map the point up through the view hierarchy into window coordinates
            float[] mapped = {point[0], point[1]};
            // Each step applies the view's transform when it is not the identity, then adds its
            // left and top. Moving up a level subtracts the parent's scroll. The walk stops at the
            // first non-View parent. Example: x 5 in a view at left 40, inside a parent at left 10
            // with no scroll, maps to 55.
            while (true) {
                if (!view.getMatrix().isIdentity()) {
                    view.getMatrix().mapPoints(mapped);
                }
                mapped[0] = mapped[0] + view.getLeft();
                mapped[1] = mapped[1] + view.getTop();
                ViewParent parent = view.getParent();
                if (!(parent instanceof View)) {
                    point[0] = Math.round(mapped[0]);
                    point[1] = Math.round(mapped[1]);
                    break;
                } else {
                    view = (View) parent;
                    mapped[0] = mapped[0] - ((float) view.getScrollX());
                    mapped[1] = mapped[1] - ((float) view.getScrollY());
                }
            }
        }
        MotionEvent copy = MotionEvent.obtain(motionEvent);
        // Making the point root-relative lets onTouch treat it like a touch delivered straight to
        // the root view.
        point[0] = point[0] - this.mRootLocationOnWindow[0];
        point[1] = point[1] - this.mRootLocationOnWindow[1];
        copy.setLocation(point[0], point[1]);
        onTouch(null, copy);
        this.mDownEventHandled = true;
        copy.recycle();
    }

    @Override
    public final void playHaptic(int hapticId) {
        this.mController.playHaptic(hapticId);
    }

    public final void processKeyEvent(KeyEvent keyEvent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_EVENT", keyEvent);
        // ON_DOWN is always set, while ON_UP is added only on key release.
        bundle.putLong("ON_DOWN", keyEvent.getDownTime());
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            bundle.putLong("ON_UP", keyEvent.getEventTime());
            if (Util.KPI_TIMELINE) {
                CameraApp.sInstance.getCameraKpi();
                CameraKpiRecorder.logKeyProgress("Shutter Up");
            }
        }
        SettingsManager.Key timerKey = SettingsManager.TIMER;
        // The timer setting is in seconds and the bundle takes milliseconds, so a setting of 3
        // becomes 3000.
        bundle.putInt("TIMER", ((Integer) SettingsManager.get(timerKey).mValue).intValue() * 1000);
        bundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.KEY);
        bundle.putInt("KEY_CODE", keyEvent.getKeyCode());
        bundle.putBoolean("LONG_PRESS", (keyEvent.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);
        bundle.putBoolean("IS_SPLIT_SCREEN", this.mController.mIsSplitScreen);
        boolean isCliDisplay = isCliDisplay();
        // Photo booth captures 4 times; the timer-cancel UI is hidden on the CLI display.
        if (SettingsHelper.isPhotoBoothMode()) {
            bundle.putInt("TIMER", ((Number) SettingsManager.get(timerKey).mValue).intValue() * 1000);
            bundle.putInt("IS_PHOTO_BOOTH_CAPTURE_TIMES", 4);
            bundle.putBoolean("TIMER_CANCEL_UI", !isCliDisplay);
        }
        dispatchEvent(new Trigger(Trigger.Event.KEY, bundle, false));
    }

    public final void registerLightSensorListener(Boolean enable) {
        SensorManager sensorManager = (SensorManager) CameraApp.sInstance.getSystemService("sensor");
        // Type 5 is the light sensor, and rate 3 is SENSOR_DELAY_NORMAL; on a device without a
        // light sensor both enabling and disabling do nothing.
        Sensor defaultSensor = sensorManager.getDefaultSensor(5);
        if (defaultSensor != null) {
            if (enable.booleanValue()) {
                sensorManager.registerListener(this.mLightSensorEventListener, defaultSensor, 3);
            } else {
                sensorManager.unregisterListener(this.mLightSensorEventListener);
            }
        }
    }

    @Override
    public final void startActivity(Util.ActivityLaunchRequestInfo info) {
        // The launch request carries the current UI orientation.
        info.orientation = this.mOrientation;
        this.mController.startActivity(info);
    }

    /**
     * Long exposure waiting for exposure: the hold-steady hint is shown (HoldStillComponent picks
     * the tripod or hand-held text).
     */
    public final void showLongExposureTips() {
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("IS_SELECTED", true);
        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_STEADY_COMPONENT, bundle);
    }

    /** The mode switch is done: the new mode's components take the current orientation. */
    public final void changeMode() {
        rotateUI(this.mOrientation);
    }

    /** A capture intent arrived while running: each component reloads its configuration for it. */
    public final void onCaptureIntentReceived() {
        for (UIComponent component : (ArrayList<UIComponent>) this.mComponents) {
            component.onConfigurationChanged(true);
        }
    }

    /** The continuous single capture ended: its hint goes. */
    public final void hideATLayout() {
        Notifier.sNotifier.notify(Notifier.TYPE.HIDE_TOAST, null);
    }

    /** The video timer or tutorial starts: the hint over it goes. */
    public final void hideLifeTimeHint() {
        Notifier.sNotifier.notify(Notifier.TYPE.HIDE_TOAST, null);
    }

    @Override
    public final synchronized void stateChanged(ChangeEvent changeEvent) {
        Handler handler;
        UIManagerRunnable task;
        // This check does not return, so the exit task is posted and the entering checks below
        // still run for the same event.
        if (changeEvent.isExiting(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY) || changeEvent.isExiting(MultiShotStates.MULTI_SHOT_KEY)) {
            CameraApp.sInstance.postRunnable(new UIManagerRunnable(this, 1));
        }
        // The checks below run in order and the first match wins. Only this branch and the closing
        // branch fall through to the post at the end; every other branch returns.
        if (changeEvent.isEntering(CameraInit.INIT_GET_CHARACTERISTICS_KEY)) {
            handler = ForegroundRunner.getHandler();
            task = new UIManagerRunnable(this, 2);
        } else {
            if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY)) {
                ColdStartHelper coldStartHelper = ColdStartHelper.INSTANCE;
                // McfTaskRunnable 23 (its default id): characteristics stage 3, the capture request keys.
                ForegroundRunner.getHandler().post(new McfTaskRunnable(23));
                // The stage task runs on the main looper 33 ms later, after the foreground task
                // has been queued.
                this.mHandler.postDelayed(new UIManagerRunnable(this, 3), 33L);
                return;
            }
            if (changeEvent.isEntering(CameraModeSwitch.MODE_OPEN_CAMERA_KEY)) {
                if (CameraModeSwitch.isUseCase((FsmContext) changeEvent.mFsmContext, UseCase.CAMERA_INIT)) {
                    // During a cold start, rotations apply at once instead of waiting 200 ms.
                    this.mDelayRotateUI = false;
                }
                return;
            }
            if (changeEvent.isEntering(CameraModeSwitch.MODE_CREATE_CAPTURE_SESSION_KEY) && CameraModeSwitch.isUseCase((FsmContext) changeEvent.mFsmContext, UseCase.CAMERA_INIT)) {
                GlCameraPreviewComponent glCameraPreviewComponent = (GlCameraPreviewComponent) this.mCameraPreviewComponent.get();
                if (glCameraPreviewComponent != null) {
                    // The preview's UI scale factor is copied into the detector, and onTouch
                    // rescales incoming events by it.
                    this.mDetector.mScaleFactor = glCameraPreviewComponent.mPreviewSurfaceView.getUIScaleFactor();
                }
                return;
            }
            if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
                // Closing clears the rotation freeze and the lux reading before task 4 runs on the
                // foreground handler.
                this.mIgnoreRotationChanges = false;
                this.mAmbientLux = 0.0f;
                handler = ForegroundRunner.getHandler();
                task = new UIManagerRunnable(this, 4);
            } else if (changeEvent.isEntering(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY) || changeEvent.isEntering(MultiShotStates.MULTI_SHOT_KEY)) {
                this.mIgnoreRotationChanges = true;
                return;
            } else if (changeEvent.isEntering(PhotoStates.PHOTO_IDLE_KEY) || changeEvent.isEntering(ProPhotoStates.PRO_PHOTO_IDLE_KEY)) {
                // Task 5 is posted only when rotation had been frozen by a cinemagraph or
                // multi-shot capture.
                if (this.mIgnoreRotationChanges) {
                    CameraApp.sInstance.postRunnable(new UIManagerRunnable(this, 5));
                }
                CaptureIntent captureIntent = (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue;
                if (captureIntent != null && CaptureIntent.isCTSMode(captureIntent.mIntent)) {
                    // KEYCODE_CAMERA
                    Bundle bundle = new Bundle(1);
                    // Under a CTS capture intent, each entry into photo or pro-photo idle sends
                    // this key trigger.
                    bundle.putInt("KEY_CODE", 27);
                    dispatchEvent(new Trigger(Trigger.Event.KEY, bundle, false));
                }
                return;
            } else if (changeEvent.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
                // The end of the shutter timer is stored as the key-up time in the single-shot
                // bundle.
                long uptimeMillis = SystemClock.uptimeMillis();
                ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT).putLong("ON_UP", uptimeMillis);
                if (Util.KPI_TIMELINE) {
                    CameraApp.sInstance.getCameraKpi();
                    CameraKpiRecorder.logKeyProgress("Shutter Up timer");
                }
                return;
            } else {
                if (StateHelper.isExitingAppInit(changeEvent)) {
                    // From here on, rotations are applied 200 ms late until the camera reopens for
                    // CAMERA_INIT.
                    this.mDelayRotateUI = true;
                    return;
                }
                if (changeEvent.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
                    this.mVideoRecording = true;
                    return;
                }
                if (!changeEvent.isEntering(VideoStates.VIDEO_STOP_CAPTURE_KEY) && !changeEvent.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)) {
                    return;
                }
                this.mVideoRecording = false;
                return;
            }
        }
        // Reached only from the characteristics and app-closing branches, each of which sets both
        // handler and task.
        handler.post(task);
    }

    @Override
    public final void unregisterStateChangeListener(Collection collection) {
        // Removal is delegated to the controller.
        this.mController.unregisterStateChangeListener(collection);
    }
}
