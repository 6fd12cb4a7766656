/*
 * Shows and hides an on-screen level indicator in camera states that support it, and feeds it the
 * device tilt from a multi-sensor orientation listener. State machine events reach stateChanged,
 * which sets mStateHidden and mShouldShow and calls showLeveler or hideLeveler. Two notifier
 * listeners handle the control panel and the help tooltip; the panel one sets mShouldKeepHidden,
 * which showLeveler checks first. LevelerView is created in inflateViewStub, so show, hide and
 * sensor updates do nothing before then. Showing enables the orientation listener and hiding
 * disables it, both on the UI thread, and readings can be smoothed through two ten-slot ring
 * buffers.
 */
package com.motorola.camera.ui.uicomponents;

import android.os.BaseBundle;
import android.util.ArraySet;
import android.view.View;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.SpotColorState;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.MultiSensorOrientationEventListener;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.shared.Util;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.LevelerView;
import com.motorola.camera.ui.widgets.gl.ModeMenuComponent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

public final class LevelerComponent extends AbstractComponent {
    /**
     * True while the device lies flat; orientation callbacks then skip view updates and the view
     * is pinned to the display orientation.
     */
    public boolean mPlanar;

    /**
     * Ring buffer of the last up to 10 rotation samples, stored unwrapped next to their
     * predecessor; the index is the next slot to write and the size counts filled slots, capped at
     * 10.
     */
    public final int[] mLevelerRotationPool;
    public int mLevelerRotationIndex;
    public int mLevelerRotationSize;
    /**
     * Last orientation passed on after remapping; a new raw reading equal to it is dropped.
     */
    public int mLevelOrientation;
    /**
     * Second ten-slot ring buffer holding each reading's distance from 180, averaged by
     * getFilterOrientation.
     */
    public final int[] mOrientationPool;
    public int mPoolIndex;
    public int mPoolSize;
    public LevelerView mLevelerView;
    /**
     * Set by the control panel hide callback and cleared on its show callback or on app closing;
     * while true, showLeveler returns at once.
     */
    public boolean mShouldKeepHidden;
    /**
     * Set on entering transient states where the leveler must not appear, cleared on entering
     * idle, recording or timer states; checked before the panel listener re-shows the view.
     */
    public boolean mStateHidden;
    /**
     * Both flags are set in setCamAlignedSensor and used only to mirror readings on a CLI display.
     */
    public boolean mIsCamAlignedSensor;
    public boolean mIsDisplayRotation;
    /**
     * The panel's hide callback marks the leveler as kept hidden, and its show callback lifts that
     * and re-shows only when settings and state allow.
     */
    public final ControlVisibilityListener mPanelTriggeredListener =
            ComponentVisibilityControl.createControlVisibilityByNotifier(
                    this::panelAndTooltipHide,
                    this::panelAndTooltipShow,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
    /**
     * One callback does nothing and the other hides the leveler without setting mShouldKeepHidden,
     * so a later state change can show it again.
     */
    public final ControlVisibilityListener mHelpTooltipHideListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
            new Main.NoAction(),
            () -> {
                hideLeveler();
                return Unit.INSTANCE;
            },
            Notifier.TYPE.HELP_TOOLTIP_LEVELER);
    /**
     * Added for APPLY_PREVIEW_DONE when the wait-loading state exits during camera init, and
     * removed when the close state exits.
     */
    public final ModeMenuComponent.UpdateListener applyPreviewChangeListener = new ModeMenuComponent.UpdateListener(this, 1);
    /**
     * Records whether the last idle-type state entered supports the leveler, so inflateViewStub
     * and the panel show callback can restore it later.
     */
    public boolean mShouldShow;
    public final MultiSensorOrientationEventListener mLevelerOrientation;

    /**
     * Determines whether the event enters a state in which the leveler is supported.
     *
     * @param stateChangeEvent event data for state which entered
     * @return true if the leveler may be shown for the entered state.
     */
    public static boolean isEnteringSupportedMode(ChangeEvent stateChangeEvent) {
        // The listed states alone are not enough: the result is false whenever
        // SettingsHelper.isCurrentMode(16) reports true.
        return (stateChangeEvent.isEntering(PhotoStates.PHOTO_IDLE_KEY)
                || stateChangeEvent.isEntering(ProPhotoStates.PRO_PHOTO_IDLE_KEY)
                || stateChangeEvent.isEntering(CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY)
                || stateChangeEvent.isEntering(VideoStates.VIDEO_IDLE_KEY)
                || stateChangeEvent.isEntering(VideoStates.VIDEO_CAPTURING_KEY)
                || stateChangeEvent.isEntering(VideoStates.VIDEO_PAUSED_KEY)
                || stateChangeEvent.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)
                || stateChangeEvent.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY)) && !SettingsHelper.isCurrentMode(16);
    }

    public LevelerComponent(View view, EventListener eventListener) {
        super(view, eventListener);
        mPlanar = false;
        mLevelerRotationPool = new int[10];
        mLevelerRotationIndex = 0;
        mLevelerRotationSize = 0;
        mOrientationPool = new int[10];
        mPoolIndex = 0;
        mPoolSize = 0;
        mShouldKeepHidden = false;
        mStateHidden = false;
        mIsDisplayRotation = false;
        mIsCamAlignedSensor = false;
        // Callbacks read and write this component's fields, so the listener stays bound to this
        // instance for its lifetime.
        mLevelerOrientation = new MultiSensorOrientationEventListener(CameraApp.sInstance.getBaseContext(), 1, 3) {
            @Override
            public final void onOrientationChanged(int orientation) {
                // -1 readings are ignored, as is a reading equal to the last accepted value, to
                // avoid redundant view updates.
                if (orientation == -1 || orientation == LevelerComponent.this.mLevelOrientation) {
                    return;
                }
                // Mirrors the angle on a CLI display with a camera-aligned sensor, e.g. 30 becomes
                // (180+360-30)%360 = 150 when mIsDisplayRotation is true, or 330 when it is false.
                if (LevelerComponent.this.mEventHandler.isCliDisplay() && LevelerComponent.this.mIsCamAlignedSensor) {
                    orientation = ((LevelerComponent.this.mIsDisplayRotation ? 180 : 0) + 360 - orientation) % 360;
                }
                if (CameraApp.sInstance.mDesktopMode) {
                    // In desktop mode the angle is made relative to the current device
                    // orientation, e.g. current 90 and reading 30 give 60.
                    orientation = (OrientationEvent.mCurrentOrientation - orientation + 360) % 360;
                }
                LevelerComponent.this.mLevelOrientation = orientation;
                // While flat, readings are still recorded but the view keeps the pinned display
                // orientation.
                if (LevelerComponent.this.mLevelerView != null && !LevelerComponent.this.mPlanar) {
                    float rotation = orientation;
                    if (FeaturesUtil.SUPPORT_LEVELER_ANTI_DITHER) {
                        float sum = 0.0f;
                        int sample = orientation;
                        // Example: previous 355 and new 5 give distances 350, 10 and 710, so 365
                        // is stored; averaging 355 and 365 gives 360, which wraps to 0 instead of
                        // a false 180.
                        if (LevelerComponent.this.mLevelerRotationSize != 0) {
                            // Store the equivalent angle closest to the previous sample so averaging does not jump across 0/360
                            int[] pool = LevelerComponent.this.mLevelerRotationPool;
                            int previous = pool[((LevelerComponent.this.mLevelerRotationIndex - 1) + 10) % 10];
                            int distance = Math.abs(orientation - previous);
                            int distancePlus = Math.abs((orientation + 360) - previous);
                            int distanceMinus = Math.abs((orientation - 360) - previous);
                            sample = orientation + 360;
                            if (distance < distancePlus) {
                                sample = orientation;
                            } else {
                                distance = distancePlus;
                            }
                            if (distanceMinus < distance) {
                                sample = orientation - 360;
                            }
                        }
                        // Writes start at slot 0, so while size is under 10 the summing loop reads
                        // exactly the filled slots; after that it averages all 10.
                        LevelerComponent.this.mLevelerRotationPool[LevelerComponent.this.mLevelerRotationIndex] = sample;
                        if (LevelerComponent.this.mLevelerRotationSize < 10) {
                            LevelerComponent.this.mLevelerRotationSize++;
                        }
                        LevelerComponent.this.mLevelerRotationIndex++;
                        if (LevelerComponent.this.mLevelerRotationIndex >= 10) {
                            LevelerComponent.this.mLevelerRotationIndex = 0;
                        }
                        int i = 0;
                        while (true) {
                            if (i >= LevelerComponent.this.mLevelerRotationSize) {
                                // Adding 360 before the modulo brings the mean of unwrapped
                                // samples back into 0..359, e.g. 360 becomes 0 and -10 becomes
                                // 350.
                                rotation = ((sum / LevelerComponent.this.mLevelerRotationSize) + 360.0f) % 360.0f;
                                break;
                            } else {
                                sum += LevelerComponent.this.mLevelerRotationPool[i];
                                i++;
                            }
                        }
                    }
                    // The second value is the distance from 180, e.g. 170 gives 10; with
                    // anti-dither it is averaged over up to 10 readings.
                    int filterOrientation = FeaturesUtil.SUPPORT_LEVELER_ANTI_DITHER
                            ? LevelerComponent.this.getFilterOrientation(orientation)
                            : Math.abs(orientation - 180);
                    LevelerComponent.this.mLevelerView.setLevelOrientation(rotation, filterOrientation);
                }
            }

            @Override
            public final void onPlanarPositionChanged(boolean planar) {
                // Readings cannot be applied before the view stub is inflated, so the flat state
                // is not recorded either.
                if (LevelerComponent.this.mLevelerView == null) {
                    return;
                }
                LevelerComponent.this.mPlanar = planar;
                if (LevelerComponent.this.mPlanar) {
                    // When flat, both arguments take the display orientation so the indicator
                    // lines up with the screen.
                    LevelerComponent.this.mLevelerView.setLevelOrientation(LevelerComponent.this.mOrientation, LevelerComponent.this.mOrientation);
                    return;
                }
                // Leaving the flat position re-applies the last reading at once, which also pushes
                // it into the filter pool even when anti-dither is off.
                int filterOrientation = LevelerComponent.this.getFilterOrientation(LevelerComponent.this.mLevelOrientation);
                LevelerComponent.this.mLevelerView.setLevelOrientation(LevelerComponent.this.mLevelOrientation, filterOrientation);
            }
        };
        // Chooses the sensor and remap flags before any reading arrives.
        setCamAlignedSensor();
    }

    /**
     * Adds the distance from 180 degrees to the orientation pool and returns the pool's average.
     */
    private int getFilterOrientation(int orientation) {
        mOrientationPool[mPoolIndex] = Math.abs(orientation - 180);
        mPoolIndex++;
        if (mPoolIndex >= 10) {
            mPoolIndex = 0;
        }
        if (mPoolSize < 10) {
            mPoolSize++;
        }
        int i = 0;
        int sum = 0;
        while (true) {
            if (i >= mPoolSize) {
                return sum / mPoolSize;
            }
            sum += mOrientationPool[i];
            i++;
        }
    }

    /**
     * Returns Unit so the method fits the Kotlin function type that
     * createControlVisibilityByNotifier takes.
     */
    private Unit panelAndTooltipHide() {
        mShouldKeepHidden = true;
        hideLeveler();
        return Unit.INSTANCE;
    }

    private Unit panelAndTooltipShow() {
        mShouldKeepHidden = false;
        // Re-shows only when the PRO_LEVELER setting is on, no transient state is hiding the
        // leveler, and the last idle-type state supports it.
        if ((Boolean) SettingsManager.get(SettingsManager.PRO_LEVELER).mValue && !mStateHidden && mShouldShow) {
            showLeveler();
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Collection getStatesToListenFor() {
        // An ArraySet drops keys shared between the state groups; hiding states are listed so
        // stateChanged receives them as well.
        Set<StateKey> stateKeys = new ArraySet<>();
        stateKeys.addAll(StateHelper.STATE_KEYS_IDLE);
        stateKeys.addAll(StateHelper.STATE_KEYS_FIRST_USE);
        stateKeys.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        stateKeys.addAll(Arrays.asList(new StateKey[]{Main.EXIT_KEY, CameraModeSwitch.MODE_WAIT_LOADING_KEY, ErrorState.ERROR_KEY, GalleryStates.GALLERY_OPEN_KEY, CameraModeSwitch.MODE_CHANGE_KEY, CameraModeSwitch.MODE_SHOW_UI_KEY, PanoShotStates.PS_CAPTURE_KEY, SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY, SingleShotStates.SS_CAPTURE_TIMER_KEY, SingleShotStates.SS_WAIT_FOR_MEMORY_KEY, Zoom.ZOOM_KEY, VideoStates.VIDEO_CAPTURING_KEY, VideoStates.CODEC_VIDEO_RECORDING_KEY, VideoStates.VIDEO_PAUSED_KEY, VideoStates.VIDEO_REVIEW_KEY, SpotColorState.SPOT_COLOR_DRAGGING_KEY, Main.CLOSE_KEY}));
        return stateKeys;
    }

    @Override
    public final List viewStubInflationStates() {
        // The view stub is inflated when MODE_WAIT_LOADING is reached, ahead of the idle states
        // that may show the leveler.
        return Collections.singletonList(CameraModeSwitch.MODE_WAIT_LOADING_KEY);
    }

    @Override
    public final synchronized void stateChanged(ChangeEvent changeEvent) {
        super.stateChanged(changeEvent);
        // Idle, recording, paused and timer states decide visibility afresh: show when the setting
        // is on and the mode is supported, else clear mShouldShow and hide.
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE) || changeEvent.isEntering(VideoStates.VIDEO_CAPTURING_KEY) || changeEvent.isEntering(VideoStates.VIDEO_PAUSED_KEY) || changeEvent.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY) || changeEvent.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
            this.mStateHidden = false;
            if ((Boolean) SettingsManager.get(SettingsManager.PRO_LEVELER).mValue && isEnteringSupportedMode(changeEvent)) {
                this.mShouldShow = true;
                showLeveler();
                return;
            }
            if (!SettingsHelper.isProPhotoMode()) {
                SettingsHelper.isPhotoMode();
            }
            this.mShouldShow = false;
            hideLeveler();
        } else if (!changeEvent.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Leaving idle does not change visibility; the next state entered decides it.
            if (changeEvent.isExiting(StateHelper.STATE_KEYS_IDLE)) {
                if (!SettingsHelper.isProPhotoMode()) {
                    SettingsHelper.isPhotoMode();
                }
                return;
            } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
                // Unregisters both listeners and clears mShouldKeepHidden so a later session does
                // not start with the leveler blocked.
                ComponentVisibilityControl.registerControlPanelListener(false, this.mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
                ComponentVisibilityControl.registerControlPanelListener(false, this.mHelpTooltipHideListener, Notifier.TYPE.HELP_TOOLTIP_LEVELER);
                hideLeveler();
                this.mShouldKeepHidden = false;
                return;
            } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_FIRST_USE) || changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) || changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) || changeEvent.isEntering(PanoShotStates.PS_CAPTURE_KEY) || changeEvent.isEntering(ErrorState.ERROR_KEY) || changeEvent.isEntering(Main.EXIT_KEY) || changeEvent.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY) || changeEvent.isEntering(Zoom.ZOOM_KEY) || changeEvent.isEntering(VideoStates.VIDEO_REVIEW_KEY) || changeEvent.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
                // Transient states hide the view and set mStateHidden so a panel show callback
                // cannot bring it back while they last.
                this.mStateHidden = true;
            } else {
                if (changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
                    BaseBundle bundle = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.GALLERY);
                    // The gallery hides the leveler only when its bundle asks for the custom
                    // opening animation; otherwise nothing changes.
                    if (bundle == null || !bundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                        return;
                    }
                } else if (!changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
                    // Exiting the close state removes the preview listener and leaves visibility
                    // as it is.
                    if (changeEvent.isExiting(Main.CLOSE_KEY)) {
                        Notifier notifier = Notifier.sNotifier;
                        Notifier.TYPE type = Notifier.TYPE.APPLY_PREVIEW_DONE;
                        ModeMenuComponent.UpdateListener listener = this.applyPreviewChangeListener;
                        notifier.getClass();
                        Notifier.removeListener(type, listener);
                        return;
                    }
                    return;
                }
                this.mStateHidden = true;
            }
            hideLeveler();
            return;
        } else {
            // Registration pairs with the removal on app closing; the preview listener is added
            // only for the CAMERA_INIT use case, matching its removal when the close state exits.
            ComponentVisibilityControl.registerControlPanelListener(true, this.mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            ComponentVisibilityControl.registerControlPanelListener(true, this.mHelpTooltipHideListener, Notifier.TYPE.HELP_TOOLTIP_LEVELER);
            if (CameraModeSwitch.isUseCase((FsmContext) changeEvent.mFsmContext, UseCase.CAMERA_INIT)) {
                Notifier notifier = Notifier.sNotifier;
                Notifier.TYPE type = Notifier.TYPE.APPLY_PREVIEW_DONE;
                ModeMenuComponent.UpdateListener listener = this.applyPreviewChangeListener;
                notifier.getClass();
                Notifier.addListener(type, listener);
            }
        }
    }

    @Override
    public final void inflateViewStub() {
        // Runs once: the stub is released and the view built with the current display orientation,
        // and shown now if a supported state was entered before inflation.
        if (!isViewStubInflated()) {
            View inflate = mViewStub.inflate();
            this.mParentView = inflate;
            this.mViewStub = null;
            this.mLevelerView = new LevelerView(inflate);
            this.mLevelerView.setDisplayOrientation(this.mParentView, this.mOrientation);
            if (this.mShouldShow) {
                showLeveler();
            }
        }
    }

    @Override
    public final void rotate(int orientation) {
        // Stored even before inflation so inflateViewStub and the flat position handler use the
        // latest value.
        this.mOrientation = orientation;
        if (this.mLevelerView != null) {
            runOnUiThread(() -> this.mLevelerView.setDisplayOrientation(this.mParentView, orientation));
        }
    }

    @Override
    public final void onConfigurationChanged(boolean changed) {
        // Sensor choice may change with configuration; desktop mode follows the display rotation
        // rather than the device orientation.
        setCamAlignedSensor();
        CameraApp cameraApp = CameraApp.sInstance;
        rotate(cameraApp.mDesktopMode ? cameraApp.mDisplayRotation : OrientationEvent.mCurrentOrientation);
    }


    public final void setCamAlignedSensor() {
        // The sensor is switched before querying it, so mIsCamAlignedSensor describes the sensor
        // now in use; mIsDisplayRotation is false only when display rotation equals 2.
        this.mLevelerOrientation.switchSensor(true);
        this.mIsCamAlignedSensor = Util.isCamAlignedSensor(this.mLevelerOrientation.mSensor);
        this.mIsDisplayRotation = CameraApp.sInstance.mDisplayRotation != 2;
    }

    public final void showLeveler() {
        // Kept-hidden wins over every show request; an uninflated view is shown later by
        // inflateViewStub if mShouldShow is set.
        if (this.mShouldKeepHidden) {
            return;
        }
        if (this.mLevelerView != null) {
            runOnUiThread(() -> {
                show();
                // Both lines are shifted up by the layout manager's non-widescreen offset before
                // the main line resource is refreshed.
                float yOffsetIfNotWideScreen = ((LayoutManager) this.mEventHandler.getLayoutManager()).getYOffsetIfNotWideScreen();
                LevelerView levelerView = this.mLevelerView;
                float translationY = -yOffsetIfNotWideScreen;
                levelerView.mMainLine.setTranslationY(translationY);
                levelerView.mLevelerLine.setTranslationY(translationY);
                levelerView.updateMainLineResource();
                // The sensor runs only while the leveler is visible; hideLeveler disables it
                // again.
                this.mLevelerOrientation.enable();
            });
        }
    }

    public final void hideLeveler() {
        if (this.mLevelerView != null) {
            runOnUiThread(() -> {
                // Hiding and disabling happen together on the UI thread, matching the order used
                // in showLeveler.
                hide();
                this.mLevelerOrientation.disable();
            });
        }
    }
}
