package com.motorola.camera.fsm.camera.states;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.util.Size;

import com.airbnb.lottie.L$$ExternalSyntheticOutline0;
import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.Constants$SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.SurfaceManager$SurfaceType;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.fsm.camera.modes.PhotoMode$$ExternalSyntheticOutline0;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.WaitForMemoryRunnable;
import com.motorola.camera.panorama.PanoCleanupCallable;
import com.motorola.camera.panorama.PanoramaService$LazyLoader;
import com.motorola.camera.panorama.morpho.MorphoEngine;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.ImageCaptureManager$LazyLoader;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.CustomKeyHelper$CaptureResultKey;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$Align;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeatureBuilder;
import com.motorola.camera3.R;

import java.util.List;
import java.util.Objects;

import kotlin.io.ExceptionsKt;

/**
 * One runnable class for many state actions; the action is chosen by $r8$classId, fixed at
 * construction, and each case runs the base CameraRunnable behaviour before its own step.
 */
public final class Main$CleanBuilderRunnable extends CameraRunnable {
    // Selects which state action this runnable performs.
    public int $r8$classId;

    @Override // com.motorola.camera.fsm.camera.CameraRunnable
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        // Ids with no matching case (29 from the IA8 constructor, or any other value) fall to the
        // default branch, which rebuilds the preview size and session surfaces for the current
        // mode.
        switch (this.$r8$classId) {
            case 0:
                super.run(stateKey, fsmContext, data);
                fsmContext.clearModesBuilders();
                return;
            case 1:
                super.run(stateKey, fsmContext, data);
                VideoFormat videoSizeSetting = (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
                int faceBeautyLevelSetting = ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL).mValue).intValue();
                int faceBeautySetting = ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY).mValue).intValue();
                boolean vstabOn = ((Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue).intValue() == 1;
                boolean isPortraitVideoMode = SettingsHelper.isPortraitVideoEnabled();
                // Face beauty counts as assisting the mode in face-beauty video, timelapse, or
                // plain video with beauty on at level 0.
                boolean isModeAssistedByFB = SettingsHelper.isFaceBeautyVideoMode() || SettingsHelper.isTimelapseMode() || (SettingsHelper.isVideoMode() && faceBeautyLevelSetting == 0 && faceBeautySetting == 1);
                // Compares pixel area only, so a size with a different shape but the same or
                // smaller area than FHD still counts as FHD or below.
                boolean isFHDOrBelow = ExceptionsKt.getArea(videoSizeSetting.mVideoSize) <= ExceptionsKt.getArea(VideoFormat.FHD);
                // Face beauty is turned off for portrait video, for stabilization, or when an
                // assisted mode records above FHD area; at FHD or smaller it is left alone.
                if (isPortraitVideoMode || vstabOn || (isModeAssistedByFB && !isFHDOrBelow)) {
                    SettingsManager.set(SettingsManager.FACE_BEAUTY, 0);
                    return;
                }
                return;
            case 2:
                super.run(stateKey, fsmContext, data);
                // HEVC is forced off whenever the chosen video format does not support it; it is
                // never switched on here.
                if (!((VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue).mIsHevcSupported) {
                    SettingsManager.set(SettingsManager.HEVC, Boolean.FALSE);
                    return;
                }
                return;
            case 3:
                super.run(stateKey, fsmContext, data);
                // Expects data to be a Bundle carrying HDR10_SWITCH_CASE; another data type fails
                // the cast.
                Constants$SwitchCase switchCase = (Constants$SwitchCase) ((Bundle) data).getSerializable("HDR10_SWITCH_CASE");
                Context appContext = CameraApp.sInstance;
                Object[] formatArgs = {appContext.getString(SettingsHelper.isVideoHDR10PlusSupported()
                        ? R.string.main_setting_video_hdr10_plus : R.string.main_setting_video_hdr10)};
                String toastMessage = String.format(appContext.getString(R.string.toast_turn_on_hdr10), formatArgs);
                // The message is always built, but the toast shows only when entering HDR10 from
                // the control panel.
                if (switchCase == Constants$SwitchCase.CONTROL_PANEL_ENTER_HDR10) {
                    Notifier$TYPE._$$Nest$mnotify(Notifier$TYPE.SHOW_TOAST, toastMessage);
                    return;
                }
                return;
            case 4:
                super.run(stateKey, fsmContext, data);
                if (SettingsHelper.shouldDisplayZoomLimitedToast()) {
                    int toastResId = 0;
                    // On the CLI display the toast appears only if zoom is limited by frame rate;
                    // otherwise the general zoom-limited toast is used. toastResId stays 0 when
                    // nothing applies, and 0 means no toast.
                    if (fsmContext.isCliDisplay()) {
                        if (SettingsHelper.isZoomRangeLimitedDueToFrameRate((VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue)) {
                            toastResId = R.string.toast_cli_switch_lens_limited;
                        }
                    } else {
                        toastResId = R.string.toast_zoom_range_limited;
                    }
                    if (toastResId != 0) {
                        L$$ExternalSyntheticOutline0.m(toastResId, Notifier.sNotifier, Notifier$TYPE.SHOW_TOAST);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                super.run(stateKey, fsmContext, data);
                Bundle modeBundle = fsmContext.getBundle(FsmContext$BundleType.MODE);
                Bundle dataBundle = (Bundle) data;
                // Copies the pending setting name and HDR10 switch case from the trigger data into
                // the MODE bundle so later states can read them.
                modeBundle.putString("SETTING", dataBundle.getString("SETTING"));
                modeBundle.putSerializable("HDR10_SWITCH_CASE", dataBundle.getSerializable("HDR10_SWITCH_CASE"));
                return;
            case 6:
                super.run(stateKey, fsmContext, data);
                fsmContext.getBundle(FsmContext$BundleType.MODE).putInt("MODE", 1);
                return;
            case 7:
                super.run(stateKey, fsmContext, data);
                // Stabilization is written as both current and user setting so it persists, and
                // face beauty is cleared because stabilization forces it off elsewhere in this
                // class.
                SettingsManager.set(SettingsManager.VIDEO_STABILIZATION, 1);
                SettingsManager.setUserSetting(SettingsManager.VIDEO_STABILIZATION, 1);
                SettingsManager.set(SettingsManager.FACE_BEAUTY, 0);
                return;
            case 8:
                super.run(stateKey, fsmContext, data);
                boolean is60Fps = SettingsHelper.isVideoMode() && ((Integer) SettingsManager.get(SettingsManager.VIDEO_FRAME_RATE).mValue).intValue() == 60;
                boolean isModeAssistedByFB2 = SettingsHelper.isFaceBeautyEnabled() && is60Fps;
                boolean isPortraitVideoMode2 = SettingsHelper.isPortraitVideoMode();
                // Face beauty at 60 fps or portrait video drops the frame rate to 30; other rates
                // are untouched.
                if (isModeAssistedByFB2 || isPortraitVideoMode2) {
                    SettingsManager.set(SettingsManager.VIDEO_FRAME_RATE, 30);
                }
                return;
            case 9:
                super.run(stateKey, fsmContext, data);
                // Portrait video allows up to HD area when VIDEO_PORTRAIT_HD is supported, else up
                // to FHD area.
                boolean isPortraitSizeSupported = ExceptionsKt.getArea(((VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue).mVideoSize) <= ExceptionsKt.getArea(AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.VIDEO_PORTRAIT_HD) ? VideoFormat.HD : VideoFormat.FHD);
                boolean isVideo60Fps = SettingsHelper.isVideoMode() && ((Integer) SettingsManager.get(SettingsManager.VIDEO_FRAME_RATE).mValue).intValue() == 60;
                boolean isModeAssistedByFB3 = SettingsHelper.isFaceBeautyEnabled();
                boolean isVideoNightVisionOn = SettingsHelper.isVideoNightVisionOn();
                boolean isVstabIhcVideoMode = SettingsHelper.isVstabIhcVideoMode();
                boolean isHdr10On = SettingsHelper.isVideoHDR10OrHDR10PlusSupported() && ((Boolean) SettingsManager.get(SettingsManager.VIDEO_HDR10).mValue).booleanValue();
                // Portrait video is turned off if any listed conflict holds: face beauty, 60 fps
                // video, oversized video, night vision, active HDR10, or VstabIhc video mode.
                if (isModeAssistedByFB3 || isVideo60Fps || !isPortraitSizeSupported || isVideoNightVisionOn || isHdr10On || isVstabIhcVideoMode) {
                    SettingsManager.set(SettingsManager.VIDEO_PORTRAIT, Boolean.FALSE);
                    return;
                }
                return;
            case 10:
                super.run(stateKey, fsmContext, data);
                SettingsManager$Key videoSizeKey = SettingsManager.VIDEO_SIZE;
                List allowedVideoFormats = SettingsManager.get(videoSizeKey).getAllowedSupportedValues(SettingsManager.getCurrentCameraType());
                // With VIDEO_PORTRAIT_HD the allowed list is replaced by the normal video formats
                // and stored back, so the search below and later choices use that list.
                if (AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.VIDEO_PORTRAIT_HD)) {
                    allowedVideoFormats = SettingsManager.getNormalVideoAllowedFormats(SettingsManager.getCurrentCameraType());
                    SettingsManager.setAllowedValues(videoSizeKey, allowedVideoFormats);
                }
                VideoFormat optimalFormat = (VideoFormat) SettingsManager.get(videoSizeKey).mValue;
                Size codecVideoPortraitSize = SettingsHelper.getCodecVideoPortraitSize();
                // Takes the first allowed format with a top capture rate of exactly 30 and area
                // within the portrait codec size; list order decides which wins. If none matches,
                // the current format is kept but still re-applied below.
                for (VideoFormat format : (List<VideoFormat>) allowedVideoFormats) {
                    if (Objects.equals(format.mVideoCaptureRate.getUpper(), 30) && ExceptionsKt.getArea(format.mVideoSize) <= ExceptionsKt.getArea(codecVideoPortraitSize)) {
                        optimalFormat = format;
                        break;
                    }
                }
                // Size, aspect ratio, resolution and frame rate are all set from one format so
                // they stay consistent with each other.
                SettingsManager.set(videoSizeKey, optimalFormat);
                SettingsManager.set(SettingsManager.VIDEO_ASPECT_RATIO, PreviewSize.getSupportedAspectRatio(optimalFormat.mVideoSize));
                SettingsManager.set(SettingsManager.VIDEO_RESOLUTION, optimalFormat.mVideoSize);
                SettingsManager.set(SettingsManager.VIDEO_FRAME_RATE, (Integer) optimalFormat.mVideoCaptureRate.getUpper());
                return;
            case 11:
                super.run(stateKey, fsmContext, data);
                boolean isPortraitVideoMode3 = SettingsHelper.isPortraitVideoMode();
                if (fsmContext.isCliDisplay()) {
                    // On the CLI display the current zoom is saved as PREVIOUS_ZOOM before
                    // portrait handling, so it can be restored afterwards.
                    fsmContext.getBundle(FsmContext$BundleType.MODE).putFloat("PREVIOUS_ZOOM", ((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue());
                }
                if (isPortraitVideoMode3) {
                    SettingsManager$Key nightVisionKey = SettingsManager.VIDEO_NIGHT_VISION;
                    Setting setting = SettingsManager.get(nightVisionKey);
                    // Re-reads night vision from persistent storage so the check sees the stored
                    // value, not a stale in-memory one.
                    setting.mPersistBehavior.performRead(setting);
                    if (((Integer) setting.mValue).intValue() == 1) {
                        SettingsManager.set(nightVisionKey, 0);
                    }
                    // Entering portrait video switches off night vision and HDR10, which step 152
                    // treats as conflicts with portrait video.
                    SettingsManager.set(SettingsManager.VIDEO_HDR10, Boolean.FALSE);
                    if (SettingsHelper.isVstabIhcOn()) {
                        SettingsManager.set(SettingsManager.VIDEO_STABILIZATION, 1);
                    }
                    ToastUIComponent$ToastFeatureBuilder toastBuilder = new ToastUIComponent$ToastFeatureBuilder(R.string.toast_video_portrait_enabled);
                    toastBuilder.mAlignment = ToastUIComponent$Align.TOP;
                    L$$ExternalSyntheticOutline0.m(toastBuilder, Notifier.sNotifier, Notifier$TYPE.SHOW_TOAST);
                    return;
                }
                return;
            case 12:
                super.run(stateKey, fsmContext, data);
                if (!fsmContext.isCliDisplay()) {
                    Setting currentVideoSize = SettingsManager.get(SettingsManager.VIDEO_SIZE);
                    VideoFormat optimalFormat2 = (VideoFormat) currentVideoSize.mValue;
                    Size codecSupportedVideoSize = SettingsHelper.getCodecVideoSize();
                    // Only runs when the current size exceeds the codec limit, and never on the
                    // CLI display.
                    if (ExceptionsKt.getArea(optimalFormat2.mVideoSize) > ExceptionsKt.getArea(codecSupportedVideoSize)) {
                        List<VideoFormat> allowedVideoFormats2 = (List<VideoFormat>) currentVideoSize.getAllowedSupportedValues(SettingsManager.getCurrentCameraType());
                        for (VideoFormat format2 : allowedVideoFormats2) {
                            // A replacement must keep the same aspect ratio and capture-rate range
                            // and fit the codec area; if none does, the oversized format is
                            // written back unchanged.
                            if (ExceptionsKt.isSameAspectRatio(ExceptionsKt.getAspectRatio(optimalFormat2.mVideoSize), ExceptionsKt.getAspectRatio(format2.mVideoSize)) && Objects.equals(format2.mVideoCaptureRate, optimalFormat2.mVideoCaptureRate) && ExceptionsKt.getArea(format2.mVideoSize) <= ExceptionsKt.getArea(codecSupportedVideoSize)) {
                                optimalFormat2 = format2;
                                break;
                            }
                        }
                        SettingsManager.set(SettingsManager.VIDEO_SIZE, optimalFormat2);
                        SettingsManager.set(SettingsManager.VIDEO_ASPECT_RATIO, PreviewSize.getSupportedAspectRatio(optimalFormat2.mVideoSize));
                        SettingsManager.set(SettingsManager.VIDEO_RESOLUTION, optimalFormat2.mVideoSize);
                        SettingsManager.set(SettingsManager.VIDEO_FRAME_RATE, (Integer) optimalFormat2.mVideoCaptureRate.getUpper());
                        return;
                    }
                    return;
                }
                return;
            case 13:
                super.run(stateKey, fsmContext, data);
                fsmContext.getBundle(FsmContext$BundleType.FIRST_USE).putBoolean("keep_tutorial_up", true);
                return;
            case 14:
                super.run(stateKey, fsmContext, data);
                Bundle galleryBundle = fsmContext.getBundle(FsmContext$BundleType.GALLERY);
                // Custom gallery animation is used only when the gallery had visible data and the
                // animation setup succeeds; otherwise the flag is written false.
                galleryBundle.putBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", galleryBundle.getBoolean("OPEN_GALLERY_HAS_VISIBLE_DATA") && Util.setupGalleryWithCustomAnimation());
                return;
            case 15:
                super.run(stateKey, fsmContext, data);
                SettingsManager$Key firstCheckKey = SettingsManager.FIRST_TIME_CHECK_LOCATION_PERMISSION;
                Setting locationCheckSetting = SettingsManager.get(firstCheckKey);
                locationCheckSetting.mPersistBehavior.performRead(locationCheckSetting);
                // Acts only on the first location check: if location permission is already granted
                // but geotagging is off, geotagging is turned on and the first-check flag is
                // cleared. If the permission is not granted, the flag stays true so it is checked
                // again next time.
                if (((Boolean) locationCheckSetting.mValue).booleanValue()) {
                    SettingsManager$Key geoLocationKey = SettingsManager.GEO_LOCATION_ALLOW;
                    if (!((Boolean) SettingsManager.get(geoLocationKey).mValue).booleanValue() && PermissionsManager.getInstance().isAnyPermissionGranted(PermissionsManager.LOCATION_PERMISSIONS)) {
                        SettingsManager.set(geoLocationKey, Boolean.TRUE);
                        SettingsManager.set(firstCheckKey, Boolean.FALSE);
                        return;
                    }
                    return;
                }
                return;
            case 16:
                super.run(stateKey, fsmContext, data);
                fsmContext.getBundle(FsmContext$BundleType.PERMISSIONS).putInt("perm_request_code", 2);
                return;
            case 17:
                super.run(stateKey, fsmContext, data);
                fsmContext.getBundle(FsmContext$BundleType.PERMISSIONS).putInt("perm_request_code", 1);
                return;
            case 18:
                super.run(stateKey, fsmContext, data);
                SettingsManager$Key exitedCountKey = SettingsManager.EXITED_COUNT;
                int count = ((Integer) SettingsManager.get(exitedCountKey).mValue).intValue();
                // The exit count saturates at 3, so repeated exits never push it past that.
                if (count < 3) {
                    SettingsManager.set(exitedCountKey, Integer.valueOf(count + 1));
                }
                // Any slider mode other than 1000 marks that the camera was exited after a sub
                // mode.
                if (ModeSettingsHelper.getSliderMenuMode() != 1000) {
                    SettingsManager.set(SettingsManager.FIRST_TIME_EXIT_CAMERA_AFTER_SUB_MODE, Boolean.TRUE);
                    return;
                }
                return;
            case 19:
                super.run(stateKey, fsmContext, data);
                WaitForMemoryRunnable.handleStorageFull();
                return;
            case 20:
                super.run(stateKey, fsmContext, data);
                // Clears the save-queue-full flag before the shot starts.
                ImageCaptureManager$LazyLoader.INSTANCE.mIsSaveQueueFull = false;
                if (Util.isHardwareMtk()) {
                    CustomKeyHelper$CaptureResultKey csModes = CustomKeyHelper.CS_KEY_AVAILABLE_MODES_KEY;
                    String csCameraId = SettingsManager.getCurrentCameraId();
                    int[] cshotModes = (int[]) csModes.getValue(SettingsManager.getCurrentCharacteristics(), csCameraId);
                    CustomKeyHelper$CaptureResultKey p2Modes = CustomKeyHelper.P2_KEY_SUPPORT_MODES_KEY;
                    String p2CameraId = SettingsManager.getCurrentCameraId();
                    int[] speedUpModes = (int[]) p2Modes.getValue(SettingsManager.getCurrentCharacteristics(), p2CameraId);
                    // The MTK capability flags are only ever set to true here; if either mode
                    // array is null, nothing is checked and existing flags stay as they were.
                    if (cshotModes != null && speedUpModes != null) {
                        for (int cshotMode : cshotModes) {
                            if (cshotMode == 1) {
                                MultiShotStates.mMtkCshotSupport = true;
                                break;
                            }
                        }
                        // Speed-up support is checked only after the cshot scan, so both flags can
                        // be set in one pass.
                        for (int speedUpMode : speedUpModes) {
                            if (speedUpMode == 1) {
                                MultiShotStates.mMtkSpeedUpSupported = true;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 21:
                super.run(stateKey, fsmContext, data);
                ImageCaptureManager$LazyLoader.INSTANCE.mIsSaveQueueFull = false;
                FsmContext$BundleType bundleType = FsmContext$BundleType.MULTI_SHOT;
                // Drops the multi-shot capture record if one is pending, and removes SEQ_ID so a
                // second cleanup does not remove it again.
                SequenceIdentifier id = (SequenceIdentifier) fsmContext.getBundle(bundleType).getParcelable("SEQ_ID");
                if (id != null) {
                    ImageCaptureManager.removeCaptureRecord(id);
                    fsmContext.getBundle(bundleType).remove("SEQ_ID");
                }
                SurfaceManager surfaceManager = fsmContext.mSurfaceManager;
                String cameraId = SettingsManager.getCameraId(SettingsManager.getCurrentCameraType());
                CaptureRequest.Builder request = fsmContext.getModeSetup().getBuilder(3);
                SurfaceManager$SurfaceType surfaceType = SurfaceManager$SurfaceType.PREVIEW;
                // The preview target is removed from the builder for template 3 only if present,
                // then the multi-shot bundle is cleared.
                if (RequestBuilderHelper.containsTarget(surfaceManager, cameraId, request, surfaceType)) {
                    RequestBuilderHelper.removeTarget(surfaceManager, cameraId, request, surfaceType);
                }
                new ClearBundleRunnable(bundleType, true).run(stateKey, fsmContext, data);
                return;
            case 22:
                super.run(stateKey, fsmContext, data);
                fsmContext.sendTrigger(new Trigger(Trigger$Event.AUTO_ADVANCE));
                return;
            case 23:
                super.run(stateKey, fsmContext, data);
                PanoramaService$LazyLoader.INSTANCE.addCallable(new PanoCleanupCallable());
                return;
            case 24:
                super.run(stateKey, fsmContext, data);
                Notifier$TYPE._$$Nest$mnotify(Notifier$TYPE.SHOW_TOAST, new ToastUIComponent$ToastFeatureBuilder(R.string.dailog_panorama_not_taken).build());
                return;
            case 25:
                super.run(stateKey, fsmContext, data);
                SequenceIdentifier panoSeqId = (SequenceIdentifier) fsmContext.getBundle(FsmContext$BundleType.PANO_SHOT).getParcelable("SEQ_ID");
                if (panoSeqId != null) {
                    // Removes the panorama capture record and cancels its pending image
                    // processing; does nothing when no sequence id is stored.
                    SaveImageService.removeImageProcessing(ImageCaptureManager.removeCaptureRecord(panoSeqId));
                    return;
                }
                return;
            case 26:
                super.run(stateKey, fsmContext, data);
                // The engine flag and the mode bundle's CAPTURING flag are both cleared so they
                // stay in step.
                MorphoEngine.getInstance().mIsCapturing = false;
                fsmContext.getModeSetup().mBundle.putBoolean("CAPTURING", false);
                return;
            case 27:
                super.run(stateKey, fsmContext, data);
                fsmContext.sendTrigger(new Trigger(Trigger$Event.REVIEW_COMPLETE));
                return;
            case 28:
                super.run(stateKey, fsmContext, data);
                return;
            default:
                super.run(stateKey, fsmContext, data);
                AbstractMode mode = fsmContext.getModeSetup(SettingsHelper.getCurrentMode());
                SettingsManager.setupPreviewSize(mode.getSessionStreamRequest(), fsmContext.isCliDisplay());
                mode.onCreateSessionSurfaces(fsmContext);
                return;
        }
    }

    public Main$CleanBuilderRunnable() {
        this(1);
    }

    public Main$CleanBuilderRunnable(Object marker) {
        this(2);
    }

    public Main$CleanBuilderRunnable(PhotoMode$$ExternalSyntheticOutline0 marker) {
        this(3);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA20 marker) {
        this(0);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA1 marker) {
        this(7);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA9 marker) {
        this(4);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA4 marker) {
        this(13);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA19 marker) {
        this(11);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA5 marker) {
        this(27);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA7 marker) {
        this(22);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA6 marker) {
        this(23);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA8 marker) {
        this(29);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA2 marker) {
        this(28);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA0 marker) {
        this(18);
    }

    /**
     * Every other constructor funnels here; the marker-typed constructors exist only to pick a
     * classId, and their argument is never read.
     */
    public Main$CleanBuilderRunnable(int classId) {
        super();
        this.$r8$classId = classId;
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA13 marker) {
        this(21);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA12 marker) {
        this(15);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA3 marker) {
        this(17);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA11 marker) {
        this(16);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA21 marker) {
        this(19);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA17 marker) {
        this(24);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA10 marker) {
        this(26);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA18 marker) {
        this(20);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA14 marker) {
        this(14);
    }

    public Main$CleanBuilderRunnable(Main$CleanBuilderRunnable$$ExternalSynthetic$IA15 marker) {
        this(25);
    }
}
