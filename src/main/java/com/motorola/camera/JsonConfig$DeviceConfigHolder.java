package com.motorola.camera;

import com.motorola.camera.settings.CameraType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Container class for holding various device parameters.
 */
public final class JsonConfig$DeviceConfigHolder {
    /**
     * Builds a one-line dump of most of the configuration for logging. Several fields are left
     * out, including the gralloc flags, the frame-skip counts, the zoom override, the snapshot
     * intervals, the job maps, the fallback settings, the in-sensor crop data and the gyro delay.
     * Changes to those fields will not show up here.
     */
    @Override
    public final String toString() {
        // Array fields go through Arrays.toString, which prints "null" for a null array. The
        // HashSet fields call toArray() first, so a null set throws NullPointerException here.
        // Those seven sets must be non-null, even if empty, for this method to work. Maps and the
        // JSONArray are joined through string concatenation, which prints "null" for a null
        // reference. Some labels have no "=" before their value, so the value follows the name
        // directly.
        return "DeviceConfigHolder{" +
                "mNormalConfigInputBufferCnt=" + Arrays.toString(mNormalConfigInputBufferCnt) +
                ", mNormalConfigOutputBufferCnt=" + Arrays
                .toString(mNormalConfigOutputBufferCnt) +
                ", mDualConfigInputBufferCnt=" + Arrays.toString(mDualConfigInputBufferCnt) +
                ", mDualConfigOutputBufferCnt=" + Arrays.toString(mDualConfigOutputBufferCnt) +
                ", mDepthDualConfigInputBufferCnt=" + Arrays
                .toString(mDepthDualConfigInputBufferCnt) +
                ", mDepthDualConfigOutputBufferCnt=" + Arrays
                .toString(mDepthDualConfigOutputBufferCnt) +
                ", mZslDepthDualConfigInputBufferCnt=" + Arrays
                .toString(mZslDepthDualConfigInputBufferCnt) +
                ", mZslDepthDualConfigOutputBufferCnt=" + Arrays
                .toString(mZslDepthDualConfigOutputBufferCnt) +
                ", mSingeConfigMaxJobCnt=" + Arrays.toString(mSingleConfigMaxJobCnt) +
                ", mDualConfigMaxJobCnt=" + Arrays.toString(mDualConfigMaxJobCnt) +
                ", mSingleConfigNormalOverrideJobCnt=" + Arrays
                .toString(mSingleConfigNormalOverrideJobCnt) +
                ", mSingleConfigSpecialOverrideJobCnt=" + Arrays
                .toString(mSingleConfigSpecialOverrideJobCnt) +
                ", mSingleSlipConfigMaxJobCnt=" + Arrays.toString(mSingleSlipConfigMaxJobCnt) +
                ", mDualDepthConfigMaxJobCnt=" + Arrays.toString(mDualDepthConfigMaxJobCnt) +
                ", m3ATimeoutFrames=" + m3ATimeoutFrames +
                ", mFocusTimeoutDurationFlash=" + mFocusTimeoutDurationFlash +
                ", mGainOnlyQcfaDecision=" + mGainOnlyQcfaDecision +
                ", mAnalogGainThreshold=" + mAnalogGainThreshold +
                ", mToHighResRgThreshold=" + mToHighResRgThreshold +
                ", mToNormalResRgThreshold=" + mToNormalResRgThreshold +
                ", mToUltraResReminderRgThreshold=" + mUltraResReminderRgThreshold +
                ", mSingleSessionRemosaicEstimate=" + Arrays.toString(mSingleSessionRemosaicEstimate) +
                ", mNonSingleSessionRemosaicEstimate=" + mNonSingleSessionRemosaicEstimate +
                ", mQcfaFastCaptureUITimeout=" + mQcfaFastCaptureUITimeout +
                ", mPreviewRateLimitDefault" +
                Arrays.toString(mPreviewRateLimitDefault) +
                ", mPreviewRateLimitLvl1" +
                Arrays.toString(mPreviewRateLimitLvl1) +
                ", mPreviewRateLimitLvl2" +
                Arrays.toString(mPreviewRateLimitLvl2) +
                ", mPreviewRateDepthLimit" +
                Arrays.toString(mPreviewRateDepthLimit) +
                ", mPreviewRateMotionLimit" +
                Arrays.toString(mPreviewRateMotionLimit) +
                ", mMaxMultishotRates" +
                Arrays.toString(mMaxMultishotRates) +
                ", mMaxMultishotRatesLvl1" +
                Arrays.toString(mMaxMultishotRatesLvl1) +
                ", mLowMemKillSizeMb" +
                Arrays.toString(mLowMemKillSizeMb) +
                ", mExtraFreeMemSizeMb" +
                Arrays.toString(mExtraFreeMemSizeMb) +
                ", mZoomBlendingSegments" +
                Arrays.toString(mZoomBlendingSegments) +
                ", mZoomBlendingManualX" +
                Arrays.toString(mZoomBlendingManualX) +
                ", mArcZoomBarSegments" +
                Arrays.toString(mArcZoomBarSegments) +
                ", mNonBasicModesZoomRatio" +
                mNonBasicModesMaxZoomRatio +
                ", mUseAppShutterControl=" + mUseAppShutterControl +
                ", mFlashColor=" + mFlashColor +
                ", mFlashAlpha=" + mFlashAlpha +
                ", mFlashTorchEnable=" + mFlashTorchEnable +
                ", mFlashLuxRange=" + Arrays.toString(mFlashLuxRange) +
                ", mFlashCctTable=" + mFlashCctTable +
                ", mFlashAwbSpeed=" + mFlashAwbSpeed +
                ", mSceneDetectionPlatform=" + mSceneDetectionPlatform +
                ", mSkinToneDetectionEnabled=" + mSkinToneDetectionEnabled +
                ", mSkinToneCountryMapping=" + mSkinToneCountryMapping +
                ", mSkinToneSkuMapping=" + mSkinToneSkuMapping +
                ", mMotoFlashTuningEnable=" + Arrays.toString(mMotoFlashTuningEnable) +
                ", mUseCustomNoiseReduction=" + Arrays.toString(mUseCustomNoiseReduction) +
                ", mOfflineReprocEnabled=" + Arrays.toString(mOfflineReprocEnabled) +
                ", mSuperRemosaicTriggers="  + Arrays.toString(mSuperRemosaicTriggers) +
                ", mDepthSystemCalibrationDevices=" + Arrays.toString(mDepthSystemCalibrationDevices) +
                ", mCameraTypes=" + Arrays.toString(mCameraTypes) +
                ", mCameraMappings=" + Arrays.toString(mCameraMappings) +
                ", mDisableAppZslScenes=" + Arrays.toString(mDisableAppZslScenes.toArray()) +
                ", mDisableHalZslModes=" + Arrays.toString(mDisableHalZslModes.toArray()) +
                ", mCustomizedHalZslModes=" + Arrays.toString(mCustomizedHalZslModes.toArray()) +
                ", mCoreRawStreamModes=" + Arrays.toString(mCoreRawStreamModes.toArray()) +
                ", mExtraRawStreamModes=" + Arrays.toString(mExtraRawStreamModes.toArray()) +
                ", mEarlyReprocScenes=" + Arrays.toString(mEarlyReprocScenes.toArray()) +
                ", mMcfSlowCaptureModes=" + Arrays.toString(mMcfSlowCaptureModes.toArray()) +
                ", mPanoDistortions=" + Arrays.toString(mPanoDistortions) +
                ", mPanoExpAdj=" + mPanoExpAdj +
                ", mPanoMaxGain=" + mPanoMaxGain +
                ", mPanoNoiseReductionLevel=" + mPanoNoiseReductionLevel +
                ", mPanoRotationRatio=" + mPanoRotationRatio +
                ", mDisplayCutoutsCoordinates=" + mDisplayCutoutsCoordinates +
                ", mDisplayCutoutConfigs=" + Arrays.toString(mDisplayCutoutConfigs) +
                ", mQuickCaptureVibrationConfigs=" + Arrays.toString(mQuickCaptureVibrationConfigs) +
                ", mTorchControlEnable=" + Arrays.toString(mTorchControlEnable) +
                ", mBarcodeDetectionEnabled=" + Arrays.toString(mBarcodeDetectionEnabled) +
                ", mBarcodeTimeBetweenScans=" + Arrays.toString(mBarcodeTimeBetweenScans) +
                ", mEngineMfnrEstimate =" + mEngineMfnrEstimate +
                ", mGestureRemoveDelay=" +mGestureRemoveDelay +
                ", mSuperSlowMotionLowLightThreshold=" + mSuperSlowMotionLowLightThreshold +
                ", mSuperSlowMotionLib=" + mSuperSlowMotionLib +
                ", mStarTrailsLib=" + mStarTrailsLib +
                ", mSlideScanConfigs=" +
                Arrays.toString(mSlideScanConfigs) +
                ", mPortraitLens=" + mPortraitLens +
                ", mPortraitLensCameraType=" + Arrays.toString(mPortraitLensCameraType) +
                ", mPortraitLensZoomValue=" + Arrays.toString(mPortraitLensZoomValue) +
                ", mPortraitLensBlurLevel=" + Arrays.toString(mPortraitLensBlurLevel) +
                ", mZoomModeSwitchGains=" + Arrays.toString(mZoomModeSwitchGains) +
                ", mDualCalibrationDataVendor=" + mDualCalibrationDataVendor +
                ", mThumbnailJpegQuality=" + mThumbnailJpegQuality +
                '}';
    }

    /**
     * Only the field reference is final. The array contents can still be changed through any
     * reference to the array passed into the constructor.
     */
    public final int[] mNormalConfigInputBufferCnt;

    public final int[] mNormalConfigOutputBufferCnt;

    public final int[] mDualConfigInputBufferCnt;

    public final int[] mDualConfigOutputBufferCnt;

    public final int[] mDepthDualConfigInputBufferCnt;

    public final int[] mDepthDualConfigOutputBufferCnt;

    public final int[] mZslDepthDualConfigInputBufferCnt;

    public final int[] mZslDepthDualConfigOutputBufferCnt;

    /**
     * Kept but not printed by toString.
     */
    public final String[] mGrallocUsageFlags;

    public final int[] mFullFrameSkipPatternCnt;

    public final int[] mSingleConfigMaxJobCnt;

    public final int[] mSingleConfigNormalOverrideJobCnt;

    public final int[] mSingleConfigSpecialOverrideJobCnt;

    public final int[] mSingleSlipConfigMaxJobCnt;

    public final int[] mDualConfigMaxJobCnt;

    public final int[] mDualDepthConfigMaxJobCnt;

    /**
     * Raw List holding whatever the caller passed in. It is not printed by toString.
     */
    public final List mZoomOverride;

    public final int m3ATimeoutFrames;

    public final int mFocusTimeoutDurationFlash;

    public final int mSetRepeatingSendErrorDelay;

    public final boolean mGainOnlyQcfaDecision;

    public final float mAnalogGainThreshold;

    public final float mToHighResRgThreshold;

    public final float mToNormalResRgThreshold;

    /**
     * Printed in toString under the label mToUltraResReminderRgThreshold.
     */
    public final float mUltraResReminderRgThreshold;

    /**
     * Remosaic duration estimates for single session.
     */
    public final long[] mSingleSessionRemosaicEstimate;

    /**
     * Unlike the single-session estimate above, this is one value rather than an array.
     */
    public final long mNonSingleSessionRemosaicEstimate;

    public final long mQcfaFastCaptureUITimeout;

    public final int[] mPreviewRateLimitDefault;

    public final int[] mPreviewRateLimitLvl1;

    public final int[] mPreviewRateLimitLvl2;

    public final int[] mPreviewRateDepthLimit;

    public final int[] mPreviewRateMotionLimit;

    public final float[] mMaxMultishotRates;

    public final float[] mMaxMultishotRatesLvl1;

    public final int[] mLowMemKillSizeMb;

    public final int[] mExtraFreeMemSizeMb;

    public final float[] mZoomBlendingSegments;

    public final float[] mZoomBlendingManualX;

    public final float[] mArcZoomBarSegments;

    /**
     * Printed in toString under the label mNonBasicModesZoomRatio, without an "=".
     */
    public final float mNonBasicModesMaxZoomRatio;

    public final Map mSnapShotMinInterval;

    public final Map mHighResSnapShotMinInterval;

    public final boolean mUseAppShutterControl;

    public final boolean[] mUseHighResolutionOutput;

    public final String mFlashColor;

    public final float mFlashAlpha;

    public final boolean mFlashTorchEnable;

    public final float[] mFlashLuxRange;

    public final String mFlashCctTable;

    public final float mFlashAwbSpeed;

    public final boolean[] mUseHQPreview;

    public final String mSceneDetectionPlatform;

    public final boolean mSkinToneDetectionEnabled;

    public final Map mSkinToneCountryMapping;

    public final Map mSkinToneSkuMapping;

    public final boolean[] mMotoFlashTuningEnable;

    public final boolean[] mUseCustomNoiseReduction;

    public final boolean[] mOfflineReprocEnabled;

    public final float[] mSuperRemosaicTriggers;

    public final CameraType[] mDepthSystemCalibrationDevices;

    public final CameraType[] mCameraTypes;

    public final JsonConfig$CameraMapping[] mCameraMappings;

    /**
     * The HashSet fields below are read with toArray() in toString, so none of them may be null.
     */
    public final HashSet mDisableAppZslScenes;

    public final HashSet mDisableHalZslModes;

    public final HashSet mCustomizedHalZslModes;

    public final HashSet mCoreRawStreamModes;

    public final HashSet mExtraRawStreamModes;

    public final HashSet mEarlyReprocScenes;

    public final HashSet mMcfSlowCaptureModes;

    public final double[] mPanoDistortions;

    public final float mPanoExpAdj;

    public final float mPanoMaxGain;

    public final int mPanoNoiseReductionLevel;

    public final double mPanoRotationRatio;

    /**
     * Held as the parsed JSONArray, not copied into a Java array. toString prints it as JSON text
     * through its own toString.
     */
    public final JSONArray mDisplayCutoutsCoordinates;

    /**
     * Kept but not printed by toString.
     */
    public final int mPhysicalCameraCount;

    public final float[] mDisplayCutoutConfigs;

    public final int[] mQuickCaptureVibrationConfigs;

    public final boolean[] mTorchControlEnable;

    /**
     * The three job maps are kept but not printed by toString.
     */
    public final Map mMaxJobCntMap;

    public final Map mMaxConcurrentJobsBySceneMap;

    public final Map mMaxJobSlipMap;

    public final boolean[] mBarcodeDetectionEnabled;

    public final int[] mBarcodeTimeBetweenScans;

    public final boolean mBarcodeDetectionBackoff;

    public final long mEngineMfnrEstimate;

    public final boolean mGestureRemoveDelay;

    public final int mSuperSlowMotionLowLightThreshold;

    public final String mSuperSlowMotionLib;

    public final String mStarTrailsLib;

    public final float[] mSlideScanConfigs;

    public final boolean mPortraitLens;

    public final CameraType[] mPortraitLensCameraType;

    public final float[] mPortraitLensZoomValue;

    public final int[] mPortraitLensBlurLevel;

    public final Map mFastCaptureUITimeoutMap;

    public final Map mVideoPortraitConfigs;

    public final Map mMeiSheVideoFxConfigs;

    public final Map mMeiSheAnimatedStickerConfigs;

    public final float[] mZoomModeSwitchGains;

    public final String mDualCalibrationDataVendor;

    public final boolean mInSensorCropEnableInSession;

    /**
     * Reference to a JsonConfig$InSensorCropData object. The overrides map below is stored
     * separately, and neither is printed by toString.
     */
    public final JsonConfig$InSensorCropData mInSensorCropDefaultConfig;

    public final Map mInSensorCropConfigOverrides;

    public final int mThumbnailJpegQuality;

    public final Map mManualExposureOverrideMap;

    /**
     * The fallback fields from here to mFallbackModePeriod are kept but not printed by toString.
     * The two fallback sets are never converted with toArray(), so toString does not require them
     * to be non-null.
     */
    public final int mMaxFallBackCount;

    public final int mMaxFallBackHighResCount;

    public final int mMaxFallBackFilterCount;

    public final HashSet mFallBackScenes;

    public final float[] mFallBackISOThreshold;

    public final HashSet mFallBackModes;

    public final boolean mTriggerFallBackInThermal;

    public final int mFallbackModePeriod;

    /**
     * The three lux values are kept but not printed by toString.
     */
    public final int mVideoNvPromptShowEnableLux;

    public final int mVideoNvPromptHideEnableLux;

    public final int mVideoNvPromptShowDisableLux;

    public final Map mAiCameraConfigsMap;

    /**
     * Declared as HashMap rather than Map, so a caller must pass a HashMap or a subclass of it.
     */
    public final HashMap mFaceBeautyUi;

    /**
     * The last constructor argument. It is stored but not printed by toString.
     */
    public final int mGyroDelay;

    /**
     * Every value is passed by position in one long list, and many neighbours share a type (int[],
     * float[], boolean[], Map, HashSet). Swapping two of them still compiles and silently puts a
     * value into the wrong field, so any caller must follow this exact order. The raw Map, List
     * and HashSet types carry no element types, so the compiler does not check their contents
     * either.
     */
    public JsonConfig$DeviceConfigHolder(int[] normalConfigInputBufferCnt,
            int[] normalConfigOutputBufferCnt, int[] dualConfigInputBufferCnt,
            int[] dualConfigBufferCnt, int[] depthDualConfigInputBufferCnt,
            int[] depthDualConfigBufferCnt, int[] zslDepthDualConfigInputBufferCnt,
            int[] zslDepthDualConfigBufferCnt, String[] grallocUsageFlags,
            int[] fullFrameSkipPatternCnt, int[] singleConfigMaxJobCnt,
            int[] singleConfigNormalOverrideJobCnt, int[] singleConfigSpecialOverrideJobCnt,
            int[] singleSlipConfigMaxJobCnt, int[] dualConfigMaxJobCnt,
            int[] dualDepthConfigMaxJobCnt, List zoomOverride, int m3AtimeoutFrames,
            int focusTimeoutDurationFlash, int repeatingSendErrorDelay, boolean gainOnlyQcfaDecision,
            float analogGainThreshold, float toHighResRgThreshold,
            float toNormalResRgThreshold, float ultraResReminderRgThreshold,
            long[] singleSessionRemosaicEstimate, long nonSingleSessionRemosaicEstimate,
            long qcfaFastCaptureUiTimeout,
            int[] previewRateLimitDefault, int[] previewRateLimitLvl1,
            int[] previewRateLimitLvl2, int[] mPreviewRateDepthLimit,
            int[] mPreviewRateMotionLimit, float[] maxMultishotRates,
            float[] maxMultishotRatesLvl1, int[] lowMemKillSizeMb, int[] extraFreeMemSizeMb,
            float[] zoomBlendingSegments, float[] zoomBlendingManualX,
            float[] arcZoomBarSegments, float nonBasicModesMaxZoomRatio,
            Map snapShotMinInterval, Map highResSnapShotMinInterval,
            boolean useAppShutterControl, boolean[] useHighResolutionOutput, String flashColor,
            float flashAlpha, boolean flashTorchEnable, float[] flashLuxRange,
            String flashCctTable, float flashAwbSpeed, boolean[] useHqPreview,
            String sceneDetectionPlatform, boolean skinToneDetectionEnabled,
            Map skinToneCountryMapping, Map skinToneSkuMapping, boolean[] motoFlashTuningEnable,
            boolean[] useCustomNoiseReduction, boolean[] offlineReprocEnabled,
            float[] superRemosaicTriggers, CameraType[] depthSystemCalibrationDevices,
            CameraType[] cameraTypes, JsonConfig$CameraMapping[] cameraMappings,
            HashSet disableAppZslScenes, HashSet disableHalZslModes,
            HashSet customizedHalZslModes,
            HashSet coreRawStreamModes, HashSet extraRawStreamModes, HashSet earlyReprocScenes,
            HashSet mcfSlowCaptureModes, double[] panoDistortions,
            float panoExpAdj, float panoMaxGain, int panoNoiseReductionLevel,
            double panoRotationRatio, JSONArray displayCutoutsCoordinates,
            int physicalCameraCount, float[] displayCutoutConfigs,
            int[] quickCaptureVibrationConfigs, boolean[] torchControlEnable,
            Map maxJobCntMap, Map maxConcurrentJobsBySceneMap,
            Map maxJobSlipMap, boolean[] barcodeDetectionEnabled,
            int[] barcodeTimeBetweenScans, boolean barcodeDetectionBackoff,
            long engineMfnrEstimate, boolean gestureRemoveDelay,
            int superSlowMotionLowLightThreshold, String superSlowMotionLib,
            String starTrailsLib, float[] slideScanConfigs,
            boolean portraitLens, CameraType[] portraitLensCameraType,
            float[] portraitLensZoomValue, int[] portraitLensBlurLevel,
            Map fastCaptureUITimeoutMap, Map videoPortraitConfigs,
            Map meiSheVideoFxConfigs, Map meiSheAnimatedStickerConfigs,
            float[] zoomModeSwitchGains, String dualCalibrationDataVendor,
            boolean inSensorCropEnableInSession,
            JsonConfig$InSensorCropData inSensorCropDefaultConfig,
            final Map inSensorCropConfigOverrides, int thumbnailJpegQuality,
            Map manualExposureOverrideMap, int maxFallBackCount, int maxFallBackHighResCount,
            int maxFallBackFilterCount, HashSet fallBackScenes, float[] fallBackISOThreshold,
            HashSet fallBackModes,
            boolean triggerFallBackInThermal, int fallbackModePeriod,
            int videoNvPromptShowEnableLux, int videoNvPromptHideEnableLux,
            int videoNvPromptShowDisableLux, Map aiCameraConfigsMap, HashMap faceBeautyUi, int gyroDelay) {
        // Every argument is stored as given, with no copy, null check or range check. The arrays,
        // maps, sets and the JSONArray stay shared with the caller, so changes to them through
        // either reference show up here even though the fields are final.
        mNormalConfigInputBufferCnt = normalConfigInputBufferCnt;
        mNormalConfigOutputBufferCnt = normalConfigOutputBufferCnt;
        mDualConfigInputBufferCnt = dualConfigInputBufferCnt;
        // The parameter named dualConfigBufferCnt fills the output-count field, matching how
        // depthDualConfigBufferCnt and zslDepthDualConfigBufferCnt fill the other output fields.
        // Keep this pairing if the parameters are reordered.
        mDualConfigOutputBufferCnt = dualConfigBufferCnt;
        mDepthDualConfigInputBufferCnt = depthDualConfigInputBufferCnt;
        mDepthDualConfigOutputBufferCnt = depthDualConfigBufferCnt;
        mZslDepthDualConfigInputBufferCnt = zslDepthDualConfigInputBufferCnt;
        mZslDepthDualConfigOutputBufferCnt = zslDepthDualConfigBufferCnt;
        mGrallocUsageFlags = grallocUsageFlags;
        mFullFrameSkipPatternCnt = fullFrameSkipPatternCnt;
        mSingleConfigMaxJobCnt = singleConfigMaxJobCnt;
        mSingleConfigNormalOverrideJobCnt = singleConfigNormalOverrideJobCnt;
        mSingleConfigSpecialOverrideJobCnt = singleConfigSpecialOverrideJobCnt;
        mSingleSlipConfigMaxJobCnt = singleSlipConfigMaxJobCnt;
        mDualConfigMaxJobCnt = dualConfigMaxJobCnt;
        mDualDepthConfigMaxJobCnt = dualDepthConfigMaxJobCnt;
        mZoomOverride = zoomOverride;
        m3ATimeoutFrames = m3AtimeoutFrames;
        mFocusTimeoutDurationFlash = focusTimeoutDurationFlash;
        mSetRepeatingSendErrorDelay = repeatingSendErrorDelay;
        mGainOnlyQcfaDecision = gainOnlyQcfaDecision;
        mAnalogGainThreshold = analogGainThreshold;
        mToHighResRgThreshold = toHighResRgThreshold;
        mToNormalResRgThreshold = toNormalResRgThreshold;
        mUltraResReminderRgThreshold = ultraResReminderRgThreshold;
        mSingleSessionRemosaicEstimate = singleSessionRemosaicEstimate;
        mNonSingleSessionRemosaicEstimate = nonSingleSessionRemosaicEstimate;
        mQcfaFastCaptureUITimeout = qcfaFastCaptureUiTimeout;
        mPreviewRateLimitDefault = previewRateLimitDefault;
        mPreviewRateLimitLvl1 = previewRateLimitLvl1;
        mPreviewRateLimitLvl2 = previewRateLimitLvl2;
        // These two parameters have the same names as their fields, so "this." is required.
        // Without it, each line would assign the parameter to itself and leave the final field
        // unassigned, which does not compile.
        this.mPreviewRateDepthLimit = mPreviewRateDepthLimit;
        this.mPreviewRateMotionLimit = mPreviewRateMotionLimit;
        mMaxMultishotRates = maxMultishotRates;
        mMaxMultishotRatesLvl1 = maxMultishotRatesLvl1;
        mLowMemKillSizeMb = lowMemKillSizeMb;
        mExtraFreeMemSizeMb = extraFreeMemSizeMb;
        mZoomBlendingSegments = zoomBlendingSegments;
        mZoomBlendingManualX = zoomBlendingManualX;
        mArcZoomBarSegments = arcZoomBarSegments;
        mNonBasicModesMaxZoomRatio = nonBasicModesMaxZoomRatio;
        mSnapShotMinInterval = snapShotMinInterval;
        mHighResSnapShotMinInterval = highResSnapShotMinInterval;
        mUseAppShutterControl = useAppShutterControl;
        mUseHighResolutionOutput = useHighResolutionOutput;
        mFlashColor = flashColor;
        mFlashAlpha = flashAlpha;
        mFlashTorchEnable = flashTorchEnable;
        mFlashLuxRange = flashLuxRange;
        mFlashCctTable = flashCctTable;
        mFlashAwbSpeed = flashAwbSpeed;
        mUseHQPreview = useHqPreview;
        mSceneDetectionPlatform = sceneDetectionPlatform;
        mSkinToneDetectionEnabled = skinToneDetectionEnabled;
        mSkinToneCountryMapping = skinToneCountryMapping;
        mSkinToneSkuMapping = skinToneSkuMapping;
        mMotoFlashTuningEnable = motoFlashTuningEnable;
        mUseCustomNoiseReduction = useCustomNoiseReduction;
        mOfflineReprocEnabled = offlineReprocEnabled;
        mSuperRemosaicTriggers = superRemosaicTriggers;
        mDepthSystemCalibrationDevices = depthSystemCalibrationDevices;
        mCameraTypes = cameraTypes;
        mCameraMappings = cameraMappings;
        mDisableAppZslScenes = disableAppZslScenes;
        mDisableHalZslModes = disableHalZslModes;
        mCustomizedHalZslModes = customizedHalZslModes;
        mCoreRawStreamModes = coreRawStreamModes;
        mExtraRawStreamModes = extraRawStreamModes;
        mEarlyReprocScenes = earlyReprocScenes;
        mMcfSlowCaptureModes = mcfSlowCaptureModes;
        mPanoDistortions = panoDistortions;
        mPanoExpAdj = panoExpAdj;
        mPanoMaxGain = panoMaxGain;
        mPanoNoiseReductionLevel = panoNoiseReductionLevel;
        mPanoRotationRatio = panoRotationRatio;
        mDisplayCutoutsCoordinates = displayCutoutsCoordinates;
        mPhysicalCameraCount = physicalCameraCount;
        mDisplayCutoutConfigs = displayCutoutConfigs;
        mQuickCaptureVibrationConfigs = quickCaptureVibrationConfigs;
        mTorchControlEnable = torchControlEnable;
        mMaxJobCntMap = maxJobCntMap;
        mMaxConcurrentJobsBySceneMap = maxConcurrentJobsBySceneMap;
        mMaxJobSlipMap = maxJobSlipMap;
        mBarcodeDetectionEnabled = barcodeDetectionEnabled;
        mBarcodeTimeBetweenScans = barcodeTimeBetweenScans;
        mBarcodeDetectionBackoff = barcodeDetectionBackoff;
        mEngineMfnrEstimate = engineMfnrEstimate;
        mGestureRemoveDelay = gestureRemoveDelay;
        mSuperSlowMotionLowLightThreshold = superSlowMotionLowLightThreshold;
        mSuperSlowMotionLib = superSlowMotionLib;
        mStarTrailsLib = starTrailsLib;
        mSlideScanConfigs = slideScanConfigs;
        mPortraitLens = portraitLens;
        mPortraitLensCameraType = portraitLensCameraType;
        mPortraitLensZoomValue = portraitLensZoomValue;
        mPortraitLensBlurLevel = portraitLensBlurLevel;
        mFastCaptureUITimeoutMap = fastCaptureUITimeoutMap;
        mVideoPortraitConfigs = videoPortraitConfigs;
        mMeiSheVideoFxConfigs = meiSheVideoFxConfigs;
        mMeiSheAnimatedStickerConfigs = meiSheAnimatedStickerConfigs;
        mZoomModeSwitchGains = zoomModeSwitchGains;
        mDualCalibrationDataVendor = dualCalibrationDataVendor;
        mInSensorCropEnableInSession = inSensorCropEnableInSession;
        mInSensorCropDefaultConfig = inSensorCropDefaultConfig;
        mInSensorCropConfigOverrides = inSensorCropConfigOverrides;
        mThumbnailJpegQuality = thumbnailJpegQuality;
        mManualExposureOverrideMap = manualExposureOverrideMap;
        mMaxFallBackCount = maxFallBackCount;
        mMaxFallBackHighResCount = maxFallBackHighResCount;
        mMaxFallBackFilterCount = maxFallBackFilterCount;
        mFallBackScenes = fallBackScenes;
        mFallBackISOThreshold = fallBackISOThreshold;
        mFallBackModes = fallBackModes;
        mTriggerFallBackInThermal = triggerFallBackInThermal;
        mFallbackModePeriod = fallbackModePeriod;
        mVideoNvPromptShowEnableLux = videoNvPromptShowEnableLux;
        mVideoNvPromptHideEnableLux = videoNvPromptHideEnableLux;
        mVideoNvPromptShowDisableLux = videoNvPromptShowDisableLux;
        mAiCameraConfigsMap = aiCameraConfigsMap;
        mFaceBeautyUi = faceBeautyUi;
        mGyroDelay = gyroDelay;
    }
}
