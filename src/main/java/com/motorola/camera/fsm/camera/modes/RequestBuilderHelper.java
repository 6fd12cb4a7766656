/*
 * Fills in a camera2 CaptureRequest.Builder for the camera app's requests. It sets standard keys
 * such as AE/AWB, flash, focus, noise reduction, edge, zoom, FPS range and JPEG, and vendor keys
 * through CustomKeyHelper. Each static method works out its value from SettingsManager and
 * SettingsHelper state, Mcf capabilities, JsonConfig device tables and camera characteristics,
 * then writes it into the builder that the caller passes with the camera id. Most methods are
 * independent, but some need a call order: setStillFlip reads back the JPEG_ORIENTATION that
 * setJpegOrientation wrote, enableQcBurstMfnr reads the MFNR request key that setMfnr wrote, and
 * processMcfSceneMode runs several of the other setters itself. State is carried between requests
 * through FsmContext bundles (the preview AE range, the IHC type) and through fields of the
 * auto-focus and multi-camera sub-state machines. Output surfaces are added to or removed from the
 * builder through SurfaceManager.
 */
package com.motorola.camera.fsm.camera.modes;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.BaseBundle;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;


import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceCompanion;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.IqConfigManager;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.JsonConfig.InSensorCropData;
import com.motorola.camera.MtkAvailableSmvrModeData;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.fsm.camera.subfsms.FaceDetectStateMachine;
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine;
import com.motorola.camera.fsm.camera.subfsms.RoiStateMachine;
import com.motorola.camera.fsm.camera.subfsms.TorchControlStateMachine;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.scenedetection.factory.SceneFactory;
import com.motorola.camera.scenedetection.scene.AndroidSceneTag;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.PreviewStabilizationModePredicate;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;
import com.motorola.camera.ui.widgets.gl.RequestTargetSurfaceCheck;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;


/**
 * Abstract and made only of static members, so it serves as a namespace and is never instantiated
 * itself.
 */
public abstract class RequestBuilderHelper {
    public static final Byte TRUE_BYTE = (byte) 1;

    /**
     * Adds the output surfaces that SurfaceManager keeps for this camera id and surface type. The
     * walk over surfaces is left to SurfaceManager.forSurface with a RequestTargetSurfaceCallback
     * built from the flag 1; removeTarget makes the same call with 0.
     */
    public static void addTarget(SurfaceManager surfaceManager, String cameraId, CaptureRequest.Builder builder, SurfaceManager.SurfaceType surfaceType) {
        // Fails fast with a NullPointerException before any surface is visited, so the callback is
        // never built around a null builder.
        Objects.requireNonNull(builder);
        surfaceManager.forSurface(new RequestTargetSurfaceCallback(1, builder), cameraId, surfaceType);
    }

    /**
     * Unlike addTarget, this matches all four key fields exactly: logical id, physical id, surface
     * type and the high-res flag. Objects.equals lets a null physical id match only keys whose
     * physical id is also null.
     */
    public static void addTargetWithPhysicalCamera(SurfaceManager surfaceManager, String cameraId, String physicalCameraId, CaptureRequest.Builder builder, SurfaceManager.SurfaceType surfaceType, boolean isHighRes) {
        Objects.requireNonNull(builder);
        TreeMap<SurfaceManager.SurfaceKey, WeakReference<Surface>> surfaceMap = surfaceManager.surfaceMap;
        // A LinkedHashMap keeps the TreeMap's key order, so targets are added in the same sorted
        // order as the surface map.
        LinkedHashMap<SurfaceManager.SurfaceKey, WeakReference<Surface>> matchingSurfaces = new LinkedHashMap<>();
        for (Map.Entry<SurfaceManager.SurfaceKey, WeakReference<Surface>> entry : surfaceMap.entrySet()) {
            SurfaceManager.SurfaceKey key = entry.getKey();
            if (Objects.equals(key.cameraId, cameraId) && Objects.equals(key.physicalCameraId, physicalCameraId) && key.surfaceType == surfaceType && key.isHighRes == isHighRes) {
                matchingSurfaces.put(entry.getKey(), entry.getValue());
            }
        }
        ArrayList<Surface> surfaces = new ArrayList<>();
        for (WeakReference<Surface> reference : matchingSurfaces.values()) {
            // The map holds weak references, so a surface that has already been collected comes
            // back as null and is skipped without notice; if every match is cleared, the builder
            // gains no target.
            Surface surface = reference.get();
            if (surface != null) {
                surfaces.add(surface);
            }
        }
        // Targets are added only after filtering is complete, so the builder is never changed
        // while the surface map is being iterated.
        for (Surface surface : surfaces) {
            builder.addTarget(surface);
        }
    }

    /**
     * Builds a CaptureRequest snapshot so that the check callback can inspect the request's
     * targets without changing the builder. It returns true only when at least one matching
     * surface was found and every one checked was a target. If the callback never sets found, for
     * example because no surface of that type exists, the result is false.
     */
    public static boolean containsTarget(SurfaceManager surfaceManager, String cameraId, CaptureRequest.Builder builder, SurfaceManager.SurfaceType surfaceType) {
        CaptureRequest request = builder.build();
        // One-element arrays let the callback object write results that this method reads back
        // after forSurface returns.
        final boolean[] found = {false};
        final boolean[] allMatch = {true};
        surfaceManager.forSurface(new RequestTargetSurfaceCheck(found, allMatch, request), cameraId, surfaceType);
        return found[0] && allMatch[0];
    }

    /**
     * Sets the MTK ISP tuning-data key to 1 only when ISP HIDL is supported and either a raw NV
     * capability is present in a night-capable mode or the RAW HDR capability is present. The key
     * is never written as 0 here, so a builder that was set earlier keeps its old value.
     */
    public static void enableMTKISPTuningData(CaptureRequest.Builder builder, FsmContext fsmContext, String cameraId) {
        boolean isCliDisplay = fsmContext.isCliDisplay();
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        boolean isRawNvInMcfSupported;
        // The dedicated raw NV capability of the current sensor is checked first. Only when it is
        // missing, or Mcf is not initialized, does the code fall back to the auto raw NV
        // capability of the sensor for the current camera type, looked up with the CLI display
        // flag.
        if (!Mcf.isInitialized() || Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.AVAILABLE_DEDICATED_RAW_NV_IN_MCF_SUPPORTED) == null) {
            CameraType currentCameraType = SettingsManager.getCurrentCameraType();
            isRawNvInMcfSupported = Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager.getMcfSensorName(currentCameraType, isCliDisplay), Mcf.AVAILABLE_AUTO_RAW_NV_IN_MCF_SUPPORTED) != null;
        } else {
            isRawNvInMcfSupported = true;
        }
        boolean isNightCapableMode = SettingsHelper.isAutoNVSupportedByCurrentMode() || SettingsHelper.isSuperNightMode() || SettingsHelper.isSuperPortraitMode();
        if (((isRawNvInMcfSupported && isNightCapableMode) || (Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.RAW_HDR_MCF_SUPPORTED) != null)) && SettingsHelper.isIspHidlSupported()) {
            CustomKeyHelper.MTK_CONTROL_CAPTURE_ISP_TUNING_DATA_ENABLE_KEY.setValue(cameraId, builder, (byte) 1);
        }
    }

    /**
     * Works only when the QC MFNR request key already holds a positive value, so setMfnr must have
     * written it first. Burst is 1 when the configured frame count is above zero and the chosen
     * MFNR settings allow burst; otherwise it is written as 0. For example, request 1 with 5
     * frames and burst allowed writes 1 and returns true, while 0 frames writes 0 and returns
     * false. If MFNR is not requested, the builder is left untouched and the method returns false.
     */
    public static boolean enableQcBurstMfnr(CaptureRequest.Builder builder, String cameraId, boolean useAlternateSettings) {
        IqTuningLuxStdStore luxStdStore = IqConfigManager.mIqTuningLuxStdStore;
        Byte mfnrRequest = (Byte) CustomKeyHelper.QC_MFNR_CAPTURE_REQUEST_KEY.getValue(builder, cameraId);
        boolean burstEnabled = false;
        if (mfnrRequest != null && mfnrRequest.byteValue() > 0) {
            boolean enableBurst;
            if (IqConfigManager.getQcMfnrNumFrames(builder, cameraId) > 0) {
                IqConfigManager.QcMfnrSetting qcMfnrSettings = IqConfigManager.getQcMfnrSettings(useAlternateSettings);
                enableBurst = qcMfnrSettings != null && qcMfnrSettings.mfnrBurstModeEnable;
            } else {
                enableBurst = false;
            }
            CustomKeyHelper.QC_MFNR_BURST_FPS_KEY.setValue(cameraId, builder, (byte) (enableBurst ? 1 : 0));
            burstEnabled = enableBurst;
        }
        return burstEnabled;
    }

    /**
     * Picks the physical camera whose zoom segment decides in-sensor crop. A dual logical camera
     * maps to its main physical type, a zoom-blending camera uses the multi-camera state machine's
     * active physical id, and any other camera is used as it is. A null context skips the blending
     * branch.
     */
    public static CameraType getActivePhysicalCameraTypeForInSensorCrop(FsmContext fsmContext) {
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        if (SettingsHelper.isDualLogicalCamera()) {
            return SettingsHelper.getMainPhysicalCameraType(currentCameraType);
        }
        if (fsmContext != null && SettingsManager.isZoomBlendingCameraType(currentCameraType)) {
            // The cast and field read assume that the MULTI_CAMERA sub-state machine is registered
            // in this context.
            MultiCameraStateMachine multiCameraStateMachine = (MultiCameraStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA);
            return SettingsManager.getCameraType(multiCameraStateMachine.activePhysicalCameraId);
        }
        return currentCameraType;
    }

    /**
     * Does nothing unless MCF is supported in the current mode. The next capture scene may replace
     * requestType before noise reduction and edge mode are set. Because requestType is a parameter
     * copy, the change affects only the setters called here. After that, scene-related vendor keys
     * are written and the FULL_YUV target is switched on or off.
     */
    public static void processMcfSceneMode(int template, CaptureRequest.Builder builder, FsmContext fsmContext, int requestType, String cameraId) {
        if (!SettingsHelper.isMcfSupportedByCurrentMode()) {
            return;
        }
        String currentMcfSensorName = SettingsManager.getCurrentMcfSensorName(fsmContext.isCliDisplay());
        Mcf.SceneMode nextCaptureScene = SceneModeManager.getNextCaptureScene(fsmContext);
        // App ZSL needs both MCF streaming in the current mode and a next capture scene that
        // JsonConfig marks as app-ZSL capable.
        boolean isAppZsl = SettingsHelper.isMcfStreamingSupportedByCurrentMode(fsmContext.isCliDisplay()) && JsonConfig.isAppZslSupportedByScene(nextCaptureScene);
        int zslCrop = 0;
        switch (nextCaptureScene) {
            case SUPER_RESOLUTION:
            case SUPER_RESOLUTION_HDR: {
                int[] capabilities;
                // With app ZSL the ENR-on-preview capability is not consulted and ZSL crop becomes
                // 1; without it, crop stays 0 and the capability is looked up.
                if (!isAppZsl) {
                    capabilities = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.SUPER_RESOLUTION_MODE_NEED_ENR_ON_PREVIEW);
                    zslCrop = 0;
                } else {
                    capabilities = null;
                    zslCrop = 1;
                }
                // Falls back to the edge-NR-applied capability when the first lookup was skipped
                // or returned nothing.
                if (capabilities == null) {
                    capabilities = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.SUPER_RESOLUTION_MODE_NEED_EDGE_NR_APPLIED);
                }
                if (capabilities != null) {
                    // Only the first element is read: 0 gives requestType 1 and any other value
                    // gives 2. With 1, setNoiseReduction tries
                    // NOISE_REDUCTION_MODE_ZERO_SHUTTER_LAG and setEdgeMode tries
                    // EDGE_MODE_ZERO_SHUTTER_LAG; with 2, both try HIGH_QUALITY.
                    requestType = capabilities[0] == 0 ? 1 : 2;
                }
                break;
            }
            case LOW_LIGHT: {
                int[] capabilities = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.LOW_LIGHT_MODE_NEED_EDGE_NR_APPLIED);
                if (capabilities != null) {
                    requestType = capabilities[0] == 0 ? 1 : 2;
                }
                break;
            }
            case DISPLAY_FLASH: {
                int[] capabilities = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.DISPLAY_FLASH_MODE_NEED_EDGE_NR_APPLIED);
                if (capabilities != null) {
                    requestType = capabilities[0] == 0 ? 1 : 2;
                }
                break;
            }
            default:
                break;
        }
        if (SettingsHelper.isMoonDetectSupported(fsmContext.isCliDisplay())) {
            // Writes -1 when the moon scene choice is DEFAULT and 1 otherwise, narrowed to a byte.
            int previewSceneMode = SceneModeManager.sMoonChooseScene == Mcf.SceneMode.DEFAULT ? -1 : 1;
            CustomKeyHelper.CONTROL_PREVIEW_SCENE_MODE.setValue(cameraId, builder, (byte) previewSceneMode);
        }
        // Crop keys are written before the noise, edge and scene keys; each one reads its own
        // inputs, so they do not depend on one another here.
        setInSensorCropMode(builder, fsmContext, cameraId);
        setZslCropMode(cameraId, builder, (byte) zslCrop);
        ShotType shotType = ShotType.SINGLE;
        setNoiseReduction(requestType, template, builder);
        setEdgeMode(requestType, template, builder);
        setRawNVSceneStatus(builder, cameraId);
        // The SR flag follows the current scene, while requestType above follows the next capture
        // scene, so the two can differ while the scene is changing.
        CustomKeyHelper.SR_SCENE_KEY.setValue(cameraId, builder, (byte) (SceneModeManager.getCurrentScene().isSR() ? 1 : 0));
        setOISBokeh(builder, fsmContext, cameraId);
        SurfaceManager.SurfaceType surfaceType = SurfaceManager.SurfaceType.FULL_YUV;
        // FULL_YUV is a target only for app ZSL. Removing it otherwise makes sure that a builder
        // reused from an app-ZSL request does not keep the extra output.
        if (!isAppZsl) {
            removeTarget(fsmContext.mSurfaceManager, cameraId, builder, surfaceType);
        } else {
            addTarget(fsmContext.mSurfaceManager, cameraId, builder, surfaceType);
        }
    }

    /**
     * Mirror of addTarget: the same SurfaceManager walk with the callback flag 0 instead of 1.
     */
    public static void removeTarget(SurfaceManager surfaceManager, String cameraId, CaptureRequest.Builder builder, SurfaceManager.SurfaceType surfaceType) {
        Objects.requireNonNull(builder);
        surfaceManager.forSurface(new RequestTargetSurfaceCallback(0, builder), cameraId, surfaceType);
    }

    /**
     * Works out CONTROL_AE_TARGET_FPS_RANGE. It starts from the AE_FPS_RANGE setting, applies a
     * chain of mode-specific caps where each later match overrides the earlier ones, then applies
     * preview-rate limits, and finally the codec-video or motion-capture rules. A requestType 1
     * request stores its result in the session bundle; requests of type 3, or with template 2,
     * reuse that stored preview range instead of computing one again.
     */
    public static void setAeFpsRange(int template, CaptureRequest.Builder builder, FsmContext fsmContext, int requestType, String cameraId) {
        FsmContext.BundleType bundleType = FsmContext.BundleType.SESSION;
        BaseBundle bundle = fsmContext.getBundle(bundleType);
        // The skip-reconfig flag is forwarded on every request type whenever the session bundle
        // carries it.
        if (bundle.containsKey("IS_SKIP_RECONFIG")) {
            CustomKeyHelper.MOT_IS_SKIP_RECONFIG_KEY.setValue(cameraId, builder, bundle.getBoolean("IS_SKIP_RECONFIG") ? 1 : 0);
        }
        if (requestType == 3 || template == 2) {
            // When no preview range has been cached, the method returns without setting any FPS
            // range, and the request keeps whatever the builder already had.
            if (!bundle.containsKey("CURRENT_PREVIEW_AE_FPS_RANGE")) {
                return;
            }
            int[] intArray = bundle.getIntArray("CURRENT_PREVIEW_AE_FPS_RANGE");
            if (intArray != null) {
                // Indices 0 and 1 are the lower and upper bounds, in the order they are stored at
                // the end of this method. If the array itself is null, control falls through to
                // the full computation.
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(intArray[0], intArray[1]));
                return;
            }
        }
        Range<Integer> range = (Range<Integer>) SettingsManager.get(SettingsManager.AE_FPS_RANGE).mValue;
        String currentMcfSensorName = SettingsManager.getCurrentMcfSensorName(fsmContext.isCliDisplay());
        // For depth and single-bokeh modes the realtime bokeh cap is tried first and the MCF-as-SF
        // bokeh cap second. An active PREVIEW_RATE_DEPTH limit replaces both with the JsonConfig
        // preview FPS at index 4. Only a single-element capability array is used.
        if (SettingsHelper.isRtDepthMode() || SettingsHelper.isSingleBokehMode()) {
            int[] maxFps = null;
            if (Mcf.isInitialized()) {
                maxFps = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.REALTIME_BOKEH_MAX_FPS);
            }
            if (maxFps == null && Mcf.isInitialized()) {
                maxFps = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.MCF_AS_SF_BOKEH_MAX_FPS);
            }
            if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.PREVIEW_RATE_DEPTH)) {
                maxFps = new int[]{JsonConfig.getPreviewFps(4, SettingsManager.getCurrentCameraType())};
            }
            if (maxFps != null && maxFps.length == 1) {
                Range<Integer> limitedRange = SettingsManager.getLimitedFpsRangeForTarget(maxFps[0]);
                // A fixed range is widened by one frame at the bottom. For example, a limited
                // range of [30,30] becomes [29,30], while a range such as [15,30] is used
                // unchanged.
                if (limitedRange != null && Objects.equals(limitedRange.getLower(), limitedRange.getUpper()) && limitedRange.getUpper().intValue() > 0) {
                    range = new Range<>(limitedRange.getUpper().intValue() - 1, limitedRange.getUpper());
                } else if (limitedRange != null) {
                    range = limitedRange;
                }
            }
        }
        // Mode 12 is capped by the selective-colour capability, which must have exactly one
        // element.
        if (SettingsHelper.getCurrentMode() == 12 && Mcf.isInitialized()) {
            int[] selectiveColorMaxFps = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.AVAILABLE_SELECTIVE_COLOR_MAX_FPS);
            if (selectiveColorMaxFps != null && selectiveColorMaxFps.length == 1) {
                Range<Integer> limitedRange = SettingsManager.getLimitedFpsRangeForTarget(selectiveColorMaxFps[0]);
                if (limitedRange != null) {
                    range = limitedRange;
                }
            }
        }
        // The tilt-shift cap is applied only when its first value is positive; a zero or negative
        // value leaves the range as it is.
        if (SettingsHelper.isTiltShiftMode() && Mcf.isInitialized()) {
            int[] tiltShiftMaxFps = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.AVAILABLE_TILTSHIFT_MAX_FPS);
            if (tiltShiftMaxFps != null && tiltShiftMaxFps.length >= 1) {
                int targetFps = tiltShiftMaxFps[0];
                if (targetFps > 0) {
                    Range<Integer> limitedRange = SettingsManager.getLimitedFpsRangeForTarget(targetFps);
                    if (limitedRange != null) {
                        range = limitedRange;
                    }
                }
            }
        }
        // The beauty cap applies only in beauty-capable non-video modes with the FACE_BEAUTY
        // setting not 0. It needs both the "limit needed" and "max FPS" capabilities.
        if (SettingsHelper.isFaceBeautyAllowedMode(SettingsHelper.getCurrentMode()) && !SettingsHelper.isFaceBeautyVideoMode() && ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY).mValue).intValue() != 0 && Mcf.isInitialized()) {
            int[] limitFpsNeed = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.AVAILABLE_BEAUTIFICATION_LIMIT_FPS_NEED);
            if (limitFpsNeed != null && limitFpsNeed.length >= 1) {
                int needLimit = limitFpsNeed[0];
                int[] beautyMaxFps = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.AVAILABLE_BEAUTIFICATION_MAX_FPS);
                if (beautyMaxFps != null && beautyMaxFps.length >= 1) {
                    int maxFps = beautyMaxFps[0];
                    // In mode 18 the second element of each capability array is used when present.
                    // For example, need [0,1] and max [30,24] give need 1 and max 24, so the range
                    // is limited for 24, while another mode reads need 0 and changes nothing.
                    if (SettingsHelper.isCurrentMode(18)) {
                        if (limitFpsNeed.length >= 2) {
                            needLimit = limitFpsNeed[1];
                        }
                        if (beautyMaxFps.length >= 2) {
                            maxFps = beautyMaxFps[1];
                        }
                    }
                    if (needLimit == 1) {
                        Range<Integer> limitedRange = SettingsManager.getLimitedFpsRangeForTarget(maxFps);
                        if (limitedRange != null) {
                            range = limitedRange;
                        }
                    }
                }
            }
        }
        // Stays 0 when no preview-rate limit applies. Limiter level 1 reads JsonConfig preview FPS
        // index 2, level 2 reads index 3, and the unlimited case reads index 1. Each one lowers
        // the range only when its upper bound is above the configured rate; for example, [15,60]
        // with a configured 30 gives a target of 30.
        int targetFps = 0;
        if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.PREVIEW_RATE_LVL_1)) {
            int previewFps = JsonConfig.getPreviewFps(2, SettingsManager.getCurrentCameraType());
            if (range.getUpper().intValue() > previewFps) {
                targetFps = previewFps;
            }
        } else if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.PREVIEW_RATE_LVL_2)) {
            int previewFps = JsonConfig.getPreviewFps(3, SettingsManager.getCurrentCameraType());
            if (range.getUpper().intValue() > previewFps) {
                targetFps = previewFps;
            }
        } else {
            int previewFps = JsonConfig.getPreviewFps(1, SettingsManager.getCurrentCameraType());
            if (previewFps > 0 && range.getUpper().intValue() > previewFps) {
                targetFps = previewFps;
            }
        }
        // A target of 0 means that no limit matched, so the range from the mode caps is kept.
        if (targetFps != 0) {
            Range<Integer> limitedRange = SettingsManager.getLimitedFpsRangeForTarget(targetFps);
            if (limitedRange != null) {
                range = limitedRange;
            }
        }
        // Codec-video modes throw away everything computed above and take the range for the
        // current preview size. Motion capture only clamps the upper bound and keeps the lower, so
        // [15,60] with a motion rate of 30 becomes [15,30].
        if (SettingsHelper.isCodecVideoFamilyMode()) {
            range = SettingsHelper.getCodecVideoFps((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue, fsmContext.isCliDisplay());
        } else if (SettingsHelper.isMotionCaptureOn()) {
            int motionCaptureFps = JsonConfig.getPreviewFps(5, SettingsManager.getCurrentCameraType());
            if (motionCaptureFps > 0 && range.getUpper().intValue() > motionCaptureFps) {
                range = new Range<>(range.getLower(), motionCaptureFps);
            }
        }
        // The codec path can yield null. In that case nothing is set and nothing is cached, and
        // the builder keeps its previous range.
        if (range != null) {
            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
            // Only requestType 1 refreshes the cache. Later type-3 or template-2 requests read it
            // back at the start of this method, so they follow the most recent such request.
            if (requestType == 1) {
                fsmContext.getBundle(bundleType).putIntArray("CURRENT_PREVIEW_AE_FPS_RANGE", new int[]{range.getLower().intValue(), range.getUpper().intValue()});
            }
        }
    }

    /**
     * Does nothing while the app's preview is limited. Under the customized-limited AI feature,
     * video at an FHD size with an upper rate of 30 fps or less is also excluded. The AI mode is
     * written only for AI shot types, on cameras whose AI characteristic lists value 2, and when
     * JsonConfig enables AI for the current mode and camera.
     */
    public static void setAiCameraMode(int requestType, String cameraId, CaptureRequest.Builder builder, ShotType shotType) {
        if (!CameraApp.sInstance.mIsPreviewLimited) {
            Byte trueByte = SettingsHelper.TRUE_BYTE;
            boolean isLimitedVideo;
            if (FeaturesUtil.AI_CAMERA_CUSTOMIZED_LIMITED_SETS && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AI_CAMERA_CUSTOMIZED_LIMITED_TYPE1) && SettingsHelper.isVideoMode()) {
                VideoFormat videoFormat = (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
                isLimitedVideo = VideoFormat.FHD_SIZES.contains(videoFormat.mVideoSize) && ((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() <= 30;
            } else {
                isLimitedVideo = false;
            }
            if (!isLimitedVideo) {
                int[] aiCameraModes = (int[]) SettingsManager.getCameraCharacteristic(cameraId, CustomKeyHelper.AI_CAMERA_SUPPORTED_KEY);
                if (aiCameraModes == null) {
                    return;
                }
                boolean isAiCameraAllowed = false;
                // Service mode, desktop mode and motion capture each block AI, whatever the device
                // config says.
                if (!SettingsHelper.isServiceMode() && !CameraApp.sInstance.mDesktopMode && !SettingsHelper.isEnableMotionCapture()) {
                    int currentMode = SettingsHelper.getCurrentMode();
                    CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                    Map aiCameraConfigs = JsonConfig.mDeviceConfigHolder.mAiCameraConfigsMap;
                    // The config map is keyed by the mode name, and each boolean array is indexed
                    // by the camera type's JsonConfig index.
                    if (aiCameraConfigs != null && aiCameraConfigs.containsKey(JsonConfig.modeToString(currentMode)) && ((boolean[]) aiCameraConfigs.get(JsonConfig.modeToString(currentMode)))[JsonConfig.getJsonIndex(currentCameraType)]) {
                        isAiCameraAllowed = true;
                    }
                }
                if (isAiCameraAllowed && shotType.isAiShotType()) {
                    // Each 2 in the characteristic writes the same values again, so a duplicate
                    // entry changes nothing. The snapshot enable is added only for requestType 3.
                    for (int aiCameraMode : aiCameraModes) {
                        if (aiCameraMode == 2) {
                            CustomKeyHelper.CONTROL_AI_CAMERA_MODE_KEY.setValue(cameraId, builder, 2);
                            if (3 == requestType) {
                                CustomKeyHelper.ENABLE_AI_CAMERA_SNAPSHOT_KEY.setValue(cameraId, builder, (byte) 1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the flag on every call: 1 when the current scene is an MCF low-light frame stack, 0
     * otherwise.
     */
    public static void setArcsoftLowLightFlag(CaptureRequest.Builder builder, String cameraId) {
        CustomKeyHelper.MOT_AS_LLS_FLAG_KEY.setValue(cameraId, builder, (byte) (SceneModeManager.getCurrentScene().isMcfLowLightFrameStack() ? 1 : 0));
    }

    /**
     * Applies only in non-service video mode on cameras that support tracking, and then always
     * writes 0 or 1. When tracking is on and the auto-mode feature is built in, it also sends the
     * tracking mode setting and a surface rotation derived from the current device orientation.
     */
    public static void setAutoFocusTrackingEnable(CaptureRequest.Builder builder, String cameraId) {
        if (SettingsHelper.isAutoFocusTrackingSupported() && SettingsHelper.isVideoMode() && !SettingsHelper.isVideoServiceMode()) {
            int trackingEnabled = 0;
            if (SettingsHelper.isAutoFocusTrackingEnabled()) {
                trackingEnabled = 1;
            }
            CustomKeyHelper.AUTO_FOCUS_TRACKING_ENABLE_KEY.setValue(cameraId, builder, trackingEnabled);
            if (trackingEnabled == 1 && FeaturesUtil.SUPPORT_VIDEO_FOCUS_TRACKING_AUTO_MODE) {
                setAutoFocusTrackingMode(((Integer) SettingsManager.get(SettingsManager.AUTO_FOCUS_TRACKING_MODE).mValue).intValue(), builder, cameraId);
                CustomKeyHelper.AUTO_FOCUS_TRACKING_ORIENTATION_KEY.setValue(cameraId, builder, BgServiceCompanion.getSurfaceRotation(OrientationEvent.mCurrentOrientation));
            }
        }
    }

    /**
     * Thin pass-through, so the tracking mode can be written alone as well as from
     * setAutoFocusTrackingEnable.
     */
    public static void setAutoFocusTrackingMode(int mode, CaptureRequest.Builder builder, String cameraId) {
        CustomKeyHelper.AUTO_FOCUS_TRACKING_MODE_KEY.setValue(cameraId, builder, mode);
    }

    /**
     * The wide-to-UW fallback key is written only on a zoom-blending camera with UW SAT fallback
     * support, and its value follows the AMS setting.
     */
    public static void setAutoMacro(CaptureRequest.Builder builder, String cameraId) {
        if (SettingsHelper.isUwSATFallbackSupported() && SettingsManager.isCurrentZoomBlendingCamera()) {
            CustomKeyHelper.CONTROL_W2UW_FALLBACK_KEY.setValue(cameraId, builder, (byte) (SettingsHelper.isAMSEnabled() ? 1 : 0));
        }
    }

    /**
     * Sends the app RTB mode for depth cameras that advertise APP_RTB_MODES.
     * LOGICAL_DEPTH_SECONDARY gives 2, or 1 when it is dual logical and in dual camera mode 8.
     * LOGICAL_DEPTH and LOGICAL_DEPTH_VIDEO give 1, and LOGICAL_DEPTH3X gives 3. Any other type
     * logs a warning and writes nothing.
     */
    public static void setControlAppRtb(CaptureRequest.Builder builder, String cameraId) {
        boolean isDepthCamera;
        if (SettingsHelper.isDualLogicalCamera() || (SettingsManager.hasCamera(CameraType.LOGICAL_DEPTH_VIDEO) && SettingsManager.isCurrentBackFacing() && SettingsHelper.isVideoDepthMode())) {
            isDepthCamera = true;
        } else {
            isDepthCamera = false;
        }
        if (isDepthCamera && SettingsManager.getCameraCharacteristic(cameraId, CustomKeyHelper.APP_RTB_MODES_KEY) != null) {
            int appRtbMode = 1;
            // Each type test also checks hasCamera or hasBackLogicalDepthCamera, so a type the
            // device does not list never matches its branch.
            if (SettingsManager.hasCamera(CameraType.LOGICAL_DEPTH_SECONDARY) && SettingsManager.getCurrentCameraType() == CameraType.LOGICAL_DEPTH_SECONDARY) {
                if (!SettingsHelper.isDualLogicalCamera() || !SettingsHelper.isDualCameraMode(8)) {
                    appRtbMode = 2;
                }
            } else if (!(SettingsManager.hasBackLogicalDepthCamera() && SettingsManager.getCurrentCameraType() == CameraType.LOGICAL_DEPTH)
                    && !(SettingsManager.hasCamera(CameraType.LOGICAL_DEPTH_VIDEO) && SettingsManager.getCurrentCameraType() == CameraType.LOGICAL_DEPTH_VIDEO)) {
                if (!(SettingsManager.hasCamera(CameraType.LOGICAL_DEPTH3X) && SettingsManager.getCurrentCameraType() == CameraType.LOGICAL_DEPTH3X)) {
                    Log.w("RequestBuilderHelper", "setControlAppRtb: key expected but value is unknown");
                    return;
                }
                appRtbMode = 3;
            }
            CustomKeyHelper.CONTROL_APP_RTB_KEY.setValue(cameraId, builder, appRtbMode);
        }
    }

    /**
     * Sends the settings mode with two remaps: mode 0 becomes 35 when high-res photo is on for the
     * knife-switch case, and mode 1 becomes 46 in portrait video.
     */
    public static void setCurrentMode(CaptureRequest.Builder builder, String cameraId) {
        int currentMode = SettingsHelper.getCurrentMode();
        if (currentMode == 0 && SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
            currentMode = 35;
        }
        if (currentMode == 1 && SettingsHelper.isPortraitVideoMode()) {
            currentMode = 46;
        }
        CustomKeyHelper.CURRENT_MODE_KEY.setValue(cameraId, builder, currentMode);
    }

    /**
     * Returns without writing anything when display-flash torch mode is off. Otherwise the status
     * is lit for SW_FLASH 1, or for SW_FLASH 2 when auto display flash says it is lit; any other
     * value writes 0.
     */
    public static void setDisplayFlashStatus(CaptureRequest.Builder builder, String cameraId) {
        boolean isLit;
        if (!SettingsHelper.isDisplayFlashTorchModeEnable()) {
            return;
        }
        Integer swFlash = (Integer) SettingsManager.get(SettingsManager.SW_FLASH).mValue;
        if (1 == swFlash.intValue() || (2 == swFlash.intValue() && SettingsHelper.isAutoDisplayFlashLit())) {
            isLit = true;
        } else {
            isLit = false;
        }
        CustomKeyHelper.DISPLAY_FLASH_STATUS_KEY.setValue(cameraId, builder, isLit ? 1 : 0);
    }

    /**
     * Writes 1 or 0 on every call, so turning dual capture off is sent as well.
     */
    public static void setDualCaptureMode(CaptureRequest.Builder builder, String cameraId) {
        CustomKeyHelper.DUAL_CAPTURE_MODE_KEY.setValue(cameraId, builder, SettingsHelper.isDualCaptureMode() ? 1 : 0);
    }

    /**
     * requestType 1 asks for EDGE_MODE_ZERO_SHUTTER_LAG (3). Other types ask for HIGH_QUALITY (2),
     * or OFF (0) for type 3 in pro photo when the camera's HQ-preview flag is set and template is
     * 4. An unsupported choice falls back to FAST (1). If FAST is not listed either, the key is
     * left untouched. For example, type 2 with [0,1,2] listed sets 2, with [0,1] it sets 1, and
     * with [0] it sets nothing.
     */
    public static void setEdgeMode(int requestType, int template, CaptureRequest.Builder builder) {
        int edgeMode = 3;
        if (1 != requestType) {
            boolean useOff = false;
            if (3 == requestType && SettingsHelper.isProPhotoMode()) {
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                if (JsonConfig.mDeviceConfigHolder.mUseHQPreview[JsonConfig.getJsonIndex(currentCameraType)] && template == 4) {
                    useOff = true;
                }
            }
            if (useOff) {
                edgeMode = 0;
            } else {
                edgeMode = 2;
            }
        }
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        int selectedMode = 1;
        if (SettingsHelper.isContainedInArray((int[]) SettingsManager.getCameraCharacteristic(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES), edgeMode)) {
            selectedMode = edgeMode;
        } else if (!SettingsHelper.isContainedInArray((int[]) SettingsManager.getCameraCharacteristic(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES), 1)) {
            selectedMode = -1;
        }
        if (selectedMode != -1) {
            builder.set(CaptureRequest.EDGE_MODE, Integer.valueOf(selectedMode));
        }
    }

    /**
     * Runs only when Util.isHardwareMtk() is true, and then writes 1 or 0 from whether video
     * stabilization is both enabled and supported.
     */
    public static void setEisMode(CaptureRequest.Builder builder, String cameraId) {
        if (!Util.isHardwareMtk()) {
            return;
        }
        CustomKeyHelper.CONTROL_EIS_MODE_KEY.setValue(cameraId, builder, SettingsHelper.isVstabEnableAndSupport() ? 1 : 0);
    }

    /**
     * Copies the setting unchanged; no clamping is done here, so the stored value must already lie
     * within the device's compensation range.
     */
    public static void setExposureCompensation(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (Integer) SettingsManager.get(SettingsManager.AE_COMPENSATION).mValue);
    }

    /**
     * Sets AE ON, AWB AUTO and flash OFF first, so each branch below only overrides what differs
     * from these defaults. The branch is picked by CLI display, then by MULTI shots, then by the
     * FLASH setting. AE and AWB locks are set together at the end.
     */
    public static void setExposureWhiteBalance(int requestType, FsmContext fsmContext, CaptureRequest.Builder builder, ShotType shotType) {
        boolean lock;
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        boolean roiLock = ((Boolean) SettingsManager.get(SettingsManager.ROI_LOCK).mValue).booleanValue();
        int flash = ((Integer) SettingsManager.get(SettingsManager.FLASH).mValue).intValue();
        int hdr = ((Integer) SettingsManager.get(SettingsManager.HDR).mValue).intValue();
        // On the CLI display without its own flash, the torch setting alone decides the flash and
        // the FLASH setting is ignored.
        if (fsmContext.isCliDisplay() && !SettingsHelper.isCLIDisplayFlashAvailable()) {
            setFlashByTorch(builder, fsmContext);
        } else if (ShotType.MULTI == shotType) {
            if (3 == flash) {
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else if (flash == 0) {
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            } else if (2 == flash) {
                if (SettingsHelper.isCurrentBackMacroMode()) {
                    setTorchAutoRequest(fsmContext, builder, hdr);
                }
            }
        } else if (2 == flash && !SettingsHelper.isDisplayFlashTorchModeEnable() && !roiLock) {
            if (SettingsHelper.isCurrentBackMacroMode()) {
                setTorchAutoRequest(fsmContext, builder, hdr);
            } else if (1 != hdr && !SettingsHelper.isAutoNVMode()) {
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                // FLASH_MODE 1 (SINGLE) is added only for requestType 3, with the separate LED
                // flash feature and a scene that expects flash.
                if (3 == requestType && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.MTK_LED_FLASH_SEPARATE) && SceneModeManager.isFlashExpected()) {
                    builder.set(CaptureRequest.FLASH_MODE, 1);
                }
            }
        } else if (1 != flash || SettingsHelper.isDisplayFlashTorchModeEnable() || roiLock) {
            if (3 == flash) {
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else if (flash == 0) {
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
        } else {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
            if (3 == requestType && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.MTK_LED_FLASH_SEPARATE) && SceneModeManager.isFlashExpected()) {
                builder.set(CaptureRequest.FLASH_MODE, 1);
            }
        }
        // ROI lock and MULTI shots both freeze AE and AWB, so every frame of a multi-shot shares
        // the same exposure and colour.
        if (roiLock || ShotType.MULTI == shotType) {
            lock = true;
        } else {
            lock = false;
        }
        builder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.valueOf(lock));
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, Boolean.valueOf(lock));
    }

    /**
     * Written only when super zoom and the extended-max-zoom feature are both present. The value
     * is 1 only on a zoom-blending camera in a photo mode that supports zoom blending.
     */
    public static void setExtendedMaxZoom(CaptureRequest.Builder builder, String cameraId) {
        boolean extended;
        if (SettingsHelper.isSuperZoomSupported() && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_ZOOM_EXTENDED_MAX_ZOOM)) {
            if (!SettingsManager.isCurrentZoomBlendingCamera() || !ZoomHelper.isZoomBlendingSupportedPhotoMode()) {
                extended = false;
            } else {
                extended = true;
            }
            CustomKeyHelper.QC_EXTENDED_MAX_ZOOM_KEY.setValue(cameraId, builder, extended ? 1 : 0);
        }
    }

    /**
     * Skipped while face detection is limited. The detect mode is set only when detection is
     * allowed for the current display, so otherwise the builder keeps its earlier value.
     */
    public static void setFaceStatisticReporting(FsmContext fsmContext, CaptureRequest.Builder builder) {
        if (!FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.FACE_DETECTION)) {
            FaceDetectStateMachine faceDetectStateMachine = (FaceDetectStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.FACE_DETECT);
            boolean isCliDisplay = fsmContext.isCliDisplay();
            // These checks throw right away if the FACE_DETECT sub-state machine or the app
            // instance is missing, even though their values are not used afterwards.
            Objects.requireNonNull(faceDetectStateMachine);
            Objects.requireNonNull(CameraApp.sInstance);
            if (FaceDetectStateMachine.isFaceDetectionAllowed(isCliDisplay)) {
                builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, Integer.valueOf(FaceDetectStateMachine.getSupportedMode()));
            }
        }
    }

    /**
     * On the CLI display with its own flash, this returns without writing. Otherwise FLASH_MODE
     * becomes TORCH (2) when the TORCH setting is 1, and OFF (0) for any other value.
     */
    public static void setFlashByTorch(CaptureRequest.Builder builder, FsmContext fsmContext) {
        int flashMode;
        if (fsmContext.isCliDisplay() && SettingsHelper.isCLIDisplayFlashAvailable()) {
            return;
        }
        CaptureRequest.Key<Integer> key = CaptureRequest.FLASH_MODE;
        if (1 == ((Integer) SettingsManager.get(SettingsManager.TORCH).mValue).intValue()) {
            flashMode = 2;
        } else {
            flashMode = 0;
        }
        builder.set(key, flashMode);
    }

    /**
     * Focus mode is shared with the auto-focus state machine. Each read and write of its AF mode
     * fields holds that object's monitor, so they stay consistent with other code that locks it.
     * AF mode is written only when continuous AF is supported; manual-focus calls that follow may
     * change the lens again afterwards.
     */
    public static void setFocusMode(FsmContext fsmContext, CaptureRequest.Builder builder) {
        AutoFocusStateMachine autoFocusStateMachine = (AutoFocusStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS);
        int currentMode = SettingsHelper.getCurrentMode();
        boolean isPhotoFamilyMode = SettingsHelper.isPhotoFamilyMode(currentMode);
        if (SettingsHelper.isCAFSupported()) {
            boolean keepCurrentAfMode = false;
            // In video-family modes with the MTK ISP6S 3A library, an AF mode of 1 (AUTO) together
            // with ROI lock is kept as it is instead of being reset to a continuous mode.
            if (SettingsHelper.isCurrentVideoFamilyMode() && SettingsHelper.isMtkIsp6S3ALib()) {
                boolean isAutoAfMode;
                synchronized (autoFocusStateMachine) {
                    isAutoAfMode = autoFocusStateMachine.mCurrentAfMode == 1;
                }
                keepCurrentAfMode = isAutoAfMode && ((Boolean) SettingsManager.get(SettingsManager.ROI_LOCK).mValue).booleanValue();
            }
            if (keepCurrentAfMode) {
                synchronized (autoFocusStateMachine) {
                    builder.set(CaptureRequest.CONTROL_AF_MODE, Integer.valueOf(autoFocusStateMachine.mCurrentAfMode));
                }
            } else {
                // Photo-family modes get CONTINUOUS_PICTURE (4) and all others get
                // CONTINUOUS_VIDEO (3). The cache field is updated in the same locked block, so
                // both always hold the same mode after this point.
                synchronized (autoFocusStateMachine) {
                    if (isPhotoFamilyMode) {
                        autoFocusStateMachine.mCurrentAfMode = 4;
                    } else {
                        autoFocusStateMachine.mCurrentAfMode = 3;
                    }
                    autoFocusStateMachine.mCacheAfMode = autoFocusStateMachine.mCurrentAfMode;
                    builder.set(CaptureRequest.CONTROL_AF_MODE, Integer.valueOf(autoFocusStateMachine.mCurrentAfMode));
                }
            }
        }
        // Pro photo with manual focus turned on applies the stored focus value after the AF mode
        // has been set.
        if (SettingsHelper.isProPhotoMode(currentMode) && SettingsHelper.isManualFocusEnabled()) {
            autoFocusStateMachine.setManualFocus(((Float) SettingsManager.get(SettingsManager.MANUAL_FOCUS).mValue).floatValue(), builder);
        }
        int longExposureType = ((Integer) SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue).intValue();
        // Long exposure type 3 forces a focus value of 0.0. It runs after the pro-mode step, so it
        // wins when both apply.
        if (SettingsHelper.isArcLongExposureMode() && longExposureType == 3) {
            autoFocusStateMachine.setManualFocus(0.0f, builder);
        }
    }

    /**
     * Enables in-sensor crop only when three conditions hold: the effective zoom is above the
     * camera's threshold, the lux test passes, and the current scene is allowed. Otherwise it
     * writes 0, so each call either turns crop on or clears it. It does nothing at all on sensors
     * that do not advertise in-sensor crop support.
     */
    public static void setInSensorCropMode(CaptureRequest.Builder builder, FsmContext fsmContext, String cameraId) {
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        Byte inSensorCropSupport = (Byte) CustomKeyHelper.MOT_SUPPORT_IN_SENSOR_CROP_KEY.getValue(characteristics, cameraId);
        if (inSensorCropSupport == null || inSensorCropSupport.byteValue() == 0) {
            return;
        }
        BaseBundle bundle = fsmContext.getModeSetup().mBundle;
        int enableCrop = 0;
        Mcf.SceneMode currentScene = SceneModeManager.getCurrentScene();
        // The stored zoom value is inverted here to get a magnification; for example, a stored 0.5
        // gives 2.0.
        float zoomValue = 1.0f / SettingsManager.getZoomValue(SettingsManager.getCurrentCameraType());
        float lastLuxIdx = IqConfigManager.getInstance().mLastLuxIdx;
        CameraType activePhysicalCameraTypeForInSensorCrop = getActivePhysicalCameraTypeForInSensorCrop(fsmContext);
        // Zoom is scaled by the physical lens's blending-segment factor only for non-logical
        // cameras without continuous knife switch, or for dual logical cameras. For example, 2.0
        // with a segment factor of 1.5 becomes 3.0.
        if ((!SettingsHelper.isLogicalCamera(SettingsManager.getCurrentCameraId()) && !ZoomHelper.isContinuousKnifeSwitch()) || SettingsHelper.isDualLogicalCamera()) {
            boolean isLight = ZoomHelper.sIsLight;
            if (activePhysicalCameraTypeForInSensorCrop != null) {
                float[] zoomBlendingSegments = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments;
                if (zoomBlendingSegments == null) {
                    Log.w("ZoomHelper", "Missing zoom blending segments");
                } else {
                    ZoomSegment zoomSegment = null;
                    if (SettingsManager.isBackWideCameraType(activePhysicalCameraTypeForInSensorCrop)) {
                        zoomSegment = ZoomSegment.UW;
                    } else if (SettingsManager.isBackTeleCameraType(activePhysicalCameraTypeForInSensorCrop)) {
                        zoomSegment = ZoomSegment.T;
                    } else if (SettingsManager.isBackMainCameraType(activePhysicalCameraTypeForInSensorCrop)) {
                        zoomSegment = ZoomSegment.W;
                    }
                    if (zoomSegment != null) {
                        // The ZoomSegment ordinal is the index into the configured segment array.
                        // A segment past the end of the array only logs, and zoom stays unscaled.
                        int ordinal = zoomSegment.ordinal();
                        if (ordinal < zoomBlendingSegments.length) {
                            zoomValue *= zoomBlendingSegments[ordinal];
                        } else {
                            Log.w("ZoomHelper", "Zoom blending segment " + zoomSegment + " out of range");
                        }
                    }
                }
            }
        }
        double inSensorCropZoomThreshold = JsonConfig.getInSensorCropZoomThreshold(activePhysicalCameraTypeForInSensorCrop);
        // A flag in the mode-setup bundle overrides the lux test. When the flag is absent, the
        // test is computed from the last lux index against the per-camera threshold, which falls
        // back to the default config's threshold.
        Boolean luxThresholdMet = (Boolean) bundle.get("ISC_LUX_IDX_THRESH_MET");
        if (luxThresholdMet == null) {
            JsonConfig.InSensorCropData cropConfig = JsonConfig.getInSensorCropConfigByCameraType(activePhysicalCameraTypeForInSensorCrop);
            JsonConfig.InSensorCropData defaultCropConfig = JsonConfig.mDeviceConfigHolder.mInSensorCropDefaultConfig;
            Double defaultLuxIdxThreshold = JsonConfig.InSensorCropData.getLuxIdxThreshold(defaultCropConfig.luxIdxMeanThreshold);
            double luxIdxThreshold = JsonConfig.InSensorCropData.getLuxIdxThreshold(cropConfig.luxIdxMeanThreshold, defaultLuxIdxThreshold);
            double luxIdx = lastLuxIdx;
            // MTK lux index grows with brightness; the other platform's shrinks.
            luxThresholdMet = Util.isHardwareMtk() ? luxIdx > luxIdxThreshold : luxIdx < luxIdxThreshold;
        }
        JsonConfig.InSensorCropData inSensorCropConfigByCameraType = JsonConfig.getInSensorCropConfigByCameraType(activePhysicalCameraTypeForInSensorCrop);
        JsonConfig.InSensorCropData inSensorCropData = JsonConfig.mDeviceConfigHolder.mInSensorCropDefaultConfig;
        // The camera's scene set is used first, then the default config's, then an empty set. With
        // an empty set no scene matches, so crop stays off; "ALL_SCENES" allows every scene.
        HashSet scenes = (HashSet) Optional.ofNullable(inSensorCropConfigByCameraType.scenes).orElse((HashSet) Optional.ofNullable(inSensorCropData.scenes).orElse(new HashSet<>()));
        boolean isSceneAllowed = scenes.contains("ALL_SCENES") || scenes.contains(currentScene.toString());
        if (zoomValue > inSensorCropZoomThreshold && luxThresholdMet.booleanValue() && isSceneAllowed) {
            enableCrop = 1;
        }
        // setValue reports failure through its return value, which is only logged here; the
        // request is still used.
        if (!CustomKeyHelper.MOT_IN_SENSOR_CROP_ENABLE_KEY.setValue(cameraId, builder, (byte) enableCrop)) {
            Log.e("RequestBuilderHelper", "failed to set in_sensor_crop");
        }
    }

    /**
     * Turns in-sensor zoom on only when both the device config flag and session support are set,
     * and logs whether the write worked. It never writes 0.
     */
    public static void setInsensorZoomForSession(CaptureRequest.Builder builder, String cameraId) {
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        if (JsonConfig.mDeviceConfigHolder.mInSensorCropEnableInSession && SettingsHelper.isInSensorCropSupportedInSession()) {
            if (!CustomKeyHelper.QC_ENABLE_INSENSOR_ZOOM.setValue(cameraId, builder, 1)) {
                Log.e("RequestBuilderHelper", "failed to set EnableInsensorZoom");
            } else {
                Log.d("RequestBuilderHelper", "EnableInsensorZoom is set successfully");
            }
        }
    }

    /**
     * The lid flag follows the CLI display state: 1 on that display and 0 otherwise.
     */
    public static void setIsLidClosed(CaptureRequest.Builder builder, FsmContext fsmContext, String cameraId) {
        CustomKeyHelper.ISLIDCLOSED_KEY.setValue(cameraId, builder, fsmContext.isCliDisplay() ? 1 : 0);
    }

    /**
     * Marks every request it is called on with the value 1.
     */
    public static void setIsMotCamera(CaptureRequest.Builder builder, String cameraId) {
        CustomKeyHelper.ISMOTCAMERA_KEY.setValue(cameraId, builder, (byte) 1);
    }

    public static void setIsProMode(CaptureRequest.Builder builder, String cameraId) {
        CustomKeyHelper.IS_PRO_MODE_KEY.setValue(cameraId, builder, SettingsHelper.isProPhotoMode() ? (byte) 1 : (byte) 0);
    }

    /**
     * The orientation is corrected relative to the sensor for the active display. setStillFlip
     * reads it back, so this must run before setStillFlip on the same builder.
     */
    public static void setJpegOrientation(CaptureRequest.Builder builder, FsmContext fsmContext) {
        builder.set(CaptureRequest.JPEG_ORIENTATION, Integer.valueOf(Util.correctOrientationRelativeToSensor(fsmContext.isCliDisplay())));
    }

    /**
     * Both qualities are narrowed to a byte, which holds the usual JPEG range of 1 to 100 without
     * change.
     */
    public static void setJpegQuality(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.JPEG_QUALITY, Byte.valueOf((byte) SettingsHelper.getJpegQuality()));
        builder.set(CaptureRequest.JPEG_THUMBNAIL_QUALITY, Byte.valueOf((byte) SettingsHelper.getThumbnailJpegQuality()));
    }

    /**
     * Only when Util.isHardwareMtk() is true: writes 1 in video mode when the video's capture-rate
     * upper bound is exactly 60, and 0 in every other case.
     */
    public static void setMTKHfpsMode(CaptureRequest.Builder builder, String cameraId) {
        CustomKeyHelper.CaptureResultKey hfpsModeKey;
        int hfpsMode;
        if (Util.isHardwareMtk()) {
            if (Util.isHardwareMtk() && SettingsHelper.isVideoMode() && ((Integer) ((VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue).mVideoCaptureRate.getUpper()).intValue() == 60) {
                hfpsModeKey = CustomKeyHelper.MTK_HFPS_MODE_KEY;
                hfpsMode = 1;
            } else {
                hfpsModeKey = CustomKeyHelper.MTK_HFPS_MODE_KEY;
                hfpsMode = 0;
            }
            hfpsModeKey.setValue(cameraId, builder, hfpsMode);
        }
    }

    /**
     * Looks for the first available SMVR entry whose video size and max FPS both match the
     * slow-motion recorder format, then writes [maxFps, batch count]. With no match, or no list,
     * nothing is written. The mode list comes from the current camera id, while the key is written
     * for the given cameraId.
     */
    public static void setMTKSmvrMode(CaptureRequest.Builder builder, String cameraId) {
        if (SettingsHelper.isMtkSmvrMode()) {
            VideoFormat recorderVideoFormat = VideoHelper.getRecorderVideoFormat(SettingsManager.VIDEO_SLOW_MO_SIZE);
            ArrayList<MtkAvailableSmvrModeData> mtkAvailableSmvrModes = VideoHelper.getMtkAvailableSmvrModes(SettingsManager.getCurrentCameraId());
            if (mtkAvailableSmvrModes != null && mtkAvailableSmvrModes.size() > 0) {
                for (MtkAvailableSmvrModeData smvrMode : mtkAvailableSmvrModes) {
                    if (Objects.equals(smvrMode.mVideoSize, recorderVideoFormat.mVideoSize)) {
                        int maxFps = smvrMode.mMaxFps;
                        if (Objects.equals(Integer.valueOf(maxFps), recorderVideoFormat.mVideoCaptureRate.getUpper())) {
                            CustomKeyHelper.MTK_SMVR_MODE_KEY.setValue(cameraId, builder, new int[]{maxFps, smvrMode.mCustomBatchNum});
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires HAL ZSL. Writes [1] as soon as the camera's available ZSL modes list 1, and writes
     * nothing when that list is missing or lacks 1.
     */
    public static void setMTKZslMode(CaptureRequest.Builder builder, String cameraId) {
        if (!SettingsHelper.isHalZslEnabled(false)) {
            return;
        }
        byte[] availableZslModes = (byte[]) SettingsManager.getCameraCharacteristic(cameraId, CustomKeyHelper.MTK_CONTROL_CAPTURE_AVAILABLE_ZSL_MODES_KEY);
        if (availableZslModes != null) {
            for (byte zslMode : availableZslModes) {
                if (1 == zslMode) {
                    CustomKeyHelper.MTK_CONTROL_CAPTURE_ZSL_MODE_KEY.setValue(cameraId, builder, new byte[]{1});
                    return;
                }
            }
        }
    }

    /**
     * Picks the QC path when the QC MFNR support flag is true, or else the MTK path when the
     * camera is an MTK MFNR camera. Disabling writes only the request key, so frame and anchor
     * keys set earlier remain on the builder.
     */
    public static void setMfnr(String cameraId, CaptureRequest.Builder builder, boolean enable, boolean useAlternateSettings) {
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        if (SettingsHelper.isMetaDataTrue(cameraId, CustomKeyHelper.QC_MFNR_SUPPORT_KEY)) {
            CustomKeyHelper.QC_MFNR_CAPTURE_REQUEST_KEY.setValue(cameraId, builder, (byte) (enable ? 1 : 0));
            if (enable) {
                IqConfigManager.QcMfnrSetting qcMfnrSettings = IqConfigManager.getQcMfnrSettings(useAlternateSettings);
                if (qcMfnrSettings != null) {
                    CustomKeyHelper.QC_MFNR_NUMBER_OF_FRAMES_KEY.setValue(cameraId, builder, qcMfnrSettings.numberOfFrames);
                    // Anchor values are stored one higher than the key expects; for example, a
                    // configured anchorSelectionMode of 1 is sent as 0.
                    CustomKeyHelper.QC_MFNR_ANCHOR_MODE_KEY.setValue(cameraId, builder, (byte) (qcMfnrSettings.anchorSelectionMode - 1));
                    CustomKeyHelper.QC_MFNR_ANCHOR_ALGO_KEY.setValue(cameraId, builder, (byte) (qcMfnrSettings.anchorSelectionAlgo - 1));
                }
                // A missing feature gives -1. Burst is tried only for a positive value with the
                // primary settings, and it reads back the request key written just above.
                int burstValue = ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.QC_MFNR_BURST, Integer.valueOf(-1))).intValue();
                if (burstValue > 0 && !useAlternateSettings) {
                    enableQcBurstMfnr(builder, cameraId, useAlternateSettings);
                }
            }
        } else if (SettingsHelper.isMtkMfnrCamera(cameraId)) {
            // The MTK path sends 255 to enable and 0 to disable, and adds the early-notification
            // trigger only when enabling.
            CustomKeyHelper.MTK_MFNR_CAPTURE_REQUEST_KEY.setValue(cameraId, builder, enable ? 255 : 0);
            if (enable) {
                CustomKeyHelper.MTK_CONTROL_CAPTURE_EARLY_NOTIFICATION_TRIGGER_KEY.setValue(cameraId, builder, 1);
            }
        }
    }

    /**
     * Writes ZSL mode [1] only when HAL ZSL is on, Mcf is initialized and the current mode's name
     * is in the device's customized HAL ZSL mode list.
     */
    public static void setMotZslMode(CaptureRequest.Builder builder, String cameraId) {
        if (SettingsHelper.isHalZslEnabled(false)) {
            if (Mcf.isInitialized()) {
                int currentMode = SettingsHelper.getCurrentMode();
                if (JsonConfig.mDeviceConfigHolder.mCustomizedHalZslModes.contains(JsonConfig.modeToString(currentMode))) {
                    CustomKeyHelper.MOT_CONTROL_CAPTURE_ZSL_MODE_KEY.setValue(cameraId, builder, new byte[]{1});
                }
            }
        }
    }

    /**
     * Used only when Util.isHardwareMtk() is true. The same hint goes to the capture key for
     * captures and to the stream key otherwise.
     */
    public static void setMtkHintForCustomTuning(String cameraId, CaptureRequest.Builder builder, int hint, boolean isCapture) {
        CustomKeyHelper.CaptureResultKey hintKey;
        if (!Util.isHardwareMtk()) {
            return;
        }
        if (isCapture) {
            hintKey = CustomKeyHelper.MTK_CAPTURE_HINT_FOR_CUSTOM_TUNING_KEY;
        } else {
            hintKey = CustomKeyHelper.MTK_STREAM_HINT_FOR_CUSTOM_TUNING_KEY;
        }
        hintKey.setValue(cameraId, builder, hint);
    }

    /**
     * Only when Util.isHardwareMtk() is true: multi-frame bokeh is 1 on a back logical depth
     * camera outside segmentation mode, and 0 otherwise.
     */
    public static void setMtkMultiframeBokeh(CaptureRequest.Builder builder, String cameraId) {
        boolean enableBokeh;
        if (!Util.isHardwareMtk()) {
            return;
        }
        if (SettingsManager.isBackLogicalDepthCameraType(SettingsManager.getCurrentCameraType()) && !SettingsHelper.isSegmentationMode()) {
            enableBokeh = true;
        } else {
            enableBokeh = false;
        }
        CustomKeyHelper.MTK_CONTROL_MBOKEH_REQUEST_KEY.setValue(cameraId, builder, (byte) (enableBokeh ? 1 : 0));
    }

    /**
     * Sends the fixed quick-preview array only on MTK hardware, with the MTK_QUICK_PREVIEW setting
     * on, in photo or video mode. It never writes an off value.
     */
    public static void setMtkQuickPreviewOn(CaptureRequest.Builder builder, String cameraId) {
        if (Util.isHardwareMtk() && ((Boolean) SettingsManager.get(SettingsManager.MTK_QUICK_PREVIEW).mValue).booleanValue() && (SettingsHelper.isPhotoMode() || SettingsHelper.isVideoMode())) {
            int[] quickPreviewOn = CustomKeyHelper.MTK_QUICK_PREVIEW_ON;
            CustomKeyHelper.MTK_QUICK_PREVIEW_KEY.setValue(cameraId, builder, quickPreviewOn);
        }
    }

    /**
     * Requires the camera's video HDR mode list to contain 3 and the MTK SHDR setting to be on,
     * and then writes mode 3. Nothing is written to turn it off.
     */
    public static void setMtkSHDRMode(CaptureRequest.Builder builder, String cameraId) {
        if (SettingsHelper.isMTKVideoSHDRFeatureSupported()) {
            int[] availableHdrModes = (int[]) CustomKeyHelper.MTK_HDR_FEATURE_AVAILABLE_VIDEO_HDR_MODES_KEY.getValue(SettingsManager.getCharacteristics(cameraId), cameraId);
            boolean isShdrAvailable = false;
            if (availableHdrModes != null) {
                for (int hdrMode : availableHdrModes) {
                    if (hdrMode == 3) {
                        isShdrAvailable = true;
                        break;
                    }
                }
            }
            if (isShdrAvailable && ((Boolean) SettingsManager.get(SettingsManager.MTK_VIDEO_SHDR_ENABLE).mValue).booleanValue()) {
                CustomKeyHelper.MTK_HDR_FEATURE_HDR_MODE_KEY.setValue(cameraId, builder, 3);
            }
        }
    }

    /**
     * Only when Util.isHardwareMtk() is true. YUV NR is sent as 1 in the photo, depth, super
     * night, super portrait, pro and long-exposure modes. In any other mode it is sent only for
     * single-session remosaic with the ultra-res YUV NR feature, and otherwise nothing is written.
     */
    public static void setMtkYuvNrMode(CaptureRequest.Builder builder, String cameraId) {
        boolean isRemosaicWithYuvNr;
        if (!Util.isHardwareMtk()) {
            return;
        }
        if (!SettingsHelper.isPhotoMode() && !SettingsHelper.isDepthMode() && !SettingsHelper.isSuperNightMode() && !SettingsHelper.isSuperPortraitMode() && !SettingsHelper.isProPhotoMode() && !SettingsHelper.isArcLongExposureMode()) {
            boolean isSingleSessionRemosaicMode = SettingsHelper.isSingleSessionRemosaicMode();
            if (isSingleSessionRemosaicMode && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.ULTRA_RES_WITH_MTK_YUVNR)) {
                isRemosaicWithYuvNr = true;
            } else {
                isRemosaicWithYuvNr = false;
            }
            if (!isRemosaicWithYuvNr) {
                return;
            }
        }
        CustomKeyHelper.MTK_CONTROL_YUVNR_MODE_REQUEST_KEY.setValue(cameraId, builder, 1);
    }

    /**
     * Only when Util.isHardwareMtk() is true. A zoom-blending camera gets feature mode 0, and a
     * back-facing depth mode on a VSDOF-enabled camera gets 1. In every other case the method
     * returns without writing.
     */
    public static void setMultiCameraFeatureMode(CaptureRequest.Builder builder, String cameraId) {
        CustomKeyHelper.CaptureResultKey featureModeKey;
        int featureMode;
        if (Util.isHardwareMtk()) {
            if (SettingsManager.isCurrentZoomBlendingCamera()) {
                featureModeKey = CustomKeyHelper.MTK_MULTI_CAMERA_FEATURE_MODE_REQUEST_KEY;
                featureMode = 0;
            } else if (SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.MTK_ENABLE_MULTICAME_VSDOF_KEY) && SettingsManager.isCurrentBackFacing() && SettingsHelper.isDepthMode()) {
                featureModeKey = CustomKeyHelper.MTK_MULTI_CAMERA_FEATURE_MODE_REQUEST_KEY;
                featureMode = 1;
            } else {
                return;
            }
            featureModeKey.setValue(cameraId, builder, featureMode);
        }
    }

    /**
     * Same selection as setEdgeMode, applied to noise reduction. requestType 1 asks for
     * NOISE_REDUCTION_MODE_ZERO_SHUTTER_LAG (4); other types ask for HIGH_QUALITY (2), or OFF (0)
     * in the pro-photo HQ-preview case with template 4. The fallback is FAST (1), or no write at
     * all. For example, type 1 on a camera listing [0,1,2] ends with FAST.
     */
    public static void setNoiseReduction(int requestType, int template, CaptureRequest.Builder builder) {
        int noiseReductionMode = 4;
        if (1 != requestType) {
            boolean useOff = false;
            if (3 == requestType && SettingsHelper.isProPhotoMode()) {
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                if (JsonConfig.mDeviceConfigHolder.mUseHQPreview[JsonConfig.getJsonIndex(currentCameraType)] && template == 4) {
                    useOff = true;
                }
            }
            if (useOff) {
                noiseReductionMode = 0;
            } else {
                noiseReductionMode = 2;
            }
        }
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        int selectedMode = 1;
        if (SettingsHelper.isContainedInArray((int[]) SettingsManager.getCameraCharacteristic(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES), noiseReductionMode)) {
            selectedMode = noiseReductionMode;
        } else if (!SettingsHelper.isContainedInArray((int[]) SettingsManager.getCameraCharacteristic(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES), 1)) {
            selectedMode = -1;
        }
        if (selectedMode != -1) {
            builder.set(CaptureRequest.NOISE_REDUCTION_MODE, Integer.valueOf(selectedMode));
        }
    }

    /**
     * A list with one mode or none leaves no choice, so the key is not set. OIS setting 2 leaves
     * video-family modes unset, turns OIS OFF (0) on dual or dual logical cameras, and ON (1)
     * elsewhere. Setting 1 gives ON, and any other value gives OFF.
     */
    public static void setOIS(CaptureRequest.Builder builder, String cameraId) {
        int oisMode;
        int[] availableOisModes = (int[]) SettingsManager.getCharacteristics(cameraId).get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        if (availableOisModes == null || availableOisModes.length <= 1) {
            return;
        }
        int oisSetting = ((Integer) SettingsManager.get(SettingsManager.OIS).mValue).intValue();
        if (2 == oisSetting) {
            if (SettingsHelper.isCurrentVideoFamilyMode()) {
                return;
            }
            if (SettingsHelper.isDualCamera() || SettingsHelper.isDualLogicalCamera()) {
                oisMode = 0;
            } else {
                oisMode = 1;
            }
        } else if (1 == oisSetting) {
            oisMode = 1;
        } else {
            oisMode = 0;
        }
        builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, Integer.valueOf(oisMode));
    }

    /**
     * Written on every call: 1 only in depth mode, with a RAW_HDR_PORTRAIT or RAW_NV_PORTRAIT
     * scene, the MCF OIS-bokeh capability present and the debug force setting true. Otherwise it
     * is 0.
     */
    public static void setOISBokeh(CaptureRequest.Builder builder, FsmContext fsmContext, String cameraId) {
        boolean isDepthMode = SettingsHelper.isDepthMode();
        Mcf.SceneMode currentScene = SceneModeManager.getCurrentScene();
        Mcf.SceneMode sceneMode = Mcf.SceneMode.RAW_HDR_PORTRAIT;
        boolean isPortraitScene = currentScene == sceneMode || SceneModeManager.getCurrentScene() == Mcf.SceneMode.RAW_NV_PORTRAIT;
        boolean isCliDisplay = fsmContext.isCliDisplay();
        boolean isOisBokehSupported = false;
        if (Mcf.isInitialized()) {
            int[] capabilities = (int[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(isCliDisplay), Mcf.MCF_OIS_BOKEH_SUPPORTED);
            boolean forceOisBokeh = ((Boolean) SettingsManager.get(SettingsManager.DEBUG_OIS_BOKEH_FORCE_SETTING).mValue).booleanValue();
            if (capabilities != null && forceOisBokeh) {
                isOisBokehSupported = true;
            }
        }
        CustomKeyHelper.OIS_BOKEH_KEY.setValue(cameraId, builder, (byte) (isDepthMode && isPortraitScene && isOisBokehSupported ? 1 : 0));
    }

    /**
     * Only when Util.isHardwareMtk() is true. Preview EIS is ON when the camera reports support as
     * byte 1, the stabilization setting is enabled with value 1, and the app is in video mode; in
     * every other case the OFF array is written.
     */
    public static void setPreviewEisInVideo(CaptureRequest.Builder builder, String cameraId) {
        int[] previewEis;
        if (!Util.isHardwareMtk()) {
            return;
        }
        Setting setting = SettingsManager.get(SettingsManager.VIDEO_STABILIZATION);
        boolean enablePreviewEis = false;
        Byte previewEisSupport = (Byte) SettingsManager.getCameraCharacteristic(CustomKeyHelper.MTK_SUPPORT_PREVIEW_EIS_IN_VIDEO_KEY);
        if (previewEisSupport != null && previewEisSupport.equals(Byte.valueOf((byte) 1)) && setting.mEnabled && SettingsHelper.isVideoMode() && 1 == ((Integer) setting.mValue).intValue()) {
            enablePreviewEis = true;
        }
        if (enablePreviewEis) {
            previewEis = CustomKeyHelper.MTK_EIS_FEATURE_PREVIEW_EIS_ON;
        } else {
            previewEis = CustomKeyHelper.MTK_EIS_FEATURE_PREVIEW_EIS_OFF;
        }
        CustomKeyHelper.MTK_STREAMING_FEATURE_PIP_PREVIEW_EIS.setValue(cameraId, builder, previewEis);
    }

    public static void setQcfaDoRemosaic(CaptureRequest.Builder builder, String cameraId, boolean doRemosaic) {
        CustomKeyHelper.QCFA_DO_REMOSAIC_REQUEST_KEY.setValue(cameraId, builder, (byte) (doRemosaic ? 1 : 0));
    }

    /**
     * Written on every call: RAW_SUPER_NIGHT_DEDICATED gives 1, RAW_SUPER_NIGHT gives 2, and every
     * other scene gives 0.
     */
    public static void setRawNVSceneStatus(CaptureRequest.Builder builder, String cameraId) {
        Mcf.SceneMode currentScene = SceneModeManager.getCurrentScene();
        int sceneStatus;
        switch (currentScene) {
            case RAW_SUPER_NIGHT_DEDICATED:
                sceneStatus = 1;
                break;
            case RAW_SUPER_NIGHT:
                sceneStatus = 2;
                break;
            default:
                sceneStatus = 0;
                break;
        }
        CustomKeyHelper.RAW_NV_SCENE_STATUS_KEY.setValue(cameraId, builder, (byte) sceneStatus);
    }

    /**
     * Applies only to a front camera with video mirror support. The enable flag follows
     * FRONT_MIRROR. A reset writes mirror type 0 whatever the flag is. Otherwise an enabled mirror
     * gets type 2 at 90 or 270 degrees and type 1 at other angles, and a disabled mirror leaves
     * the type key unwritten.
     */
    public static void setRecordMirror(FsmContext fsmContext, String cameraId, CaptureRequest.Builder builder, boolean resetMirrorType) {
        int mirrorEnabled;
        int mirrorType;
        if (SettingsHelper.isCurrentFrontCamera() && SettingsHelper.isVideoMirrorSupported()) {
            if (((Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue).booleanValue()) {
                mirrorEnabled = 1;
            } else {
                mirrorEnabled = 0;
            }
            CustomKeyHelper.VIDEO_MIRROR_ENABLE_KEY.setValue(cameraId, builder, mirrorEnabled);
            if (resetMirrorType) {
                CustomKeyHelper.VIDEO_MIRROR_TYPE_KEY.setValue(cameraId, builder, 0);
            } else if (mirrorEnabled != 0) {
                int orientation = OrientationEvent.mCurrentOrientation;
                // On MTK hardware during recording, the orientation saved at the start of
                // recording is used, so the mirror type stays fixed for the whole clip.
                if (Util.isHardwareMtk()) {
                    BaseBundle bundle = fsmContext.getBundle(FsmContext.BundleType.VIDEO);
                    if (bundle.getBoolean("VIDEO_RECORDING", false)) {
                        orientation = bundle.getInt("VIDEO_START_ORIENTATION", orientation);
                    }
                }
                if (270 == orientation || 90 == orientation) {
                    mirrorType = 2;
                } else {
                    mirrorType = 1;
                }
                CustomKeyHelper.VIDEO_MIRROR_TYPE_KEY.setValue(cameraId, builder, mirrorType);
            }
        }
    }

    /**
     * The macro flash key is written only when a macro camera with wide support exists.
     */
    public static void setRingFlash(CaptureRequest.Builder builder, String cameraId, boolean enable) {
        if (SettingsHelper.isMacroCameraWithWideSupported()) {
            CustomKeyHelper.CONTROL_MACRO_FLASH_KEY.setValue(cameraId, builder, (byte) (enable ? 1 : 0));
        }
    }

    /**
     * Sends the regions cached in the ROI state machine, but only for the kinds (AE, AF) for which
     * the device reports more than zero regions.
     */
    public static void setRoi(CaptureRequest.Builder builder, FsmContext fsmContext) {
        RoiStateMachine roiStateMachine = (RoiStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ROI);
        Objects.requireNonNull(roiStateMachine);
        if (((Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AE)).intValue() > 0) {
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, roiStateMachine.mCachedAeRegions);
        }
        if (((Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)).intValue() > 0) {
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, roiStateMachine.mCachedAfRegions);
        }
    }

    /**
     * Needs the QC HDR mode list to contain 1, video mode and a camera that is not front-facing.
     * When the debug manual control is on, only DEBUG_SHDR_ENABLE decides; for example, manual
     * control with enable false writes nothing even in HDR10. Without manual control, HDR10 mode
     * decides. Only the value 1 is ever written.
     */
    public static void setSHDRMode(CaptureRequest.Builder builder, String cameraId) {
        if (SettingsHelper.isVideoSHDRFeatureSupported()) {
            int[] supportedHdrModes = (int[]) CustomKeyHelper.QC_SUPPORTED_HDR_MODES.getValue(SettingsManager.getCharacteristics(cameraId), cameraId);
            boolean isShdrSupported = false;
            if (supportedHdrModes != null) {
                for (int hdrMode : supportedHdrModes) {
                    if (hdrMode == 1) {
                        isShdrSupported = true;
                        break;
                    }
                }
            }
            if (isShdrSupported && SettingsHelper.isVideoMode() && !SettingsManager.isCurrentFrontFacing()) {
                boolean manualControl = ((Boolean) SettingsManager.get(SettingsManager.DEBUG_SHDR_MANUAL_CONTROL).mValue).booleanValue();
                boolean manuallyEnabled = manualControl && ((Boolean) SettingsManager.get(SettingsManager.DEBUG_SHDR_ENABLE).mValue).booleanValue();
                if ((!manualControl && SettingsHelper.isVideoHDR10Mode()) || manuallyEnabled) {
                    CustomKeyHelper.QC_ENABLE_SHDR.setValue(cameraId, builder, 1);
                }
            }
        }
    }

    /**
     * Runs when CAMERA_FACING is 0 or on the CLI display. It reads JPEG_ORIENTATION back from the
     * builder, so setJpegOrientation must have run already. With the mirror on, the flip is 2 at
     * 90 or 270 degrees and 1 at other angles; with the mirror off it is 0.
     */
    public static void setStillFlip(FsmContext fsmContext, String cameraId, CaptureRequest.Builder builder) {
        CustomKeyHelper.CaptureResultKey stillFlipKey;
        int flipType;
        if (((Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue).intValue() == 0 || fsmContext.isCliDisplay()) {
            if (((Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue).booleanValue()) {
                Integer jpegOrientation = builder.get(CaptureRequest.JPEG_ORIENTATION);
                if (270 == jpegOrientation.intValue() || 90 == jpegOrientation.intValue()) {
                    stillFlipKey = CustomKeyHelper.CONTROL_STILL_FLIP_KEY;
                    flipType = 2;
                } else {
                    stillFlipKey = CustomKeyHelper.CONTROL_STILL_FLIP_KEY;
                    flipType = 1;
                }
            } else {
                stillFlipKey = CustomKeyHelper.CONTROL_STILL_FLIP_KEY;
                flipType = 0;
            }
            stillFlipKey.setValue(cameraId, builder, flipType);
        }
    }

    /**
     * Sends 1 only in super night mode and never writes 0.
     */
    public static void setSuperNightMode(CaptureRequest.Builder builder, String cameraId) {
        if (!SettingsHelper.isSuperNightMode()) {
            return;
        }
        CustomKeyHelper.SUPER_NIGHT_MODE_REQUEST_KEY.setValue(cameraId, builder, (byte) 1);
    }

    /**
     * Written only on devices with super zoom support, as 1 in super zoom mode and 0 otherwise.
     */
    public static void setSuperZoomMode(CaptureRequest.Builder builder, String cameraId) {
        if (SettingsHelper.isSuperZoomSupported()) {
            CustomKeyHelper.CONTROL_SUPER_ZOOM_KEY.setValue(cameraId, builder, (byte) (SettingsHelper.isSuperZoomMode() ? 1 : 0));
        }
    }

    /**
     * Tintless is written as 1 on every call.
     */
    public static void setTintless(CaptureRequest.Builder builder, String cameraId) {
        CustomKeyHelper.CONTROL_TINTLESS_KEY.setValue(cameraId, builder, (byte) 1);
    }

    /**
     * Does nothing while torch control is globally disabled. Otherwise FLASH_MODE is TORCH (2)
     * when the torch state machine reports the torch on and HDR is not 1, and OFF (0) in every
     * other case.
     */
    public static void setTorchAutoRequest(FsmContext fsmContext, CaptureRequest.Builder builder, int hdr) {
        int flashMode;
        if (!TorchControlStateMachine.mEnable) {
            return;
        }
        CaptureRequest.Key<Integer> key = CaptureRequest.FLASH_MODE;
        if (((TorchControlStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.TORCH_CONTROL)).mIsTorchOn && 1 != hdr) {
            flashMode = 2;
        } else {
            flashMode = 0;
        }
        builder.set(key, Integer.valueOf(flashMode));
    }

    /**
     * For MCF photo-family modes, sends 1 when the BACK_WIDE sensor has the app UWDC capability,
     * whichever camera id is being configured, and 0 otherwise.
     */
    public static void setUwDcAppProcess(CaptureRequest.Builder builder, String cameraId) {
        boolean isAppUwdcProcess;
        if (SettingsHelper.isMcfSupportedByCurrentMode() && SettingsHelper.isPhotoFamilyMode(SettingsHelper.getCurrentMode())) {
            if (Mcf.getCapabilities(SettingsManager.getMcfSensorName(CameraType.BACK_WIDE, false), Mcf.APP_UWDC_PROCESS) != null) {
                isAppUwdcProcess = true;
            } else {
                isAppUwdcProcess = false;
            }
            CustomKeyHelper.MOT_CONTROL_APP_UWDC_KEY.setValue(cameraId, builder, (byte) (isAppUwdcProcess ? 1 : 0));
        }
    }

    /**
     * In video mode with auto FPS allowed and supported for this camera, sends the fixed session
     * array and the enable value from the VIDEO bundle, which is 0 when the bundle has none.
     */
    public static void setVideoAutoFps(CaptureRequest.Builder builder, FsmContext fsmContext, String cameraId) {
        if (SettingsHelper.isVideoMode() && SettingsHelper.isVideoAutoFpsAllowed() && SettingsHelper.isVideoAutoFpsSupport(SettingsManager.getCameraType(cameraId))) {
            CustomKeyHelper.VIDEO_AUTO_FPS_SESSION_PARAM_KEY.setValue(cameraId, builder, new float[]{2.0f, 30.0f, 60.0f});
            CustomKeyHelper.VIDEO_AUTO_FPS_ENABLE_KEY.setValue(cameraId, builder, fsmContext.getBundle(FsmContext.BundleType.VIDEO).getInt("VIDEO_AUTO_FPS", 0));
        }
    }

    /**
     * In video mode with HDR10 or HDR10+ support, the mode is 3 for HDR10 on a device with HDR10+,
     * 2 for plain HDR10, and 0 otherwise. The QC key gets the same value only with HDR10+ support
     * or the plus-tag feature.
     */
    public static void setVideoHDR10Mode(CaptureRequest.Builder builder, String cameraId) {
        int hdrVideoMode;
        if (SettingsHelper.isVideoHDR10OrHDR10PlusSupported() && SettingsHelper.isVideoMode()) {
            if (SettingsHelper.isVideoHDR10Mode()) {
                if (SettingsHelper.isVideoHDR10PlusSupported()) {
                    hdrVideoMode = 3;
                } else {
                    hdrVideoMode = 2;
                }
            } else {
                hdrVideoMode = 0;
            }
            CustomKeyHelper.HDR_VIDEO_MODE.setValue(cameraId, builder, (byte) hdrVideoMode);
            if (SettingsHelper.isVideoHDR10PlusSupported() || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_HDR10_WITH_PLUS_TAG)) {
                CustomKeyHelper.QC_HDR_VIDEO_MODE.setValue(cameraId, builder, hdrVideoMode);
            }
        }
    }

    /**
     * The first path sends the JIGAN session key and returns, so the VIULL key below is never
     * written on the same call.
     */
    public static void setVideoNightVision(CaptureRequest.Builder builder, String cameraId) {
        Setting setting = SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION);
        VideoFormat videoFormat = (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
        // Because && binds tighter than ||, this accepts an upper rate of 30, or 24 only when the
        // maximum supported NV rate is also 24.
        if (SettingsHelper.isVideoNightVisionFHDSupported() && setting.mEnabled && (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 30 || ((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 24 && SettingsHelper.getVideoNVMaxFpsSupported() == 24)) {
            int nightVision = ((Integer) setting.mValue).intValue();
            if (nightVision == 1 && SettingsManager.isCurrentBackFacing()) {
                Size videoSize = videoFormat.mVideoSize;
                boolean isFhd = VideoFormat.FHD_SIZES.contains(videoSize);
                boolean is4k = VideoFormat.UHD_4K_SIZES.contains(videoSize) && SettingsHelper.isVideoNightVision4KSupported();
                // FHD sizes always give 1; 4K sizes give 1 only with 4K night vision support, and
                // other sizes give 0.
                CustomKeyHelper.VIDEO_NIGHT_VISION_JIGAN_SESSION_PARAM_KEY.setValue(cameraId, builder, isFhd || is4k ? 1 : 0);
                return;
            }
        }
        // The VIULL path needs non-desktop, non-service video at 30 fps, with night vision set to
        // 0 or a front-facing camera.
        if (SettingsHelper.isVideoNightVisionKeySupported(CustomKeyHelper.VIDEO_NIGHT_VISION_VSTAB_VIULL_SUPPORT_KEY) && SettingsHelper.isVideoMode() && !CameraApp.sInstance.mDesktopMode && !SettingsHelper.isServiceMode()
                && (((Integer) setting.mValue).intValue() == 0 || SettingsManager.isCurrentFrontFacing())
                && ((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 30) {
            List sizes = VideoFormat.FHD_SIZES;
            Size videoSize = videoFormat.mVideoSize;
            // The size must be FHD or 4K on a camera other than back macro, and HDR10 is allowed
            // only with video stabilization set to 0.
            if ((sizes.contains(videoSize) || VideoFormat.UHD_4K_SIZES.contains(videoSize)) && !SettingsManager.isCurrentBackMacroCamera()
                    && (!SettingsHelper.isVideoHDR10Mode() || ((Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue).intValue() == 0)) {
                boolean isViullSupported = SettingsHelper.isVideoNightVisionKeySupported(CustomKeyHelper.VIDEO_NIGHT_VISION_VIULL_SUPPORT_KEY);
                CustomKeyHelper.VIDEO_NIGHT_VISION_VIULL_SESSION_PARAM_KEY.setValue(cameraId, builder, isViullSupported ? 1 : 0);
            }
        }
    }

    /**
     * Works only in supported IHC video modes on the back wide camera with the setting enabled. A
     * new type is derived and stored in the session bundle when updateRequestValue is true;
     * otherwise the stored type is reused, or 0 if none was stored.
     */
    public static void setVstabIhc(FsmContext fsmContext, String cameraId, CaptureRequest.Builder builder, boolean updateRequestValue) {
        if (!SettingsHelper.isVstabIhcSupported() || !SettingsHelper.isVstabIhcVideoMode()) {
            return;
        }
        Setting setting = SettingsManager.get(SettingsManager.VSTAB_IHC_TYPE);
        BaseBundle bundle = fsmContext.getBundle(FsmContext.BundleType.SESSION);
        if (setting.mEnabled && SettingsManager.isCurrentBackWideCamera()) {
            Integer ihcSetting = (Integer) setting.mValue;
            CustomKeyHelper.VSTAB_IHC_ENABLE_KEY.setValue(cameraId, builder, 1);
            int orientation = OrientationEvent.mCurrentOrientation;
            int ihcType = 1;
            // A new value is derived from the current orientation; otherwise the stored one is reused.
            if (updateRequestValue) {
                // The type stays 1 for orientation 0 or 180 with setting 0, and for orientation 90
                // with setting 1. Orientation 270 with setting 1 gives 2, and every other pair
                // gives 0; for example, orientation 90 with setting 0 gives 0.
                if ((orientation != 0 && orientation != 180 || ihcSetting.intValue() != 0)
                        && (orientation != 90 || ihcSetting.intValue() != 1)) {
                    if (orientation == 270 && ihcSetting.intValue() == 1) {
                        ihcType = 2;
                    } else {
                        ihcType = 0;
                    }
                }
                bundle.putInt("VSTAB_IHC_REQUEST_VALUE", ihcType);
            } else {
                ihcType = bundle.getInt("VSTAB_IHC_REQUEST_VALUE", 0);
            }
            CustomKeyHelper.VSTAB_IHC_TYPE_KEY.setValue(cameraId, builder, ihcType);
        }
    }

    /**
     * In photo mode on a camera reporting PZS support as 1, this sends the PZS enable key. It also
     * sets CONTROL_VIDEO_STABILIZATION_MODE to 2 (PREVIEW_STABILIZATION) when the current camera
     * type's stabilization modes contain one that PreviewStabilizationModePredicate accepts.
     */
    public static void setVstabPzsEnabled(CaptureRequest.Builder builder, String cameraId) {
        boolean isPzsSupported;
        if (SettingsHelper.isPhotoMode()) {
            Integer pzsSupport = (Integer) SettingsManager.getCameraCharacteristic(CustomKeyHelper.MOT_SUPPORT_VSTAB_PZS_KEY);
            boolean hasStabilizationMode = false;
            if (pzsSupport != null && pzsSupport.intValue() == 1) {
                isPzsSupported = true;
            } else {
                isPzsSupported = false;
            }
            if (isPzsSupported) {
                CustomKeyHelper.MOT_VSTAB_PZS_ENABLE_KEY.setValue(cameraId, builder, 1);
                int[] stabilizationModes = (int[]) SettingsManager.getCharacteristics(SettingsManager.getCurrentCameraType()).get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
                if (stabilizationModes != null && Arrays.stream(stabilizationModes).anyMatch(new PreviewStabilizationModePredicate())) {
                    hasStabilizationMode = true;
                }
                if (hasStabilizationMode) {
                    builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 2);
                }
            }
        }
    }

    /**
     * Skipped in IHC video modes, so the smart EIS key and the IHC keys are not both sent from
     * these setters.
     */
    public static void setVstabSmartEis(CaptureRequest.Builder builder, String cameraId) {
        if (SettingsHelper.isSmartEisSupported() && SettingsHelper.isVideoMode() && !SettingsHelper.isVstabIhcVideoMode()) {
            CustomKeyHelper.VSTAB_SMART_EIS_ENABLE_KEY.setValue(cameraId, builder, SettingsHelper.isVstabEnableAndSupport() ? 1 : 0);
        }
    }

    /**
     * Turns the stored zoom for the camera type into a crop rectangle through ZoomHelper, then
     * lets setZoomRect choose how to apply it.
     */
    public static void setZoom(CameraType cameraType, CaptureRequest.Builder builder) {
        float zoomValue = SettingsManager.getZoomValue(cameraType);
        setZoomRect(cameraType, builder, ZoomHelper.updateZoomToSettings(zoomValue, cameraType));
    }

    /**
     * Chooses one of three zoom strategies. Super-remosaic crop is used when the first trigger is
     * positive on a back camera in a photo-type mode. Otherwise CONTROL_ZOOM_RATIO is used when
     * supported, and if not, the rectangle is passed through as SCALER_CROP_REGION.
     */
    public static void setZoomRect(CameraType cameraType, CaptureRequest.Builder builder, Rect rect) {
        boolean useSuperRemosaic;
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        if (JsonConfig.mDeviceConfigHolder.mSuperRemosaicTriggers[0] > 0.0f && SettingsHelper.isCurrentBackCamera() && SettingsHelper.isCurrentPhotoTypeMode()) {
            useSuperRemosaic = true;
        } else {
            useSuperRemosaic = false;
        }
        if (useSuperRemosaic) {
            // The zoom ratio is the active array width divided by the rectangle width. For
            // example, 4000 / 2000 gives 2.0; with triggers [2.0, 4.0] that is in range, so the
            // rectangle is rebuilt from 2.0 / 2.0 = 1.0 and the switch key is 1. At 4.0 or above,
            // the original rectangle is kept and the key is 0.
            float zoomRatio = ((float) ((Rect) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)).width()) / rect.width();
            float[] triggers = JsonConfig.mDeviceConfigHolder.mSuperRemosaicTriggers;
            float lowerTrigger = triggers[0];
            boolean inRemosaicRange = zoomRatio >= lowerTrigger && zoomRatio < triggers[1];
            Rect cropRegion = inRemosaicRange ? ZoomHelper.getZoomRect(lowerTrigger / zoomRatio, cameraType) : rect;
            String cameraId = SettingsManager.getCameraId(cameraType);
            CustomKeyHelper.MOT_SUPERREMOSAIC_SWITCH_KEY.setValue(cameraId, builder, (byte) (inRemosaicRange ? 1 : 0));
            builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        } else if (SettingsHelper.isZoomRatioControlSupported()) {
            float zoomValue = SettingsManager.getZoomValue(cameraType);
            float zoomRatio = 1.0f;
            // Inverts the stored value and rounds it to five decimals with half-up rounding
            // (legacy mode 4); for example, 0.3 gives 3.33333.
            float scaledRatio = new BigDecimal(1.0f / zoomValue).setScale(5, 4).floatValue();
            if (ZoomHelper.isContinuousKnifeSwitch()) {
                scaledRatio = ZoomHelper.getUIZoomXMappingManual(scaledRatio, SettingsManager.getCurrentCameraType());
            }
            // Main and tele cameras cannot go below 1x.
            if (!(scaledRatio < 1.0f) || (cameraType != CameraType.BACK_MAIN && cameraType != CameraType.BACK_TELE)) {
                // Below 1x, main and tele keep 1.0, while other cameras such as ultra-wide keep
                // the scaled value.
                zoomRatio = scaledRatio;
            }
            // Caps the ratio at the camera's maximum; for example, 12.0 against a maximum of 10.0
            // becomes 10.0.
            float maxSupportedZoomX = ZoomHelper.getMaxSupportedZoomX(cameraType);
            if (zoomRatio > maxSupportedZoomX) {
                zoomRatio = maxSupportedZoomX;
            }
            // When the PZS 4x mapping is needed, any ratio inside PSZ_4X_RANGE is snapped to the
            // range's upper bound.
            if (SettingsHelper.isPzs4XMappingNeeded()) {
                Range pzsRange = ZoomHelper.PSZ_4X_RANGE;
                if (pzsRange.contains(Float.valueOf(zoomRatio))) {
                    zoomRatio = (Float) pzsRange.getUpper();
                }
            }
            builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, zoomRatio);
        } else {
            builder.set(CaptureRequest.SCALER_CROP_REGION, rect);
        }
    }

    /**
     * ZSL crop needs a supported level of at least 2. A missing or lower level only logs a
     * warning, and a failed write only logs an error; the request goes ahead either way.
     */
    public static void setZslCropMode(String cameraId, CaptureRequest.Builder builder, byte zslCrop) {
        Byte supportedLevel = (Byte) CustomKeyHelper.ZSL_CROP_SUPPORTED_LEVEL_KEY.getValue(SettingsManager.getCharacteristics(cameraId), cameraId);
        if (supportedLevel == null || supportedLevel.byteValue() < 2) {
            Log.w("RequestBuilderHelper", "zsl_crop is not supported!");
        } else if (!CustomKeyHelper.CONTROL_ZSL_CROP_KEY.setValue(cameraId, builder, zslCrop)) {
            Log.e("RequestBuilderHelper", "failed to set zsl_crop");
        }
    }

    /**
     * Turns the standard CONTROL_ENABLE_ZSL key off on every call. Vendor ZSL keys are set
     * separately by the MTK and MOT ZSL methods.
     */
    public static void setZslMode(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, Boolean.FALSE);
    }

    /**
     * Sets AE ON and locks the FLASH setting to 1 when TORCH is 1, or to 0 otherwise. It then
     * applies the torch through setFlashByTorch, which reads TORCH rather than FLASH.
     */
    public static void setupCodecVideoRequest(FsmContext fsmContext, RequestWrapper requestWrapper) {
        CaptureRequest.Builder builder = requestWrapper.mBuilder;
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        int torch = ((Integer) SettingsManager.get(SettingsManager.TORCH).mValue).intValue();
        SettingsManager.setLocked(SettingsManager.FLASH, torch == 1 ? 1 : 0, true);
        setFlashByTorch(builder, fsmContext);
    }

    public static void setupMotoFlashTuning(FsmContext fsmContext, RequestWrapper requestWrapper) {
        boolean isTuningEnabled;
        int jsonIndex = JsonConfig.getJsonIndex(requestWrapper.mCameraType);
        boolean[] motoFlashTuningEnable = JsonConfig.mDeviceConfigHolder.mMotoFlashTuningEnable;
        // A missing table, negative index or short array counts as disabled, so an unknown camera
        // type never reads out of bounds.
        if (motoFlashTuningEnable != null && jsonIndex >= 0 && jsonIndex < motoFlashTuningEnable.length) {
            isTuningEnabled = motoFlashTuningEnable[jsonIndex];
        } else {
            isTuningEnabled = false;
        }
        // Tags are applied only when tuning is enabled for this camera and the scene expects
        // flash, and only if the factory's MOTO_FLASH scene is an AndroidSceneTag; any other scene
        // type is ignored.
        if (isTuningEnabled && SceneModeManager.isFlashExpected()) {
            Scene scene = SceneFactory.getFactory().getScene(Scene.Type.MOTO_FLASH, fsmContext.isCliDisplay());
            if (scene instanceof AndroidSceneTag) {
                ((AndroidSceneTag) scene).applyTags(requestWrapper);
            }
        }
    }
}
