package com.motorola.camera;

import com.motorola.camera.settings.CameraType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * A mutable collector of device camera configuration that produces a
 * JsonConfig$DeviceConfigHolder. Its fields are public and most setters store the caller's object
 * without copying. The only exceptions are the buffer count, gralloc flag, skip pattern and
 * preview rate setters, which copy arrays. Anything else passed in stays shared with the caller
 * and with the built holder.
 */
public final class JsonConfig$DeviceConfigHolder$Builder {
    public Map mAiCameraConfigsMap;
    public int[] mBarcodeTimeBetweenScans;
    public JSONArray mDisplayCutoutsCoordinate;
    public int[] mDualConfigMaxJobCnt;
    public int[] mDualDepthConfigMaxJobCnt;
    public HashMap mFaceBeautyUi;
    public float[] mFallBackISOThreshold;
    public Map mFastCaptureUITimeoutMap;
    public int mGyroDelay;
    public Map mHighResSnapShotMinInterval;
    public Map mInSensorCropConfigOverrides;
    public Map mManualExposureOverrideMap;
    public Map mMaxConcurrentJobsMap;
    public Map mMaxJobCountMap;
    public Map mMaxJobSlipMap;
    public HashSet mMcfSlowCaptureModes;
    public Map mMeiSheAnimatedStickerConfigs;
    public Map mMeiSheVideoFxConfigs;
    public boolean[] mMotoFlashTuningEnable;
    public double[] mPanoDistortions;
    public float mPanoExpAdj;
    public float mPanoMaxGain;
    public int mPanoNoiseReductionLevel;
    public double mPanoRotationRatio;
    public int[] mSingleConfigMaxJobCnt;
    public int[] mSingleConfigNormalOverrideJobCnt;
    public int[] mSingleConfigSpecialOverrideJobCnt;
    public int[] mSingleSlipConfigMaxJobCnt;
    public Map mSkinToneCountryMapping;
    public Map mSkinToneSkuMapping;
    public Map mSnapshotMinInterval;
    public String mStarTrailsLib;
    public String mSuperSlowMotionLib;
    public int mThumbnailJpegQuality;
    public Map mVideoPortraitConfigs;
    public List mZoomOverride;
    public int[] mNormalConfigInputBufferCnt;
    public int[] mNormalConfigOutputBufferCnt;
    public int[] mDualConfigInputBufferCnt;
    public int[] mDualConfigOutputBufferCnt;
    public int[] mDepthDualConfigInputBufferCnt;
    public int[] mDepthDualConfigOutputBufferCnt;
    public int[] mZslDepthDualConfigInputBufferCnt;
    public int[] mZslDepthDualConfigOutputBufferCnt;
    public String[] mGrallocUsageFlags;
    public int[] mFullFrameConfigSkipPatternCnt;
    public boolean mUseAppShutterControl;
    public int mPhysicalCameraCount;
    public int m3ATimeoutFrames;
    public int mFocusTimeoutDurationFlash;
    public int mSetRepeatingSendErrorDelay;
    public boolean mGainOnlyQcfaDecision;
    public float mAnalogGainThreshold;
    public float mToHighResRgThreshold;
    public float mToNormalResRgThreshold;
    public float mUltraResReminderRgThreshold;
    public long[] mSingleSessionRemosaicEstimate;
    public long mNonSingleSessionRemosaicEstimate;
    public long mQcfaFastCaptureUITimeout;
    public int[] mPreviewRateLimitDefault;
    public int[] mPreviewRateLimitLvl1;
    public int[] mPreviewRateLimitLvl2;
    public int[] mPreviewRateDepthLimit;
    public int[] mPreviewRateMotionLimit;
    public float[] mMaxMultishotRates;
    public float[] mMaxMultishotRatesLvl1;
    public int[] mLowMemKillSizeMb;
    public int[] mExtraFreeMemSizeMb;
    public float[] mZoomBlendingSegments;
    public float[] mZoomBlendingManualX;
    public float[] mArcZoomBarSegments;
    public float mNonBasicModesZoomRatio;
    public boolean[] mUseHighResolutionOutput;
    public boolean[] mUseHQPreview;
    public String mSceneDetectionPlatform;
    public boolean mSkinToneDetectionEnabled;
    public boolean[] mUseCustomNoiseReduction;
    public boolean[] mOfflineReprocEnabled;
    public float[] mSuperRemosaicTriggers;
    public CameraType[] mDepthSystemCalibrationDevices;
    public String mFlashColor;
    public float mFlashAlpha;
    public boolean mFlashTorchEnable;
    public float[] mFlashLuxRange;
    public CameraType[] mCameraTypes;
    public JsonConfig$CameraMapping[] mCameraMappings;
    public HashSet<String> mDisableAppZslScenes;
    public HashSet<String> mDisableHalZslModes;
    public HashSet<String> mCustomizedHalZslModes;
    public HashSet<String> mCoreRawStreamModes;
    public HashSet<String> mExtraRawStreamModes;
    public HashSet<String> mEarlyReprocScenes;
    public float mFlashAwbSpeed;
    public float[] mDisplayCutoutConfigs;
    public int[] mQuickCaptureVibrationConfigs;
    public String mFlashCctTable;
    public boolean[] mTorchControlEnable;
    public boolean mGestureRemoveDelay;
    public boolean[] mBarcodeDetectionEnabled;
    public boolean mBarcodeDetectionBackoff;
    public long mEngineMfnrEstimate;
    public int mSuperSlowMotionLowLightThreshold;
    public float[] mSlideScanConfigs;
    public boolean mPortraitLens;
    public CameraType[] mPortraitLensCameraType;
    public float[] mPortraitLensZoomValue;
    public int[] mPortraitLensBlurLevel;
    public float[] mZoomModeSwitchGains;
    public String mDualCalibrationDataVendor;
    public boolean mInSensorCropEnableInSession;
    public JsonConfig$InSensorCropData mInSensorCropDefaultConfig;

    // Fall back
    public int mMaxFallBackCount;
    public int mMaxFallBackHighResCount;
    public int mMaxFallBackFilterCount;
    public HashSet<String> mFallBackScenes;
    public HashSet<String> mFallBackModes;
    public boolean mTriggerFallBackInThermal;
    public int mFallBackModePeriod;

    public int mVideoNvPromptShowEnableLux;
    public int mVideoNvPromptHideEnableLux;
    public int mVideoNvPromptShowDisableLux;

    /**
     * Every builder field is handed to the holder as the same reference, with no copy. Arrays,
     * sets and maps set on the builder are shared with the built holder. Fields that were never
     * set and have no default in the constructor arrive as null or 0. Examples are
     * mAiCameraConfigsMap, mFaceBeautyUi, the job-count maps and arrays, mZoomOverride and
     * mThumbnailJpegQuality. Because the constructor takes its arguments by position, adding or
     * reordering a field means changing this call and the holder's parameter list in the same
     * order.
     */
    public static JsonConfig$DeviceConfigHolder _$$Nest$mbuild(JsonConfig$DeviceConfigHolder$Builder builder) {
        return new JsonConfig$DeviceConfigHolder(builder.mNormalConfigInputBufferCnt,
                builder.mNormalConfigOutputBufferCnt, builder.mDualConfigInputBufferCnt,
                builder.mDualConfigOutputBufferCnt, builder.mDepthDualConfigInputBufferCnt,
                builder.mDepthDualConfigOutputBufferCnt, builder.mZslDepthDualConfigInputBufferCnt,
                builder.mZslDepthDualConfigOutputBufferCnt, builder.mGrallocUsageFlags,
                builder.mFullFrameConfigSkipPatternCnt, builder.mSingleConfigMaxJobCnt,
                builder.mSingleConfigNormalOverrideJobCnt, builder.mSingleConfigSpecialOverrideJobCnt,
                builder.mSingleSlipConfigMaxJobCnt, builder.mDualConfigMaxJobCnt, builder.mDualDepthConfigMaxJobCnt,
                builder.mZoomOverride, builder.m3ATimeoutFrames, builder.mFocusTimeoutDurationFlash,
                builder.mSetRepeatingSendErrorDelay, builder.mGainOnlyQcfaDecision, builder.mAnalogGainThreshold,
                builder.mToHighResRgThreshold, builder.mToNormalResRgThreshold, builder.mUltraResReminderRgThreshold,
                builder.mSingleSessionRemosaicEstimate, builder.mNonSingleSessionRemosaicEstimate,
                builder.mQcfaFastCaptureUITimeout, builder.mPreviewRateLimitDefault, builder.mPreviewRateLimitLvl1,
                builder.mPreviewRateLimitLvl2, builder.mPreviewRateDepthLimit, builder.mPreviewRateMotionLimit,
                builder.mMaxMultishotRates, builder.mMaxMultishotRatesLvl1, builder.mLowMemKillSizeMb,
                builder.mExtraFreeMemSizeMb, builder.mZoomBlendingSegments, builder.mZoomBlendingManualX,
                builder.mArcZoomBarSegments, builder.mNonBasicModesZoomRatio, builder.mSnapshotMinInterval,
                builder.mHighResSnapShotMinInterval, builder.mUseAppShutterControl, builder.mUseHighResolutionOutput,
                builder.mFlashColor, builder.mFlashAlpha, builder.mFlashTorchEnable, builder.mFlashLuxRange,
                builder.mFlashCctTable, builder.mFlashAwbSpeed, builder.mUseHQPreview, builder.mSceneDetectionPlatform,
                builder.mSkinToneDetectionEnabled, builder.mSkinToneCountryMapping, builder.mSkinToneSkuMapping,
                builder.mMotoFlashTuningEnable, builder.mUseCustomNoiseReduction, builder.mOfflineReprocEnabled,
                builder.mSuperRemosaicTriggers, builder.mDepthSystemCalibrationDevices, builder.mCameraTypes,
                builder.mCameraMappings, builder.mDisableAppZslScenes, builder.mDisableHalZslModes,
                builder.mCustomizedHalZslModes, builder.mCoreRawStreamModes, builder.mExtraRawStreamModes,
                builder.mEarlyReprocScenes, builder.mMcfSlowCaptureModes, builder.mPanoDistortions, builder.mPanoExpAdj,
                builder.mPanoMaxGain, builder.mPanoNoiseReductionLevel, builder.mPanoRotationRatio,
                builder.mDisplayCutoutsCoordinate, builder.mPhysicalCameraCount, builder.mDisplayCutoutConfigs,
                builder.mQuickCaptureVibrationConfigs, builder.mTorchControlEnable, builder.mMaxJobCountMap,
                builder.mMaxConcurrentJobsMap, builder.mMaxJobSlipMap, builder.mBarcodeDetectionEnabled,
                builder.mBarcodeTimeBetweenScans, builder.mBarcodeDetectionBackoff, builder.mEngineMfnrEstimate,
                builder.mGestureRemoveDelay, builder.mSuperSlowMotionLowLightThreshold, builder.mSuperSlowMotionLib,
                builder.mStarTrailsLib, builder.mSlideScanConfigs, builder.mPortraitLens,
                builder.mPortraitLensCameraType, builder.mPortraitLensZoomValue, builder.mPortraitLensBlurLevel,
                builder.mFastCaptureUITimeoutMap, builder.mVideoPortraitConfigs, builder.mMeiSheVideoFxConfigs,
                builder.mMeiSheAnimatedStickerConfigs, builder.mZoomModeSwitchGains, builder.mDualCalibrationDataVendor,
                builder.mInSensorCropEnableInSession, builder.mInSensorCropDefaultConfig,
                builder.mInSensorCropConfigOverrides, builder.mThumbnailJpegQuality, builder.mManualExposureOverrideMap,
                builder.mMaxFallBackCount, builder.mMaxFallBackHighResCount, builder.mMaxFallBackFilterCount,
                builder.mFallBackScenes, builder.mFallBackISOThreshold, builder.mFallBackModes,
                builder.mTriggerFallBackInThermal, builder.mFallBackModePeriod, builder.mVideoNvPromptShowEnableLux,
                builder.mVideoNvPromptHideEnableLux, builder.mVideoNvPromptShowDisableLux, builder.mAiCameraConfigsMap,
                builder.mFaceBeautyUi, builder.mGyroDelay);
    }

    /**
     * A value of -1.0, the constructor default, leaves the field at that sentinel. How it is read
     * is decided by the holder.
     */
    public static void _$$Nest$msetAnalogGainThreshold(JsonConfig$DeviceConfigHolder$Builder builder,
            float threshold) {
        builder.mAnalogGainThreshold = threshold;
    }

    public static void _$$Nest$msetArcZoomBarSegments(JsonConfig$DeviceConfigHolder$Builder builder,
            float[] segments) {
        builder.mArcZoomBarSegments = segments;
    }

    // configType: 2 = dual, 3 = depth dual, 4 = ZSL depth dual, otherwise normal.
    // direction: 1 = input buffers, otherwise output buffers.
    public static void _$$Nest$msetBufferCount(JsonConfig$DeviceConfigHolder$Builder builder, int configType,
            int direction, int[] counts) {
        // Each branch allocates a new array and assigns it before copying into it. Only the one
        // selected field then points at a private copy. The other configs keep whatever they held,
        // including the shared defaults from the constructor, and later changes to the caller's
        // array do not reach the builder. A null counts array throws NullPointerException before
        // any field is changed.
        if (configType == 3) {
            int[] copy = new int[counts.length];
            // Any direction value other than 1, including 0 or a negative number, is treated as
            // output buffers.
            if (direction == 1) {
                builder.mDepthDualConfigInputBufferCnt = copy;
            } else {
                builder.mDepthDualConfigOutputBufferCnt = copy;
            }
            System.arraycopy(counts, 0, copy, 0, counts.length);
        } else if (configType == 4) {
            int[] copy = new int[counts.length];
            if (direction == 1) {
                builder.mZslDepthDualConfigInputBufferCnt = copy;
            } else {
                builder.mZslDepthDualConfigOutputBufferCnt = copy;
            }
            System.arraycopy(counts, 0, copy, 0, counts.length);
        } else if (configType == 2) {
            int[] copy = new int[counts.length];
            if (direction == 1) {
                builder.mDualConfigInputBufferCnt = copy;
            } else {
                builder.mDualConfigOutputBufferCnt = copy;
            }
            System.arraycopy(counts, 0, copy, 0, counts.length);
        } else {
            int[] copy = new int[counts.length];
            if (direction == 1) {
                builder.mNormalConfigInputBufferCnt = copy;
            } else {
                builder.mNormalConfigOutputBufferCnt = copy;
            }
            System.arraycopy(counts, 0, copy, 0, counts.length);
        }
    }

    /**
     * Replaces the default {LOGICAL_DEPTH} by reference.
     */
    public static void _$$Nest$msetDepthSystemCalibration(JsonConfig$DeviceConfigHolder$Builder builder,
            CameraType[] devices) {
        builder.mDepthSystemCalibrationDevices = devices;
    }

    public static void _$$Nest$msetDualCalibrationDataVendor(JsonConfig$DeviceConfigHolder$Builder builder,
            String vendor) {
        builder.mDualCalibrationDataVendor = vendor;
    }

    public static void _$$Nest$msetDualDepthMaxJobCnt(JsonConfig$DeviceConfigHolder$Builder builder,
            int[] maxJobCnt) {
        builder.mDualDepthConfigMaxJobCnt = maxJobCnt;
    }

    public static void _$$Nest$msetDualMaxJobCnt(JsonConfig$DeviceConfigHolder$Builder builder,
            int[] maxJobCnt) {
        builder.mDualConfigMaxJobCnt = maxJobCnt;
    }

    public static void _$$Nest$msetEngineMfnrEstimate(JsonConfig$DeviceConfigHolder$Builder builder,
            long estimate) {
        builder.mEngineMfnrEstimate = estimate;
    }

    public static void _$$Nest$msetExtraFreeMemSizeMbVals(JsonConfig$DeviceConfigHolder$Builder builder,
            int[] sizesMb) {
        builder.mExtraFreeMemSizeMb = sizesMb;
    }

    /**
     * The map is stored as given. Until this runs, the field is null.
     */
    public static void _$$Nest$msetFaceBeautyUi(JsonConfig$DeviceConfigHolder$Builder builder, HashMap faceBeautyUi) {
        builder.mFaceBeautyUi = faceBeautyUi;
    }

    public static void _$$Nest$msetFallBackISOThreshold(JsonConfig$DeviceConfigHolder$Builder builder,
            float[] thresholds) {
        builder.mFallBackISOThreshold = thresholds;
    }

    /**
     * The caller's set is shared with the builder, not copied.
     */
    public static void _$$Nest$msetFallBackScenes(JsonConfig$DeviceConfigHolder$Builder builder,
            HashSet scenes) {
        builder.mFallBackScenes = scenes;
    }

    public static void _$$Nest$msetGainOnlyQcfaDecision(JsonConfig$DeviceConfigHolder$Builder builder,
            boolean gainOnly) {
        builder.mGainOnlyQcfaDecision = gainOnly;
    }

    public static void _$$Nest$msetGestureRemoveDelay(JsonConfig$DeviceConfigHolder$Builder builder,
            boolean removeDelay) {
        builder.mGestureRemoveDelay = removeDelay;
    }

    /**
     * The flags are copied into a new array of the same length, so the caller can reuse its array
     * afterwards. A null argument throws NullPointerException, and an empty array leaves the
     * builder with zero flags instead of the three defaults.
     */
    public static void _$$Nest$msetGrallocUsageFlags(JsonConfig$DeviceConfigHolder$Builder builder, String[] flags) {
        int length = flags.length;
        System.arraycopy(flags, 0, builder.mGrallocUsageFlags = new String[length], 0, length);
    }

    public static void _$$Nest$msetGyroDelay(JsonConfig$DeviceConfigHolder$Builder builder, int delay) {
        builder.mGyroDelay = delay;
    }

    public static void _$$Nest$msetHighResSnapshotMinInterval(JsonConfig$DeviceConfigHolder$Builder builder,
            HashMap intervals) {
        builder.mHighResSnapShotMinInterval = intervals;
    }

    public static void _$$Nest$msetInSensorCropConfigOverrides(JsonConfig$DeviceConfigHolder$Builder builder,
            HashMap overrides) {
        builder.mInSensorCropConfigOverrides = overrides;
    }

    public static void _$$Nest$msetInSensorCropDefaultConfig(JsonConfig$DeviceConfigHolder$Builder builder,
            JsonConfig$InSensorCropData defaultConfig) {
        builder.mInSensorCropDefaultConfig = defaultConfig;
    }

    public static void _$$Nest$msetInSensorCropEnableInSession(JsonConfig$DeviceConfigHolder$Builder builder,
            boolean enabled) {
        builder.mInSensorCropEnableInSession = enabled;
    }

    public static void _$$Nest$msetLowMemKillSizeMbVals(JsonConfig$DeviceConfigHolder$Builder builder,
            int[] sizesMb) {
        builder.mLowMemKillSizeMb = sizesMb;
    }

    public static void _$$Nest$msetManualExposureOverrideMap(JsonConfig$DeviceConfigHolder$Builder builder,
            HashMap overrideMap) {
        builder.mManualExposureOverrideMap = overrideMap;
    }

    /**
     * The fall-back count setters below each store a single value and check no range. The default
     * is 0.
     */
    public static void _$$Nest$msetMaxFallBackCount(JsonConfig$DeviceConfigHolder$Builder builder,
            int count) {
        builder.mMaxFallBackCount = count;
    }

    public static void _$$Nest$msetMaxFallBackFilterCount(JsonConfig$DeviceConfigHolder$Builder builder,
            int count) {
        builder.mMaxFallBackFilterCount = count;
    }

    public static void _$$Nest$msetMaxFallBackHighResCount(JsonConfig$DeviceConfigHolder$Builder builder,
            int count) {
        builder.mMaxFallBackHighResCount = count;
    }

    /**
     * The array is stored by reference. Note that mMaxMultishotRatesLvl1 still points at the old
     * default array after this call unless it is set too.
     */
    public static void _$$Nest$msetMaxMultishotRates(JsonConfig$DeviceConfigHolder$Builder builder,
            float[] rates) {
        builder.mMaxMultishotRates = rates;
    }

    /**
     * Storing a new reference here ends the sharing with mMaxMultishotRates that the constructor
     * sets up.
     */
    public static void _$$Nest$msetMaxMultishotRatesLvl1(JsonConfig$DeviceConfigHolder$Builder builder,
            float[] rates) {
        builder.mMaxMultishotRatesLvl1 = rates;
    }

    public static void _$$Nest$msetMotoFlashTuningEnable(JsonConfig$DeviceConfigHolder$Builder builder,
            boolean[] enabled) {
        builder.mMotoFlashTuningEnable = enabled;
    }

    public static void _$$Nest$msetNonBasicModesZoomRatio(JsonConfig$DeviceConfigHolder$Builder builder,
            float ratio) {
        builder.mNonBasicModesZoomRatio = ratio;
    }

    public static void _$$Nest$msetNonSingleSessionRemosaicEstimate(JsonConfig$DeviceConfigHolder$Builder builder,
            long estimate) {
        builder.mNonSingleSessionRemosaicEstimate = estimate;
    }

    public static void _$$Nest$msetOfflineReprocEnabled(JsonConfig$DeviceConfigHolder$Builder builder,
            boolean[] enabled) {
        builder.mOfflineReprocEnabled = enabled;
    }

    public static void _$$Nest$msetPhysicalCameraCount(JsonConfig$DeviceConfigHolder$Builder builder,
            int count) {
        builder.mPhysicalCameraCount = count;
    }

    /**
     * A null argument is ignored and the constructor default {15, 15, 15} stays in place. A
     * non-null array, even an empty one, replaces the default with a private copy.
     */
    public static void _$$Nest$msetPreviewRateDepthLimit(JsonConfig$DeviceConfigHolder$Builder builder, int[] limits) {
        if (limits != null) {
            System.arraycopy(limits, 0, builder.mPreviewRateDepthLimit = new int[limits.length], 0, limits.length);
        }
    }

    /**
     * A null argument is ignored and the default {30, 30, 30} stays. Otherwise a private copy of
     * the caller's array is stored.
     */
    public static void _$$Nest$msetPreviewRateLimitDefault(JsonConfig$DeviceConfigHolder$Builder builder, int[] limits) {
        if (limits != null) {
            System.arraycopy(limits, 0, builder.mPreviewRateLimitDefault = new int[limits.length], 0, limits.length);
        }
    }

    /**
     * A null argument is ignored and the default {20, 20, 20} stays. Otherwise a private copy of
     * the caller's array is stored.
     */
    public static void _$$Nest$msetPreviewRateLimitLvl1(JsonConfig$DeviceConfigHolder$Builder builder, int[] limits) {
        if (limits != null) {
            System.arraycopy(limits, 0, builder.mPreviewRateLimitLvl1 = new int[limits.length], 0, limits.length);
        }
    }

    /**
     * A null argument is ignored and the default {15, 15, 15} stays. Otherwise a private copy of
     * the caller's array is stored.
     */
    public static void _$$Nest$msetPreviewRateLimitLvl2(JsonConfig$DeviceConfigHolder$Builder builder, int[] limits) {
        if (limits != null) {
            System.arraycopy(limits, 0, builder.mPreviewRateLimitLvl2 = new int[limits.length], 0, limits.length);
        }
    }

    /**
     * A null argument is ignored and the default {30, 30, 30} stays. Otherwise a private copy of
     * the caller's array is stored.
     */
    public static void _$$Nest$msetPreviewRateMotionLimit(JsonConfig$DeviceConfigHolder$Builder builder, int[] limits) {
        if (limits != null) {
            System.arraycopy(limits, 0, builder.mPreviewRateMotionLimit = new int[limits.length], 0, limits.length);
        }
    }

    public static void _$$Nest$msetQcfaFastCaptureUITimeout(JsonConfig$DeviceConfigHolder$Builder builder,
            long timeout) {
        builder.mQcfaFastCaptureUITimeout = timeout;
    }

    public static void _$$Nest$msetSceneDetectionPlatform(JsonConfig$DeviceConfigHolder$Builder builder,
            String platform) {
        builder.mSceneDetectionPlatform = platform;
    }

    /**
     * The job count arrays below are stored by reference and have no default, so each stays null
     * until set.
     */
    public static void _$$Nest$msetSingleMaxJobCnt(JsonConfig$DeviceConfigHolder$Builder builder,
            int[] maxJobCnt) {
        builder.mSingleConfigMaxJobCnt = maxJobCnt;
    }

    public static void _$$Nest$msetSingleNormalOverrideMaxJobCnt(JsonConfig$DeviceConfigHolder$Builder builder,
            int[] jobCnt) {
        builder.mSingleConfigNormalOverrideJobCnt = jobCnt;
    }

    public static void _$$Nest$msetSingleSessionRemosaicEstimate(JsonConfig$DeviceConfigHolder$Builder builder,
            long[] estimates) {
        builder.mSingleSessionRemosaicEstimate = estimates;
    }

    public static void _$$Nest$msetSingleSlipMaxJobCnt(JsonConfig$DeviceConfigHolder$Builder builder,
            int[] maxJobCnt) {
        builder.mSingleSlipConfigMaxJobCnt = maxJobCnt;
    }

    public static void _$$Nest$msetSingleSpecialOverrideMaxJobCnt(JsonConfig$DeviceConfigHolder$Builder builder,
            int[] jobCnt) {
        builder.mSingleConfigSpecialOverrideJobCnt = jobCnt;
    }

    public static void _$$Nest$msetSkinToneCountryMapping(JsonConfig$DeviceConfigHolder$Builder builder,
            HashMap mapping) {
        builder.mSkinToneCountryMapping = mapping;
    }

    public static void _$$Nest$msetSkinToneDetectionEnabled(JsonConfig$DeviceConfigHolder$Builder builder,
            boolean enabled) {
        builder.mSkinToneDetectionEnabled = enabled;
    }

    public static void _$$Nest$msetSkinToneSkuMapping(JsonConfig$DeviceConfigHolder$Builder builder,
            HashMap mapping) {
        builder.mSkinToneSkuMapping = mapping;
    }

    /**
     * Unlike the preview rate setters, this one has no null check, so a null pattern throws
     * NullPointerException. The stored array is a private copy whose length follows the argument,
     * not the three-entry default.
     */
    public static void _$$Nest$msetSkipPattern(JsonConfig$DeviceConfigHolder$Builder builder, int[] pattern) {
        System.arraycopy(pattern, 0, builder.mFullFrameConfigSkipPatternCnt = new int[pattern.length], 0, pattern.length);
    }

    public static void _$$Nest$msetSnapshotMinInterval(JsonConfig$DeviceConfigHolder$Builder builder,
            HashMap intervals) {
        builder.mSnapshotMinInterval = intervals;
    }

    public static void _$$Nest$msetSuperRemosaicSettings(JsonConfig$DeviceConfigHolder$Builder builder,
            float[] triggers) {
        builder.mSuperRemosaicTriggers = triggers;
    }

    public static void _$$Nest$msetToHighResRgThreshold(JsonConfig$DeviceConfigHolder$Builder builder,
            float threshold) {
        builder.mToHighResRgThreshold = threshold;
    }

    public static void _$$Nest$msetToNormalResRgThreshold(JsonConfig$DeviceConfigHolder$Builder builder,
            float threshold) {
        builder.mToNormalResRgThreshold = threshold;
    }

    public static void _$$Nest$msetTorchControlEnable(JsonConfig$DeviceConfigHolder$Builder builder,
            boolean[] enabled) {
        builder.mTorchControlEnable = enabled;
    }

    public static void _$$Nest$msetUltraResReminderRgThreshold(JsonConfig$DeviceConfigHolder$Builder builder,
            float threshold) {
        builder.mUltraResReminderRgThreshold = threshold;
    }

    public static void _$$Nest$msetUseAppShutterControl(JsonConfig$DeviceConfigHolder$Builder builder,
            boolean useAppShutterControl) {
        builder.mUseAppShutterControl = useAppShutterControl;
    }

    public static void _$$Nest$msetUseCustomNoiseReduction(JsonConfig$DeviceConfigHolder$Builder builder,
            boolean[] enabled) {
        builder.mUseCustomNoiseReduction = enabled;
    }

    public static void _$$Nest$msetUseHQPreview(JsonConfig$DeviceConfigHolder$Builder builder, boolean[] enabled) {
        builder.mUseHQPreview = enabled;
    }

    public static void _$$Nest$msetUseHighResolutionOutput(JsonConfig$DeviceConfigHolder$Builder builder,
            boolean[] enabled) {
        builder.mUseHighResolutionOutput = enabled;
    }

    /**
     * The three lux values are written together, so one call replaces all of them. The defaults
     * are 8, 15 and 15.
     */
    public static void _$$Nest$msetVideoNvPromptLux(JsonConfig$DeviceConfigHolder$Builder builder,
            int showEnableLux, int hideEnableLux, int showDisableLux) {
        builder.mVideoNvPromptShowEnableLux = showEnableLux;
        builder.mVideoNvPromptHideEnableLux = hideEnableLux;
        builder.mVideoNvPromptShowDisableLux = showDisableLux;
    }

    public static void _$$Nest$msetZoomBlendingManualX(JsonConfig$DeviceConfigHolder$Builder builder,
            float[] manualX) {
        builder.mZoomBlendingManualX = manualX;
    }

    public static void _$$Nest$msetZoomBlendingSegments(JsonConfig$DeviceConfigHolder$Builder builder,
            float[] segments) {
        builder.mZoomBlendingSegments = segments;
    }

    /**
     * The caller's list is stored as given, and the field is null until this runs.
     */
    public static void _$$Nest$msetZoomOverride(JsonConfig$DeviceConfigHolder$Builder builder, ArrayList zoomOverride) {
        builder.mZoomOverride = zoomOverride;
    }

    /**
     * Defaults are sized for three entries wherever per-entry arrays are used, matching the three
     * entries of mCameraTypes. Fields not assigned here keep Java's defaults of null, 0 or false
     * until a setter runs.
     */
    public JsonConfig$DeviceConfigHolder$Builder() {
        // All buffer count configs start out sharing the same default arrays
        final int[] defaultInputBufferCnt = new int[]{20, 20, 20};
        final int[] defaultOutputBufferCnt = new int[]{14, 14, 14};
        this.mNormalConfigInputBufferCnt = defaultInputBufferCnt;
        this.mNormalConfigOutputBufferCnt = defaultOutputBufferCnt;
        this.mDualConfigInputBufferCnt = defaultInputBufferCnt;
        this.mDualConfigOutputBufferCnt = defaultOutputBufferCnt;
        // The depth-dual, ZSL depth-dual and dual configs all start with these same two array
        // objects as the normal config, so writing into an element of one would change all four.
        // Replace the whole array, as the per-config buffer count setter does, instead of editing
        // it in place.
        this.mDepthDualConfigInputBufferCnt = defaultInputBufferCnt;
        this.mDepthDualConfigOutputBufferCnt = defaultOutputBufferCnt;
        this.mZslDepthDualConfigInputBufferCnt = defaultInputBufferCnt;
        this.mZslDepthDualConfigOutputBufferCnt = defaultOutputBufferCnt;
        this.mGrallocUsageFlags = new String[]{"default", "default", "default"};
        this.mFullFrameConfigSkipPatternCnt = new int[]{0, 0, 0};
        this.mUseAppShutterControl = false;
        this.mPhysicalCameraCount = 0;
        // Default timing values are 9 frames for 3A, 5000 for the flash focus timeout and 1000 for
        // the setRepeating error delay.
        this.m3ATimeoutFrames = 9;
        this.mFocusTimeoutDurationFlash = 5000;
        this.mSetRepeatingSendErrorDelay = 1000;
        this.mAnalogGainThreshold = -1.0f;
        this.mGainOnlyQcfaDecision = false;

        this.mToHighResRgThreshold = 2.0f;
        this.mToNormalResRgThreshold = 6.0f;
        // This copies the value 6.0 once, when the builder is created. A later change to
        // mToNormalResRgThreshold does not carry over, so the reminder threshold stays 6.0 unless
        // it is set on its own.
        this.mUltraResReminderRgThreshold  = mToNormalResRgThreshold;
        // Two single-session remosaic estimates of 3000 each, and 5000 when not in a single
        // session.
        this.mSingleSessionRemosaicEstimate = new long[]{3000, 3000};
        this.mNonSingleSessionRemosaicEstimate = 5000;
        // A timeout of 0 is the default until a setter provides one.
        this.mQcfaFastCaptureUITimeout = 0;

        this.mPreviewRateLimitDefault = new int[]{30, 30, 30};
        this.mPreviewRateLimitLvl1 = new int[]{20, 20, 20};
        this.mPreviewRateLimitLvl2 = new int[]{15, 15, 15};
        this.mPreviewRateDepthLimit = new int[]{15, 15, 15};
        this.mPreviewRateMotionLimit = new int[]{30, 30, 30};
        this.mMaxMultishotRates = new float[]{5.0f, 5.0f, 5.0f};
        // Lvl1 starts as the very same array object as mMaxMultishotRates. Editing an element
        // changes both. Calling either setter replaces only that one reference and leaves the
        // other on the old array.
        this.mMaxMultishotRatesLvl1 = mMaxMultishotRates;
        this.mLowMemKillSizeMb = new int[]{300, 300, 300};
        this.mExtraFreeMemSizeMb = new int[]{200, 200, 200};

        this.mZoomBlendingSegments = new float[]{1.0f};
        this.mZoomBlendingManualX = new float[]{1.0f};
        this.mArcZoomBarSegments = new float[]{1.0f};
        this.mNonBasicModesZoomRatio = 10.0f;

        this.mUseHighResolutionOutput = new boolean[]{false ,false ,false};
        this.mUseHQPreview = new boolean[]{false, false, false};
        this.mSceneDetectionPlatform = "none";
        this.mSkinToneDetectionEnabled = false;
        this.mUseCustomNoiseReduction = new boolean[]{false ,false ,false};
        this.mOfflineReprocEnabled = new boolean[]{false ,false ,false};
        // Both remosaic triggers start at -1.0.
        this.mSuperRemosaicTriggers = new float[]{-1.0f, -1.0f};
        this.mDepthSystemCalibrationDevices = new CameraType[]{CameraType.LOGICAL_DEPTH};
        this.mFlashColor = "#FFFFFFFF";
        this.mFlashAlpha = 1.0f;
        this.mFlashTorchEnable = false;
        // The default flash lux range is {10, 20}, lower bound first.
        this.mFlashLuxRange = new float[]{10, 20};
        this.mCameraTypes = new CameraType[]{CameraType.BACK_MAIN, CameraType.FRONT_MAIN, CameraType.UNKNOWN};
        // The portrait lens arrays start empty, not null, so code that iterates them sees zero
        // entries until they are set.
        this.mPortraitLensCameraType = new CameraType[0];
        this.mPortraitLensZoomValue = new float[0];
        this.mPortraitLensBlurLevel = new int[0];
        // An empty array, not null, so iterating the mappings is valid even when none are
        // configured.
        this.mCameraMappings = new JsonConfig$CameraMapping[0];

        // A set keeps no duplicates, so the three "HDR" entries collapse to a single element and
        // the default set has size 1.
        this.mDisableAppZslScenes = new HashSet<>(Arrays.asList("HDR", "HDR", "HDR"));
        this.mDisableHalZslModes = new HashSet<>();
        this.mCustomizedHalZslModes = new HashSet<>();
        this.mCoreRawStreamModes = new HashSet<>();
        this.mExtraRawStreamModes = new HashSet<>();
        this.mEarlyReprocScenes = new HashSet<>();

        // Flash AWB
        this.mFlashAwbSpeed = 0;
        // The CCT table starts as an empty string rather than null.
        this.mFlashCctTable = "";

        // The second entry works out to 110 * 0.7 = 77.0, so the default is {110, 77, 0.4, 0.2}.
        this.mDisplayCutoutConfigs = new float[]{110, 110 * 0.7f, 0.4f, 0.2f};
        this.mQuickCaptureVibrationConfigs = new int[]{200, 400};
        // Thirteen torch control flags, all off by default.
        this.mTorchControlEnable = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
        this.mGestureRemoveDelay = false;
        this.mBarcodeDetectionEnabled = new boolean[]{false, false};
        this.mBarcodeDetectionBackoff = false;
        // -1 marks the MFNR estimate as not configured.
        this.mEngineMfnrEstimate = -1;
        this.mSuperSlowMotionLowLightThreshold = 200;
        this.mSlideScanConfigs = new float[]{75.0f};

        // Portrait lens
        this.mPortraitLens = false;

        this.mZoomModeSwitchGains = new float[]{0, 0};
        this.mDualCalibrationDataVendor = "arcsoft";
        this.mInSensorCropEnableInSession = false;

        // A fresh InSensorCropData is built for each builder, so builders never share a default
        // crop config object.
        this.mInSensorCropDefaultConfig = new JsonConfig$InSensorCropData();

        // The fall-back limits start at 0 and the fall-back scene and mode sets start empty.
        this.mMaxFallBackCount = 0;
        this.mMaxFallBackHighResCount = 0;
        this.mMaxFallBackFilterCount = 0;
        this.mFallBackScenes = new HashSet<>();
        this.mFallBackModes = new HashSet<>();

        this.mTriggerFallBackInThermal = false;
        // -1 is the default period until setFallBackModePeriod is called.
        this.mFallBackModePeriod = -1;

        this.mVideoNvPromptShowEnableLux = 8;
        this.mVideoNvPromptHideEnableLux = 15;
        this.mVideoNvPromptShowDisableLux = 15;
    }

    public final void set3ATimeoutFrames(final int frames) {
        this.m3ATimeoutFrames = frames;
    }

    /**
     * Until this is called the map is null, and the holder receives null.
     */
    public final void setAiCameraConfigsMap(final HashMap configMap) {
        this.mAiCameraConfigsMap = configMap;
    }

    public final void setBarcodeDetectionBackoff(final boolean enabled) {
        this.mBarcodeDetectionBackoff = enabled;
    }

    public final void setBarcodeDetectionEnabled(final boolean[] enabled) {
        this.mBarcodeDetectionEnabled = enabled;
    }

    /**
     * No default is set in the constructor, so this stays null unless called.
     */
    public final void setBarcodeTimeBetweenScans(final int[] timeBetweenScans) {
        this.mBarcodeTimeBetweenScans = timeBetweenScans;
    }

    /**
     * The array replaces the empty default by reference. Passing null makes the holder receive
     * null.
     */
    public final void setCameraMappings(final JsonConfig$CameraMapping[] mappings) {
        this.mCameraMappings = mappings;
    }

    /**
     * Replaces the three-entry default {BACK_MAIN, FRONT_MAIN, UNKNOWN} by reference. Per-entry
     * arrays elsewhere keep their own lengths, so sizes are not checked against this one.
     */
    public final void setCameraTypes(final CameraType[] configs) {
        this.mCameraTypes = configs;
    }

    public final void setCoreRawStreamModes(final HashSet<String> rawStreamModes) {
        this.mCoreRawStreamModes = rawStreamModes;
    }

    public final void setCustomizedHalZslModes(final HashSet<String> customizedZslModes) {
        this.mCustomizedHalZslModes = customizedZslModes;
    }

    /**
     * Replaces the default set holding "HDR". Passing an empty set leaves no scenes with app ZSL
     * disabled.
     */
    public final void setDisableAppZslScenes(final HashSet<String> disableAppZslScenes) {
        this.mDisableAppZslScenes = disableAppZslScenes;
    }

    public final void setDisableHalZslModes(final HashSet<String> disableZslModes) {
        this.mDisableHalZslModes = disableZslModes;
    }

    public final void setDisplayCutoutConfigs(final float[] configs) {
        this.mDisplayCutoutConfigs = configs;
    }

    /**
     * The JSONArray is kept by reference. Changes made to it later are visible through the built
     * holder.
     */
    public final void setDisplayCutoutsCoordinates(final JSONArray displayCutoutCoordinate) {
        this.mDisplayCutoutsCoordinate = displayCutoutCoordinate;
    }

    public final void setEarlyReprocScenes(final HashSet<String> earlyReprocScenes) {
        this.mEarlyReprocScenes = earlyReprocScenes;
    }

    public final void setExtraRawStreamModes(final HashSet<String> rawStreamModes) {
        this.mExtraRawStreamModes = rawStreamModes;
    }

    public final void setFallBackModePeriod(final int period) {
        this.mFallBackModePeriod = period;
    }

    public final void setFallBackModes(final HashSet<String> modes) {
        this.mFallBackModes = modes;
    }

    /**
     * The map is null until this is called.
     */
    public final void setFastCaptureUITimeoutMap(final HashMap timeoutMap) {
        this.mFastCaptureUITimeoutMap = timeoutMap;
    }

    public final void setFlashAlpha(final float alpha) {
        this.mFlashAlpha = alpha;
    }

    public final void setFlashAwbSpeed(final float awbSpeed) {
        this.mFlashAwbSpeed = awbSpeed;
    }

    public final void setFlashCctTableString(final String flashCctTable) {
        this.mFlashCctTable = flashCctTable;
    }

    public final void setFlashColor(final String color) {
        this.mFlashColor = color;
    }

    public final void setFlashLuxRange(final float[] luxRange) {
        this.mFlashLuxRange = luxRange;
    }

    public final void setFlashTorchEnable(final boolean enabled) {
        this.mFlashTorchEnable = enabled;
    }

    public final void setFocusTimeoutDurationFlash(final int duration) {
        this.mFocusTimeoutDurationFlash = duration;
    }

    /**
     * The three job-limit maps all start as null and are stored by reference.
     */
    public final void setMaxConcurrentJobsMap(final HashMap maxConcurrentJobsMap) {
        this.mMaxConcurrentJobsMap = maxConcurrentJobsMap;
    }

    public final void setMaxJobCountMap(final HashMap countMap) {
        this.mMaxJobCountMap = countMap;
    }

    public final void setMaxJobSlipMap(final HashMap jobSlipMap) {
        this.mMaxJobSlipMap = jobSlipMap;
    }

    public final void setMcfSlowCaptureModes(final HashSet slowCaptureModes) {
        this.mMcfSlowCaptureModes = slowCaptureModes;
    }

    public final void setMeiSheAnimatedStickerConfigs(final HashMap mAnimatedStickerConfigs) {
        this.mMeiSheAnimatedStickerConfigs = mAnimatedStickerConfigs;
    }

    public final void setMeiSheVideoFxConfigs(final HashMap mVideoFxConfigs) {
        this.mMeiSheVideoFxConfigs = mVideoFxConfigs;
    }

    public final void setPanoDistortions(final double[] distortions) {
        this.mPanoDistortions = distortions;
    }

    public final void setPanoExpAdjustment(final float expAdj) {
        this.mPanoExpAdj = expAdj;
    }

    public final void setPanoMaxGain(final float maxGain) {
        this.mPanoMaxGain = maxGain;
    }

    public final void setPanoNoiseReductionLevel(final int reductionLevel) {
        this.mPanoNoiseReductionLevel = reductionLevel;
    }

    public final void setPanoRotationRatio(final double rotationRatio) {
        this.mPanoRotationRatio = rotationRatio;
    }

    public final void setPortraitLens(final boolean enableLens) {
        this.mPortraitLens = enableLens;
    }

    public final void setPortraitLensBlurLevel(final int[] levels) {
        this.mPortraitLensBlurLevel = levels;
    }

    public final void setPortraitLensCameraType(final CameraType[] cameraTypes) {
        this.mPortraitLensCameraType = cameraTypes;
    }

    public final void setPortraitLensZoomValue(final float[] zoomValue) {
        this.mPortraitLensZoomValue = zoomValue;
    }

    public final void setQuickCaptureVibrationConfigs(final int[] configs) {
        this.mQuickCaptureVibrationConfigs = configs;
    }

    public final void setSetRepeatingSendErrorDelay(final int delay) {
        this.mSetRepeatingSendErrorDelay = delay;
    }

    public final void setSlideScanConfigs(final float[] angles) {
        this.mSlideScanConfigs = angles;
    }

    /**
     * The library names start as null until set.
     */
    public final void setStarTrailsLib(final String jniLibName) {
        this.mStarTrailsLib = jniLibName;
    }

    public final void setSuperSlowMotionLib(final String jniLibName) {
        this.mSuperSlowMotionLib = jniLibName;
    }

    public final void setSuperSlowMotionLowLightThreshold(final int threshold) {
        this.mSuperSlowMotionLowLightThreshold = threshold;
    }

    /**
     * With no default in the constructor, the quality is 0 unless this is called.
     */
    public final void setThumbnailJpegQuality(final int quality) {
        this.mThumbnailJpegQuality = quality;
    }

    public final void setTriggerFallBackInThermal(final boolean triggerFallBackInThermal) {
        this.mTriggerFallBackInThermal = triggerFallBackInThermal;
    }

    public final void setVideoPortraitConfigs(final HashMap mVideoPortraitConfigs) {
        this.mVideoPortraitConfigs = mVideoPortraitConfigs;
    }

    public final void setZoomModeSwitchGains(final float[] zoomModeSwitchGains) {
        this.mZoomModeSwitchGains = zoomModeSwitchGains;
    }
}
