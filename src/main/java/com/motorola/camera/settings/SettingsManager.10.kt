package com.motorola.camera.settings

import android.util.Log
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.PreviewSize
import com.motorola.camera.Util
import com.motorola.camera.VideoFormat
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask
import com.motorola.camera.utility.SizeUtility
import com.motorola.camera.utility.ZoomHelper
import java.util.Collections

object SettingsManager {
    // region Fields

    lateinit var AUTO_NIGHT_VISION: Key<Int>
    lateinit var FLASH: Key<Int>
    lateinit var TORCH: Key<Int>
    lateinit var SW_FLASH: Key<Int>
    lateinit var HW_FLASH: Key<Int>
    lateinit var CAMERA_FACING: Key<Int>
    lateinit var VIDEO_STABILIZATION: Key<Int>
    lateinit var PICTURE_SIZE: Key<Size>
    lateinit var ASPECT_RATIO: Key<PreviewSize.AspectRatio>
    lateinit var AUTO_SMILE_CAPTURE: Key<Boolean>
    lateinit var GESTURE_CAPTURE: Key<Boolean>
    lateinit var AUTO_FOCUS_TRACKING: Key<Boolean>
    lateinit var AUTO_FOCUS_TRACKING_MODE: Key<Int>
    lateinit var VIDEO_RESOLUTION: Key<Size>
    lateinit var VIDEO_FRAME_RATE: Key<Int>
    lateinit var AUTO_MACRO: Key<Boolean>
    lateinit var DUAL_CAMERA_MODE: Key<Int>
    lateinit var MCF_AUTO_CAPTURE_SMILE: Key<Int>
    lateinit var MCF_AUTO_CAPTURE_GESTURE: Key<Int>
    lateinit var BG_SERVICE_PROCESSING: Key<Int>
    lateinit var DUAL_CAPTURE_REAR_MASTER_ZOOM: Key<Float>
    lateinit var DUAL_CAPTURE_REAR_SLAVE_ZOOM: Key<Float>
    lateinit var DUAL_CAPTURE_FRONT_ZOOM: Key<Float>
    lateinit var BACK_KNIFE_SWITCH: Key<Int>

    lateinit var AUTO_ON_OFF: List<Int>
    lateinit var AUTO_ON_TORCH_OFF: List<Int>
    lateinit var ON_OFF: List<Int>
    lateinit var OFF_LIST: List<Int>
    lateinit var TRUE_FALSE: List<Boolean>
    lateinit var FALSE_LIST: List<Boolean>
    lateinit var FACING_VALUES: List<Int>

    // endregion

    fun setSupportedFlashValues(
        cameraType: CameraType,
        isPhotoMode: Boolean
    ) {
        // Without this camera, nothing changes, so earlier FLASH and TORCH supported values stay
        // in place.
        if (!hasCamera(cameraType)) {
            return
        }
        val hasHwFlash = get(HW_FLASH).getSupportedValues(cameraType).isNotEmpty()
        val supportedFlashValues: List<Int>
        val supportedTorchValues: List<Int>
        // In photo mode, hardware flash puts the torch option in the flash list. Software flash
        // alone gives AUTO_ON_OFF to both flash and torch.
        if (isPhotoMode) {
            val hasSwFlash = get(SW_FLASH).getSupportedValues(cameraType).isNotEmpty()
            supportedFlashValues =
                when {
                    hasHwFlash -> AUTO_ON_TORCH_OFF
                    hasSwFlash -> AUTO_ON_OFF
                    else -> Collections.emptyList()
                }
            supportedTorchValues =
                when {
                    hasHwFlash -> ON_OFF
                    hasSwFlash -> AUTO_ON_OFF
                    else -> Collections.emptyList()
                }
        } else {
            supportedFlashValues =
                when {
                    // Outside photo mode, software flash is ignored. Only the macro camera keeps
                    // the torch option in the flash list when hardware flash exists.
                    cameraType == CameraType.BACK_MACRO -> {
                        when {
                            hasHwFlash -> AUTO_ON_TORCH_OFF
                            else -> Collections.emptyList()
                        }
                    }
                    hasHwFlash -> AUTO_ON_OFF
                    else -> Collections.emptyList()
                }
            supportedTorchValues =
                when {
                    hasHwFlash -> ON_OFF
                    else -> Collections.emptyList()
                }
        }
        setSupportedValues(cameraType, FLASH, supportedFlashValues)
        setSupportedValues(cameraType, TORCH, supportedTorchValues)
    }

    /**
     * Applies to the current camera type only.
     */
    fun <T> setSupportedValues(
        key: Key<T>,
        list: List<T>
    ) {
        setSupportedValues(getCurrentCameraType(), key, list)
    }

    fun <T> setUserSetting(
        key: Key<T>,
        `object`: T
    ) {
        val setting = get(key)

        // Only video stabilization may be set this way
        if (VIDEO_STABILIZATION.equals(key)) {
            setting?.setValue(`object`)
        }
    }

    fun setupAspectRatioValues(type: CameraType) {
        val camera_sizes = get(PICTURE_SIZE).getSupportedValues(type)
        // Front cameras with this feature offer only STANDARD, regardless of picture sizes.
        if (SettingsHelper.isFrontCameraType(type) &&
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.STANDARD_FRONT_ASPECT_ONLY)
        ) {
            val list = listOf(PreviewSize.AspectRatio.STANDARD)
            setSupportedValues(type, SettingsManager.ASPECT_RATIO, list)
        } else {
            val unique_ratios = ArrayList<PreviewSize.AspectRatio>()
            // Yields one entry per distinct ratio, in the order of first occurrence among the
            // picture sizes. If two sizes share a ratio, only the first adds it.
            for (size in camera_sizes) {
                if (!SizeUtility.hasAspectRatio(unique_ratios, size)) {
                    unique_ratios.add(PreviewSize.getSupportedAspectRatio(size))
                }
            }
            setSupportedValues(type, SettingsManager.ASPECT_RATIO, unique_ratios)
        }
    }

    fun setupAutoCapture() {
        val isAutoCaptureSupportedByHw = SettingsHelper.isAutoSmileCaptureSupported() &&
            !SettingsHelper.isServiceMode()
        val isAutoSmileCaptureSupported = SettingsHelper.isAutoCaptureSupportedByCurrentMode() &&
            SettingsHelper.isAutoCaptureSupportedByCurrentCamera()
        val settingForSmile = get(MCF_AUTO_CAPTURE_SMILE)
        setAllowedValues(MCF_AUTO_CAPTURE_SMILE, if (isAutoSmileCaptureSupported) AUTO_ON_OFF else OFF_LIST)
        // Allowed values are set before the persisted read, so the membership check below tests
        // the read value against the new list.
        settingForSmile.mPersistBehavior.performRead(settingForSmile)
        val persisted_smile_value = settingForSmile.mValue as Int?
        val persisted_smile_values = settingForSmile.getAllowedSupportedValues(getCurrentCameraType())
        // A persisted value that is not allowed falls back to 0, but only when the list is empty
        // or contains 0. Otherwise no value is set here.
        if (persisted_smile_values!!.contains(persisted_smile_value)) {
            settingForSmile.setValueFromPersist(persisted_smile_value, false)
        } else {
            // pick the default
            if (persisted_smile_values.isEmpty() || persisted_smile_values.contains(0)) {
                settingForSmile.setValueFromPersist(0, false)
            }
        }
        val settingForAutoSmile = get(AUTO_SMILE_CAPTURE)
        setAllowedValues(AUTO_SMILE_CAPTURE, if (isAutoCaptureSupportedByHw) TRUE_FALSE else FALSE_LIST)
        settingForAutoSmile.mPersistBehavior.performRead(settingForAutoSmile)
        val persisted_auto_smile_value: Boolean =
            if (isAutoCaptureSupportedByHw) settingForAutoSmile.mValue as Boolean else false
        val persisted_auto_smile_values =
            settingForAutoSmile.getAllowedSupportedValues(getCurrentCameraType())
        if (persisted_auto_smile_values.contains(persisted_auto_smile_value)) {
            settingForAutoSmile.setValueFromPersist(persisted_auto_smile_value, false)
            // A true auto-smile value maps the smile setting to 2 and false maps it to 0. The
            // mapped value is applied only if the smile list allows it, and then it overrides the
            // value restored at line 148.
            val smile_on_value = if (persisted_auto_smile_value) 2 else 0
            if (persisted_smile_values.contains(smile_on_value)) {
                settingForSmile.setValueFromPersist(smile_on_value, false)
            }
        } else {
            // pick the default
            if (persisted_auto_smile_values.contains(false)) {
                settingForAutoSmile.setValueFromPersist(false, false)
            }
        }

        val isAutoGestureCaptureSupportedByHw = SettingsHelper.isAutoGestureCaptureSupported() &&
            !SettingsHelper.isServiceMode()
        val isGestureCaptureSupported = SettingsHelper.isGestureCaptureSupportedByCurrentMode()
        val settingForGesture = get(MCF_AUTO_CAPTURE_GESTURE)
        setAllowedValues(
            MCF_AUTO_CAPTURE_GESTURE,
            if (isGestureCaptureSupported) AUTO_ON_OFF else listOf(0)
        )
        settingForGesture.mPersistBehavior.performRead(settingForGesture)
        val persisted_gesture_value = settingForGesture.mValue as Int?
        val persisted_gesture_values = settingForGesture.getAllowedSupportedValues(getCurrentCameraType())
        if (persisted_gesture_values!!.contains(persisted_gesture_value)) {
            settingForGesture.setValueFromPersist(persisted_gesture_value, false)
        } else {
            // pick the default
            if (persisted_gesture_values.isEmpty() || persisted_gesture_values.contains(0)) {
                settingForGesture.setValueFromPersist(0, false)
            }
        }
        val settingForAutoGesture = get(GESTURE_CAPTURE)
        setAllowedValues(GESTURE_CAPTURE, if (isAutoGestureCaptureSupportedByHw) TRUE_FALSE else FALSE_LIST)
        settingForAutoGesture.mPersistBehavior.performRead(settingForAutoGesture)
        val persisted_auto_gesture_value: Boolean =
            if (isAutoGestureCaptureSupportedByHw) settingForAutoGesture.mValue as Boolean else false
        val persisted_auto_gesture_values =
            settingForAutoGesture.getAllowedSupportedValues(getCurrentCameraType())
        if (persisted_auto_gesture_values.contains(persisted_auto_gesture_value)) {
            settingForAutoGesture.setValueFromPersist(persisted_auto_gesture_value, false)
            // Same mapping as for smile: true gives 2 and false gives 0, applied only if the
            // gesture list allows it.
            val gesture_on_value = if (persisted_auto_gesture_value) 2 else 0
            if (persisted_gesture_values.contains(gesture_on_value)) {
                settingForGesture.setValueFromPersist(gesture_on_value, false)
            }
        } else {
            // pick the default
            if (persisted_auto_gesture_values.contains(false)) {
                settingForAutoGesture.setValueFromPersist(false, false)
            }
        }
    }

    fun setupAutoFocusTracking() {
        set(AUTO_FOCUS_TRACKING_MODE, 0)
        val isAutoFocusTrackingSupported = SettingsHelper.isAutoFocusTrackingSupported()
        val setting = get(AUTO_FOCUS_TRACKING)
        setAllowedValues(
            AUTO_FOCUS_TRACKING,
            if (isAutoFocusTrackingSupported) TRUE_FALSE else FALSE_LIST
        )
        // Outside video mode, only the allowed values change and the persisted value is not
        // re-read here.
        if (isAutoFocusTrackingSupported && SettingsHelper.isVideoMode()) {
            val videoResolution = get(VIDEO_RESOLUTION).mValue
            val videoFrameRate = get(VIDEO_FRAME_RATE).mValue
            // Tracking is kept only for 4K/FHD sizes at 30 fps
            val unsupportedVideoFormat =
                !(
                    VideoFormat.UHD_4K_SIZES.contains(videoResolution) ||
                        VideoFormat.FHD_SIZES.contains(videoResolution)
                    ) || videoFrameRate != 30
            val limitedByVideoSize = ZoomHelper.isMainCameraOnlyVideoModes()
            setting.mPersistBehavior.performRead(setting)
            val preFocusTrackingEnabledState =
                if (limitedByVideoSize || unsupportedVideoFormat) false else setting.mValue as Boolean
            setting.setValueFromPersist(preFocusTrackingEnabledState, false)
        }
    }

    fun setupAutoMacro() {
        val hasSATModule = SettingsHelper.isSATFallbackSupported()
        val setting = get(AUTO_MACRO)
        setAllowedValues(AUTO_MACRO, if (hasSATModule) TRUE_FALSE else FALSE_LIST)
        setting.mPersistBehavior.performRead(setting)
        // Without SAT fallback the persisted value is ignored and false is used.
        val persisted_sat_value = if (hasSATModule) setting.mValue as Boolean else false
        val persisted_sat_values = setting.getAllowedSupportedValues(getCurrentCameraType())
        if (persisted_sat_values.contains(persisted_sat_value)) {
            setting.setValueFromPersist(persisted_sat_value, false)
        } else {
            // pick the default
            if (persisted_sat_values.contains(false)) {
                setting.setValueFromPersist(false, false)
            }
        }
    }

    fun setupAutoNV() {
        val photoModeEnable = SettingsHelper.isPhotoMode() &&
            !SettingsHelper.isServiceMode() &&
            !SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()
        val superNVEnable = SettingsHelper.isSingleBokehMode() &&
            AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_NV_FOR_SCBOKEH)
        // Auto NV needs the photo or single-bokeh path and also one of the listed current cameras.
        val autoNvSupported = (photoModeEnable || superNVEnable) &&
            (isCurrentBackMainCamera() || SettingsHelper.isCurrentFrontCamera() || isCurrentBackWideCamera() || isCurrentZoomBlendingCamera())
        val autoNightValues =
            if (autoNvSupported) {
                ON_OFF
            } else {
                Collections.singletonList(0)
            }
        val setting = get(AUTO_NIGHT_VISION)
        setAllowedValues(AUTO_NIGHT_VISION, autoNightValues)
        setting.mPersistBehavior.performRead(setting)
        val persisted_auto_night_value = setting.mValue as Int?
        val persisted_auto_night_values =
            setting.getAllowedSupportedValues(getCurrentCameraType()) as List<Int?>
        if (persisted_auto_night_values.contains(persisted_auto_night_value)) {
            setting.setValueFromPersist(persisted_auto_night_value, false)
        } else {
            // Unlike the auto-capture setup, any value that is not allowed, including null, resets
            // to 0 unconditionally.
            setting.setValueFromPersist(0, false)
        }
    }

    fun setupBGServiceProcessing() {
        val isFeatureEnabled = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.BG_SERVICE_PROCESSING)
        val photosProcessingEnabled = LaunchGalleryTask.isPhotosProcessingSupported()
        // Set to 1 only when both the feature flag and photo processing support hold, otherwise 0.
        if (isFeatureEnabled && photosProcessingEnabled) {
            set(BG_SERVICE_PROCESSING, 1)
        } else {
            set(BG_SERVICE_PROCESSING, 0)
        }
    }

    fun setupBackKnifeSwitch() {
        // -1 means no knife switch. result is a val that holds this value, so every fallback
        // branch stores -1.
        val NO_KNIFE_SWITCH = -1
        val isTouchKnifeSwitchEnabled =
            (SettingsHelper.isDualCaptureMode() || !SettingsHelper.isCurrentFrontCamera()) &&
                !ZoomHelper.isMainCameraOnlyVideoModes()
        if (!isTouchKnifeSwitchEnabled) {
            set(BACK_KNIFE_SWITCH, NO_KNIFE_SWITCH)
            return
        }
        // These are vars because the ultra-res and dual-capture checks below can narrow them to
        // false.
        var hasTele = hasBackTeleCamera()
        var hasWide = hasBackWideCamera()
        val currentType = getCurrentCameraType()
        val result = NO_KNIFE_SWITCH
        // Any one of the five grouped conditions is enough to evaluate wide and tele availability.
        if ((
                SettingsHelper.isBackKnifeSwitchSupported() &&
                    SettingsHelper.isBackCameraType(currentType) &&
                    !SettingsHelper.isDualDepthMode() &&
                    !SettingsHelper.isDualLogicalDepthMode() &&
                    !SettingsHelper.isCurrentMode(2) &&
                    !SettingsHelper.isCurrentMode(29) &&
                    !SettingsHelper.isCurrentMode(35) &&
                    !SettingsHelper.isCurrentMode(4) &&
                    !SettingsHelper.isCurrentMode(24) &&
                    !(SettingsHelper.isSlowMotionMode() && !SettingsHelper.isSlowMotionSupportedByUltraWide())
                ) ||
            (
                !SettingsHelper.isFrontCameraType(currentType) &&
                    ZoomHelper.hasValidBlendingConfig() &&
                    (
                        hasBackZoomBlendingCamera() && !SettingsHelper.isZoomBlendingVideoSupported() ||
                            SettingsHelper.isBackKnifeSwitchSupported()
                        ) &&
                    (
                        SettingsHelper.isVideoMode() ||
                            SettingsHelper.isTimelapseMode() ||
                            SettingsHelper.isSpotColorVideoMode()
                        )
                ) ||
            SettingsHelper.isUltraResKnifeSwitchCase() ||
            (
                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_NIGHT_UW) &&
                    SettingsHelper.isSuperNightMode() && (hasBackWideCamera() && isCurrentBackFacing())
                ) ||
            SettingsHelper.isDualCaptureMode()
        ) {
            if (SettingsHelper.isUltraResKnifeSwitchCase()) {
                // for ultra res, show KS only if that camera has a HW QCFA sensor
                if (hasWide) {
                    hasWide = SettingsHelper.isHwQcfa(getCameraId(CameraType.BACK_WIDE))
                }
                if (hasTele) {
                    hasTele = SettingsHelper.isHwQcfa(getCameraId(CameraType.BACK_TELE))
                }
            }
            // in dual capture with the RF camera group, wide is offered only if tier 1 uses it
            if (SettingsHelper.isDualCaptureMode() && isDualCaptureCameraGroupRF()) {
                val dualCaptureSensorCombination: Map<Int, String>? =
                    SettingsHelper.getDualCaptureSensorCombination()
                if (dualCaptureSensorCombination != null) {
                    // When the map is present, entry 1 is forced non-null. Wide stays available
                    // only if that entry's text contains the BACK_WIDE name.
                    hasWide = (
                        dualCaptureSensorCombination[1]!!
                            .contains(CameraType.BACK_WIDE.name)
                        )
                }
            }
            // In video and timelapse modes, only offer cameras that allow the current video params
            val isVideoProcessingRequired =
                SettingsHelper.isVideoMode() || SettingsHelper.isTimelapseMode()
            // Kept separate so the video filter narrows only what is offered, leaving hasWide and
            // hasTele as computed above.
            var hasWideKS = hasWide
            var hasTeleKS = hasTele

            if (isVideoProcessingRequired) {
                hasWideKS = hasWide && allowCurrentBackCameraVideoParam(CameraType.BACK_WIDE)
                hasTeleKS = hasTele && allowCurrentBackCameraVideoParam(CameraType.BACK_TELE)
            }

            // Encoding: 2 means wide and tele, 1 means wide only, 3 means tele only, and -1 means
            // neither.
            if (hasWideKS && hasTeleKS) {
                set(BACK_KNIFE_SWITCH, 2)
            } else if (hasWideKS) {
                set(BACK_KNIFE_SWITCH, 1)
            } else if (hasTeleKS) {
                set(BACK_KNIFE_SWITCH, 3)
            } else {
                set(BACK_KNIFE_SWITCH, result)
            }
        } else if (SettingsHelper.isZoomBlendingVideoMode() &&
            hasBackZoomBlendingCamera() &&
            !isCurrentBackMacroCamera() &&
            !isCurrentZoomBlendingCamera() &&
            (
                !SettingsHelper.shouldLimitZoomByVideoSize()
                )
        ) {
            // These shadow the outer flags and are recomputed from scratch, without the ultra-res
            // or dual-capture narrowing.
            val hasWide = hasBackWideCamera() && allowCurrentBackCameraVideoParam(CameraType.BACK_WIDE)
            val hasTele = hasBackTeleCamera() && allowCurrentBackCameraVideoParam(CameraType.BACK_TELE)
            if (hasWide && hasTele) {
                set(BACK_KNIFE_SWITCH, 2)
            } else if (hasWide) {
                set(BACK_KNIFE_SWITCH, 1)
            } else if (hasTele) {
                set(BACK_KNIFE_SWITCH, 3)
            } else {
                set(BACK_KNIFE_SWITCH, result)
            }
        } else {
            set(BACK_KNIFE_SWITCH, result)
        }
    }

    fun setupCameraFacing(useCli: Boolean) {
        val frontCameraSupported = hasFrontCamera()
        val backCameraSupported = hasBackCamera()
        val cliCameraSupported = hasCliCamera()
        // && binds tighter than ||, so a closed lid in desktop mode forces the single value 0 even
        // when useCli is false.
        if (useCli && cliCameraSupported || Util.isDesktopModeWithLidClosed()) {
            // If CLI is requested and supported, or the lid is closed in desktop mode, only one facing is allowed
            setAllowedValues(CAMERA_FACING, Collections.singletonList(0))
        } else if (backCameraSupported && frontCameraSupported) {
            // If both Front and Back Cameras are available, all values are allowed
            setAllowedValues(CAMERA_FACING, FACING_VALUES)
        } else if (backCameraSupported) {
            // Only Back Cameras support
            setAllowedValues(CAMERA_FACING, Collections.singletonList(1))
        } else if (frontCameraSupported) {
            // Only Front Cameras support
            setAllowedValues(CAMERA_FACING, Collections.singletonList(0))
        } else {
            // no cameras
            setAllowedValues(CAMERA_FACING, Collections.emptyList())
            Log.w("SettingsManager", "NO CAMERAS AVAILABLE!!!")
        }
    }

    /**
     * Sets the allowed dual camera modes for the current camera type
     *
     * @param includeTripleMode : passed on to the hardware depth support checks
     */
    fun setupDualCameraAllowedValues(includeTripleMode: Boolean) {
        // Returns before building the list, so any previous allowed dual camera modes stay in
        // place.
        if (!Mcf.isInitialized()) {
            Log.d("SettingsManager", "Mcf is not initialized")
            return
        }
        val modeValues: MutableList<Int> = ArrayList()
        val currentCameraType = getCurrentCameraType()

        // Add the default mode if slave camera is available.
        if (hasBackSlaveCamera() && hasBackCamera()) {
            // Modes 0, 2 and 4 are offered only when the current camera is BACK_MAIN or
            // BACK_SLAVE.
            if (currentCameraType == CameraType.BACK_MAIN || currentCameraType == CameraType.BACK_SLAVE) {
                modeValues.add(0)

                // Check if the hardware supports depth
                if (SettingsHelper.isDepthSupportedByHwRevision(currentCameraType, includeTripleMode)
                    || SettingsHelper.isDepthSupportedByHwRevision(CameraType.BACK_MAIN, includeTripleMode)
                ) {
                    modeValues.add(2)
                    // Segmentation only if the current mode supports it
                    if (SettingsHelper.isCurrentModeSegmentationSupported()) {
                        modeValues.add(4)
                    }
                }
            }
        }
        // Modes 7 and 8 do not depend on the current camera type. They are added after 0, 2 and 4,
        // so the list stays in ascending order and may end up empty.
        if (SettingsHelper.isDualLogicalCameraSupported()) {
            if (hasBackLogicalDepthCamera() &&
                SettingsHelper.isDepthSupportedByHwRevision(CameraType.LOGICAL_DEPTH, includeTripleMode)
            ) {
                modeValues.add(7)
                if (SettingsHelper.isCurrentModeSegmentationSupported()) {
                    modeValues.add(8)
                }
            }
        }
        setAllowedValues(SettingsManager.DUAL_CAMERA_MODE, modeValues)
    }

    /**
     * Reset dual capture zoom values to 1x for the given cameras
     *
     * @param rearMasterCameraValid reset the rear master zoom
     * @param rearSlaveCameraValid reset the rear slave zoom
     * @param frontCameraValid reset the front zoom
     */
    fun setupDualCaptureZoom(
        rearMasterCameraValid: Boolean,
        rearSlaveCameraValid: Boolean,
        frontCameraValid: Boolean
    ) {
        // A false flag leaves that zoom value unchanged rather than clearing it.
        if (rearMasterCameraValid) {
            set(DUAL_CAPTURE_REAR_MASTER_ZOOM, 1f)
        }
        if (rearSlaveCameraValid) {
            set(DUAL_CAPTURE_REAR_SLAVE_ZOOM, 1f)
        }
        if (frontCameraValid) {
            set(DUAL_CAPTURE_FRONT_ZOOM, 1f)
        }
    }
}
