/*
 * Drives the dual-capture zoom UI: a toggle button, a segmented zoom slider and a frame texture
 * drawn over the camera preview. stateChanged is the main entry point and reacts to the camera
 * state machine. Leaving mode loading fills mZoomSegments, prepares the zoom model, builds the
 * slider through setupZoomSlider and applies the stored ratio. Idle and recording states later
 * show the zoom UI or just re-enable the toggle. App closing tears all of this down again. Flags
 * such as mExistFromZoom, mPeerToggleUnreleased and mExitFromPrelockFocus carry facts from one
 * event to the next and decide whether zoom is shown automatically. Zoom ratios are passed as
 * integer hundredths, so 100 means 1.0x.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.Range;
import android.view.MotionEvent;

import com.motorola.camera.ui.layoutmanager.PreviewFitTransform;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.HistoryState;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.SpotColorState;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.widgets.gl.textures.IZoomSliderBar;
import com.motorola.camera.ui.widgets.gl.textures.ToggleTexture;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

/**
 * Abstract base for the dual-capture zoom widget. Most members are final, so a subclass can
 * override only onUiEvent and stateChanged among those declared here.
 */
public abstract class DualCaptureZoomComponent extends BaseZoomComponent {
    /**
     * Compared with getCameraType() in hideZoomTextures; the result of that comparison is passed
     * on as the hide argument.
     */
    public CameraType mActiveCameraType;
    /**
     * mExistFromZoom is set when the zoom state is left during a drag and stops the next idle or
     * recording entry from auto-showing zoom. mExitFromPrelockFocus makes the next idle entry skip
     * its handling. mPeerToggleUnreleased also blocks auto-show and is only cleared in this class.
     * mSplitMode caches the last split-layout result so the slider is rebuilt only when it
     * changes.
     */
    public boolean mExistFromZoom, mExitFromPrelockFocus, mPeerToggleUnreleased, mSplitMode;

    public DualCaptureZoomComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
        // The renderer must be a SurfaceTextureRenderer, or this cast throws. The frame uses the
        // navigation bar background colour.
        mFrameTexture = new FrameTexture(mRenderer,
                ((SurfaceTextureRenderer) renderer).getColors().navBarBackground);
    }

    /**
     * Makes the toggle respond to taps, drags and long presses. The idle and recording branches
     * call this when zoom is not shown automatically; leaving idle clears mClickable again.
     */
    public final void enableToggleTexture() {
        mToggleTexture.mClickable = true;
        mToggleTexture.setDraggable(true);
        mToggleTexture.setLongClickable(true);
    }

    @Override
    public final void exitingZoomState() {
        // A drag type of 1 is the same type value that getDragBundle sends. If the slider is
        // showing, it is animated out after the hide delay, and mExistFromZoom is cleared once
        // that delay has passed. Otherwise the toggle is made visible and opaque again after the
        // same delay.
        if (mDragType == 1) {
            if (mZoomSliderBar.isVisible()) {
                animateZoomSlider(((IZoomSliderBar)mZoomSliderBar).getHideDelay(), false);
                mHandler.postDelayed(() -> mExistFromZoom = false,
                        ((IZoomSliderBar) mZoomSliderBar).getHideDelay());
            } else {
                mHandler.postDelayed(() -> {
                    mToggleTexture.setVisibility(visibleToggleTexture());
                    mToggleTexture.setAlpha(1.0f);
                    enableZoomToggle(mIsToggleReadyToBeEnabled);

                }, ((IZoomSliderBar)mZoomSliderBar).getHideDelay());
            }
        }

        // Any drag in progress marks the zoom exit, so the next idle entry only re-enables the
        // toggle. For drag type 1 with a visible slider, the runnable posted above runs after this
        // assignment and clears the flag later.
        mExistFromZoom = mDragType != 0;
        mJumping = false;
        mDragType = 0;
    }

    @Override
    public final Bundle getBackSwitchBundle(CameraType cameraType, boolean isManual,
            CameraType originCameraType, float scrollY) {
        // Builds the extras for a camera switch under the DUAL_CAPTURE_ZOOM switch case. The keys
        // IS_MANUAL_JUMP, ORIGIN_CAMERA_TYPE and CAMERA_TYPE are the same ones the MODE_SETUP exit
        // branch of stateChanged reads from the mode bundle.
        Bundle bundle = new Bundle();
        bundle.putParcelable("CAMERA_TYPE", cameraType);
        bundle.putParcelable("ORIGIN_CAMERA_TYPE", originCameraType);
        bundle.putBoolean("IS_MANUAL_JUMP", isManual);
        bundle.putSerializable("SWITCH_CASE",
                Constants.SwitchCase.DUAL_CAPTURE_ZOOM);
        // The master-camera flag is added only for the rear-rear camera group, and it is computed
        // from the origin camera rather than the target.
        if (SettingsManager.isDualCaptureCameraGroupRR()) {
            bundle.putBoolean("DUAL_CAPTURE_CAMERA_TYPE_IS_MASTER",
                    SettingsManager.isDualCaptureRearMasterCameraType(originCameraType));
        }
        return bundle;
    }

    @Override
    public final Bundle getDragBundle() {
        // Reports an ongoing drag: the current camera, the scroll offset, the slider's unit
        // segment width and the recording flag. TYPE 1 matches the drag type tested in
        // exitingZoomState.
        Bundle dragBundle = new Bundle();
        dragBundle.putParcelable("CAMERA_TYPE", getCameraType());
        dragBundle.putFloat("VALUE", mScrollOffset);
        dragBundle.putInt("TYPE", 1);
        dragBundle.putInt("ZOOM_SEG_UNIT",
                ((IZoomSliderBar)mZoomSliderBar).getUnitSegWidth());
        dragBundle.putBoolean("VIDEO_RECORDING", mVideoRecording);
        dragBundle.putBoolean("ENABLE", true);
        dragBundle.putBoolean("SAME_ID", true);

        return dragBundle;
    }

    @Override
    public final void hideZoomTextures() {
        // True is passed only when the active camera field matches the current camera type.
        hideZoomTextures(mActiveCameraType == getCameraType());
    }

    @Override
    public final boolean isVisible() {
        // The component counts as visible when either the slider or the button is showing.
        return isZoomBarVisible() || isZoomButtonVisible();
    }

    /**
     * Returns false until the textures exist. For a front camera, the result depends only on
     * whether both front lenses are present. For a rear camera, the toggle's laid-out width must
     * be at least TOGGLE_SIZE times the density; at density 3 the width must be three times
     * TOGGLE_SIZE in pixels.
     */
    public final boolean isZoomButtonEnable() {
        boolean ret = false;
        if (!isTexInitialized()) {
            return ret;
        }

        CameraType cameraType = getCameraType();
        if (SettingsHelper.isFrontCameraType(cameraType)) {
            ret = SettingsManager.hasFrontCamera() && SettingsManager.hasFrontUwCamera();
        } else {
            ret = mToggleTexture.getLayoutSize().x >= ToggleTexture.TOGGLE_SIZE
                    * mDensity;
        }
        return ret;
    }

    @Override
    public final synchronized boolean loadTextures() {
        // The frame starts hidden and takes the current orientation. The flags are reset before
        // the base class loads. Listeners are registered only after loading, and unloadTextures
        // undoes them in the opposite order. The method always returns true.
        mFrameTexture.mDisplayOrientation = mOrientation;
        mFrameTexture.setVisibility(false);

        mExistFromZoom = false;
        mPeerToggleUnreleased = false;
        mExitFromPrelockFocus = false;

        super.loadTextures();

        registerListener(true);

        return true;
    }

    @Override
    public final void onSurfaceChanged(PreviewSize oldSize, PreviewSize newSize) {
        // The slider depends on the layout, so it is rebuilt only when split mode flips. A ratio
        // change alone does not trigger this. On devices with a CLI display, the current ratio is
        // also reapplied so the slider position matches the new geometry.
        super.onSurfaceChanged(oldSize, newSize);
        boolean isSplitMode = LayoutManagerUtil.isSplitMode(
                ((SurfaceTextureRenderer)mRenderer).getLayoutManager());
        if (mSplitMode != isSplitMode) {
            mSplitMode = isSplitMode;
            CameraType cameraType = getCameraType();
            setupZoomSlider(cameraType);
            if (SettingsHelper.hasCliDisplay()) {
                setZoomRatio(mCurrentRatio, cameraType, false);
            }
            updateLayout();
        }
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        // Outside dual-capture mode, touches are refused without reaching the base handler,
        // because the && short-circuits.
        return SettingsHelper.isDualCaptureMode() && super.onUiEvent(event);
    }

    @Override
    public final void onZoomCompleted() {
        // Do nothing.
    }

    @Override
    public final void onZoomStateChange(float zoomX, CameraType cameraType) {
        // Updates only for this component's own camera type, and only once textures exist and
        // dual-capture mode is active. The zoomX argument is not used; the stored setting ratio is
        // read back instead.
        if (!isTexInitialized() || !SettingsHelper.isDualCaptureMode()) {
            return;
        }

        if (cameraType == getCameraType()) {
            setZoomRatio(BaseZoomComponent.getZoomSettingRatio(cameraType), cameraType, true);
        }
    }

    public final void registerListener(boolean registered) {
        // Adds or removes this component for the same eight notifier types. loadTextures passes
        // true and unloadTextures passes false.
        if (registered) {
            Notifier.sNotifier.addListener(Notifier.TYPE.DUAL_CAPTURE_AUDIO_LENS_SWITCH, this);
            Notifier.sNotifier.addListener(Notifier.TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT, this);
            Notifier.sNotifier.addListener(Notifier.TYPE.DUAL_CAPTURE_PREVIEW_SWAP, this);
            Notifier.sNotifier.addListener(Notifier.TYPE.DUAL_CAPTURE_LAYOUT_SWITCH, this);
            Notifier.sNotifier.addListener(Notifier.TYPE.PIP_PREVIEW_DRAG, this);
            Notifier.sNotifier.addListener(Notifier.TYPE.PIP_PREVIEW_DRAG_END, this);
            Notifier.sNotifier.addListener(Notifier.TYPE.ZOOM_TOGGLE_TOUCH_DOWN, this);
            Notifier.sNotifier.addListener(Notifier.TYPE.ZOOM_TOGGLE_TOUCH_UP, this);
        } else {
            Notifier.sNotifier.removeListener(Notifier.TYPE.DUAL_CAPTURE_AUDIO_LENS_SWITCH, this);
            Notifier.sNotifier.removeListener(
                    Notifier.TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT, this);
            Notifier.sNotifier.removeListener(Notifier.TYPE.DUAL_CAPTURE_PREVIEW_SWAP, this);
            Notifier.sNotifier.removeListener(Notifier.TYPE.DUAL_CAPTURE_LAYOUT_SWITCH, this);
            Notifier.sNotifier.removeListener(Notifier.TYPE.PIP_PREVIEW_DRAG, this);
            Notifier.sNotifier.removeListener(Notifier.TYPE.PIP_PREVIEW_DRAG_END, this);
            Notifier.sNotifier.removeListener(Notifier.TYPE.ZOOM_TOGGLE_TOUCH_DOWN, this);
            Notifier.sNotifier.removeListener(Notifier.TYPE.ZOOM_TOGGLE_TOUCH_UP, this);
        }
    }

    public final void setupZoomSlider(CameraType cameraType) {
        // mZoomSegments is created only when stateChanged handles the exit from mode wait loading,
        // so before that the slider cannot be configured.
        if (mZoomSegments == null) {
            return;
        }
        PreviewSize pipPreviewSize = SettingsManager.getDualCapturePreviewFboSize();
        PreviewFitTransform transform = ((SurfaceTextureRenderer) mRenderer)
                .getLayoutManager().getPreviewFitTransform(mViewSize, pipPreviewSize);
        float scale = 1.0f;
        // In the side-by-side layout, the slider scale is the transform's x divided by half the
        // smaller preview side. For example, x = 540 with a minimum side of 1080 gives a scale of
        // 1.0. Every other layout uses 1.0.
        if (SettingsManager.isDualCaptureSSLayout()) {
            scale = ((Vector3F) transform.format).x /
                    (pipPreviewSize.getMin() / 2.0f);
        }
        // Each lens's minimum zoom is turned into hundredths, so 2.0x becomes 200. A value of -1
        // assigned below marks a lens that should have no segment on the slider.
        int ratioUW = (int)(mZoomModel.getZoomMinX(ZoomSegment.UW) * 100),
                ratioWA = (int)(mZoomModel.getZoomMinX(ZoomSegment.W) * 100),
                ratioT = (int)(mZoomModel.getZoomMinX(ZoomSegment.T) * 100),
                ratioMaxSupport = this.getMaxUiRatio();

        HashMap<ZoomSegment, ?> map = mZoomModel.getActiveUnLimitedZoomEntityMap();
        // The number of active zoom entities picks the slider layout: arc style, or one, two or
        // three linear segments.
        int camCount = map.size();
        if (ZoomHelper.isArcZoomUI()) {
            boolean isEnableVirtualTele = camCount == 3 && ZoomModel.mVirtualTeleEnabled;
            // With one camera, or two cameras where one is T_E, segments below the current camera
            // are dropped. On W or W_2X the UW stop goes; on T or T_E both the UW and W stops go.
            if (camCount == 1 || (camCount == 2 && map.containsKey(ZoomSegment.T_E))) {
                ZoomSegment segment = mZoomModel.getSegmentByCameraType(cameraType);
                switch (segment) {
                    case W:
                    case W_2X:
                        ratioUW = -1;
                        break;
                    case T:
                    case T_E:
                        ratioUW = -1;
                        ratioWA = -1;
                        break;
                    default:
                        break;
                }
            } else {
                // Otherwise the tele stop is dropped when there is no T entity, or when three
                // cameras are present and virtual tele is on. The UW stop is dropped when no UW
                // entity exists.
                if (!map.containsKey(ZoomSegment.T) || isEnableVirtualTele) {
                    ratioT = -1;
                }
                if (!map.containsKey(ZoomSegment.UW)) {
                    ratioUW = -1;
                }
            }

            // The configured arc stops are kept from the lowest remaining lens ratio up to, but
            // not including, the maximum. The maximum itself is then added once and the loop
            // stops. Example: config {0.5, 1, 2, 5, 10}, minimum 100, maximum 800 gives [100, 200,
            // 500, 800]. With a null config or fewer than two entries, the list stays empty.
            ArrayList<Integer> segmentRatios = new ArrayList<>();
            float[] arcZoomBarSegments = JsonConfig.mDeviceConfigHolder.mArcZoomBarSegments;
            if (arcZoomBarSegments != null && arcZoomBarSegments.length > 1) {
                int ratioMin;
                if (ratioUW != -1) {
                    ratioMin = ratioUW;
                } else {
                    ratioMin = ratioWA != -1 ? ratioWA : ratioT;
                }
                for (float arcZoomBarSegment : arcZoomBarSegments) {
                    int ratioArcZoomBarSegment = (int) (arcZoomBarSegment * 100);
                    if (ratioArcZoomBarSegment >= ratioMin
                            && ratioArcZoomBarSegment < ratioMaxSupport) {
                        segmentRatios.add(ratioArcZoomBarSegment);
                    } else if (ratioArcZoomBarSegment >= ratioMaxSupport) {
                        segmentRatios.add(ratioMaxSupport);
                        break;
                    }
                }
            }
            ((IZoomSliderBar) mZoomSliderBar).setSegmentRatios(segmentRatios);
        } else {
            // A single camera shows only its own ratio and the maximum, across one width range of
            // 0 to 39.
            if (camCount == 1) {
                ZoomSegment segment = map.keySet().iterator().next();
                switch (segment) {
                    case UW:
                        ((IZoomSliderBar)mZoomSliderBar).setSegmentRatios(ratioUW, -1, -1,
                                ratioMaxSupport);
                        break;
                    case W:
                        ((IZoomSliderBar)mZoomSliderBar).setSegmentRatios(-1, ratioWA, -1,
                                ratioMaxSupport);
                        break;
                    case T:
                        ((IZoomSliderBar)mZoomSliderBar).setSegmentRatios(-1, -1, ratioT,
                                ratioMaxSupport);
                        break;
                    default:
                        break;
                }
                ((IZoomSliderBar)mZoomSliderBar).setSegmentWidth(
                        new Range[]{new Range(0, 39)}, false, scale);
            } else if (camCount == 2) {
                // In the rear-rear group, the ratios and ranges depend on which two lenses are
                // active. For UW plus W, the first range is fixed at 0 to 9. The wide range ends
                // where calZoomSliderSegment places the main camera's maximum zoom, counted from
                // the W boundary and starting at 9.
                if (SettingsManager.isDualCaptureCameraGroupRR()) {
                    if (map.containsKey(ZoomSegment.UW) && map.containsKey(ZoomSegment.W)) {
                        ((IZoomSliderBar)mZoomSliderBar).setSegmentRatios(ratioUW, ratioWA, -1,
                                ratioMaxSupport);
                        int numberWideCameraEndSeg = calZoomSliderSegment(
                                mZoomSegments[ZoomSegment.W.ordinal()],
                                ZoomHelper.getMaxSupportedZoomX(CameraType.BACK_MAIN), 9);

                        ((IZoomSliderBar)mZoomSliderBar).setSegmentWidth(new Range[]{
                                new Range(0, 9),
                                new Range(9, numberWideCameraEndSeg)},
                                true, scale);
                    } else if (map.containsKey(ZoomSegment.W) && map.containsKey(ZoomSegment.T)) {
                        ((IZoomSliderBar)mZoomSliderBar).setSegmentRatios(-1, ratioWA, ratioT,
                                ratioMaxSupport);
                        // For W plus T, both end positions are computed from a base of 9. The 9 is
                        // then subtracted from each, so the wide range starts at 0 and the tele
                        // range follows it directly.
                        int numberWideCameraEndSeg = calZoomSliderSegment(
                                mZoomSegments[ZoomSegment.W.ordinal()],
                                mZoomSegments[ZoomSegment.T.ordinal()], 9);
                        int numberTeleCameraEndSeg = calZoomSliderSegment(
                                mZoomSegments[ZoomSegment.T.ordinal()],
                                ZoomHelper.getMaxSupportedZoomXByBlendingCamera(cameraType),
                                numberWideCameraEndSeg);

                        ((IZoomSliderBar)mZoomSliderBar).setSegmentWidth(new Range[]{
                                new Range(0, (numberWideCameraEndSeg - 9)),
                                new Range((numberWideCameraEndSeg - 9),
                                        (numberTeleCameraEndSeg - 9))
                        }, true, scale);
                    } else if (map.containsKey(ZoomSegment.UW) && map.containsKey(ZoomSegment.T)) {
                        // For UW plus T, the tele ratio is shown only while BACK_TELE is the
                        // current camera; otherwise the UW and W ratios are shown.
                        if (cameraType.equals(CameraType.BACK_TELE)) {
                            ((IZoomSliderBar)mZoomSliderBar).setSegmentRatios(ratioUW, -1, ratioT,
                                    ratioMaxSupport);
                        } else {
                            ((IZoomSliderBar)mZoomSliderBar).setSegmentRatios(ratioUW, ratioWA, -1,
                                    ratioMaxSupport);
                        }
                        // The second range has the same width as the tele span,
                        // numberTeleCameraEndSeg minus numberWideCameraEndSeg, but starts at 9
                        // directly after the UW range.
                        int numberWideCameraEndSeg = calZoomSliderSegment(
                                mZoomSegments[ZoomSegment.W.ordinal()],
                                mZoomSegments[ZoomSegment.T.ordinal()], 9);
                        int numberTeleCameraEndSeg = calZoomSliderSegment(
                                mZoomSegments[ZoomSegment.T.ordinal()],
                                ZoomHelper.getMaxSupportedZoomXByBlendingCamera(cameraType),
                                numberWideCameraEndSeg);

                        ((IZoomSliderBar)mZoomSliderBar).setSegmentWidth(new Range[]{
                                new Range(0, 9),
                                new Range(9, (9 + numberTeleCameraEndSeg - numberWideCameraEndSeg))
                        }, true, scale);
                    }
                } else {
                    ((IZoomSliderBar)mZoomSliderBar).setSegmentRatios(ratioUW, ratioWA, ratioT,
                            ratioMaxSupport);
                    // Outside the rear-rear group, all three ratios are passed, but only a UW
                    // range and a wide range are laid out.
                    int numberWideCameraEndSeg = calZoomSliderSegment(
                            mZoomSegments[ZoomSegment.W.ordinal()],
                            ZoomHelper.getMaxSupportedZoomX(CameraType.BACK_MAIN), 9);

                    ((IZoomSliderBar)mZoomSliderBar).setSegmentWidth(new Range[]{
                                    new Range(0, 9),
                                    new Range(9, numberWideCameraEndSeg)},
                            true, scale);
                }
            } else if (camCount == 3) {
                ((IZoomSliderBar)mZoomSliderBar).setSegmentRatios(ratioUW, ratioWA, ratioT,
                        ratioMaxSupport);
                // With three cameras, the layout is UW at 0 to 9, then wide up to the tele
                // boundary, then tele up to the blended maximum zoom.
                int numberWideCameraEndSeg = calZoomSliderSegment(
                        mZoomSegments[ZoomSegment.W.ordinal()],
                        mZoomSegments[ZoomSegment.T.ordinal()], 9);
                int numberTeleCameraEndSeg = calZoomSliderSegment(
                        mZoomSegments[ZoomSegment.T.ordinal()],
                        ZoomHelper.getMaxSupportedZoomXByBlendingCamera(cameraType),
                        numberWideCameraEndSeg);
                ((IZoomSliderBar)mZoomSliderBar).setSegmentWidth(new Range[]{
                        new Range(0, 9),
                        new Range(9, numberWideCameraEndSeg),
                        new Range(numberWideCameraEndSeg, numberTeleCameraEndSeg)
                }, true, scale);
            }
            ((IZoomSliderBar)mZoomSliderBar).setZoomCompStyle(false);
        }
    }

    @Override
    public final void setupZoomTextures() {
        // Nothing is set up until textures exist, the zoom texture is enabled for this camera and
        // dual-capture mode is active. Only rear cameras refresh the layout before the texture
        // state is reset.
        if (!isTexInitialized()) {
            return;
        }

        CameraType cameraType = getCameraType();
        boolean enable = enableZoomTexture(cameraType);
        if (!enable || !SettingsHelper.isDualCaptureMode()) {
            return;
        }
        if (SettingsHelper.isBackCameraType(cameraType)) {
            updateLayout();
        }
        resetTextureState();
    }

    @Override
    public final boolean showLabelMode() {
        return false;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        // Outside dual-capture mode, every event is ignored. The branches form one else-if chain,
        // so only the first matching check handles an event, and their order decides which one
        // wins.
        if (!SettingsHelper.isDualCaptureMode()) {
            return;
        }
        if (event.isExiting(Zoom.ZOOM_KEY)) {
            // Only handles the zoom exit when the toggle texture should be visible.
            if (visibleToggleTexture()) {
                exitingZoomState();
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
                && !CameraModeSwitch.isSwitchCase((FsmContext) event.mFsmContext,
                Constants.SwitchCase.CONTROL_PANEL_CHANGE_CASE)) {
            // Fires when a mode change begins, but not for control-panel changes. The toggle stays
            // barred from becoming visible until the mode-wait-loading entry allows it again.
            if (CameraModeSwitch.isUseCaseAny((FsmContext) event.mFsmContext, UseCase.MODE_SWITCH,
                    UseCase.CAMERA_SWITCH, UseCase.MONO_SWITCH)
                    || SettingsHelper.isDualCaptureMode()) {
                // reset current segment
                mSegment = ZoomSegment.W;
                setZoomVisibility(false);
            }
            mToggleBarStateHelper.setAllowVisibleState(false);
            mExistFromZoom = false;
            mPeerToggleUnreleased = false;
            mExitFromPrelockFocus = false;
        } else if (event.isExiting(CameraModeSwitch.MODE_SETUP_KEY)) {
            // Reads the mode bundle. When the bundle is missing, each value falls back to null or
            // false.
            CameraType cameraType = getCameraType();
            Bundle modeBundle = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.MODE);
            UseCase useCase = modeBundle == null ? null : (UseCase) modeBundle.getParcelable(
                    "USE_CASE");
            boolean isManualJump = modeBundle != null && modeBundle.getBoolean(
                    "IS_MANUAL_JUMP", false);
            CameraType originCameraType = modeBundle == null ? null : modeBundle.getParcelable(
                    "ORIGIN_CAMERA_TYPE");
            CameraType endCameraType = modeBundle == null ? null : modeBundle.getParcelable(
                    "CAMERA_TYPE");
            ZoomSegment latentZoomSegment = modeBundle == null ? null : (ZoomSegment)
                    modeBundle.getParcelable("ZOOM_SEGMENT");
            // A zoom segment passed through the mode bundle replaces the current segment.
            if (latentZoomSegment != null) {
                mSegment = latentZoomSegment;
            }
            // Only for an automatic same-facing switch that landed on this camera. The zoom
            // setting becomes the reciprocal of the blending limit: a limit of 2.0 stores 0.5. For
            // any camera other than the two handled here, the method returns.
            if (useCase == UseCase.SAME_FACING_SWITCH && !isManualJump
                    && Objects.equals(cameraType, endCameraType)) {
                float currentZoomX;
                if (SettingsManager.isBackWideCameraType(cameraType)) {
                    currentZoomX = ZoomHelper.getManualBlendingMaxRealZoomX();
                } else if (cameraType == CameraType.BACK_MAIN && originCameraType == CameraType.BACK_TELE) {
                    currentZoomX = ZoomHelper.getManualBlendingWideMaxRealZoomX();
                } else {
                    return;
                }
                ZoomHelper.updateZoomToSettings(1f / currentZoomX, cameraType);
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Starts listening for the show-mode-component notification, moves both textures to
            // their positions and allows the toggle to become visible again.
            ComponentVisibilityControl.registerControlPanelListener(true, mHideToggleListener,
                    Notifier.TYPE.SHOW_MODE_COMPONENT);
            if (isTexInitialized()) {
                mToggleTexture.setTranslation(3, getButtonPosition());
                mZoomSliderBar.setTranslation(3, getZoomSliderPosition());
                mToggleBarStateHelper.setAllowVisibleState(true);
            }
            mVideoRecording = false;
            mJumping = false;
            // Kept so later handlers can reach the camera state machine. The app-closing branch
            // clears it.
            mFsmContext = (FsmContext) event.mFsmContext;
        } else if (event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Order matters here: the segment table and the zoom model must be ready before
            // setupZoomSlider reads them, and the slider must be rebuilt before the ratio is
            // applied to it.
            if (!isTexInitialized()) {
                return;
            }

            registerSubFsmListeners((FsmContext) event.mFsmContext, true);

            // By default only the W boundary is set, at 1.0. A valid blending config then
            // overwrites the first entries; it must have at most four values, or arraycopy throws.
            mZoomSegments = new float[]{0.0f, 1.0f, 0.0f, 0.0f};
            if (ZoomHelper.hasValidBlendingConfig()) {
                float[] configSegments = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments;
                System.arraycopy(configSegments, 0, mZoomSegments, 0, configSegments.length);
            }

            // Update seg source data
            if (SettingsManager.hasBackMacroCamera()) {
                // A rear macro camera sets the last boundary to 1.0.
                mZoomSegments[mZoomSegments.length - 1] = 1.0f;
            }

            CameraType camera = getCameraType();
            mZoomModel.setupZoomModelForAudioLensSwitch(camera);
            if (ZoomHelper.isArcZoomUI()) {
                updateToggleTextureBgStyle();
            }
            mToggleTexture.updateToggleState(mZoomModel);

            setupZoomSlider(camera);
            ((IZoomSliderBar)mZoomSliderBar).resetActiveSegment();
            // The stored ratio is clamped to what the current camera's segment supports. Example:
            // a stored 350 with a segment maximum of 2.0x gives min(350, 200) = 200.
            float realRatio = BaseZoomComponent.getZoomSettingRatio(camera);
            setZoomRatio((int)Math.min(realRatio, mZoomModel.getZoomMaxX(
                    mZoomModel.getSegmentByCameraType(camera)) * 100), camera, false);
            // Haptic feedback stays off while the restored ratio is being applied.
            mEnableHaptic = false;
        } else if (event.isEntering(HistoryState.HISTORY_KEY)) {
            Bundle bundle = ((FsmContext) event.mFsmContext).getBundle(
                    FsmContext.BundleType.SINGLE_SHOT);
            // A history entry caused by leaving prelock focus sets the flag and returns early. The
            // flag stays set so the next idle entry skips its zoom handling.
            if (bundle != null && bundle.getBoolean(
                    "PRELOCK_FOCUS_EXIT")) {
                mExitFromPrelockFocus = true;
                return;
            }
            mExitFromPrelockFocus = false;
        } else if (event.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            // Auto-shows zoom only when the other view is collapsed and neither a zoom exit nor a
            // peer toggle is pending; otherwise the toggle is just re-enabled. In both cases the
            // one-shot flags are cleared afterwards.
            if (!mExitFromPrelockFocus) {
                mIsToggleReadyToBeEnabled = true;
                mToggleBarStateHelper.setAllowVisibleState(true);
                if (mToggleBarStateHelper.isOtherViewCollapseState() && !mExistFromZoom &&
                        !mPeerToggleUnreleased) {
                    if (mZoomSliderBar.isVisible()) {
                        animateZoomSlider(0, false);
                    }
                    setZoomVisibility(true);
                } else {
                    enableToggleTexture();
                }
                mExistFromZoom = false;
                mPeerToggleUnreleased = false;

                // A camera switch deferred until idle is sent now. It is marked manual, uses the
                // current camera as the origin and passes -1 as the scroll value.
                if (mPendingCameraType != null) {
                    sendBackSwitchEvent(mPendingCameraType, true, getCameraType(), -1.0f);
                    mPendingCameraType = null;
                }
            }
            mExitFromPrelockFocus = false;
        } else if (event.isExiting(StateHelper.STATE_KEYS_IDLE)) {
            // Leaving idle makes the toggle stop responding to taps until idle or recording
            // enables it again.
            mToggleTexture.mClickable = false;
            mIsToggleReadyToBeEnabled = false;
        } else if (event.isExiting(VideoStates.VIDEO_CAPTURING_KEY) ||
                event.isExiting(VideoStates.VIDEO_PAUSED_KEY) ||
                event.isExiting(VideoStates.CODEC_VIDEO_RECORDING_KEY) ||
                event.isExiting(VideoStates.CODEC_VIDEO_PAUSED_KEY)) {
            // Leaving any recording or paused state disables the toggle until a following state
            // enables it again.
            mIsToggleReadyToBeEnabled = false;
            mToggleTexture.mClickable = false;
        } else if (event.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY)) {
            mToggleBarStateHelper.setViewExpandState(4, false);
        } else if (event.isExiting(VideoStates.CODEC_VIDEO_PREPARE_KEY)) {
            // Once the codec is prepared, the layout is animated for recording. The class hash
            // serves as this component's key.
            animateUpdateLayoutForRecording(this, DualCaptureZoomComponent.class.hashCode());
        } else if (event.isEntering(VideoStates.VIDEO_CAPTURING_KEY)
                || event.isReentering(VideoStates.VIDEO_CAPTURING_KEY)
                || event.isEntering(VideoStates.VIDEO_PAUSED_KEY)
                || event.isReentering(VideoStates.VIDEO_PAUSED_KEY)
                || event.isEntering(VideoStates.CODEC_VIDEO_PAUSED_KEY)
                || event.isReentering(VideoStates.CODEC_VIDEO_PAUSED_KEY)
                || event.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)
                || event.isReentering(VideoStates.CODEC_VIDEO_RECORDING_KEY)) {
            // Uses the same show-or-enable rule as idle, but mExistFromZoom is left as it is here.
            mIsToggleReadyToBeEnabled = true;
            if (mToggleBarStateHelper.isOtherViewCollapseState() && !mExistFromZoom &&
                    !mPeerToggleUnreleased) {
                if (mZoomSliderBar.isVisible()) {
                    animateZoomSlider(0, false);
                }
                setZoomVisibility(true);
            } else {
                enableToggleTexture();
            }
            mPeerToggleUnreleased = false;
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // Undoes what loading and mode setup registered, hides zoom, resets the segment to W
            // and the ratio to 100 (1.0x), and requests a redraw.
            ComponentVisibilityControl.registerControlPanelListener(false, mHideToggleListener,
                    Notifier.TYPE.SHOW_MODE_COMPONENT);
            registerSubFsmListeners((FsmContext) event.mFsmContext, false);

            mToggleBarStateHelper.setAllowVisibleState(false);
            mToggleBarStateHelper.resetFlags();
            setZoomVisibility(false);
            mSegment = ZoomSegment.W;
            ((SurfaceTextureRenderer) mRenderer).mRenderRequest = true;
            mCurrentRatio = 100;
            mExistFromZoom = false;
            mExitFromPrelockFocus = false;
            mVideoRecording = false;
            mFsmContext = null;

        } else if (event.isEntering(ErrorState.ERROR_KEY) ||
                event.isEntering(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY) ||
                event.isEntering(PanoShotStates.PS_CAPTURE_KEY) ||
                event.isEntering(MultiShotStates.MULTI_SHOT_KEY) ||
                event.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY) ||
                event.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY) ||
                event.isEntering(SingleShotStates.SS_REVIEW_KEY) ||
                event.isEntering(SingleShotStates.SS_WAIT_FOR_DOC_KEY) ||
                event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) ||
                event.isEntering(VideoStates.VIDEO_REVIEW_KEY)) {
            // Capture, review, error and mode-UI states hide the zoom UI and block it from
            // reappearing until some later state allows it.
            mToggleBarStateHelper.setAllowVisibleState(false);
            setZoomVisibility(false);
        } else if (event.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
            mToggleBarStateHelper.setAllowVisibleState(false);
            setZoomVisibility(false);
        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // The gallery hides the zoom UI only when it opens with a custom animation.
            Bundle galleryBundle = ((FsmContext) event.mFsmContext).getBundle(
                    FsmContext.BundleType.GALLERY);
            if (galleryBundle == null || !galleryBundle.getBoolean(
                    "SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                return;
            }
            mToggleBarStateHelper.setAllowVisibleState(false);
            setZoomVisibility(false);
        } else if (event.isExiting(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
            // Allows visibility again but does not show zoom; a later state decides that.
            mToggleBarStateHelper.setAllowVisibleState(true);
        } else if (event.isExiting(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
            // Assumes the video bundle exists. If the video failed to start, recording is not
            // marked.
            Bundle videoBundle = ((FsmContext) event.mFsmContext).getBundle(
                    FsmContext.BundleType.VIDEO);
            if (videoBundle.getBoolean("VIDEO_START_FAILURE")) {
                return;
            }
            // In video mode the zoom model may expose different lenses, so the slider is rebuilt
            // before being moved to the current ratio.
            mVideoRecording = true;
            CameraType cameraType = getCameraType();
            mZoomModel.setVideoRecording(true);
            setupZoomSlider(cameraType);
            updateZoomSlider(mCurrentRatio, cameraType, false);
        } else if (event.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)) {
            // Reverses the recording setup, resets the active segment, hides the slider if it is
            // showing and animates the layout back.
            mVideoRecording = false;
            enableZoomToggle(false);
            CameraType cameraType = getCameraType();
            mZoomModel.setVideoRecording(false);
            setupZoomSlider(cameraType);
            ((IZoomSliderBar)mZoomSliderBar).resetActiveSegment();
            updateZoomSlider(mCurrentRatio, cameraType, false);
            if (mZoomSliderBar.isVisible()) {
                animateZoomSlider(0, false);
            }
            animateUpdateLayoutForRecording(this, DualCaptureZoomComponent.class.hashCode());
        } else if (event.isEntering(SingleShotStates.SINGLE_SHOT_KEY)) {
            // A single shot disables the toggle.
            enableZoomToggle(false);
        }
    }

    @Override
    public final synchronized void unloadTextures() {
        // Does nothing if textures were never loaded. Listeners are removed before the base class
        // releases textures, the reverse of loadTextures.
        if (!isTexInitialized()) {
            return;
        }

        mExistFromZoom = false;
        mExitFromPrelockFocus = false;

        registerListener(false);

        super.unloadTextures();
    }

    public final void updateLayout() {
        if (!isTexInitialized()) {
            return;
        }

        mZoomSliderBar.setTranslation(3, getZoomSliderPosition());
        PointF size = getLayoutSize();
        // The frame is pre-scaled to half the layout size: a 1080 by 300 layout gives 540 by 150.
        mFrameTexture.setPreScale(size.x / 2, size.y / 2);
    }

    @Override
    public final void updateZoomSlider(int ratioXByte, CameraType cameraType, boolean isScrolling) {
        // While scrolling with several cameras in the back knife-switch case, crossing a segment
        // boundary makes the zoom jump to another camera. ratioX is the ratio in x units, so 150
        // becomes 1.5.
        checkHapticFeedback(ratioXByte, cameraType, isScrolling);

        HashMap<ZoomSegment, ?> map = mZoomModel.getActiveUnLimitedZoomEntityMap();
        boolean multiCamera = map.size() > 1;
        if (multiCamera && isScrolling && SettingsHelper.isBackKnifeSwitchCase()) {
            float ratioX = ((float) ratioXByte) / 100.0f;
            // The main camera dropping below the W boundary jumps to UW. With a boundary of 1.0, a
            // ratio of 90 gives 0.9 and triggers the jump.
            if (cameraType == CameraType.BACK_MAIN && ratioX < mZoomSegments[ZoomSegment.W.ordinal()]) {
                handleJump(cameraType, ZoomSegment.UW, false);
            } else if ((SettingsManager.isBackWideCameraType(cameraType) && ratioX >=
                    mZoomSegments[ZoomSegment.W.ordinal()]) || (cameraType == CameraType.BACK_TELE &&
                    ratioX < mZoomSegments[ZoomSegment.T.ordinal()])) {
                // A wide camera reaching the W boundary, or tele dropping below the T boundary,
                // jumps to W. In the rear-rear dual-capture group, if W is disabled, tele falls
                // back to UW and the other case falls back to T.
                ZoomSegment dstSegment = ZoomSegment.W;
                if (SettingsHelper.isDualCaptureMode() && SettingsManager.isDualCaptureCameraGroupRR()) {
                    if (ratioX < mZoomSegments[ZoomSegment.T.ordinal()] && cameraType == CameraType.BACK_TELE) {
                        dstSegment = mZoomModel.isZoomEnabled(ZoomSegment.W) ?
                                ZoomSegment.W : ZoomSegment.UW;
                    } else {
                        dstSegment = mZoomModel.isZoomEnabled(ZoomSegment.W) ?
                                ZoomSegment.W : ZoomSegment.T;
                    }
                }
                handleJump(cameraType, dstSegment, false);
            } else if (SettingsManager.hasBackTeleCamera() && cameraType == CameraType.BACK_MAIN &&
                    ratioX >= mZoomSegments[ZoomSegment.T.ordinal()] &&
                    mZoomModel.isZoomEnabled(ZoomSegment.T)) {
                // The main camera reaching the T boundary jumps to tele, but only if a rear tele
                // camera exists and T zoom is enabled.
                handleJump(cameraType, ZoomSegment.T, false);
            }
        }
        // The model always gets the new ratio in x units. Its flag is false only while a jump is
        // in progress and the slider is hidden. The slider then shows the ratio and its display
        // value.
        mZoomModel.updateZoomX(ratioXByte / 100.0f, !mJumping || mZoomSliderBar.isVisible());
        ((IZoomSliderBar)mZoomSliderBar).setValue(ratioXByte, getZoomValueX(ratioXByte));
    }
}
