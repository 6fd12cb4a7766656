/*
 * Gathers the camera app's static zoom helpers in one place. They read the device zoom-blending
 * configuration from JsonConfig (a segment array expected to hold three entries, and an optional
 * manual-X array) and use it to pick minimum and maximum zoom ratios for each camera type and
 * mode. They also map between real ratios and UI values for manual blending, format zoom labels,
 * and build sensor crop rectangles. Most methods only read global settings; the one shared mutable
 * value is the static knife-switch state, which the scale-event senders read and reset.
 * updateZoomToSettings writes the resulting crop region and zoom value back into SettingsManager,
 * choosing keys by dual-capture role.
 */
package com.motorola.camera.utility;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.util.Range;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.limitfunctionality.BatteryHandler;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.ZoomModel;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera3.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Declared abstract and holds only static members, so it is used without creating instances.
 */
public abstract class ZoomHelper {
    /**
     * android.util.Range includes both ends, so this covers 4.0 through 4.1 inclusive.
     */
    public static final Range<Float> PSZ_4X_RANGE = new Range<>(4.0f, 4.1f);
    public static boolean sIsLight;

    /**
     * Starts at 1. isContinuousKnifeSwitchState tests for 2, and sendZoomScaleEndEvent puts a 3
     * back to 1; the values are compared only as plain ints.
     */
    public static int sKnifeSwitchState = 1;

    public static float getMinRealZoomX(CameraType cameraType) {
        return getMinRealZoomX(cameraType, false);
    }

    /**
     * Blending camera types, or any call with isCamera2 set, use the first segment entry unless it
     * is zero, in which case the second entry is used. For example, {0.6, 1, 3} gives 0.6 and {0,
     * 1, 3} gives 1.0. Every other type gets 1.0.
     */
    public static float getMinRealZoomX(CameraType cameraType, boolean isCamera2) {
        float realZoomX = 1.0f;
        if (SettingsManager.isZoomBlendingCameraType(cameraType) || isCamera2) {
            float[] zoomBlendingSegments = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments;
            // Returns before indexing, because a null or wrongly sized segment array would throw
            // on access.
            if (!hasValidBlendingConfig()) {
                return 1.0f;
            }
            if (zoomBlendingSegments[0] != 0.0f) {
                realZoomX = zoomBlendingSegments[0];
            } else {
                realZoomX = zoomBlendingSegments[1];
            }
        }
        return realZoomX;
    }

    public static boolean shouldEnableSuperZoomSurface() {
        return shouldEnableSuperZoomSurface(((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue());
    }

    /**
     * The threshold comes from the SUPER_ZOOM_ASSISTANT_WINDOW feature value, and 0.1 is the
     * fallback passed to getValue. The comparison includes values equal to the threshold.
     */
    public static boolean shouldEnableSuperZoomSurface(float zoomValue) {
        return zoomValue <= ((Float) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.SUPER_ZOOM_ASSISTANT_WINDOW, Float.valueOf(0.1f))).floatValue();
    }

    /**
     * True while the battery limiter is in force (low battery, not charging on AC, or the
     * BATTERY_LIMIT_OVR setting); the maximum zoom is then capped.
     */
    public static boolean lowBatteryLimitZoom() {
        return FeatureLimiter.isHandlerLimited(BatteryHandler.class.getSimpleName());
    }

    public static boolean isContinuousKnifeSwitchState() {
        return isContinuousKnifeSwitch() && isKnifeSwitchState(2);
    }

    public static boolean isKnifeSwitchState(int state) {
        return sKnifeSwitchState == state;
    }

    public static boolean isTraditionProModeZoom(CameraType cameraType) {
        // Keeps the opposite of isProModeNumberZoom's array test: pro photo on a back camera of a
        // device with a back wide camera, with the manual-X array absent or shorter than two
        // entries.
        return SettingsHelper.isProPhotoMode() && SettingsHelper.isBackCameraType(cameraType) && SettingsManager.hasBackWideCamera() && (JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX == null || JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX.length < 2);
    }

    public static void checkAddingTextPadding(TextTexture textTexture) {
        // The extra padding applies only on API level 35 and above; lower levels keep the
        // texture's existing padding.
        if (Util.isAtLeastBuildVersion(35)) {
            textTexture.mPadding = 2;
        }
    }

    /**
     * Returns true when zoom must be blocked. The raw-only and back-depth knife-switch cases also
     * show a toast, while long exposure and motion capture block without one. The raw check runs
     * first, so its toast wins when both apply.
     */
    public static boolean checkZoomDisabledHints() {
        if (SettingsHelper.isFileFormatRawOnly()) {
            ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.toast_zoom_not_available_in_the_raw_format);
            builder.mLandscapeAlignCenter = false;
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
            return true;
        } else if (SettingsHelper.isBackDepthKnifeSwitchCase()) {
            ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(SettingsHelper.isDepthMode() ? R.string.toast_zoom_not_available_in_portrait_mode : R.string.toast_zoom_not_available_in_cutout_mode);
            builder.mLandscapeAlignCenter = false;
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
            return true;
        } else if (SettingsHelper.isArcLongExposureMode() || SettingsHelper.isMotionCaptureOn()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-positive inputs return 480, which avoids dividing by zero. For example, a bar length of
     * 1000 with max 10 gives 1000 / 10 * 480 / 432 ≈ 111.1, which the int cast truncates to 111.
     */
    public static int getArcBarGaugeSize(float zoomVotedMax, int zoomBarLength) {
        if (zoomBarLength <= 0 || zoomVotedMax <= 0.0f) {
            return 480;
        }
        // Scale the bar length by the max zoom, normalized to a 480/432 ratio
        return (int) (zoomBarLength / zoomVotedMax * 480.0f / 432.0f);
    }

    /**
     * The arc angle grows in steps with the pixel span: a 1500 px span gives 120 and a 4000 px
     * span gives 150. A span of zero or less gives 60, and a span above 10000 drops back to 120.
     */
    public static float getArcBarTotalDegree(int leftPx, int rightPx) {
        int length = rightPx - leftPx;
        if (length <= 300) {
            return 60.0f;
        }
        if (length <= 700) {
            return 80.0f;
        }
        if (length <= 2000) {
            return 120.0f;
        }
        if (length <= 5000) {
            return 150.0f;
        }
        if (length <= 10000) {
            return 180.0f;
        }
        return 120.0f;
    }

    /**
     * In photo mode a positive super zoom wins (30 vs 10 gives 30; 0 vs 10 gives 10). Blending
     * video caps at 10 only when its range is limited. Every other mode is capped by the
     * configured non-basic-mode ratio.
     */
    public static float getArcZoomUIMaxZoom(float superZoomMax, float zoomMax) {
        if (SettingsHelper.isPhotoMode()) {
            return superZoomMax > 0.0f ? superZoomMax : zoomMax;
        }
        if (SettingsHelper.isZoomBlendingVideoMode()) {
            return SettingsHelper.isZoomRangeLimited() ? Math.min(10.0f, zoomMax) : zoomMax;
        }
        return Math.min(JsonConfig.mDeviceConfigHolder.mNonBasicModesMaxZoomRatio, zoomMax);
    }

    /**
     * Computes log2(zoom / 100) + 1, so 100 gives 1, 200 gives 2 and 50 gives 0. Zero gives
     * negative infinity and a negative input gives NaN.
     */
    public static float getDegree(float zoom) {
        return (float) ((Math.log(((double) zoom) / 100.0d) / Math.log(2.0d)) + 1.0d);
    }

    public static float getMacroToUwZoomX() {
        // The fixed 1.613 is used only when the macro camera cannot pair with the wide camera.
        return SettingsHelper.isMacroCameraWithWideSupported() ? SettingsHelper.getZoomForMacroCameraWithWide() : 1.613f;
    }

    /**
     * Reads manual-X entry 1 when the array has at least two entries; otherwise returns 2.0.
     */
    public static float getManualBlendingMaxRealZoomX() {
        if (JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX == null || JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX.length < 2) {
            return 2.0f;
        }
        return JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX[1];
    }

    /**
     * Reads manual-X entry 0 when the array has at least two entries; otherwise returns 0.5.
     */
    public static float getManualBlendingMinUIZoomX() {
        if (JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX == null || JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX.length < 2) {
            return 0.5f;
        }
        return JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX[0];
    }

    /**
     * Starts from the T segment entry, or 3.0 without a valid three-entry segment array. A
     * manual-X array with a third entry overrides both.
     */
    public static float getManualBlendingWideMaxRealZoomX() {
        float realZoomX;
        if (JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments == null || JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments.length != 3) {
            realZoomX = 3.0f;
        } else {
            realZoomX = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.T.ordinal()];
        }
        return (JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX == null || JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX.length < 3) ? realZoomX : JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX[2];
    }

    /**
     * Maps real ratio W to the minimum UI value, and the manual UW maximum to W minus the
     * switch-down interval, along a straight line, then clamps the result to [minimum UI, W]. For
     * example, with min 0.5, max 2.0, W 1.0 and interval 0.1, a real ratio of 1.5 gives 0.9 - 0.4
     * * 0.5 / 1.0 = 0.7. It expects a valid segment array because it indexes it directly.
     */
    public static float getManualUwMappingUIZoomX(float realZoomX) {
        float manualBlendingMinUIZoomX = getManualBlendingMinUIZoomX();
        float manualBlendingUwMaxRealZoomX = getManualBlendingMaxRealZoomX();
        float wideEndX = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.W.ordinal()];
        float blendWideWindowStartX = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.W.ordinal()] - getZoomSwitchDownInterval();
        return Math.max(manualBlendingMinUIZoomX, Math.min(blendWideWindowStartX - (((blendWideWindowStartX - manualBlendingMinUIZoomX) * (manualBlendingUwMaxRealZoomX - realZoomX)) / (manualBlendingUwMaxRealZoomX - wideEndX)), wideEndX));
    }

    /**
     * Maps real W to UI W, and the BACK_MAIN maximum to T minus the interval, along a straight
     * line; the result is capped at T with no lower bound. For example, with W 1, T 3, interval
     * 0.1 and max 6, a real ratio of 3.5 gives 2.9 - 1.9 * 2.5 / 5 = 1.95.
     */
    public static float getManualWideMappingUIZoomX(float realZoomX) {
        float realWideStartX = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.W.ordinal()];
        float realWideMaxZoomX = getMaxSupportedZoomByCamera(CameraType.BACK_MAIN);
        float blendWideEndX = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.W.ordinal()];
        float blendTeleEndX = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.T.ordinal()];
        float blendTeleStartX = blendTeleEndX - getZoomSwitchDownInterval();
        return Math.min(blendTeleStartX - (((blendTeleStartX - realWideStartX) * (realWideMaxZoomX - realZoomX)) / (realWideMaxZoomX - blendWideEndX)), blendTeleEndX);
    }

    /**
     * Each branch returns the raw limit, a manual-blending bound, or the fixed 6.0 used with
     * virtual tele. Wide types use the manual UW maximum. Main types use the manual wide maximum
     * while tele is visible in a knife-switch case.
     */
    public static float getMaxSupportedZoomByCamera(CameraType currentType) {
        float maxSupportedZoomX = getMaxSupportedZoomX(currentType);
        if (isTraditionProModeZoom(currentType) || Util.isSampleApk()) {
            return maxSupportedZoomX;
        }
        if (SettingsManager.isBackWideCameraType(currentType)) {
            return getManualBlendingMaxRealZoomX();
        }
        if (SettingsManager.isBackMainCameraType(currentType)) {
            if (ZoomModel.mVirtualTeleEnabled) {
                return 6.0f;
            }
            if (SettingsHelper.isTeleVisibleInKnifeSwitchCase()) {
                return getManualBlendingWideMaxRealZoomX();
            }
            return maxSupportedZoomX;
        } else if (!SettingsManager.isBackTeleCameraType(currentType) || !((isZoomBlendingSupportedMode() && SettingsHelper.isZoomRangeLimited()) || isProModeNumberZoom(currentType) || SettingsHelper.isBackKnifeSwitchCaseWithTele())) {
            return maxSupportedZoomX;
        } else {
            // Turns the blending camera's maximum into the tele camera's own ratio. For example, a
            // blending max of 30 with T 3 gives 10.
            return getMaxSupportedZoomXByBlendingCamera(currentType) / JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.T.ordinal()];
        }
    }

    public static float getMaxSupportedZoomX(CameraType cameraType) {
        // In dual capture the master, slave or front limit key is chosen by role, and any type
        // that is neither master nor slave falls to the front key. Outside dual capture the plain
        // ZOOM_LIMIT_MAX key is used.
        return ((Float) SettingsManager.get(SettingsHelper.isDualCaptureMode() ? SettingsManager.isDualCaptureRearMasterCameraType(cameraType) ? SettingsManager.DUAL_CAPTURE_REAR_MASTER_ZOOM_LIMIT_MAX : cameraType == SettingsManager.getDualCaptureRearSlaveCameraType() ? SettingsManager.DUAL_CAPTURE_REAR_SLAVE_ZOOM_LIMIT_MAX : SettingsManager.DUAL_CAPTURE_FRONT_ZOOM_LIMIT_MAX : SettingsManager.ZOOM_LIMIT_MAX).mValue).floatValue();
    }

    public static float getMaxSupportedZoomXByBlendingCamera(CameraType currentType) {
        String blendingCameraId = SettingsManager.getBackZoomBlendingCamera();
        String cameraId = blendingCameraId;
        // When no blending camera id is set, the input type's own id is used for the
        // characteristic lookups, after a warning is logged.
        if (blendingCameraId == null) {
            cameraId = SettingsManager.getCameraId(currentType);
            Log.w("ZoomHelper", "getMaxSupportedZoomXByBlendingCamera: SAT camera id is null, using input camera id " + cameraId + " instead");
        }
        float maxDigitalZoom = ((Float) SettingsManager.getCameraCharacteristic(cameraId, CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)).floatValue();
        if (!SettingsHelper.isSuperZoomSupported()) {
            return maxDigitalZoom;
        }
        // A missing super-zoom key leaves the level at 0, so the checks below fall back to the
        // digital maximum.
        Float superZoom = (Float) CustomKeyHelper.SUPER_ZOOM_LEVEL.getValue(SettingsManager.getCharacteristics(cameraId), cameraId);
        float superZoomLevel = 0.0f;
        if (superZoom != null) {
            superZoomLevel = superZoom.floatValue();
        }
        if (isArcZoomUI()) {
            return getArcZoomUIMaxZoom(superZoomLevel, maxDigitalZoom);
        }
        // The super-zoom level is used only in the listed modes, and only when it is positive.
        return (isZoomBlendingSupportedPhotoMode() || SettingsHelper.isDualCapturePhotoMode() || SettingsHelper.isSuperNightMode() || isProModeNumberZoom(currentType)) && superZoomLevel > 0.0f ? superZoomLevel : maxDigitalZoom;
    }

    public static float getReciprocal(float value) {
        // Truncates 1 / value down to seven decimal places, so 3 gives 0.3333333.
        return ((float) Math.floor((1.0d / ((double) value)) * 1.0E7d)) / 1.0E7f;
    }

    public static float getTeleExtraValue() {
        // The fallback of 0 leaves showTeleExtra false when the feature is not configured.
        return ((Float) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.ZOOM_TELE_EXTRA, Float.valueOf(0.0f))).floatValue();
    }

    public static float getTeleSegmentMin() {
        // Returns the T segment entry, or 2.0 without a valid segment array.
        return !hasValidBlendingConfig() ? 2.0f : JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.T.ordinal()];
    }

    /**
     * Converts a real ratio into the value shown for that camera type; a null type passes through
     * unchanged. Tele divides by the T segment entry when it exceeds 1, so 6 with T 3 gives 2.
     */
    public static float getUIZoomXMappingManual(float zoomValue, CameraType cameraType) {
        float minRealZoomXMappingTele;
        if (cameraType == null) {
            return zoomValue;
        }
        if (SettingsManager.isBackWideCameraType(cameraType)) {
            minRealZoomXMappingTele = getUIZoomXMappingManualUw(zoomValue);
        } else if (SettingsManager.isBackTeleCameraType(cameraType)) {
            minRealZoomXMappingTele = getTeleSegmentMin();
            if (minRealZoomXMappingTele > 1.0f) {
                zoomValue /= minRealZoomXMappingTele;
            }
            minRealZoomXMappingTele = zoomValue;
        } else if (!shouldDoBackMainZoomMapping(cameraType)) {
            minRealZoomXMappingTele = zoomValue;
        } else {
            minRealZoomXMappingTele = getUIZoomXMappingManualWide(zoomValue);
        }
        return minRealZoomXMappingTele;
    }

    /**
     * The inverse of getManualUwMappingUIZoomX: UI min maps to W, and W minus the interval maps to
     * the UW maximum, clamped to [W, max]. With the same numbers as that method, 0.7 maps back to
     * 2.0 - 1.0 * 0.2 / 0.4 = 1.5.
     */
    public static float getUIZoomXMappingManualUw(float realZoomX) {
        float manualBlendingMinUIZoomX = getManualBlendingMinUIZoomX();
        float manualBlendingUwMaxRealZoomX = getManualBlendingMaxRealZoomX();
        float wideEndX = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.W.ordinal()];
        float blendWideWindowStartX = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.W.ordinal()] - getZoomSwitchDownInterval();
        return Math.max(wideEndX, Math.min(manualBlendingUwMaxRealZoomX - (((manualBlendingUwMaxRealZoomX - wideEndX) * (blendWideWindowStartX - realZoomX)) / (blendWideWindowStartX - manualBlendingMinUIZoomX)), manualBlendingUwMaxRealZoomX));
    }

    /**
     * Maps UI W to W, and T minus the interval to the manual wide maximum, clamped to that range.
     * For example, with W 1, T 3, interval 0.1 and max 3, a UI value of 1.95 gives 3 - 2 * 0.95 /
     * 1.9 = 2.0.
     */
    public static float getUIZoomXMappingManualWide(float realZoomX) {
        float realWideStartX = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.W.ordinal()];
        float blendTeleStartX = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.T.ordinal()] - getZoomSwitchDownInterval();
        float blendWideEndX = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.W.ordinal()];
        float blendTeleEndX = getManualBlendingWideMaxRealZoomX();
        return Math.max(blendWideEndX, Math.min(blendTeleEndX - (((blendTeleEndX - blendWideEndX) * (blendTeleStartX - realZoomX)) / (blendTeleStartX - realWideStartX)), blendTeleEndX));
    }

    public static String getZoomDecimalString(int zoomInt) {
        boolean isUserDebug = Util.USERDEBUG_BUILD;
        LocaleList localeList = LocaleList.getDefault();
        // For the US locale, "#.0" drops the leading zero, so 5 formats as ".5" instead of "0.5";
        // 25 gives "2.5" either way.
        String pattern = Locale.US.equals(localeList.get(0)) ? "#.0" : "0.0";
        return new DecimalFormat(pattern).format(((float) zoomInt) / 10.0f);
    }

    /**
     * Builds a rectangle centered on the active array, with each side scaled by zoom, so the value
     * here is a fraction of the sensor. A 4000x3000 array at 0.5 gives (1000, 750, 3000, 2250),
     * measured from origin 0,0 rather than the array's own left and top. A missing characteristic
     * gives an empty Rect.
     */
    public static Rect getZoomRect(float zoom, CameraType cameraType) {
        Rect activeSensorRect = (Rect) SettingsManager.getCameraCharacteristic(cameraType, CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (activeSensorRect == null) {
            return new Rect();
        }
        float centerXDefault = ((float) activeSensorRect.width()) / 2.0f;
        float centerYDefault = ((float) activeSensorRect.height()) / 2.0f;
        float new_hw = (((float) activeSensorRect.width()) * zoom) / 2.0f;
        float new_hh = (((float) activeSensorRect.height()) * zoom) / 2.0f;
        return new Rect(Math.round(centerXDefault - new_hw), Math.round(centerYDefault - new_hh), Math.round(centerXDefault + new_hw), Math.round(centerYDefault + new_hh));
    }

    public static float getZoomSwitchDownInterval() {
        // This gap is subtracted from the segment boundaries in the mapping methods, so it sets
        // where the blend window opens.
        return (isProModeNumberZoom(SettingsManager.getCurrentCameraType()) || isContinuousKnifeSwitch()) ? 0.01f : 0.1f;
    }

    /**
     * The input is in hundredths. Forcing two decimals shows value / 100, so 125 gives 1.25.
     */
    public static String getZoomValueX(int value, boolean hasX, boolean shouldForce2) {
        int patternResId;
        if (shouldForce2) {
            if (hasX) {
                patternResId = R.string.zoom_pattern_mask_two_decimal;
            } else {
                patternResId = R.string.zoom_pattern_mask_two_decimal_no_X;
            }
            return String.format(CameraApp.sInstance.getString(patternResId), Float.valueOf(((float) value) / 100.0f));
        }
        // Integer division truncates to tenths: 125 becomes 12 and shows 1.2, while 205 becomes
        // 20, which is a whole number and takes the integer pattern as 2.
        int valueTimes10 = value / 10;
        if (valueTimes10 % 10 != 0) {
            if (hasX) {
                patternResId = R.string.zoom_pattern_mask;
            } else {
                patternResId = R.string.zoom_pattern_no_X;
            }
            return String.format(CameraApp.sInstance.getString(patternResId), Float.valueOf(((float) valueTimes10) / 10.0f));
        }
        if (hasX) {
            patternResId = R.string.zoom_pattern_integer_mask;
        } else {
            patternResId = R.string.zoom_pattern_integer_mask_no_X;
        }
        return String.format(CameraApp.sInstance.getString(patternResId), Integer.valueOf(valueTimes10 / 10));
    }

    public static boolean hasValidBlendingConfig() {
        // Valid only when the array has exactly three entries, as every direct W or T index
        // assumes.
        return JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments != null && JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments.length == 3;
    }

    public static boolean isArcZoomUI() {
        // The arc UI needs at least two arc segments.
        return JsonConfig.mDeviceConfigHolder.mArcZoomBarSegments != null && JsonConfig.mDeviceConfigHolder.mArcZoomBarSegments.length > 1;
    }

    /**
     * Blending needs a CLI blending camera and no desktop mode. When only a CLI tele exists
     * without a CLI UW, the answer follows mirror mode alone. Otherwise the mode must support
     * blending and must not be a range-limited video at the CLI video size.
     */
    public static boolean isCliZoomBlendingApplicable() {
        if (!SettingsManager.hasCliZoomBlendingCamera() || CameraApp.sInstance.mDesktopMode) {
            return false;
        }
        if (isCliZoomBlendingOnlyApplicableToMirrorMode()) {
            return SettingsHelper.isMirrorMode();
        }
        boolean isVideoRangeLimited = false;
        if (SettingsHelper.isZoomBlendingVideoMode() && SettingsHelper.isZoomRangeLimited(SettingsHelper.getCliZoomBlendingVideoSize())) {
            isVideoRangeLimited = true;
        }
        return isZoomBlendingSupportedMode() && !isVideoRangeLimited;
    }

    public static boolean isCliZoomBlendingApplicableToVideoMode() {
        return SettingsManager.hasCliZoomBlendingCamera() && !isCliZoomBlendingOnlyApplicableToMirrorMode();
    }

    public static boolean isCliZoomBlendingOnlyApplicableToMirrorMode() {
        return SettingsManager.hasCamera(CameraType.CLI_TELE) && !SettingsManager.hasCliUwCamera();
    }

    public static boolean isContinuousKnifeSwitch() {
        // Every listed condition must hold; any excluded mode or camera turns continuous switching
        // off.
        return isArcZoomUI() && SettingsHelper.isBackKnifeSwitchCase() && !SettingsManager.isCurrentBackMacroCamera() && !SettingsHelper.isProPhotoMode() && !SettingsHelper.isDualCaptureMode() && !SettingsHelper.isZoomDisabledInUltraResMode() && !SettingsHelper.isTiltShiftMode();
    }

    public static boolean isMainCameraOnlyVideoModes() {
        return SettingsHelper.isVideoHDR10Mode() || SettingsHelper.isVideoNightVisionOn() || SettingsHelper.isVstabIhcVideoMode() || SettingsHelper.isPortraitVideoMode();
    }

    public static boolean isProModeNumberZoom(CameraType type) {
        // Needs at least two manual-X entries, a back camera and pro photo mode.
        return (JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX != null && JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX.length >= 2) && SettingsHelper.isBackCameraType(type) && SettingsHelper.isProPhotoMode();
    }

    /**
     * Without a valid segment array the answer is false. Without a tele camera, any ratio at or
     * above W qualifies; with one, the range is [W, T), so with W 1 and T 3, 2.9 is inside and 3.0
     * is not.
     */
    public static boolean isWithinPhysicalBackMainZoomRatioRange(float zoomRatio) {
        boolean withinRange = false;
        if (JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments == null || JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments.length != 3) {
            return false;
        }
        if (!SettingsManager.hasBackTeleCamera()) {
            if (zoomRatio >= JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.W.ordinal()]) {
                withinRange = true;
            }
            return withinRange;
        }
        if (zoomRatio >= JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.W.ordinal()] && zoomRatio < JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[ZoomSegment.T.ordinal()]) {
            withinRange = true;
        }
        return withinRange;
    }

    public static boolean isZoomBlendingSupportedMode() {
        // Motion capture excludes blending whatever the current mode is.
        if (SettingsHelper.isMotionCaptureOn()) {
            return false;
        }
        return zoomBlendingSupportedModes().contains(Integer.valueOf(SettingsHelper.getCurrentMode()));
    }

    public static boolean isZoomBlendingSupportedPhotoMode() {
        return zoomBlendingSupportedPhotoModes().contains(Integer.valueOf(SettingsHelper.getCurrentMode()));
    }

    /**
     * The same bundle goes to both the listener and the Notifier. A state of 3 resets to 1 only in
     * the continuous knife-switch case.
     */
    public static void sendZoomScaleEndEvent(EventListener listener) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ENABLE", false);
        listener.dispatchEvent(new Trigger(Trigger.Event.SCALE, bundle, false));
        if (isContinuousKnifeSwitch()) {
            Notifier.sNotifier.notify(Notifier.TYPE.SCALE, bundle);
            if (isKnifeSwitchState(3)) {
                sKnifeSwitchState = 1;
            }
        }
    }

    public static void sendZoomScaleEvent(float scale, int orientation, boolean recording, CameraType cameraType, CameraType currentCameraType, EventListener listener) {
        Bundle bundle = new Bundle();
        bundle.putFloat("VALUE", scale);
        bundle.putInt("TYPE", 2);
        bundle.putInt("ORIENTATION", orientation);
        bundle.putBoolean("ENABLE", true);
        bundle.putBoolean("VIDEO_RECORDING", recording);
        // In continuous knife switching the bundle carries the current type and is sent to the
        // Notifier before SAME_ID is added to it.
        if (isContinuousKnifeSwitch()) {
            bundle.putParcelable("CAMERA_TYPE", currentCameraType);
            Notifier.sNotifier.notify(Notifier.TYPE.SCALE, bundle);
        } else {
            bundle.putParcelable("CAMERA_TYPE", cameraType);
        }
        // SAME_ID is true when no target type is given or it matches the current one.
        bundle.putBoolean("SAME_ID", cameraType == null || cameraType == currentCameraType);
        listener.dispatchEvent(new Trigger(Trigger.Event.SCALE, bundle, false));
    }

    public static boolean shouldDoBackMainZoomMapping(CameraType cameraType) {
        // True only for a main type while tele is visible in a knife-switch case and virtual tele
        // is off.
        if (SettingsManager.isBackMainCameraType(cameraType) && SettingsHelper.isTeleVisibleInKnifeSwitchCase() && !ZoomModel.mVirtualTeleEnabled) {
            return true;
        }
        return false;
    }

    public static boolean shouldEnableAutoFocusTracking(float zoomRatio, CameraType cameraType) {
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        // With the auto-mode feature off, tracking is always enabled.
        if (!FeaturesUtil.SUPPORT_VIDEO_FOCUS_TRACKING_AUTO_MODE) {
            return true;
        }
        if (SettingsManager.isZoomBlendingCameraType(cameraType) || SettingsManager.isBackMainCameraType(cameraType)) {
            return zoomRatio >= 0.2f;
        } else if (!SettingsManager.isBackTeleCameraType(cameraType)) {
            return zoomRatio >= 0.2f;
        } else {
            // Reads segment index 2 directly. A nonzero entry makes the threshold entry / 5,
            // strictly exceeded, so 3 needs more than 0.6; a zero entry falls back to at least
            // 0.5.
            float teleBlendingSegmentMin = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments[2];
            if (teleBlendingSegmentMin != 0.0f) {
                return zoomRatio > 1.0f / (5.0f / teleBlendingSegmentMin);
            }
            return zoomRatio >= 0.5f;
        }
    }

    public static boolean showMain2x() {
        // Motion capture hides the toggle before any other check runs.
        if (SettingsHelper.isEnableMotionCapture()) {
            return false;
        }
        return FeaturesUtil.SUPPORT_MAIN_2X_TOGGLE && SettingsManager.isCurrentBackFacing() && (SettingsHelper.isPhotoMode() || SettingsHelper.isVideoMode());
    }

    public static boolean showTeleExtra() {
        // Needs a positive tele-extra value, a back-facing camera, and photo or video mode.
        return getTeleExtraValue() > 0.0f && SettingsManager.isCurrentBackFacing() && (SettingsHelper.isPhotoMode() || SettingsHelper.isVideoMode());
    }

    public static Rect updateZoomToSettings(float value, CameraType currentCameraType) {
        boolean equals;
        Rect zoomRect = getZoomRect(value, currentCameraType);
        // Dual capture sends the master to ZOOM_CROP_REGION. Otherwise an RR group sends the slave
        // there and ungrouped cases send the current type; every other type writes
        // ZOOM_CROP_REGION_SLV.
        if (SettingsHelper.isDualCaptureMode()) {
            equals = currentCameraType == SettingsManager.getDualCaptureRearMasterCameraType();
        } else {
            equals = !SettingsManager.isDualCaptureCameraGroupRR() ? currentCameraType == SettingsManager.getCurrentCameraType() : currentCameraType == SettingsManager.getDualCaptureRearSlaveCameraType();
        }
        SettingsManager.set(equals ? SettingsManager.ZOOM_CROP_REGION : SettingsManager.ZOOM_CROP_REGION_SLV, zoomRect);
        // Chooses the zoom key by the same role rules as getMaxSupportedZoomX, so the limits and
        // values stay paired.
        SettingsManager.set(SettingsHelper.isDualCaptureMode() ? SettingsManager.isDualCaptureRearMasterCameraType(currentCameraType) ? SettingsManager.DUAL_CAPTURE_REAR_MASTER_ZOOM : currentCameraType == SettingsManager.getDualCaptureRearSlaveCameraType() ? SettingsManager.DUAL_CAPTURE_REAR_SLAVE_ZOOM : SettingsManager.DUAL_CAPTURE_FRONT_ZOOM : SettingsManager.ZOOM, Float.valueOf(value));
        // Portrait lens and portrait video modes also store the value under their own keys.
        if (SettingsHelper.isPortraitLensMode()) {
            SettingsManager.set(SettingsManager.PORTRAIT_LENS_ZOOM, Float.valueOf(value));
        }
        if (SettingsHelper.isPortraitVideoMode()) {
            SettingsManager.set(SettingsManager.VOIDE_PORTRAIT_ZOOM, Float.valueOf(value));
        }
        return zoomRect;
    }

    public static ArrayList<Integer> zoomBlendingSupportedModes() {
        // The photo list is built fresh on each call, so adding the video modes here never changes
        // it for other callers.
        ArrayList<Integer> supportedModes = zoomBlendingSupportedPhotoModes();
        if (SettingsHelper.isZoomBlendingVideoSupported()) {
            supportedModes.add(1);
            supportedModes.add(13);
            supportedModes.add(36);
        }
        return supportedModes;
    }

    public static ArrayList<Integer> zoomBlendingSupportedPhotoModes() {
        // Returns a new mutable list each time, so callers may add to it.
        return new ArrayList<Integer>(Arrays.asList(new Integer[]{0, 19, 12, 39, 40, 48}));
    }
}
