package com.motorola.camera.settings;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;
import android.util.Size;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera.utility.PortraitLensUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import kotlin.io.ExceptionsKt;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helper to do the camera settings related stuff
 */
public abstract class SettingsHelper {

    /**
     * Get the hardware level of the camera
     */
    public static int getHardwareLevel() {
        return SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
    }

    public static Size getCodecVideoSize() {
        Point displaySize = DisplayMetricsHelper.getMainDisplayRealSize();
        boolean isFhdSupported = false;
        // Scans the allowed values for the current camera type and stops at the first one whose
        // video size equals FHD.
        for (Object videoFormat : SettingsManager.get(SettingsManager.VIDEO_SIZE)
                .getAllowedSupportedValues(SettingsManager.getCurrentCameraType())) {
            if (Objects.equals(((VideoFormat) videoFormat).mVideoSize, VideoFormat.FHD)) {
                isFhdSupported = true;
                break;
            }
        }
        // Picks HD when the display's real width is below FHD's height, or when FHD is not among
        // the allowed video sizes for the current camera type; only then is FHD used.
        if (displaySize.x < VideoFormat.FHD.getHeight() || !isFhdSupported) {
            return VideoFormat.HD;
        } else {
            return VideoFormat.FHD;
        }
    }

    /**
     * Get dual camera mode by current camera mode.
     */
    public static int getDualCameraModeByMode(int mode) {
        // Only modes 6 and 16 map to a dual camera mode; each has one value with a back slave
        // camera and another without. Every other mode gives 0.
        switch (mode) {
            case 6:
                return SettingsManager.hasBackSlaveCamera() ? 2 : 7;
            case 16:
                return SettingsManager.hasBackSlaveCamera() ? 4 : 8;
        }
        return 0;
    }

    /**
     * Get dual capture sensor combination
     * @return null if not configured.
     */
    public static HashMap<Integer, String> getDualCaptureSensorCombination() {
        JSONArray list = AppFeatures.LazyLoader.INSTANCE.getArray(
                AppFeatures.Feature.DUAL_CAPTURE_SENSOR_COMBINATION);
        if (list == null) {
            return null;
        }
        HashMap<Integer, String> hashMap = new HashMap<>();
        try {
            for (int i = 0; i < list.length(); i++) {
                // Each entry must be an "id:name" string. A missing colon makes mapping[1] throw
                // ArrayIndexOutOfBoundsException, and a non-numeric id throws
                // NumberFormatException; neither is caught here.
                final String[] mapping = list.getString(i).split(":");
                hashMap.put(Integer.parseInt(mapping[0]), mapping[1]);
            }
        } catch (JSONException e) {
            Log.e("SettingsHelper", e.getMessage(), e);
        }
        return hashMap;
    }

    /** Get the tapped doc points */
    public static ArrayList<Integer> getDocPoints() {
        ArrayList<Integer> pointList = new ArrayList<>();
        Setting setting = SettingsManager.get(SettingsManager.DOC_POINTS);
        // A setting value whose x is not positive means no points have been tapped, so an empty
        // list is returned. The allowed values are then never read.
        if (!(((Point) setting.mValue).x > 0)) {
            return pointList;
        }
        List<Point> allowed = (List<Point>) setting.getAllowedValues();
        // The list is flattened to x0, y0, x1, y1 and so on, so callers read it in pairs.
        for (Point point : allowed) {
            pointList.add(point.x);
            pointList.add(point.y);
        }
        return pointList;
    }

    /**
     * Get initial preview max count for FPS measurement if debug option is
     * enabled.
     */
    public static int getInitialPreviewMaxCount() {
        // Returns 0 unless KPI debugging is on, which turns the FPS preview measurement off.
        return Util.KPI_DEBUG ? ((Integer) SettingsManager.get(
                SettingsManager.DEBUG_INITIAL_PREVIEW_MAX_COUNT).mValue)
                .intValue() : 0;
    }

    /** A util to get current mode */
    public static int getCurrentMode() {
        return (Integer) SettingsManager.get(
                SettingsManager.MODE).mValue;
    }

    /**
     * Get jpeg thumbnail size.
     * @return the first available thumbnail size that matches the aspect ratio
     *         of the current picture or video snapshot size, else the first
     *         available one.
     */
    public static Size getJpegThumbnailSize() {
        Size size;
        int mode = getCurrentMode();
        // In video modes the thumbnail follows the snapshot size derived from the video size, not
        // the picture size setting.
        if (isVideoTypeMode(mode)) {
            VideoFormat videoSize = ((VideoFormat) SettingsManager.get(
                    SettingsManager.VIDEO_SIZE).mValue);
            size = VideoHelper.getSnapshotSize(videoSize.mVideoSize,
                    SettingsManager.getCurrentCameraType());
        } else {
            size = ((Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue);
        }

            //Get Available thumbnail sizes from camera characteristics.
        Size[] sizes = SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);

        float aspectRatio = PreviewSize.getSupportedAspectRatio(size).getTrueAspectRatio();

        // Zero-sized entries are skipped. A 0x0 entry marks "no thumbnail" in camera2, and its
        // aspect ratio cannot be computed.
        for (Size thumbnailSize : sizes) {
            if (thumbnailSize.getWidth() != 0 && thumbnailSize.getHeight() != 0
                    && ExceptionsKt.isSameAspectRatio(
                    new PreviewSize(thumbnailSize).getTrueAspectRatio(), aspectRatio)) {
                return thumbnailSize;
            }
        }

        // Falls back to the first listed size when nothing matches the aspect ratio. An empty
        // array would throw here.
        return sizes[0];
    }

    /**
     * Get limited size for EIS and LDC
     * @param maxSize, max preview width * height for EIS or LDC.
     * @param sizes, candidate sizes.
     * @return limited size
     */
    public static Size getLimitedSize(int maxSize, List<Size> sizes) {
        // Starts from DEFAULT_SIZE, so a candidate must be wider than the default to be picked. If
        // none qualifies, the default is returned unchanged.
        Size size = SettingsManager.DEFAULT_SIZE;
        if (sizes != null) {
            for (Size s : sizes) {
                // Only standard aspect ratio candidates are considered.
                if (!PreviewSize.isAspectRatio(new PreviewSize(s),
                        PreviewSize.AspectRatio.STANDARD
                )) {
                    continue;
                }
                // Keeps the widest standard size whose pixel count is strictly below maxSize. For
                // example, with maxSize 2,100,000, 1920x1080 (2,073,600) qualifies, but a size
                // equal to maxSize does not.
                if ((s.getWidth() > size.getWidth()) && (s.getWidth()
                        * s.getHeight() < maxSize)) {
                    size = s;
                }
            }
        }
        return size;
    }

    /**
     * Get supported photo size list of high resolution mode
     */
    public static ArrayList<Size> getPhotoModeHighResSizes(String cameraId) {
        // When smart high-res is disabled by a feature flag, the method reports "unsupported" as
        // null rather than an empty list.
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_SMART_HIGH_RES)) {
            return null;
        }
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        int[] sizes = CustomKeyHelper.QCFA_PHOTO_MODE_HIGH_RES_SIZES_KEY.getValue(characteristics,
                cameraId);
        if (sizes == null) {
            return null;
        }
        ArrayList<Size> supportedList = new ArrayList<>();
            // The vendor key holds flat width,height pairs. An odd trailing value is ignored
            // because of the integer division.
            for (int i = 0; i < sizes.length / 2; i++) {
                supportedList.add(new Size(sizes[2 * i], sizes[2 * i + 1]));
        }
        return supportedList;
    }

    /**
     * Returns null both for a null camera id and when the upscale key is absent; otherwise it
     * reads width,height pairs the same way as the other size lists.
     */
    public static ArrayList<Size> getPhotoScaleSizes(String cameraId) {
        if (cameraId == null) {
            return null;
        }
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        int[] sizes = CustomKeyHelper.PHOTO_UPSCALE_SIZES_KEY.getValue(characteristics, cameraId);
        if (sizes == null) {
            return null;
        }
        ArrayList<Size> supportedList = new ArrayList<>();
        for (int i = 0; i < sizes.length / 2; i++) {
            supportedList.add(new Size(sizes[2 * i], sizes[2 * i + 1]));
        }
        return supportedList;
    }

    /**
     * Get supported binning size.
     */
    public static Size getQcfaBinningSize(String cameraId) {
        // Resolution order: the first scale size, then the binning size key, then the V2 max
        // input/output size. The first one present wins, and null means none is configured.
        ArrayList<Size> photoScaleSizes = getPhotoScaleSizes(cameraId);
        if (photoScaleSizes != null && !photoScaleSizes.isEmpty()) {
            return photoScaleSizes.get(0);
        }
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        int[] sizes = CustomKeyHelper.QCFA_BINNING_SIZE_KEY.getValue(characteristics, cameraId);
        if (sizes != null) {
            // Only the first two ints are read, as width then height.
            return new Size(sizes[0], sizes[1]);
        }
        characteristics = SettingsManager.getCharacteristics(cameraId);
        sizes = CustomKeyHelper.QCFA_V2_MAX_INPUT_OUTPUT_SIZE_KEY.getValue(
                characteristics, cameraId);
        return sizes != null ? new Size(sizes[0], sizes[1]) : null;
    }

    /**
     * Get supported QCFA high resolution size list
     */
    public static ArrayList<Size> getQcfaHighResolutionSizes(String cameraId) {
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        // Hardware QCFA sensors publish their high-res sizes under the V2 key; others use the
        // legacy key.
        int[] sizes = isHwQcfa(cameraId)
                ? CustomKeyHelper.QCFA_V2_HIGH_RESOLUTION_SIZES_KEY
                .getValue(characteristics, cameraId)
                : CustomKeyHelper.QCFA_HIGH_RESOLUTION_SIZES_KEY
                        .getValue(characteristics, cameraId);
        if (sizes == null) {
            return null;
        }

        ArrayList<Size> supportedList = new ArrayList<>();
            for (int i = 0; i < sizes.length / 2; i++) {
                supportedList.add(new Size(sizes[2 * i], sizes[2 * i + 1]));
        }
        return supportedList;
    }

    /**
     * Get image format for QCFA raw capture mode
     */
    public static int getQcfaRawImageFormat() {
        /*
         * Check if its legacy qcfa or new qcfa?
         * And return Raw10 if its old qcfa otherwise we return raw sensor
         * for new qcfa.
         */
        String cameraId = SettingsManager.getCurrentCameraId();
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);

        boolean isLegacyQcfa = false;
        if (characteristics != null) {
            Integer mQcfaValue = CustomKeyHelper.QCFA_VENDOR_KEY.getValue(characteristics,
                                                                            cameraId);
            // Vendor key value of "1" identifies its a legacy Qcfa for sensor drivers.
            isLegacyQcfa = mQcfaValue != null && mQcfaValue == 1;
        }

        // RAW10 is used only when the vendor key equals 1. Missing characteristics or a missing
        // key both lead to RAW_SENSOR.
        return isLegacyQcfa ? ImageFormat.RAW10 : ImageFormat.RAW_SENSOR;
    }

    /** Return the dimension of a qcfa format */
    public static Size getQcfaSize(String cameraId) {
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        // Get qcfa full size
        int[] sizes = isHwQcfa(cameraId)
                ? CustomKeyHelper.QCFA_V2_DIMENSION_KEY
                .getValue(characteristics, cameraId)
                : CustomKeyHelper.QCFA_DIMENSION_KEY.getValue(characteristics, cameraId);
        return sizes != null ? new Size(sizes[0], sizes[1]) : null;
    }

    /**
     * Get PIP zoom ratio
     */
    public static int getPipZoomRatio() {
        Integer zoomRatio = SettingsManager
                .getCameraCharacteristic(CustomKeyHelper.MOT_PIP_ZOOM_RATIO_KEY);
        if (zoomRatio != null) {
            return zoomRatio;
        }
        // Default to 6
        return 6;
    }

    /**
     * Get the default portrait lens option from the configured focal length.
     */
    public static PortraitLensUtil.FocalSegment getPortraitLensDefaultOption() {
        int focalLength = (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.PORTRAIT_LENS_DEFAULT_OPTION, 0);
        // The configured focal length in millimetres selects a segment. Any unlisted value,
        // including the default of 0, gives STANDARD.
        switch (focalLength) {
            case 24:
                return PortraitLensUtil.FocalSegment.ORIGINAL;
            case 35:
                return PortraitLensUtil.FocalSegment.WIDE;
            case 85:
                return PortraitLensUtil.FocalSegment.CLOSE_UP;
            default:
                return PortraitLensUtil.FocalSegment.STANDARD;
        }
    }

    /** @return {@link Scene} setting, chosen by the ordinal of the scene type */
    public static SettingsManager.Key getSceneOptInKey(Scene scene) {
        SettingsManager.Key sceneKey;
        if (scene == null) {
            sceneKey = SettingsManager.AI_SCENE_SUGGESTION_NONE;
        } else {
            // The mapping depends on the enum's declaration order. Reordering the scene type enum
            // silently changes which key is returned.
            switch (scene.getSceneType().ordinal()) {
                case 7:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_PORTRAIT;
                    break;
                case 16:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_GROUPSHOT;
                    break;
                case 8:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_NIGHT;
                    break;
                case 13:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_MACRO;
                    break;
                case 15:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_PHOTO;
                    break;
                default:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_NONE;
            }
        }
        return sceneKey;
    }

    /** @return {@link Scene} setting, chosen by the ordinal of the scene type */
    public static SettingsManager.Key getSceneAdjustmentSetting(Scene scene) {
        SettingsManager.Key sceneSettingKey = null;
        // Unlike the opt-in lookup, a null scene throws here. Unmapped ordinals return null, so
        // callers must handle a null key.
        switch (scene.getSceneType().ordinal()) {
            case 1:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_FOOD;
                break;
            case 2:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_TEXT;
                break;
            case 3:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_PET_STILL;
                break;
            case 4:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_PET_MOTION;
                break;
            case 5:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_TODDLER_STILL;
                break;
            case 6:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_TODDLER_MOTION;
                break;
            case 10:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_SUNSET_SUNRISE;
                break;
            case 14:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_BLUESKY;
                break;
            case 11:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_MOON;
                break;
            case 9:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_HOLIDAY_LIGHTS;
                break;
            case 12:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_FIREWORKS;
                break;
            case 19:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_FLOWER;
                break;
            case 20:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_GREENERY;
                break;
            // Ordinal 16 returns a suggestion key rather than an adjustment key, and ordinals 13
            // and 15 share the macro adjustment key.
            case 16:
                sceneSettingKey = SettingsManager.AI_SCENE_SUGGESTION_GROUPSHOT;
                break;
            case 13:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_MACRO;
                break;
            case 15:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_MACRO;
                break;
            default:
                // Nothing
        }
        return sceneSettingKey;
    }

    /**
     * Get screen brightness adjustment offset.
     */
    public static float getScreenBrightnessAdjustmentOffset() {
        return (Float) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.SCREEN_BRIGHTNESS_ADJUSTMENT_OFFSET, 0.2F);
    }

    /**
     * Get secondary portrait photo size width
     */
    public static int getSecondaryPortraitPhotoSizeWidth() {
        return (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.SEC_PORTRAIT_PHOTO_SIZE_WIDTH, 0);
    }

    /**
     * Get selfie Auto fov switch zoom value.
     */
    public static float getSelfieFovSwitchValue() {
        float value = (Float) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.SELFIE_FOV_SWITCH, 0.0F);
        // A value of 0 means "not configured", and the general auto FOV switch value is used
        // instead. That value may itself be 0.
        if (value == 0.f) {
            /*
             * Try using auto fov switch value if no selfie auto fov switch
             * defined.
             */
            return (Float) AppFeatures.LazyLoader.INSTANCE
                    .getValue(AppFeatures.Feature.AUTO_FOV_SWITCH, 0.0F);
        }
        return value;
    }

    public static Set<String> getPendingMediaUris() {
        Setting setting = SettingsManager.get(SettingsManager.PENDING_MEDIA_URIS);
        // The persisted value is re-read before use, so the result reflects storage rather than
        // any stale in-memory value.
        setting.mPersistBehavior.performRead(setting);
        return Arrays.stream(((String[]) setting.mValue))
                .collect(Collectors.toSet());
    }

    public static int getQuickViewDisplayMode(boolean isMirror) {
        // 1000 is returned whenever mirror mode is off or unsupported, and also when the stored
        // mode is 0.
        if (!isMirror || !SettingsHelper.isCliMirrorSupported()) {
            return 1000;
        }
        Setting setting = SettingsManager.get(SettingsManager.QUICK_VIEW_DISPLAY_MODE);
        setting.mPersistBehavior.performRead(setting);
        int displayMode = (Integer) setting.mValue;
        return (displayMode == 0) ? 1000 : displayMode;
    }

    public static float getMirrorModeMaxZoom() {
        return (Float) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.CLI_MIRROR_MAX_ZOOM, 3.0F);
    }

    public static int getThumbnailJpegQuality() {
        Setting thumbnailQualitySetting = SettingsManager.get(SettingsManager.THUMBNAIL_JPEG_QUALITY);
        return (Integer) thumbnailQualitySetting.mValue;
    }

    public static int getJpegQuality() {
        Setting jpegQualitySetting = SettingsManager.get(SettingsManager.JPEG_QUALITY);
        return (Integer) jpegQualitySetting.mValue;
    }

    public static CameraType getMainPhysicalCameraType(CameraType cameraType) {
        Map<SettingsManager.PhysicalRole, CameraType> map;
        // Returns null when the logical camera type has no physical camera map. The lookup may
        // also yield null when the map has no MAIN role.
        map = (Map<SettingsManager.PhysicalRole, CameraType>)
                SettingsManager.LazyLoader.INSTANCE.mPhysicalCameraMap.get(cameraType);
        if (map != null) {
            return map.get(SettingsManager.PhysicalRole.MAIN);
        }
        return null;
    }

    public static String getMainPhysicalCameraId() {
        CameraType cameraType =
                getMainPhysicalCameraType(SettingsManager.getCurrentCameraType());
        return SettingsManager.getCameraId(cameraType);
    }

    public static long getFastCaptureTimeForNVMode() {
        return ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.FAST_CAPTURE_FOR_NV_MODE, 0)).intValue();
    }

    public static int getVideoNVMaxFpsSupported() {
        final CameraType backCameraType = CameraType.BACK_MAIN;
        String backCameraId = SettingsManager.getCameraId(backCameraType);
        final CameraCharacteristics backCameraChars = SettingsManager.
                getCharacteristics(backCameraType);
        Integer maxfps = (Integer) CustomKeyHelper.VIDEO_NIGHT_VISION_JIGAN_MAX_FPS_KEY.
                getValue(backCameraChars, backCameraId);
        // Falls back to 30 fps when the back main camera does not report a night vision maximum.
        if (maxfps != null)
            return maxfps;
         //If max fps is not set in driver then hardcode default to 30 fps
         return 30;
    }

    public static Object getPersistPictureSize(Setting setting, CameraType cameraType) {
        // In any of these restricted modes the current in-memory value is kept, and the persisted
        // per-camera picture size is not loaded.
        if (isHighMPRemosaicFamilyMode()
                || isHighResInPhotoModeEnabledForKnifeSwitchCase()
                || isStandardAspectRatioMode(getCurrentMode(), cameraType, false)
                || isFileFormatRaw()
                || shouldLimitNightSize() || shouldLimitPortraitSize())
                return setting.mValue;

        // A missing persisted value falls back to the setting's default, not to its current value.
        Object value = setting.mPersistBehavior.load(cameraType, setting, setting.mValue);
        return value != null ? value : setting.mDefaultValue;
    }

}
