/*
 * Drives the camera's zoom controls (toggle button, slider bar and segment label) from camera
 * state-machine events and from ZoomModel callbacks. In stateChanged, exiting the loading state
 * builds the segment-boundary table mZoomSegments, sets up the ZoomModel, builds the slider and
 * applies the stored zoom ratio. Exiting mode setup rewrites the stored ZOOM setting for the
 * camera just switched to. Capture, review and recording states show or hide the controls and
 * switch audio zoom and noise reduction on the AudioManager. Slider ratios are integers in
 * hundredths of zoom, so 100 is 1x. The ZOOM setting holds the reciprocal of the zoom factor, so
 * 0.5 means 2x. updateZoomSlider turns a ratio into label updates, lens jumps and a zoom value
 * pushed back into the model.
 */
package com.motorola.camera.ui.widgets.gl;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Range;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.AppFeatures.Feature;
import com.motorola.camera.CameraApp;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.SpotColorState;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent.Align;
import com.motorola.camera.ui.uicomponents.ToastUIComponent.ToastFeatureBuilder;
import com.motorola.camera.ui.widgets.gl.textures.IZoomSliderBar;
import com.motorola.camera.utility.PortraitLensUtil;
import com.motorola.camera.utility.PortraitLensUtil.FocalSegment;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.HashMap;

import com.motorola.camera.utility.ViewUtil;

public final class ZoomComponent extends BaseZoomComponent implements ZoomModel.Listener {
    /**
     * Copied from the toggle bar helper's face-beauty state on entering or re-entering a recording
     * or paused state. On exiting those states it decides whether expand state 2 is turned back
     * on.
     */
    public boolean mWasBeautySliderVisible;
    /**
     * Obtained only in the constructor, and only when audio zoom or smart noise cancellation is
     * supported. Otherwise it stays null, and both audio setters then do nothing.
     */
    public AudioManager mAudioManager;
    /**
     * Once set in setAudioZoomFactor it stays true for the rest of the recording. Exiting the
     * stop-capture state writes it into the video session metadata under ANALYTICS_AUDIO_ZOOM and
     * clears it.
     */
    public boolean mAudioZoomEnabled;

    @Override
    public final String getTag() {
        return "ZoomComponent";
    }

    @Override
    public final boolean isVisible() {
        // The label texture counts only after the textures are initialized and only if it exists,
        // so a null label texture cannot make the component visible.
        return isZoomBarVisible() || isZoomButtonVisible() || (isTexInitialized() && this.mSegmentLabelTexture != null && this.mSegmentLabelTexture.isVisible());
    }

    /**
     * The renderer is cast to SurfaceTextureRenderer here whenever the auto-FOV feature is active,
     * so in that case it must be of that type.
     */
    public ZoomComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
        this.mWasBeautySliderVisible = false;
        this.mAudioZoomEnabled = false;
        if (SettingsHelper.isAudioZoomSupported() || SettingsHelper.isSmartNoiseCancellationSupported()) {
            // "audio" is the Context.AUDIO_SERVICE name; the cast relies on the system returning
            // an AudioManager for it.
            this.mAudioManager = (AudioManager) CameraApp.sInstance.getSystemService("audio");
        }
        // The AUTO_FOV_SWITCH feature is read as a Float with a default of 0, so a missing value
        // leaves mAutoFovSwitch null. The selfie-FOV code in stateChanged checks for that null
        // before asking about multiple faces.
        if (((Float) AppFeatures.LazyLoader.INSTANCE.getValue(Feature.AUTO_FOV_SWITCH, Float.valueOf(0.0f))).floatValue() > 0.0f) {
            this.mAutoFovSwitch = new AutoFovSwitchViewModel(textureManager);
            ((SurfaceTextureRenderer) this.mRenderer).registerStateChangeListener(this.mAutoFovSwitch);
        }
    }

    /**
     * Static, so it uses no component state: it builds a top-aligned toast with the lens-switch
     * text and posts it through the global Notifier.
     */
    public static void showSwitchToast() {
        ToastFeatureBuilder builder = new ToastFeatureBuilder(R.string.toast_pro_switch_lenses);
        builder.mAlignment = Align.TOP;
        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
    }

    /**
     * Feeds the slider its segment start ratios and drag widths from the ZoomModel's active
     * entities. A ratio of -1 tells the slider that a segment is absent. Portrait lens mode
     * returns at once and leaves the slider as it was. It is called again when recording starts
     * and stops, so its draggable flag follows mVideoRecording.
     */
    public final void setupZoomSlider(CameraType cameraType) {
        if (SettingsHelper.isPortraitLensMode()) {
            return;
        }
        // Minimum zoom factors become hundredths, truncated toward zero: 0.6x becomes 60 and 2.0x
        // becomes 200.
        int ultraWideRatio = (int) (this.mZoomModel.getZoomMinX(ZoomSegment.UW) * 100.0f);
        int wideRatio = (int) (this.mZoomModel.getZoomMinX(ZoomSegment.W) * 100.0f);
        int teleRatio = (int) (this.mZoomModel.getZoomMinX(ZoomSegment.T) * 100.0f);
        int maxUiRatio = getMaxUiRatio();
        HashMap activeUnLimitedZoomEntityMap = this.mZoomModel.getActiveUnLimitedZoomEntityMap();
        // The arc UI gets a list of ratios taken from the device config. The straight bar instead
        // gets up to three fixed segment starts plus the maximum.
        if (ZoomHelper.isArcZoomUI()) {
            int size = activeUnLimitedZoomEntityMap.size();
            // One active entity, or two with T_E among them, counts as a single-lens layout,
            // handled in the else branch below. With more entities, tele is dropped when it is
            // absent or when exactly three entries exist with virtual tele on, and ultra-wide is
            // dropped when absent.
            if (size != 1 && (size != 2 || !activeUnLimitedZoomEntityMap.containsKey(ZoomSegment.T_E))) {
                boolean virtualTele = size == 3 && ZoomModel.mVirtualTeleEnabled;
                if (!activeUnLimitedZoomEntityMap.containsKey(ZoomSegment.T) || virtualTele) {
                    teleRatio = -1;
                }
                if (!activeUnLimitedZoomEntityMap.containsKey(ZoomSegment.UW)) {
                    ultraWideRatio = -1;
                }
            } else {
                // Single-lens case: segments below the current camera's segment are removed. On W
                // or W_2X only ultra-wide goes; on T or T_E ultra-wide and wide both go; any other
                // segment keeps all three ratios.
                switch (this.mZoomModel.getSegmentByCameraType(cameraType)) {
                    case W:
                    case W_2X:
                        ultraWideRatio = -1;
                        break;
                    case T:
                    case T_E:
                        ultraWideRatio = -1;
                        wideRatio = -1;
                        break;
                    default:
                        break;
                }
            }
            // Stays empty unless the config has at least two points, and the empty list is still
            // passed to the slider.
            ArrayList<Integer> segmentRatios = new ArrayList<>();
            float[] arcZoomBarSegments = JsonConfig.mDeviceConfigHolder.mArcZoomBarSegments;
            if (arcZoomBarSegments != null && arcZoomBarSegments.length > 1) {
                // Start the arc at the smallest segment that is still available
                if (ultraWideRatio == -1) {
                    // If wide is absent too, tele becomes the lower bound. If tele is also -1,
                    // every config point of -1 or more passes the lower-bound test.
                    ultraWideRatio = wideRatio != -1 ? wideRatio : teleRatio;
                }
                // Points below the start are skipped, points from the start up to just under the
                // maximum are added, and the first point at or past the maximum adds maxUiRatio
                // and ends the loop. Example: config {0.6, 1, 2, 5, 10} with start 100 and max
                // 1000 gives [100, 200, 500, 1000]. If no point reaches the maximum, the list ends
                // at the last point below it.
                for (float segmentX : arcZoomBarSegments) {
                    int segmentRatio = (int) (segmentX * 100.0f);
                    if (segmentRatio >= ultraWideRatio && segmentRatio < maxUiRatio) {
                        segmentRatios.add(Integer.valueOf(segmentRatio));
                    } else if (segmentRatio >= maxUiRatio) {
                        segmentRatios.add(Integer.valueOf(maxUiRatio));
                        break;
                    }
                }
            }
            ((IZoomSliderBar) this.mZoomSliderBar).setSegmentRatios(segmentRatios);
        } else if (activeUnLimitedZoomEntityMap.size() != 1 && (activeUnLimitedZoomEntityMap.size() != 2 || !activeUnLimitedZoomEntityMap.containsKey(ZoomSegment.W_2X))) {
            // Straight-bar layout for more than one lens, excluding the two-entity layout that
            // contains W_2X.
            int size = activeUnLimitedZoomEntityMap.size();
            boolean virtualTele = size == 3 && ZoomModel.mVirtualTeleEnabled;
            // A segment missing from the active map is passed as -1, in the same way as in the arc
            // branch.
            int teleSegmentRatio = !activeUnLimitedZoomEntityMap.containsKey(ZoomSegment.T) || virtualTele ? -1 : teleRatio;
            int ultraWideSegmentRatio = !activeUnLimitedZoomEntityMap.containsKey(ZoomSegment.UW) ? -1 : ultraWideRatio;
            ((IZoomSliderBar) this.mZoomSliderBar).setSegmentRatios(ultraWideSegmentRatio, wideRatio, teleSegmentRatio, maxUiRatio);
            // Dragging across lenses is allowed only in the back knife-switch case, and while
            // recording only if the knife switch is allowed while recording on the current
            // display.
            boolean draggable = SettingsHelper.isBackKnifeSwitchCase() && (!this.mVideoRecording || SettingsHelper.isKnifeSwitchAllowedWhileRecording(((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()));
            // With W_2X, virtual tele or exactly two entities, the bar gets two ranges, 0-9 and
            // 9-39. Otherwise three ranges are set only when the map has at least three entries; a
            // smaller map, such as an empty one, sets no widths here.
            if (size != 2 && !virtualTele && !activeUnLimitedZoomEntityMap.containsKey(ZoomSegment.W_2X)) {
                if (size >= 3) {
                    // The end of the wide-to-tele span, which starts at 9, is passed as the start
                    // of the tele-to-maximum span, so the three ranges follow on without gaps.
                    int calZoomSliderSegment = calZoomSliderSegment(this.mZoomSegments[ZoomSegment.W.ordinal()], this.mZoomSegments[ZoomSegment.T.ordinal()], 9);
                    int calZoomSliderSegment2 = calZoomSliderSegment(this.mZoomSegments[ZoomSegment.T.ordinal()], ZoomHelper.getMaxSupportedZoomXByBlendingCamera(cameraType), calZoomSliderSegment);
                    ((IZoomSliderBar) this.mZoomSliderBar).setSegmentWidth(draggable, new Range[]{new Range(Integer.valueOf(0), Integer.valueOf(9)), new Range(Integer.valueOf(9), Integer.valueOf(calZoomSliderSegment)), new Range(Integer.valueOf(calZoomSliderSegment), Integer.valueOf(calZoomSliderSegment2))});
                }
            } else {
                ((IZoomSliderBar) this.mZoomSliderBar).setSegmentWidth(draggable, new Range[]{new Range(Integer.valueOf(0), Integer.valueOf(9)), new Range(Integer.valueOf(9), Integer.valueOf(39))});
            }
        } else {
            // Single-lens straight bar: only the current segment's start ratio is shown, with W_2X
            // shown as wide. Segments outside these cases set no ratios, but the single
            // undraggable 0-39 range below is still applied.
            switch (this.mZoomModel.getSegmentByCameraType(cameraType)) {
                case W:
                case W_2X:
                    ((IZoomSliderBar) this.mZoomSliderBar).setSegmentRatios(-1, wideRatio, -1, maxUiRatio);
                    break;
                case T:
                    ((IZoomSliderBar) this.mZoomSliderBar).setSegmentRatios(-1, -1, teleRatio, maxUiRatio);
                    break;
                case UW:
                    ((IZoomSliderBar) this.mZoomSliderBar).setSegmentRatios(ultraWideRatio, -1, -1, maxUiRatio);
                    break;
                default:
                    break;
            }
            ((IZoomSliderBar) this.mZoomSliderBar).setSegmentWidth(false, new Range[]{new Range(Integer.valueOf(0), Integer.valueOf(39))});
        }
        // updateLabel reads the camera from SettingsManager, not the cameraType argument. The
        // style is set in both cases, so leaving label mode resets it.
        boolean showLabelMode = showLabelMode();
        if (showLabelMode) {
            updateLabel(this.mZoomModel.getSegmentByCameraType(SettingsManager.getCurrentCameraType()));
        }
        ((IZoomSliderBar) this.mZoomSliderBar).setZoomCompStyle(showLabelMode);
    }

    @Override
    public final boolean showLabelMode() {
        // Because && binds tighter than ||, this reads as (pro photo mode with a back wide or tele
        // camera) or portrait lens mode.
        return SettingsHelper.isProPhotoMode() && (SettingsManager.hasBackWideCamera() || SettingsManager.hasBackTeleCamera()) || SettingsHelper.isPortraitLensMode();
    }

    @Override
    public final void setupZoomTextures() {
        boolean draggable;
        boolean longClickable = true;
        if (isTexInitialized()) {
            if (enableZoomTexture(SettingsManager.getCurrentCameraType())) {
                this.mToggleTexture.setVisibility(visibleToggleTexture());
                // Clickability follows mIsToggleReadyToBeEnabled, which is set on entering idle or
                // recording states and cleared when they are exited.
                this.mToggleTexture.mClickable = this.mIsToggleReadyToBeEnabled;
                boolean isCurrentBackMacroMode = SettingsHelper.isCurrentBackMacroMode();
                boolean isCurrentFrontFacing = SettingsManager.isCurrentFrontFacing();
                boolean isPortraitLensMode = SettingsHelper.isPortraitLensMode();
                boolean isTiltShiftMode = SettingsHelper.isTiltShiftMode();
                boolean isZoomDisabledInUltraResMode = SettingsHelper.isZoomDisabledInUltraResMode();
                // The same five mode checks decide both dragging and long-press, so the two are
                // always enabled or disabled together.
                if (isCurrentBackMacroMode || isCurrentFrontFacing || isPortraitLensMode || isTiltShiftMode || isZoomDisabledInUltraResMode) {
                    draggable = false;
                } else {
                    draggable = true;
                }
                this.mToggleTexture.setDraggable(draggable);
                if (isCurrentBackMacroMode || isCurrentFrontFacing || isPortraitLensMode || isTiltShiftMode || isZoomDisabledInUltraResMode) {
                    longClickable = false;
                }
                this.mToggleTexture.setLongClickable(longClickable);
                this.mToggleTexture.setAlpha(1.0f);
                ((IZoomSliderBar) this.mZoomSliderBar).setVisibility(false);
            } else if (CameraApp.sInstance.mDesktopMode || (ZoomHelper.isArcZoomUI() && this.mZoomModel.getActiveZoomEntityMap().size() == 0)) {
                hideZoomTextures(true);
            }
        }
    }

    public final boolean isContinuousKnifeSwitch() {
        // Returns true only when the current stored zoom falls in a segment whose camera differs
        // from the one now open. Example: on BACK_MAIN, a stored ratio of 50 is 0.5x; with the
        // wide boundary at 1.0 that maps to UW, and the result is true if UW maps to a different
        // camera type.
        if (!ZoomHelper.isContinuousKnifeSwitch()) {
            return false;
        }
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        // The stored ratio is in hundredths and is turned back into a zoom factor for the boundary
        // checks.
        ZoomSegment zoomSegmentOfCameraType = getZoomSegmentOfCameraType(((float) getZoomSettingRatio(currentCameraType)) / 100.0f, currentCameraType);
        if (zoomSegmentOfCameraType == null) {
            return false;
        }
        return currentCameraType != this.mZoomModel.getCameraTypeBySegment(zoomSegmentOfCameraType);
    }

    /**
     * Returns the segment a zoom value should move to from the given camera, or null to stay on
     * it. The checks run in order, so BACK_MAIN below the wide boundary returns UW before any tele
     * test is made. Examples with boundaries W=1.0 and T=3.0: BACK_MAIN at 0.8 gives UW, and
     * BACK_TELE at 2.5 gives W.
     */
    public final ZoomSegment getZoomSegmentOfCameraType(float zoomX, CameraType cameraType) {
        if (cameraType == CameraType.BACK_MAIN && zoomX < this.mZoomSegments[ZoomSegment.W.ordinal()]) {
            return ZoomSegment.UW;
        }
        if ((SettingsManager.isBackWideCameraType(cameraType) && zoomX >= this.mZoomSegments[ZoomSegment.W.ordinal()]) || (cameraType == CameraType.BACK_TELE && zoomX < this.mZoomSegments[ZoomSegment.T.ordinal()])) {
            return ZoomSegment.W;
        }
        // Tele is returned only for BACK_MAIN at or beyond the tele boundary, when a back tele
        // camera exists, the model has tele enabled and virtual tele is off; every other case
        // returns null.
        if (!SettingsManager.hasBackTeleCamera() || !this.mZoomModel.isZoomEnabled(ZoomSegment.T) || cameraType != CameraType.BACK_MAIN || zoomX < this.mZoomSegments[ZoomSegment.T.ordinal()] || ZoomModel.mVirtualTeleEnabled) {
            return null;
        }
        return ZoomSegment.T;
    }

    @Override
    public final Bundle getDragBundle() {
        CameraType cameraType;
        Bundle bundle = new Bundle();
        if (ZoomHelper.isContinuousKnifeSwitchState()) {
            cameraType = CameraType.BACK_MAIN;
        } else {
            cameraType = SettingsManager.getCurrentCameraType();
        }
        bundle.putParcelable("CAMERA_TYPE", cameraType);
        bundle.putFloat("VALUE", this.mScrollOffset);
        bundle.putInt("TYPE", 1);
        bundle.putInt("ZOOM_SEG_UNIT", ((IZoomSliderBar) this.mZoomSliderBar).getUnitSegWidth());
        bundle.putBoolean("VIDEO_RECORDING", this.mVideoRecording);
        bundle.putBoolean("ENABLE", true);
        bundle.putBoolean("SAME_ID", true);
        return bundle;
    }

    @Override
    public final Bundle getBackSwitchBundle(CameraType cameraType, boolean manualJump, CameraType originCameraType, float previousZoom) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CAMERA_TYPE", cameraType);
        bundle.putParcelable("ORIGIN_CAMERA_TYPE", originCameraType);
        bundle.putParcelable("ZOOM_SEGMENT", this.mSegment);
        bundle.putBoolean("IS_MANUAL_JUMP", manualJump);
        // After a recording-triggered jump, PREVIOUS_ZOOM is the stored ZOOM value (a reciprocal,
        // e.g. 0.25 for 4x) and no shortcut flag is set. Otherwise a positive previousZoom marks a
        // shortcut jump, and 0 or -1 adds neither key.
        if (this.mJumpAfterRecording) {
            bundle.putFloat("PREVIOUS_ZOOM", ((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue());
        } else if (previousZoom > 0.0f) {
            bundle.putBoolean("IS_SHORTCUT_JUMP", true);
            bundle.putFloat("PREVIOUS_ZOOM", previousZoom);
        }
        return bundle;
    }

    @Override
    public final CameraType getCameraType() {
        return SettingsManager.getCurrentCameraType();
    }

    public final void showAudioZoomToast() {
        // The microphone setting is read as an Integer; the toast is allowed only for values 0 and
        // 2.
        int intValue = ((Integer) SettingsManager.get(SettingsManager.MICROPHONE).mValue).intValue();
        // Shows at most once for each time mReadyShowToast is set, since the flag is cleared right
        // after posting. It also needs audio zoom supported and enabled and the current ratio at
        // 2x (200) or more.
        if (this.mReadyShowToast && SettingsHelper.isAudioZoomSupported() && SettingsHelper.isAudioZoomEnabled() && this.mCurrentRatio >= 200 && (intValue == 0 || intValue == 2)) {
            ToastFeatureBuilder builder = new ToastFeatureBuilder(R.string.toast_audio_zoom_enabled);
            builder.mToastStyle = 1;
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
            this.mReadyShowToast = false;
        }
    }

    /**
     * Sends one key-value parameter string, e.g. enable=true with factor 2.5 gives
     * "audio_zoom_enable=1;zoom_factor=2.5". Without an AudioManager the whole method, including
     * the analytics flag, does nothing.
     */
    public final void setAudioZoomFactor(float zoomFactor, boolean enable) {
        if (this.mAudioManager != null) {
            this.mAudioManager.setParameters("audio_zoom_enable=" + (enable ? 1 : 0) + ";zoom_factor=" + zoomFactor);
            // The flag below is only ever set here, never cleared, and a microphone setting of 3
            // keeps it from being set.
            int intValue = ((Integer) SettingsManager.get(SettingsManager.MICROPHONE).mValue).intValue();
            // Remembered for the recording analytics; cleared when the recording stops
            if (this.mVideoRecording && zoomFactor >= 2.0f && enable && !this.mAudioZoomEnabled && intValue != 3) {
                this.mAudioZoomEnabled = true;
            }
        }
    }

    /**
     * Sends "camera_audio_record_nr=1" or "=0"; does nothing when no AudioManager was obtained.
     */
    public final void setAudioNoiseReduction(boolean enable) {
        if (this.mAudioManager != null) {
            this.mAudioManager.setParameters("camera_audio_record_nr=" + (enable ? 1 : 0));
        }
    }

    /**
     * Runs after a same-facing camera switch during a recording, when a paused state is entered or
     * a resuming state is entered. The new camera type must reach the model and every entity
     * before the toggle state is refreshed and the ratio reapplied, or they would still describe
     * the old camera.
     */
    public final void refreshAfterKnifeSwitchWhileRecording() {
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        ZoomModel zoomModel = this.mZoomModel;
        zoomModel.mCurrentCameraType = cameraType;
        zoomModel.mZoomEntityMap.values().forEach(entity -> ((ZoomEntity) entity).mCurrentCameraType = cameraType);
        this.mToggleTexture.updateToggleState(this.mZoomModel);
        this.mToggleBarStateHelper.setAllowVisibleState(true);
        int zoomSettingRatio = getZoomSettingRatio(cameraType);
        // Outside continuous switching, the ratio is capped at the new segment's maximum. Example:
        // a stored 300 with a segment maximum of 2.0 becomes min(300, 200) = 200.
        if (SettingsHelper.isBackKnifeSwitchCase() && !ZoomHelper.showTeleExtra() && ((cameraType != CameraType.BACK_MAIN || !ZoomHelper.showMain2x()) && !ZoomHelper.isContinuousKnifeSwitchState())) {
            ZoomModel zoomModel2 = this.mZoomModel;
            zoomSettingRatio = (int) Math.min((float) zoomSettingRatio, zoomModel2.getZoomMaxX(zoomModel2.getSegmentByCameraType(cameraType)) * 100.0f);
        }
        setZoomRatio(zoomSettingRatio, cameraType, false);
        this.mZoomSliderBar.setDraggable(true);
    }

    @Override
    public final void onUpdate(Notifier.TYPE type, Object obj) {
    }

    @Override
    public final void onVideoStateChanged(boolean recording) {
    }

    @Override
    public final void onZoomChanged(ZoomSegment segment, float zoomX, boolean fromUser) {
        ZoomSegment previousSegment = this.mSegment;
        this.mSegment = segment;
        if (SettingsManager.isCurrentZoomBlendingCamera() && previousSegment != segment) {
            SettingsManager.set(SettingsManager.BACK_PHYSICAL_TYPE, getPhysicalType(segment, SettingsManager.getCurrentCameraType()));
        }
        if (SettingsManager.getCurrentCameraType() == CameraType.CLI_WIDE) {
            SettingsManager.set(SettingsManager.ZOOM_SEGMENT, ZoomSegment.UW);
        } else if (SettingsManager.getCurrentCameraType() == CameraType.CLI_TELE) {
            SettingsManager.set(SettingsManager.ZOOM_SEGMENT, ZoomSegment.T);
        } else if (SettingsManager.getCurrentCameraType() != CameraType.CLI_ZOOM_BLENDING || SettingsManager.getZoomValue(SettingsManager.getCurrentCameraType()) == 1.0f) {
            SettingsManager.set(SettingsManager.ZOOM_SEGMENT, this.mSegment);
        } else if (!SettingsManager.hasCamera(CameraType.CLI_TELE)) {
            SettingsManager.set(SettingsManager.ZOOM_SEGMENT, ZoomSegment.UW);
        } else {
            SettingsManager.set(SettingsManager.ZOOM_SEGMENT, ZoomSegment.T);
        }
    }

    @Override
    public final void onZoomCompleted() {
        // The ZSL capture map is cleared only for modes without MCF support that do allow
        // reprocessing. The WAIT_ZOOM_COMPLETE trigger is then sent to the state machine in every
        // case.
        if (!SettingsHelper.isMcfSupportedByCurrentMode() && SettingsHelper.isReprocessingAllowedByCurrentMode()) {
            ImageCaptureManager.clearZslCaptureMap();
        }
        ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(new Trigger(Trigger.Event.WAIT_ZOOM_COMPLETE));
    }

    @Override
    public final void onZoomStateChange(float zoomX, CameraType cameraType) {
        if (isTexInitialized() && !SettingsHelper.isDualCaptureMode()) {
            setZoomRatio(getZoomSettingRatio(cameraType), cameraType, true);
            if (this.mVideoRecording && SettingsHelper.isAudioZoomSupported()) {
                boolean audioZoomEnabled = SettingsHelper.isAudioZoomEnabled();
                setAudioZoomFactor(((float) this.mCurrentRatio) / 100.0f, audioZoomEnabled);
            }
        }
    }

    @Override
    public final synchronized void stateChanged(ChangeEvent changeEvent) {
        if (SettingsHelper.isDualCaptureMode()) {
            return;
        }
        if (changeEvent.isEntering(Zoom.ZOOM_KEY)) {
            enteringZoomState(changeEvent);
            // In pro photo mode with drag type 2, entering zoom sets toggle visible type 1 and
            // shows the label, and exiting sets type 0 and hides it. exitingZoomState runs only
            // after that restore.
            if (SettingsHelper.isProPhotoMode() && this.mDragType == 2) {
                this.mToggleTexture.updateToggleTexVisibleType(1);
                if (showLabelMode()) {
                    showSegmentLabel(true, false);
                }
            }
        } else if (changeEvent.isExiting(Zoom.ZOOM_KEY)) {
            if (SettingsHelper.isProPhotoMode() && this.mDragType == 2) {
                this.mToggleTexture.updateToggleTexVisibleType(0);
                if (showLabelMode()) {
                    showSegmentLabel(false, false);
                }
            }
            exitingZoomState();
        } else if (changeEvent.isExiting(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // A mode, camera or mono switch that did not come from a control-panel change resets
            // the segment to W and hides the controls. Visibility is disallowed for every
            // mode-change exit.
            if (!CameraModeSwitch.isSwitchCase((FsmContext) changeEvent.getContext(), SwitchCase.CONTROL_PANEL_CHANGE_CASE) && CameraModeSwitch.isUseCaseAny((FsmContext) changeEvent.getContext(), UseCase.MODE_SWITCH, UseCase.CAMERA_SWITCH, UseCase.MONO_SWITCH)) {
                this.mSegment = ZoomSegment.W;
                setZoomVisibility(false);
            }
            this.mToggleBarStateHelper.setAllowVisibleState(false);
        } else if (changeEvent.isExiting(CameraModeSwitch.MODE_SETUP_KEY)) {
            // With no mode bundle, every value falls back to null, false or 0. A null use case
            // matches none of the use-case branches, but the selfie-FOV block at the end can still
            // run.
            CameraType cameraType = getCameraType();
            Bundle bundle = ((FsmContext) changeEvent.getContext()).getBundle(BundleType.MODE);
            UseCase useCase;
            if (bundle == null) {
                useCase = null;
            } else {
                useCase = (UseCase) bundle.getParcelable("USE_CASE");
            }
            boolean isManualJump = bundle != null && bundle.getBoolean("IS_MANUAL_JUMP", false);
            boolean isShortcutJump = bundle != null && bundle.getBoolean("IS_SHORTCUT_JUMP", false);
            boolean isHighResAutoSwitch = bundle != null && bundle.getBoolean("IS_HIGH_RES_AUTO_SWITCH", false);
            CameraType originCameraType;
            if (bundle == null) {
                originCameraType = null;
            } else {
                originCameraType = (CameraType) bundle.getParcelable("ORIGIN_CAMERA_TYPE");
            }
            ZoomSegment zoomSegment;
            if (bundle == null) {
                zoomSegment = null;
            } else {
                zoomSegment = (ZoomSegment) bundle.getParcelable("ZOOM_SEGMENT");
            }
            float previousZoom;
            if (bundle == null) {
                previousZoom = 0.0f;
            } else {
                previousZoom = bundle.getFloat("PREVIOUS_ZOOM", 0.0f);
            }
            // A segment passed through the bundle, for example by getBackSwitchBundle, replaces
            // mSegment before any of the branches below read it.
            if (zoomSegment != null) {
                this.mSegment = zoomSegment;
            }
            boolean isBackKnifeSwitchCase = SettingsHelper.isBackKnifeSwitchCase();
            // Same-facing switch. Each branch stores the reciprocal of a zoom factor: a segment
            // boundary of 2.0 is stored as 0.5. Among the manual-jump branches the first match
            // wins, and if none matches the stored zoom is left unchanged.
            if (useCase == UseCase.SAME_FACING_SWITCH) {
                if (isManualJump) {
                    // Runs once after a recording-triggered jump, because the flag is cleared
                    // here. The stored value is scaled by the tele minimum, e.g. previousZoom 0.25
                    // times 2.0 gives 0.5. With continuous switching the factor is 1 and the value
                    // is kept as it is.
                    if (this.mJumpAfterRecording && previousZoom > 0.0f) {
                        this.mJumpAfterRecording = false;
                        float zoomMinX = ZoomHelper.isContinuousKnifeSwitch() ? 1.0f : this.mZoomModel.getZoomMinX(ZoomSegment.T);
                        ZoomHelper.updateZoomToSettings(zoomMinX * previousZoom, cameraType);
                    } else if (ZoomHelper.isContinuousKnifeSwitch()) {
                        ZoomHelper.updateZoomToSettings(1.0f / this.mZoomSegments[this.mSegment.ordinal()], cameraType);
                    } else if (this.mSegment == ZoomSegment.T_E && cameraType == CameraType.BACK_TELE) {
                        float teleSegment = JsonConfig.getZoomBlendingSegments()[ZoomSegment.T.ordinal()];
                        ZoomHelper.updateZoomToSettings(1.0f / (this.mZoomSegments[this.mSegment.ordinal()] / teleSegment), cameraType);
                    } else if (this.mSegment == ZoomSegment.W_2X && ZoomHelper.shouldDoBackMainZoomMapping(this.mZoomModel.getCameraTypeBySegment(this.mSegment))) {
                        ZoomHelper.updateZoomToSettings(1.0f / ZoomHelper.getUIZoomXMappingManualWide(this.mZoomSegments[ZoomSegment.W_2X.ordinal()]), cameraType);
                    } else if ((originCameraType == CameraType.BACK_MACRO || isHighResAutoSwitch) && isSegmentSlider() && (this.mSegment == ZoomSegment.UW || this.mSegment == ZoomSegment.T) && !isBackKnifeSwitchCase) {
                        ZoomHelper.updateZoomToSettings(1.0f / this.mZoomSegments[this.mSegment.ordinal()], cameraType);
                    } else if (SettingsHelper.isPortraitLensMode() || this.mSegment == ZoomSegment.W_2X || (this.mSegment == ZoomSegment.T_E && (cameraType == CameraType.BACK_MAIN || cameraType == CameraType.ZOOM_BLENDING)) || (this.mSegment == ZoomSegment.T && ZoomModel.isVirtualTeleEnabled())) {
                        ZoomHelper.updateZoomToSettings(1.0f / this.mZoomSegments[this.mSegment.ordinal()], cameraType);
                    }
                } else if (SettingsHelper.isBackKnifeSwitchCase()) {
                    if (!isShortcutJump || !(previousZoom > 0.0f)) {
                        if (!ZoomHelper.isContinuousKnifeSwitch()) {
                            if (SettingsManager.isBackWideCameraType(cameraType)) {
                                ZoomHelper.updateZoomToSettings(1.0f / ZoomHelper.getManualBlendingMaxRealZoomX(), cameraType);
                            } else if (cameraType == CameraType.BACK_MAIN && originCameraType == CameraType.BACK_TELE) {
                                ZoomHelper.updateZoomToSettings(1.0f / ZoomHelper.getManualBlendingWideMaxRealZoomX(), cameraType);
                            }
                        }
                    } else {
                        ZoomHelper.updateZoomToSettings(ZoomHelper.getReciprocal(previousZoom), cameraType);
                    }
                }
            } else if (useCase == UseCase.MODE_SWITCH && (SettingsHelper.isZoomSupported(cameraType, ((SurfaceTextureRenderer) this.mRenderer).isCliDisplay()) || cameraType == CameraType.CLI_ZOOM_BLENDING) && previousZoom > 0.0f) {
                float minRealZoomX = ZoomHelper.getMinRealZoomX(cameraType);
                float maxSupportedZoomByCamera = ZoomHelper.getMaxSupportedZoomByCamera(cameraType);
                float previousZoomX = 1.0f / previousZoom;
                if (previousZoomX >= minRealZoomX && previousZoomX <= maxSupportedZoomByCamera) {
                    ZoomHelper.updateZoomToSettings(previousZoom, cameraType);
                } else if (SettingsHelper.isBackKnifeSwitchCase() && !ZoomHelper.isContinuousKnifeSwitch() && SettingsManager.isBackWideCameraType(cameraType)) {
                    ZoomHelper.updateZoomToSettings(1.0f / ZoomHelper.getUIZoomXMappingManualUw(previousZoomX), cameraType);
                }
            } else if (useCase == UseCase.CONTROL_PANEL_REOPEN && SettingsHelper.isZoomBlendingVideoMode()) {
                if (SettingsManager.isCurrentZoomBlendingCamera()) {
                    // On reopening the control panel in blending video, a physical BACK_WIDE goes
                    // to the UW boundary, and a CLI camera with physical CLI_WIDE goes to the CLI
                    // blending minimum.
                    if (SettingsManager.get(SettingsManager.BACK_PHYSICAL_TYPE).getValue() == CameraType.BACK_WIDE) {
                        ZoomHelper.updateZoomToSettings(1.0f / this.mZoomSegments[ZoomSegment.UW.ordinal()], cameraType);
                    } else if (SettingsManager.isCliCameraType(cameraType) && SettingsManager.get(SettingsManager.FRONT_PHYSICAL_TYPE).getValue() == CameraType.CLI_WIDE) {
                        ZoomHelper.updateZoomToSettings(1.0f / ZoomHelper.getMinRealZoomX(CameraType.CLI_ZOOM_BLENDING), cameraType);
                    }
                } else if (ZoomHelper.isContinuousKnifeSwitch() && (SettingsManager.isBackTeleCameraType(cameraType) || SettingsManager.isBackWideCameraType(cameraType) || SettingsManager.isBackMainCameraType(cameraType))) {
                    ZoomSegment zoomSegment2;
                    if (SettingsManager.isBackTeleCameraType(cameraType)) {
                        zoomSegment2 = ZoomSegment.T;
                    } else if (SettingsManager.isBackWideCameraType(cameraType)) {
                        zoomSegment2 = ZoomSegment.UW;
                    } else {
                        zoomSegment2 = ZoomSegment.W;
                    }
                    ZoomHelper.updateZoomToSettings(1.0f / this.mZoomSegments[zoomSegment2.ordinal()], cameraType);
                }
            } else if (useCase == UseCase.CONTROL_PANEL_CHANGE && SettingsHelper.isZoomBlendingVideoMode() && ZoomHelper.isContinuousKnifeSwitch() && SettingsHelper.isBackKnifeSwitchCaseWithTele() && SettingsManager.isBackMainCameraType(cameraType) && !ZoomHelper.isWithinPhysicalBackMainZoomRatioRange(1.0f / ((Float) SettingsManager.get(SettingsManager.ZOOM).getValue()).floatValue())) {
                ZoomHelper.updateZoomToSettings(1.0f / this.mZoomSegments[ZoomSegment.W.ordinal()], cameraType);
            } else if (useCase == UseCase.CAMERA_SWITCH && ZoomHelper.isContinuousKnifeSwitch() && (SettingsManager.isBackTeleCameraType(cameraType) || SettingsManager.isBackWideCameraType(cameraType))) {
                // The blending boundaries are reloaded before they are read, so the jump uses
                // config values rather than whatever the table held before. The copy requires the
                // config to have at most as many entries as mZoomSegments.
                if (ZoomHelper.hasValidBlendingConfig()) {
                    float[] zoomBlendingSegments = JsonConfig.getZoomBlendingSegments();
                    System.arraycopy(zoomBlendingSegments, 0, this.mZoomSegments, 0, zoomBlendingSegments.length);
                }
                ZoomSegment zoomSegment2 = SettingsManager.isBackTeleCameraType(cameraType) ? ZoomSegment.T : ZoomSegment.UW;
                ZoomHelper.updateZoomToSettings(1.0f / this.mZoomSegments[zoomSegment2.ordinal()], cameraType);
            }
            // Selfie FOV switch: reset to 1x in landscape or when several faces are detected
            if (((Float) AppFeatures.LazyLoader.INSTANCE.getValue(Feature.AUTO_FOV_SWITCH, Float.valueOf(0.0f))).floatValue() > 0.0f && SettingsHelper.isSelfieFovSwitchMode()) {
                // Landscape (90 or 270) always resets to 1x. In other orientations the reset needs
                // an auto-FOV model that reports several faces. Returning here ends stateChanged,
                // which is safe because this block is the last step of the branch.
                if (this.mOrientation != 90 && this.mOrientation != 270) {
                    if (this.mAutoFovSwitch == null || !this.mAutoFovSwitch.isMultiFace()) {
                        return;
                    }
                }
                ZoomHelper.updateZoomToSettings(1.0f, cameraType);
            }
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // The app-closing branch calls the same registration method with false, and it removes
            // the SCALE and DV_POSTURE_CHANGE listeners added here.
            ComponentVisibilityControl.registerControlPanelListener(true, this.mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            ComponentVisibilityControl.registerControlPanelListener(true, this.mHideToggleListener, Notifier.TYPE.SHOW_MODE_COMPONENT);
            ComponentVisibilityControl.registerControlPanelListener(true, this.mHideToggleListener, Notifier.TYPE.SHOW_LP_COMPONENT);
            ComponentVisibilityControl.registerControlPanelListener(true, this.mHideToggleProSliderListener, Notifier.TYPE.SHOW_PRO_MODE_SLIDER);
            ComponentVisibilityControl.registerControlPanelListener(true, this.mShowFaceBeautyComponent, Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED);
            Notifier.getInstance().addListener(Notifier.TYPE.SCALE, this.mScaleListener);
            Notifier.getInstance().addListener(Notifier.TYPE.DV_POSTURE_CHANGE, this.mDvPostureChangeListener);
            // Positions are reapplied here because layout may differ from the last mode; the label
            // is moved only in label mode.
            if (isTexInitialized()) {
                this.mToggleTexture.setTranslation(getButtonPosition());
                this.mZoomSliderBar.setTranslation(getZoomSliderPosition());
                ((IZoomSliderBar) this.mZoomSliderBar).updatePostTranslation();
                if (showLabelMode()) {
                    this.mSegmentLabelTexture.setPostTranslation(getLabelPosition());
                }
            }
            // Recording and jumping flags are reset for the new mode. The FSM context kept here is
            // cleared again on app closing.
            this.mVideoRecording = false;
            this.mJumping = false;
            this.mFsmContext = (FsmContext) changeEvent.getContext();
        } else if (changeEvent.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            if (!isTexInitialized()) {
                return;
            }
            registerSubFsmListeners((FsmContext) changeEvent.getContext(), true);
            // Added here so that onZoomChanged, onZoomStateChange and onZoomCompleted start
            // arriving once the mode is loaded.
            this.mZoomModel.mListeners.add(this);
            // Indexed by ZoomSegment ordinal, ten entries. Defaults are 1.0 at index 1, 2.0 at
            // index 4 and 6.0 at index 5, and 0 elsewhere. A zero marks an absent boundary, and
            // updateZoomSlider skips zero entries.
            this.mZoomSegments = new float[]{0.0f, 1.0f, 0.0f, 0.0f, 2.0f, 6.0f, 0.0f, 0.0f, 0.0f, 0.0f};
            if (SettingsHelper.isCurrentBackCamera()) {
                // Portrait lens mode clears the macro entry and fills each portrait focal segment
                // only when PortraitLensUtil reports it.
                if (SettingsHelper.isPortraitLensMode()) {
                    this.mZoomSegments[ZoomSegment.M.ordinal()] = 0.0f;
                    if (PortraitLensUtil.hasSegment(FocalSegment.ORIGINAL)) {
                        this.mZoomSegments[ZoomSegment.PO.ordinal()] = PortraitLensUtil.getZoomValue(FocalSegment.ORIGINAL);
                    }
                    if (PortraitLensUtil.hasSegment(FocalSegment.WIDE)) {
                        this.mZoomSegments[ZoomSegment.PW.ordinal()] = PortraitLensUtil.getZoomValue(FocalSegment.WIDE);
                    }
                    if (PortraitLensUtil.hasSegment(FocalSegment.STANDARD)) {
                        this.mZoomSegments[ZoomSegment.PS.ordinal()] = PortraitLensUtil.getZoomValue(FocalSegment.STANDARD);
                    }
                    if (PortraitLensUtil.hasSegment(FocalSegment.CLOSE_UP)) {
                        this.mZoomSegments[ZoomSegment.PC.ordinal()] = PortraitLensUtil.getZoomValue(FocalSegment.CLOSE_UP);
                    }
                } else {
                    // Otherwise the blending config overwrites the leading entries. Macro is then
                    // set to 1.0 when a back macro camera exists, and T_E comes from the helper
                    // when tele extra is shown.
                    if (ZoomHelper.hasValidBlendingConfig()) {
                        float[] zoomBlendingSegments = JsonConfig.getZoomBlendingSegments();
                        System.arraycopy(zoomBlendingSegments, 0, this.mZoomSegments, 0, zoomBlendingSegments.length);
                    }
                    if (SettingsManager.hasBackMacroCamera()) {
                        this.mZoomSegments[ZoomSegment.M.ordinal()] = 1.0f;
                    }
                    if (ZoomHelper.showTeleExtra()) {
                        this.mZoomSegments[ZoomSegment.T_E.ordinal()] = ZoomHelper.getTeleExtraValue();
                    }
                }
            } else if (SettingsHelper.isSelfieFovSwitchMode()) {
                // Front selfie-FOV mode: index 0 becomes 1.0 and index 1 becomes the configured
                // switch value.
                float[] zoomSegments = this.mZoomSegments;
                zoomSegments[0] = 1.0f;
                zoomSegments[1] = SettingsHelper.getSelfieFovSwitchValue();
            }
            if (!isTexInitialized()) {
                return;
            }
            CameraType cameraType = getCameraType();
            // The model is set up before the toggle state and the slider are refreshed, because
            // both read its active entities. The ratio is applied only after the slider segments
            // are built and the active segment is reset.
            this.mZoomModel.setupZoomModel(SettingsManager.getCurrentCameraType());
            if (ZoomHelper.isArcZoomUI()) {
                updateToggleTextureBgStyle();
            }
            this.mToggleTexture.updateToggleState(this.mZoomModel);
            setupZoomSlider(cameraType);
            ((IZoomSliderBar) this.mZoomSliderBar).resetActiveSegment();
            int zoomSettingRatio = getZoomSettingRatio(cameraType);
            // The same cap as after a knife switch during recording: a ratio of 500 with a segment
            // maximum of 3.0 is applied as 300.
            if (SettingsHelper.isBackKnifeSwitchCase() && !ZoomHelper.showTeleExtra() && ((cameraType != CameraType.BACK_MAIN || !ZoomHelper.showMain2x()) && !ZoomHelper.isContinuousKnifeSwitchState())) {
                zoomSettingRatio = (int) Math.min((float) zoomSettingRatio, this.mZoomModel.getZoomMaxX(this.mZoomModel.getSegmentByCameraType(cameraType)) * 100.0f);
            }
            setZoomRatio(zoomSettingRatio, cameraType, false);
            // Haptics are turned off only after the first setZoomRatio of the mode has run.
            this.mEnableHaptic = false;
            this.mToggleBarStateHelper.setAllowVisibleState(true);
        } else if (changeEvent.isExiting(CameraModeSwitch.MODE_HIDE_UI_KEY)) {
            // Textures are repositioned only if the computed button position differs from the
            // toggle's current one, so an unchanged layout causes no updates.
            if (isTexInitialized() && this.mToggleTexture != null) {
                Vector3F buttonPosition = getButtonPosition();
                if (!buttonPosition.equals(this.mToggleTexture.getTranslation())) {
                    this.mToggleTexture.setTranslation(buttonPosition);
                    this.mZoomSliderBar.setTranslation(getZoomSliderPosition());
                    if (showLabelMode()) {
                        this.mSegmentLabelTexture.setPostTranslation(getLabelPosition());
                    }
                }
            }
        } else if (StateHelper.isEnteringIdle(changeEvent)) {
            // Entering idle arms the toggle, may show the controls and may show the audio-zoom
            // toast. A tele jump queued when recording stopped is sent here as a manual jump with
            // previousZoom -1. With that value PREVIOUS_ZOOM comes only from mJumpAfterRecording.
            // Clearing the pending type makes the jump fire once.
            this.mIsToggleReadyToBeEnabled = true;
            this.mToggleBarStateHelper.setAllowVisibleState(true);
            if (this.mToggleBarStateHelper.isOtherViewCollapseState()) {
                setZoomVisibility(true);
            }
            showAudioZoomToast();
            if (this.mPendingCameraType != null) {
                sendBackSwitchEvent(this.mPendingCameraType, true, getCameraType(), -1.0f);
                this.mPendingCameraType = null;
            }
            if (ZoomHelper.isContinuousKnifeSwitch()) {
                updateKnifeSwitchStateWhileEnteringIdle();
            }
        } else if (SingleShotStates.shouldShowAllUi(changeEvent) || changeEvent.isExiting(VideoStates.VIDEO_TIMER_KEY) || changeEvent.isExiting(VideoStates.VIDEO_DV_TIMER_KEY)) {
            // Visibility is allowed again, but the controls are shown only when the other views
            // are collapsed.
            this.mToggleBarStateHelper.setAllowVisibleState(true);
            if (this.mToggleBarStateHelper.isOtherViewCollapseState()) {
                setZoomVisibility(true);
            }
        } else if (StateHelper.isExitingIdle(changeEvent)) {
            // Leaving idle blocks toggle clicks at once, and setupZoomTextures will not re-enable
            // them until the ready flag is set again.
            this.mToggleTexture.setClickable(false);
            this.mIsToggleReadyToBeEnabled = false;
        } else if (changeEvent.isExiting(VideoStates.VIDEO_CAPTURING_KEY) || changeEvent.isExiting(VideoStates.VIDEO_PAUSED_KEY) || changeEvent.isExiting(VideoStates.CODEC_VIDEO_RECORDING_KEY) || changeEvent.isExiting(VideoStates.CODEC_VIDEO_PAUSED_KEY)) {
            // Leaving a recording or paused state disables the toggle and, if the beauty slider
            // was open before recording, reopens expand state 2.
            this.mToggleTexture.setClickable(false);
            this.mIsToggleReadyToBeEnabled = false;
            if (this.mWasBeautySliderVisible) {
                this.mToggleBarStateHelper.setViewExpandState(2, true);
            }
        } else if (changeEvent.isEntering(VideoStates.VIDEO_CAPTURING_KEY) || changeEvent.isReentering(VideoStates.VIDEO_CAPTURING_KEY) || changeEvent.isEntering(VideoStates.VIDEO_PAUSED_KEY) || changeEvent.isReentering(VideoStates.VIDEO_PAUSED_KEY) || changeEvent.isEntering(VideoStates.CODEC_VIDEO_PAUSED_KEY) || changeEvent.isReentering(VideoStates.CODEC_VIDEO_PAUSED_KEY) || changeEvent.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY) || changeEvent.isReentering(VideoStates.CODEC_VIDEO_RECORDING_KEY)) {
            // The refresh after a camera switch runs on entering a paused state only; re-entering,
            // or entering a recording state, does not trigger it. The beauty state is saved before
            // expand state 2 is collapsed, so it can be restored on exit.
            if (CameraModeSwitch.isUseCase((FsmContext) changeEvent.getContext(), UseCase.SAME_FACING_SWITCH) && (changeEvent.isEntering(VideoStates.VIDEO_PAUSED_KEY) || changeEvent.isEntering(VideoStates.CODEC_VIDEO_PAUSED_KEY))) {
                refreshAfterKnifeSwitchWhileRecording();
            }
            showAudioZoomToast();
            this.mIsToggleReadyToBeEnabled = true;
            this.mWasBeautySliderVisible = this.mToggleBarStateHelper.isFaceBeautySliderState();
            this.mToggleBarStateHelper.setViewExpandState(2, false);
            if (this.mToggleBarStateHelper.isOtherViewCollapseState()) {
                setZoomVisibility(true);
            }
        } else if (changeEvent.isEntering(VideoStates.VIDEO_RESUMING_KEY) || changeEvent.isEntering(VideoStates.CODEC_VIDEO_RESUME_KEY)) {
            // Entering a resuming state after a same-facing switch refreshes the model and slider
            // for the new camera, in the same way as a paused entry.
            if (CameraModeSwitch.isUseCase((FsmContext) changeEvent.getContext(), UseCase.SAME_FACING_SWITCH)) {
                refreshAfterKnifeSwitchWhileRecording();
            }
        } else if (SettingsHelper.isVideoRecording((FsmContext) changeEvent.getContext()) && ((changeEvent.isExiting(CameraModeSwitch.MODE_SET_REPEATING_KEY) && VideoStates.VIDEO_PAUSED_KEY.toString().equals(((FsmContext) changeEvent.getContext()).getBundle(BundleType.VIDEO).getString("HISTORY_STATE"))) || changeEvent.isExiting(VideoStates.VIDEO_RESUMING_KEY) || changeEvent.isExiting(VideoStates.CODEC_VIDEO_RESUME_KEY))) {
            // Reached while recording, after a repeating request whose video history state was
            // paused, or when resuming ends; it realigns the continuous knife-switch state.
            if (ZoomHelper.isContinuousKnifeSwitch()) {
                updateKnifeSwitchStateWhileEnteringIdle();
            }
        } else if (StateHelper.isEnteringAppClosing(changeEvent)) {
            // App-closing teardown: listeners and sub-FSM registrations are removed, the controls
            // are hidden, the segment returns to W, the ratio returns to 100 (1x), and audio zoom
            // and noise reduction are switched off.
            ComponentVisibilityControl.registerControlPanelListener(false, this.mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
            ComponentVisibilityControl.registerControlPanelListener(false, this.mHideToggleListener, Notifier.TYPE.SHOW_MODE_COMPONENT);
            ComponentVisibilityControl.registerControlPanelListener(false, this.mHideToggleProSliderListener, Notifier.TYPE.SHOW_PRO_MODE_SLIDER);
            ComponentVisibilityControl.registerControlPanelListener(false, this.mShowFaceBeautyComponent, Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED);
            Notifier.getInstance().removeListener(Notifier.TYPE.SCALE, this.mScaleListener);
            Notifier.getInstance().removeListener(Notifier.TYPE.DV_POSTURE_CHANGE, this.mDvPostureChangeListener);
            registerSubFsmListeners((FsmContext) changeEvent.getContext(), false);
            this.mToggleBarStateHelper.setAllowVisibleState(false);
            this.mToggleBarStateHelper.resetFlags();
            setZoomVisibility(false);
            this.mSegment = ZoomSegment.W;
            ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
            this.mCurrentRatio = 100;
            if (SettingsHelper.isAudioZoomSupported()) {
                setAudioZoomFactor(1.0f, false);
            }
            if (SettingsHelper.isSmartNoiseCancellationSupported()) {
                setAudioNoiseReduction(false);
            }
            this.mVideoRecording = false;
            this.mFsmContext = null;
            this.mIsDvPosture = false;
        } else if (changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
            // When all UI is hidden, the controls hide. Otherwise only a timer capture makes them
            // visible again; any other capture returns early and skips the render request below.
            if (SingleShotStates.shouldHideAllUi((FsmContext) changeEvent.getContext())) {
                this.mToggleBarStateHelper.setAllowVisibleState(false);
                setZoomVisibility(false);
            } else {
                if (!ViewUtil.isTimerCapture(changeEvent)) {
                    return;
                }
                this.mToggleBarStateHelper.setAllowVisibleState(true);
                if (this.mToggleBarStateHelper.isOtherViewCollapseState()) {
                    setZoomVisibility(true);
                }
            }
            ((SurfaceTextureRenderer) this.mRenderer).requestRenderSurface();
        } else if (changeEvent.isEntering(ErrorState.ERROR_KEY) || changeEvent.isEntering(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY) || changeEvent.isEntering(PanoShotStates.PS_CAPTURE_KEY) || changeEvent.isEntering(MultiShotStates.MULTI_SHOT_KEY) || changeEvent.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY) || changeEvent.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY) || changeEvent.isEntering(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY) || changeEvent.isEntering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY) || changeEvent.isEntering(SingleShotStates.SS_REVIEW_KEY) || changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_DOC_KEY) || changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) || changeEvent.isEntering(VideoStates.VIDEO_REVIEW_KEY) || changeEvent.isEntering(VideoStates.VIDEO_TIMER_KEY) || changeEvent.isEntering(VideoStates.VIDEO_DV_TUTORIAL_KEY) || changeEvent.isEntering(VideoStates.VIDEO_DV_TIMER_KEY) || changeEvent.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY) || (changeEvent.isEntering(VideoStates.VIDEO_CONFIGURE_CAPTURE_REQUEST_KEY) && SettingsHelper.isSuperSlowMotionEnabled())) {
            // Entering any of these capture, review, timer, error or UI-hidden states disallows
            // visibility and hides the controls.
            this.mToggleBarStateHelper.setAllowVisibleState(false);
            setZoomVisibility(false);
        } else if (changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            Bundle bundle = ((FsmContext) changeEvent.getContext()).getBundle(BundleType.GALLERY);
            // Only a gallery opened with the custom-animation flag hides the controls; any other
            // gallery entry returns unchanged.
            if (bundle == null || !bundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                return;
            }
            this.mToggleBarStateHelper.setAllowVisibleState(false);
            setZoomVisibility(false);
        } else if (changeEvent.isExiting(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
            this.mToggleBarStateHelper.setAllowVisibleState(true);
        } else if (changeEvent.isExiting(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
            // A failed video start returns before anything is marked as recording.
            if (((FsmContext) changeEvent.getContext()).getBundle(BundleType.VIDEO).getBoolean("VIDEO_START_FAILURE")) {
                return;
            }
            if (CameraModeSwitch.isUseCase((FsmContext) changeEvent.getContext(), UseCase.CAMERA_INIT)) {
                this.mToggleBarStateHelper.setAllowVisibleState(true);
            }
            // Set before setupZoomSlider so the slider's draggable flag is worked out for the
            // recording state.
            this.mVideoRecording = true;
            this.mZoomModel.setVideoRecording(true);
            if (SettingsHelper.isBackKnifeSwitchCase()) {
                CameraType cameraType = getCameraType();
                setupZoomSlider(cameraType);
                // The current ratio is capped at the UI maximum for the slider, e.g. 1200 with a
                // maximum of 1000 shows 1000.
                updateZoomSlider(Math.min(this.mCurrentRatio, getMaxUiRatio()), cameraType, false);
            }
            if (SettingsHelper.isAudioZoomSupported()) {
                boolean audioZoomEnabled = SettingsHelper.isAudioZoomEnabled();
                float zoomFactor;
                // With audio zoom disabled, factor 1.0 is sent with enable off, which also keeps
                // the analytics flag unset.
                if (audioZoomEnabled) {
                    zoomFactor = ((float) this.mCurrentRatio) / 100.0f;
                } else {
                    zoomFactor = 1.0f;
                }
                setAudioZoomFactor(zoomFactor, audioZoomEnabled);
            }
            if (SettingsHelper.isSmartNoiseCancellationSupported()) {
                setAudioNoiseReduction(SettingsHelper.isAudioNoiseCancellationEnabled());
            }
        } else if (changeEvent.isEntering(VideoStates.VIDEO_STOP_CAPTURE_KEY) || changeEvent.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)) {
            // Jump to the tele camera once the recording has stopped
            if (ZoomModel.isVirtualTeleEnabled() && SettingsHelper.isBackKnifeSwitchCaseWithTele() && this.mCurrentRatio >= this.mZoomModel.getZoomMinX(ZoomSegment.T) * 100.0f) {
                // Example: with the tele minimum at 2.0, a ratio of 250 meets 200, so BACK_TELE is
                // queued. The jump is sent on the next idle entry, and getBackSwitchBundle then
                // takes PREVIOUS_ZOOM from the stored ZOOM.
                this.mPendingCameraType = CameraType.BACK_TELE;
                this.mJumpAfterRecording = true;
            }
            Bundle bundle = ((FsmContext) changeEvent.getContext()).getBundle(BundleType.VIDEO);
            if (bundle != null) {
                // The zoom-change count for the recording goes into the video bundle here and is
                // reset to 0 when the stop state is exited.
                bundle.putInt("ANALYTICS_VIDEO_ZOOM_CHANGES", this.mRecordingZoomChanges);
            }
            // Cleared before setupZoomSlider so the rebuilt slider uses non-recording drag rules.
            this.mVideoRecording = false;
            enableZoomToggle(false);
            CameraType cameraType = getCameraType();
            this.mZoomModel.setVideoRecording(false);
            if (SettingsHelper.isBackKnifeSwitchCase()) {
                setupZoomSlider(cameraType);
                ((IZoomSliderBar) this.mZoomSliderBar).resetActiveSegment();
                updateZoomSlider(this.mCurrentRatio, cameraType, false);
            }
            if (this.mZoomSliderBar.isVisible()) {
                animateZoomSlider(0L, false);
            }
            if (SettingsHelper.isAudioZoomSupported()) {
                setAudioZoomFactor(1.0f, false);
            }
            if (SettingsHelper.isSmartNoiseCancellationSupported()) {
                setAudioNoiseReduction(false);
            }
            animateUpdateLayoutForRecording(this, ZoomComponent.class.hashCode());
        } else if (changeEvent.isExiting(VideoStates.VIDEO_STOP_CAPTURE_KEY) || changeEvent.isExiting(VideoStates.CODEC_VIDEO_STOP_KEY)) {
            // Audio zoom analytics go into the video session metadata once capture stop completes.
            // Both per-recording counters are then cleared for the next recording.
            VideoSessionData videoSessionData = ((FsmContext) changeEvent.getContext()).getVideoSessionData();
            if (videoSessionData != null) {
                videoSessionData.getMetadata().putBoolean("ANALYTICS_AUDIO_ZOOM", this.mAudioZoomEnabled);
            }
            this.mAudioZoomEnabled = false;
            this.mRecordingZoomChanges = 0;
        } else if (changeEvent.isEntering(SingleShotStates.SINGLE_SHOT_KEY) || changeEvent.isEntering(VideoStates.VIDEO_SNAPSHOT_KEY)) {
            // A single shot or video snapshot disables the zoom toggle until it is enabled again.
            enableZoomToggle(false);
        } else if (changeEvent.isExiting(VideoStates.VIDEO_PREPARE_CAPTURE_KEY) || changeEvent.isExiting(VideoStates.CODEC_VIDEO_PREPARE_KEY)) {
            // Exiting recording preparation updates the layout, in the same way as entering the
            // stop state.
            animateUpdateLayoutForRecording(this, ZoomComponent.class.hashCode());
        }
    }

    @Override
    public final void updateZoomSlider(int ratio, CameraType cameraType, boolean fromUser) {
        boolean hasMultipleSegments = this.mZoomModel.getActiveUnLimitedZoomEntityMap().size() > 1;
        boolean portraitLensMode = SettingsHelper.isPortraitLensMode();
        checkHapticFeedback(ratio, cameraType, fromUser);
        if (hasMultipleSegments && fromUser && !portraitLensMode) {
            float zoomX = ratio / 100.0f;
            // Segment boundaries truncated to one decimal place
            float teleX = ((int) (this.mZoomSegments[ZoomSegment.T.ordinal()] * 10.0f)) / 10.0f;
            float wideX = ((int) (this.mZoomSegments[ZoomSegment.W.ordinal()] * 10.0f)) / 10.0f;
            float ultraWideX = ((int) (this.mZoomSegments[ZoomSegment.UW.ordinal()] * 10.0f)) / 10.0f;
            // Tele is tested first, then wide, then ultra-wide, so the highest boundary the zoom
            // reaches wins, and zero boundaries are skipped. Example: boundaries 0.6, 1.0 and 2.95
            // truncate to 0.6, 1.0 and 2.9, so 2.9x labels tele.
            if (this.mZoomSegments[ZoomSegment.T.ordinal()] != 0.0f && this.mZoomModel.isZoomEnabled(ZoomSegment.T) && zoomX >= teleX) {
                updateLabel(ZoomSegment.T);
                if (ZoomHelper.isProModeNumberZoom(cameraType) && zoomX == teleX) {
                    showSwitchToast();
                }
            } else if (this.mZoomSegments[ZoomSegment.W.ordinal()] != 0.0f && zoomX >= wideX) {
                updateLabel(ZoomSegment.W);
                // In pro number zoom, the switch toast fires when the zoom lands on a boundary or
                // one hundredth (a single ratio step) below the next boundary.
                if (ZoomHelper.isProModeNumberZoom(cameraType) && ((zoomX == wideX && SettingsManager.hasBackWideCamera()) || zoomX == teleX - 0.01f)) {
                    showSwitchToast();
                }
            } else if (this.mZoomSegments[ZoomSegment.UW.ordinal()] != 0.0f && zoomX >= ultraWideX) {
                updateLabel(ZoomSegment.UW);
                if (ZoomHelper.isProModeNumberZoom(cameraType) && zoomX == wideX - 0.01f) {
                    showSwitchToast();
                }
            }
            // A jump is tried only in the knife-switch case, is limited while recording, and is
            // skipped when the knife switch is in state 2. A null segment from
            // getZoomSegmentOfCameraType means the zoom stays on the current camera.
            if (SettingsHelper.isBackKnifeSwitchCase() && (!this.mVideoRecording || SettingsHelper.isKnifeSwitchAllowedWhileRecording(((SurfaceTextureRenderer) this.mRenderer).isCliDisplay())) && !ZoomHelper.isKnifeSwitchState(2)) {
                ZoomSegment zoomSegmentOfCameraType = getZoomSegmentOfCameraType(zoomX, cameraType);
                if (zoomSegmentOfCameraType != null) {
                    handleJump(cameraType, zoomSegmentOfCameraType, false);
                }
            }
        }
        // The second argument is false only while a jump is in progress with the slider hidden,
        // outside the continuous knife-switch state.
        this.mZoomModel.updateZoomX(ratio / 100.0f, !this.mJumping || this.mZoomSliderBar.isVisible() || ZoomHelper.isContinuousKnifeSwitchState());
        ((IZoomSliderBar) this.mZoomSliderBar).setValue(ratio, getZoomValueX(ratio));
    }
}
