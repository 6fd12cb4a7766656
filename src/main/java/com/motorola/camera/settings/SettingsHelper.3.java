package com.motorola.camera.settings;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.display.DisplayManager;
import android.util.Size;
import android.view.Display;

import com.airbnb.lottie.L$$ExternalSyntheticOutline0;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.PreviewSize$AspectRatio;
import com.motorola.camera.Util;
import com.motorola.camera.VideoHelper$$ExternalSyntheticLambda0;
import com.motorola.camera.cli.util.LidStateHelper;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.limitfunctionality.BatteryHandler;
import com.motorola.camera.limitfunctionality.BatterySaverHandler;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.provider.photos.AutoEnhanceManager;
import com.motorola.camera.reflect.DisplayFW;
import com.motorola.camera.shared.DeviceProperties$DEV_PROP_BOOL;
import com.motorola.camera.shared.DeviceProperties$DEV_PROP_STR;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$Align;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeatureBuilder;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import kotlin.UnsignedKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ExceptionsKt;

public abstract class SettingsHelper {
    public static Boolean sHasCliDisplay;

    /**
     * Picks the YUV size for the camera type: sensor output sizes when forOutput, reprocess input
     * sizes otherwise. Returns null when no size is known.
     */
    public static Size getYuvImageSize(CameraType type, boolean forOutput) {
        Size[] outputSizes;
        if (forOutput) {
            List logicalZoomTypes = SettingsManager.LOGICAL_ZOOM_TYPES;
            // Devices flagged for high-resolution output take every YUV size the camera lists, not
            // only those the OUTPUT_YUV_SIZE setting supports.
            if (JsonConfig.mDeviceConfigHolder.mUseHighResolutionOutput[JsonConfig.getJsonIndex(type)]) {
                // 35 == ImageFormat.YUV_420_888
                outputSizes = SettingsManager.getOutputSizes(35, type);
            } else {
                outputSizes = (Size[]) SettingsManager.get(SettingsManager.OUTPUT_YUV_SIZE).getSupportedValues(type)
                        .toArray(new Size[0]);
            }
        } else {
            outputSizes = (Size[]) SettingsManager.get(SettingsManager.INPUT_YUV_SIZE).getSupportedValues(type)
                    .toArray(new Size[0]);
        }
        // maxSize stays null unless the QCFA max-size key is present. The area checks below then
        // take it as it is.
        Size maxSize = null;
        if (outputSizes == null || outputSizes.length == 0) {
            return null;
        }
        AppFeatures features = AppFeatures$LazyLoader.INSTANCE;
        // Keeps only sizes whose aspect ratio matches the preview. If none match, the full list is
        // kept so a size is still returned.
        if (features.supports(AppFeatures$Feature.SENSOR_RATIO_SAME_TO_PREVIEW)) {
            PreviewSize referenceSize = new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
            float trueAspectRatio = referenceSize.getTrueAspectRatio();
            float cliSquareOverride = SettingsManager.isCliCameraType(SettingsManager.getCurrentCameraType())
                    ? ((Float) features.getValue(AppFeatures$Feature.CLI_SQUARE_ASPECT_RATIO_OVERRIDE,
                    Float.valueOf(-1.0F))).floatValue() : -1.0F;
            PreviewSize pictureSize = new PreviewSize((Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue);
            // CLI cameras with the square override set, while the picture size is square, match
            // against the picture ratio instead of the preview ratio.
            if (cliSquareOverride > 0.0F && ExceptionsKt.isSameAspectRatio(pictureSize.getTrueAspectRatio(),
                    PreviewSize$AspectRatio.SQUARE.getAspectRatio())) {
                trueAspectRatio = pictureSize.getTrueAspectRatio();
                referenceSize = pictureSize;
            }
            ArrayList<Size> matchingSizes = new ArrayList<>();
            for (Size candidate : outputSizes) {
                // referenceSize is reused as a scratch object, so after this loop it no longer
                // holds the preview or picture size.
                referenceSize.width = candidate.getWidth();
                referenceSize.height = candidate.getHeight();
                if (ExceptionsKt.isSameAspectRatio(trueAspectRatio, referenceSize.getTrueAspectRatio())) {
                    matchingSizes.add(candidate);
                }
            }
            Size[] sizes;
            // The matches are filtered further by the shared lambda. If that removes every size,
            // the unfiltered list stays in use.
            if (matchingSizes.size() > 0) {
                sizes = (Size[]) matchingSizes.stream().filter(new VideoHelper$$ExternalSyntheticLambda0(9))
                        .toArray(Size[]::new);
            } else {
                sizes = null;
            }
            if (sizes != null && sizes.length != 0) {
                outputSizes = sizes;
            }
        }
        // The night and portrait limits take a megapixel count from features, default 8, as a
        // pixel count. For example, 8 becomes 8,000,000. They also return before any QCFA or
        // binning handling.
        if (shouldLimitNightSize()) {
            List sizeList = Arrays.asList(outputSizes);
            return getLimitedSize(((Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.LIMIT_NIGHT_SIZE,
                    8)).intValue() * 1000000, sizeList);
        }
        if (shouldLimitPortraitSize()) {
            List sizeList = Arrays.asList(outputSizes);
            return getLimitedSize(((Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.LIMIT_PORTRAIT_SIZE,
                    8)).intValue() * 1000000, sizeList);
        }
        // An ongoing QCFA capture bypasses the ratio-filtered list and uses the camera's own QCFA
        // size.
        if (isQcfaCaptureOngoing()) {
            return getQcfaSize(SettingsManager.getCurrentCameraId());
        }
        // Outside binning and hardware QCFA, the first remaining size is the answer.
        if (!isBinningMode() && (!isQcfaMode() || !isHwQcfa())) {
            return outputSizes[0];
        }
        String currentCameraId = SettingsManager.getCurrentCameraId();
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(currentCameraId);
        // The vendor key holds the largest input/output size as {width, height}.
        int[] maxInputOutputSize = (int[]) CustomKeyHelper.QCFA_V2_MAX_INPUT_OUTPUT_SIZE_KEY.getValue(characteristics,
                currentCameraId);
        if (maxInputOutputSize != null) {
            maxSize = new Size(maxInputOutputSize[0], maxInputOutputSize[1]);
        }
        AppFeatures remosaicFeatures = AppFeatures$LazyLoader.INSTANCE;
        if (remosaicFeatures.supports(AppFeatures$Feature.SENSOR_RATIO_SAME_TO_PREVIEW)) {
            // Ultra-res modes restricted to the standard size skip the area match below
            boolean ultraResStandardOnly = false;
            if (isHighMPRemosaicFamilyMode()) {
                int currentMode = getCurrentMode();
                ultraResStandardOnly = (currentMode == 29 || currentMode == 35)
                        && remosaicFeatures.supports(AppFeatures$Feature.ULTRA_RES_STANDARD_ONLY);
            }
            // Returns the first size whose area fits within the QCFA max. If none fits, the first
            // size is returned.
            if (!ultraResStandardOnly) {
                for (Size candidate : outputSizes) {
                    if (ExceptionsKt.getArea(maxSize) >= ExceptionsKt.getArea(candidate)) {
                        return candidate;
                    }
                }
                return outputSizes[0];
            }
        }
        // In binning mode, without high-res in photo mode, a size must fit the max area and be
        // within 0.05 of its aspect ratio. For example, 4:3 (1.333) rejects 16:9 (1.778). If
        // nothing passes, the code falls through to the first size.
        if (isBinningMode() && !isHighResInPhotoModeEnabled()) {
            for (Size candidate : outputSizes) {
                if (ExceptionsKt.getArea(maxSize) >= ExceptionsKt.getArea(candidate)
                        && Math.abs(ExceptionsKt.getAspectRatio(maxSize) - ExceptionsKt.getAspectRatio(candidate)) <= 0.05F) {
                    return candidate;
                }
            }
        } else if (maxSize != null) {
            return maxSize;
        }
        return outputSizes[0];
    }

    public static float getZoomForMacroCameraWithWide() {
        return (Float) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.MACRO_MODE_WITH_WIDE, 0.0F);
    }

    /**
     * Shows or dismisses the persistent toasts in priority order: high-res auto-switch, then
     * switch-to-photo reminder, then battery limits. Returns true when a toast is left showing.
     */
    public static boolean handleAlwaysOnToastsStateChange() {
        boolean photoMode = isPhotoMode();
        boolean toastShown = true;
        if (photoMode && (Boolean) SettingsManager.get(SettingsManager.HIGH_RES_IN_PHOTO_MODE_ENABLED).mValue) {
            PhotoMode.showHighResAutoSwitchToast(true);
        } else if (isHighMPRemosaicFamilyMode()
                && (Boolean) SettingsManager.get(SettingsManager.HIGH_RES_SWITCH_PHOTO_REMINDER).mValue) {
            PhotoMode.showSwitchToPhotoModeReminder(true);
        } else {
            EnumSet batterySaverFeatures = BatterySaverHandler.FEATURES;
            // Battery saver takes precedence over the low-battery limit, since it is checked
            // first.
            boolean batterySaverLimited = FeatureLimiter.isHandlerLimited("BatterySaverHandler");
            ToastUIComponent$Align align = ToastUIComponent$Align.TOP;
            Notifier$TYPE type;
            Integer messageId;
            if (!batterySaverLimited) {
                EnumSet batteryFeatures = BatteryHandler.FEATURES_10_PERC;
                if (FeatureLimiter.isHandlerLimited("BatteryHandler")) {
                    // LIMITED_TOAST_PANO_CONTROL set means the battery toast must not show, so it
                    // is dismissed instead. It is shown without auto-hide, at the top.
                    if (!(Boolean) SettingsManager.get(SettingsManager.LIMITED_TOAST_PANO_CONTROL).mValue) {
                        Notifier notifier = Notifier.sNotifier;
                        Notifier$TYPE showType = Notifier$TYPE.SHOW_TOAST;
                        ToastUIComponent$ToastFeatureBuilder builder = new ToastUIComponent$ToastFeatureBuilder(R.string.toast_battery_limited);
                        builder.mAutoHide = false;
                        builder.mAlignment = align;
                        L$$ExternalSyntheticOutline0.m(builder, notifier, showType);
                        // Records that a limited-battery toast is on screen so later state changes
                        // can dismiss it.
                        SettingsManager.set(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST, Boolean.TRUE);
                        return toastShown;
                    }
                    type = Notifier$TYPE.DISMISS_TOAST;
                    messageId = R.string.toast_battery_limited;
                } else {
                    // Neither limiter is active, so the battery saver toast is dismissed here. The
                    // battery-limited toast is dismissed after this block.
                    Notifier notifier = Notifier.sNotifier;
                    type = Notifier$TYPE.DISMISS_TOAST;
                    L$$ExternalSyntheticOutline0.m(R.string.toast_battery_saver, notifier, type);
                    messageId = R.string.toast_battery_limited;
                }
            } else {
                if (!(Boolean) SettingsManager.get(SettingsManager.LIMITED_TOAST_PANO_CONTROL).mValue) {
                    Notifier notifier = Notifier.sNotifier;
                    Notifier$TYPE showType = Notifier$TYPE.SHOW_TOAST;
                    ToastUIComponent$ToastFeatureBuilder builder = new ToastUIComponent$ToastFeatureBuilder(R.string.toast_battery_saver);
                    builder.mAutoHide = false;
                    builder.mAlignment = align;
                    L$$ExternalSyntheticOutline0.m(builder, notifier, showType);
                    SettingsManager.set(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST, Boolean.TRUE);
                    return toastShown;
                }
                type = Notifier$TYPE.DISMISS_TOAST;
                messageId = R.string.toast_battery_saver;
            }
            Notifier$TYPE._$$Nest$mnotify(type, messageId);
            // Every dismiss path clears the toast flag and reports that no toast is showing.
            SettingsManager.set(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST, Boolean.FALSE);
            toastShown = false;
        }
        return toastShown;
    }

    /**
     * The result is cached after the first call, so later display or lid changes are not seen.
     * Only CLI builds with a valid lid state and a display whose id matches DisplayFW.CLI_DISPLAY
     * report true.
     */
    public static boolean hasCliDisplay() {
        if (sHasCliDisplay == null) {
            boolean hasDisplay = false;
            if (!FeaturesUtil.SUPPORT_CLI) {
                sHasCliDisplay = false;
            } else {
                int lidState = LidStateHelper.getLidState(CameraApp.sInstance);
                int invalid = -1;
                // -1 marks an unknown lid state and an unset CLI display id. Either one yields
                // false.
                if (lidState != invalid) {
                    boolean copilotDisplayFound = false;
                    DisplayManager dm = (DisplayManager) CameraApp.sInstance.getSystemService("display");
                    if (!(dm == null || DisplayFW.CLI_DISPLAY == invalid)) {
                        Display[] allDisplays = dm.getDisplays();
                        for (Display display : allDisplays) {
                            if (display.getDisplayId() == DisplayFW.CLI_DISPLAY) {
                                copilotDisplayFound = true;
                                break;
                            }
                        }
                    }
                    if (copilotDisplayFound) {
                        hasDisplay = true;
                    }
                }
                sHasCliDisplay = Boolean.valueOf(hasDisplay);
            }
        }
        return sHasCliDisplay.booleanValue();
    }

    /**
     * A width feature value of -1 means there is no secondary photo size. The default 0 counts as
     * present.
     */
    public static boolean hasSecondaryPhotoSize() {
        return ((Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.SEC_PHOTO_SIZE_WIDTH,
                Integer.valueOf(0))).intValue() != -1;
    }

    public static boolean isAMSEnabled() {
        return (Boolean) SettingsManager.get(SettingsManager.AUTO_MACRO).mValue
                && SettingsManager.isCurrentZoomBlendingCamera() && isPhotoMode() && isAMSSupportedLaunchType();
    }

    public static boolean isAMSSupportedLaunchType() {
        return !isServiceMode() && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isAdobeScanMode() {
        return getCurrentMode() == 51;
    }

    public static boolean isAdobeScanSupported() {
        AppFeatures$Feature feature = AppFeatures$Feature.ADOBE_SCAN;
        // Feature component providers are keyed by the lowercase feature name. Locale.ENGLISH
        // keeps the lowercasing stable in every locale.
        String featureKey = "ADOBE_SCAN".toLowerCase(Locale.ENGLISH);
        boolean hasProvider = CameraApp.sInstance.getFeatureComponentProviders().containsKey(featureKey);
        boolean isExcludedCarrier = Objects.equals(UnsignedKt.getString(DeviceProperties$DEV_PROP_STR.CARRIER_INFO), "retru");
        if (hasProvider) {
            boolean userDebugBuild = Util.USERDEBUG_BUILD;
            // PRC builds and the listed carrier never get the scan mode, even when the feature is
            // supported.
            if (!com.motorola.camera.shared.Util.isPrcBuild() && !isExcludedCarrier) {
                return AppFeatures$LazyLoader.INSTANCE.supports(feature);
            }
        }
        return false;
    }

    public static boolean isAiImageStabilizationSupported(CameraType cameraType) {
        // Support means MCF is initialized and reports a capability array for the sensor. The
        // array's contents are not checked.
        return Mcf.isInitialized() && (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, false),
                Mcf.AVAILABLE_MOT_IMAGE_STABILIZATION_MODES) != null;
    }

    public static boolean isAiLowLightSelfiePreviewEnabled(CameraType cameraType) {
        // The preview is on when the vendor reports preview modes, and either the capture setting
        // is on or the preview is enforced, and the app is in photo mode.
        boolean lowlightSelfieCapture = ((Boolean) SettingsManager.get(SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE).mValue).booleanValue()
                && isAiLowLightSelfieSupported(cameraType);
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        HashMap keyExistsMap = CustomKeyHelper.mKeyExistsMap;
        // The capability is checked for the current camera type, not the cameraType argument.
        boolean vendorHasSupport = Mcf.isInitialized() && (int[]) Mcf.getCapabilities(
                SettingsManager.getMcfSensorName(currentCameraType, false),
                Mcf.AVAILABLE_MOT_LOW_LIGHT_SELFIE_PREVIEW_MODES) != null;
        return vendorHasSupport && (lowlightSelfieCapture
                || AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.AI_LOW_LIGHT_SELFIE_PREVIEW_ENFORCE))
                && isPhotoMode();
    }

    /**
     * Desktop mode never supports the low-light selfie. Otherwise either the ArcSoft or the Mot
     * implementation is enough.
     */
    public static boolean isAiLowLightSelfieSupported(CameraType cameraType) {
        if (CameraApp.sInstance.mDesktopMode) {
            return false;
        }
        boolean arcSoftSupported = Mcf.isInitialized()
                && (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, false),
                Mcf.AVAILABLE_ARCSOFT_AI_LOW_LIGHT_SELFIE_MODES) != null;
        return arcSoftSupported || isMotAiLowLightSelfieSupported(cameraType);
    }

    public static boolean isAiLowLightSelfieSupportedByCurrentMode(CameraType cameraType) {
        return isAiLowLightSelfieSupported(cameraType) && isPhotoMode();
    }

    public static boolean isAnyVideoMode() {
        int mode = getCurrentMode();
        return mode == 1 || mode == 3 || mode == 13 || mode == 34
                || isCodecVideoMode(mode) || isDualCaptureVideoMode(mode);
    }

    public static boolean isArcLongExposureMode() {
        return getCurrentMode() == 49;
    }

    public static boolean isAudioHDRSupported() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.AUDIO_HDR)
                && !CameraApp.sInstance.mDesktopMode && isVideoMode()
                && ByteStreamsKt.getBoolean("vendor.audio.hdr.record.enable",
                DeviceProperties$DEV_PROP_BOOL.AUDIO_HDR.mValue);
    }

    public static boolean isAudioNoiseCancellationEnabled() {
        boolean smartNoiseCancellationSupported = isSmartNoiseCancellationSupported();
        boolean enabled = false;
        if (smartNoiseCancellationSupported && isVideoMode()) {
            int microphone = (Integer) SettingsManager.get(SettingsManager.MICROPHONE).mValue;
            // Only microphone settings 0 and 2 allow noise cancellation and audio zoom.
            if ((microphone == 0 || microphone == 2)
                    && (Boolean) SettingsManager.get(SettingsManager.AUDIO_NOISE_CANCELLATION_ENABLED).mValue) {
                enabled = true;
            }
        }
        return enabled;
    }

    public static boolean isAudioZoomDefaultOff() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.AUDIO_ZOOM_DEFAULT_OFF);
    }

    public static boolean isAudioZoomEnabled() {
        boolean audioZoomSupported = isAudioZoomSupported();
        boolean enabled = false;
        // Audio zoom needs back-facing video and is off for the back macro camera.
        if (audioZoomSupported && (Boolean) SettingsManager.get(SettingsManager.AUDIO_ZOOM_ENABLED).mValue
                && isVideoMode() && SettingsManager.isCurrentBackFacing() && !SettingsManager.isCurrentBackMacroCamera()) {
            int microphone = (Integer) SettingsManager.get(SettingsManager.MICROPHONE).mValue;
            if (microphone == 0 || microphone == 2) {
                enabled = true;
            }
        }
        return enabled;
    }

    public static boolean isAudioZoomSupported() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.AUDIO_ZOOM)
                && !CameraApp.sInstance.mDesktopMode;
    }

    /**
     * Only the smile and gesture keys can be capable. Any other key returns false. Each must pass
     * its own support check before the MCF capability check.
     */
    public static boolean isAutoCaptureCapable(SettingsManager.Key key, boolean cached) {
        if (key == SettingsManager.MCF_AUTO_CAPTURE_SMILE) {
            if (!isAutoSmileCaptureSupported()) {
                return false;
            }
            return isMcfAutoCaptureCapable(key, cached);
        } else if (key != SettingsManager.MCF_AUTO_CAPTURE_GESTURE) {
            return false;
        } else {
            if (!isAutoGestureCaptureSupported()) {
                return false;
            }
            return isMcfAutoCaptureCapable(key, cached);
        }
    }

    public static boolean isAutoCaptureSupportedByCurrentMode() {
        int currentMode = getCurrentMode();
        return !isServiceMode() && (currentMode == 0 || currentMode == 18 || currentMode == 6 || currentMode == 12
                || currentMode == 16 || currentMode == 48 || currentMode == 24);
    }

    public static boolean isAutoDisplayFlash() {
        if (!isDisplayFlashAvailable()) {
            return false;
        }
        // SW_FLASH value 2 selects automatic display flash.
        return 2 == ((Integer) SettingsManager.get(SettingsManager.SW_FLASH).mValue).intValue();
    }

    public static boolean isAutoDisplayFlashLit() {
        return (Boolean) SettingsManager.get(SettingsManager.AUTO_DISPLAY_FLASH_FIRE).mValue;
    }

    /**
     * Auto enhance is excluded on PRC builds, in service mode and in QCFA mode.
     */
    public static boolean isAutoEnhanceSupported() {
        boolean userDebugBuild = Util.USERDEBUG_BUILD;
        return !com.motorola.camera.shared.Util.isPrcBuild() && !isServiceMode() && FeaturesUtil.SUPPORT_AUTO_ENHANCE
                && !isQcfaMode() && AutoEnhanceManager.isSupported();
    }

    public static boolean isAutoFocusSupported() {
        // 1 == CONTROL_AF_MODE_AUTO
        return isContainedInArray((int[]) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                1);
    }

    public static boolean isAutoFocusTrackingEnabled() {
        return isAutoFocusTrackingSupported() && !isVideoServiceMode() && isVideoMode()
                && SettingsManager.isCurrentBackFacing() && !SettingsManager.isCurrentBackMacroCamera()
                && (Boolean) SettingsManager.get(SettingsManager.AUTO_FOCUS_TRACKING).mValue;
    }

    /**
     * Tracking support comes from the back main camera's metadata, whichever camera is currently
     * open.
     */
    public static boolean isAutoFocusTrackingSupported() {
        return FeaturesUtil.SUPPORT_VIDEO_FOCUS_TRACKING && isMetaDataTrue(SettingsManager.getBackMainCamera(),
                CustomKeyHelper.VIDEO_AUTO_FOCUS_TRACKING_SUPPORTED_KEY) && !CameraApp.sInstance.mDesktopMode;
    }
}
