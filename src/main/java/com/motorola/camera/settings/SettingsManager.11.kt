package com.motorola.camera.settings

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.PreviewSize
import com.motorola.camera.VideoFormat
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask
import com.motorola.camera3.R
import java.util.Arrays
import java.util.Collections

// Setup routines for face beauty, file format, flash (including the software and hardware
// flash variants) and the control panel settings, with their allowed and default values.
@Suppress("TooManyFunctions")
object SettingsManager {
    @JvmField
    val AUTO_NIGHT_VISION = Key<Int>("AUTO_NIGHT_VISION")

    @JvmField
    val FLASH = Key<Int>("FLASH")

    @JvmField
    val TORCH = Key<Int>("TORCH")

    @JvmField
    val SW_FLASH = Key<Int>("SW_FLASH")

    @JvmField
    val HW_FLASH = Key<Int>("HW_FLASH")

    @JvmField
    val HDR = Key<Int>("HDR")

    @JvmField
    val VIDEO_STABILIZATION = Key<Int>("VIDEO_STABILIZATION")

    @JvmField
    val VIDEO_NIGHT_VISION = Key<Int>("VIDEO_NIGHT_VISION")

    @JvmField
    val HEVC = Key<Boolean>("HEVC")

    @JvmField
    val TIMER = Key<Int>("TIMER")

    @JvmField
    val VIDEO_HDR10 = Key<Boolean>("VIDEO_HDR10")

    @JvmField
    val VIDEO_SIZE = Key<VideoFormat>("VIDEO_SIZE", Setting.Scope.PERSIST_AND_CACHE)

    @JvmField
    val VIDEO_RESOLUTION = Key<Size>("VIDEO_RESOLUTION", Setting.Scope.PERSIST_AND_CACHE)

    @JvmField
    val FACE_BEAUTY = Key<Int>("FACE_BEAUTY", Setting.Scope.PERSIST_AND_CACHE)

    @JvmField
    val FACE_BEAUTY_LEVEL = Key<Int>("FACE_BEAUTY_LEVEL", Setting.Scope.PERSIST_AND_CACHE)

    @JvmField
    val BACK_PHYSICAL_TYPE = Key<CameraType>("BACK_PHYSICAL_TYPE", Setting.Scope.PERSIST_AND_CACHE)

    @JvmField
    val FRONT_PHYSICAL_TYPE = Key<CameraType>("FRONT_PHYSICAL_TYPE", Setting.Scope.PERSIST_AND_CACHE)

    @JvmField
    val FILE_FORMAT = Key<Int>("FILE_FORMAT")

    @JvmField
    val MOTION_PHOTOS = Key<Int>("MOTION_PHOTOS")

    @JvmField
    val MOTION_PHOTOS_DURATIONS = Key<Long>("MOTION_PHOTOS_DURATION",
            Setting.Scope.PERSIST_AND_CACHE)

    @JvmField
    val PHOTOS_APP_STABILIZATION = Key<Int>("PHOTOS_APP_STABILIZATION")

    @JvmField
    val SUPER_SLOW_MOTION_ENABLE = Key<Boolean>("SUPER_SLOW_MOTION_ENABLE")

    @JvmField
    val GOOGLE_AUTO_ENHANCE = Key<Int>("GOOGLE_AUTO_ENHANCE")

    @JvmField
    val AUTO_ON_OFF = Collections.unmodifiableList(
            Arrays.asList(CUSTOM_FLASH_OFF, CUSTOM_FLASH_ON, CUSTOM_FLASH_AUTO))
    @JvmField
    val AUTO_ON_TORCH_OFF = Collections.unmodifiableList(
        Arrays.asList(CUSTOM_FLASH_OFF, CUSTOM_FLASH_ON, CUSTOM_TORCH_ON, CUSTOM_FLASH_AUTO))

    @JvmField
    val FLASH_TORCH_OFF = Collections.unmodifiableList(
            Arrays.asList(CUSTOM_FLASH_OFF, CUSTOM_TORCH_ON))
    @JvmField
    val ON_OFF = Collections.unmodifiableList(Arrays.asList(CUSTOM_ON, CUSTOM_OFF))
    @JvmField
    val OFF_LIST: List<Int> = Collections.unmodifiableList(Collections.singletonList(CUSTOM_OFF))
    @JvmField
    val TRUE_FALSE = Collections.unmodifiableList(Arrays.asList(false, true))
    @JvmField
    val FALSE_LIST = Collections.unmodifiableList(Collections.singletonList(false))
    @JvmField
    val VSTAB_IHC_ON_OFF = Collections.unmodifiableList(Arrays.asList(CUSTOM_ON, CUSTOM_HS))
    @JvmField
    val TIMER_VALUES = Collections.unmodifiableList(
            Arrays.asList(CUSTOM_TIMER_OFF, CUSTOM_TIMER_ON))

    @JvmField
    val FACE_BEAUTY_VALUES = Collections
            .unmodifiableList(Arrays.asList(CUSTOM_BEAUTY_OFF, CUSTOM_BEAUTY_ON, CUSTOM_BEAUTY_AUTO))

    @JvmField
    val FACE_BEAUTY_CLI_VALUES = Collections
            .unmodifiableList(Arrays.asList(CUSTOM_BEAUTY_OFF, CUSTOM_BEAUTY_AUTO))

    @JvmField
    val MOTION_PHOTOS_DURATIONS_VALUES: List<Long> = Collections.unmodifiableList(
            Arrays.asList(MOTION_PHOTOS_INVALID, MOTION_PHOTOS_3_SEC, MOTION_PHOTOS_1_SEC))

    @JvmField
    val FILE_FORMATS = Collections.unmodifiableList(
            Arrays.asList(CUSTOM_FILE_FORMAT_JPG))

    @JvmStatic
    fun setupFaceBeauty(neededForCLI: Boolean) {
        val allowBeautyInMode = SettingsHelper.isCurrentMode(0) ||
                SettingsHelper.isVideoMode() && SettingsHelper.isFaceBeautyVideoSupported() ||
                SettingsHelper.isPhotoFilterMode()
        val isVideo60Fps = (SettingsHelper.isVideoMode()
                && (get(VIDEO_SIZE).mValue as VideoFormat).mVideoCaptureRate.upper == 60)

        var isSingleBokehBeautyMode = false
        if (Mcf.isInitialized()) {
            val value: IntArray? = Mcf.getCapabilities(
                    getCurrentMcfSensorName(neededForCLI),
                    Mcf.AVAILABLE_BOKEH_BEAUTY_SUPPORTED)
            // The capability array may be null or empty; only a first element of 1 enables bokeh
            // beauty.
            if (value != null && value.size >= 1 && value[0] == 1) {
                isSingleBokehBeautyMode = SettingsHelper.isSingleBokehMode()
            }
        }

        val isSuperPortraitActive = (SettingsHelper.isSuperPortraitSupported()
                && SettingsHelper.isSuperPortraitMode())

        // Besides a beauty-capable mode, a front main or wide camera is required unless
        // neededForCLI is set. Desktop mode always disables face beauty.
        val isFaceBeautySupported = (allowBeautyInMode || isSingleBokehBeautyMode
                || isSuperPortraitActive)
                && (isCurrentFrontMainCamera() || isCurrentFrontWideCamera() || neededForCLI)
                && !CameraApp.sInstance.mDesktopMode

        // Handling face beauty default values
        val faceBeautyKey = FACE_BEAUTY
        // When unsupported, only 0 is allowed, so any other persisted value falls back to 0 below.
        val allowedFaceBeautyValues: List<Int> = when {
            !isFaceBeautySupported -> Collections.singletonList(0)
            neededForCLI -> SettingsManager.FACE_BEAUTY_CLI_VALUES
            else -> SettingsManager.FACE_BEAUTY_VALUES
        }

        setAllowedValues(faceBeautyKey, allowedFaceBeautyValues)
        // Video mode never defaults to auto. The default is 2 only when allowAutoBeauty holds;
        // otherwise it is 0.
        val allowAutoBeauty = if (SettingsHelper.isVideoMode()) false
                else isFaceBeautySupported && shouldFaceBeautyDefaultAuto()
        val faceBeautyDefaultValue = if (allowAutoBeauty && !isVideo60Fps) 2 else 0
        val faceBeautySetting = get(faceBeautyKey)
        faceBeautySetting.mDefaultValue = faceBeautyDefaultValue
        faceBeautySetting.mEnabled =
            SettingsHelper.isFaceBeautyAllowedMode(SettingsHelper.getCurrentMode())

        // This is computed after setAllowedValues above, so it reflects the current mode.
        val allowedSupportedFaceBeautyValues: List<Int> =
            faceBeautySetting.getAllowedSupportedValues(getCurrentCameraType())
        // In video mode with stabilization not 0, beauty is forced to 0 and the persisted value is
        // not read.
        val persistCondition = SettingsHelper.isVideoMode() && (get(VIDEO_STABILIZATION).mValue as Int) != 0
        if (persistCondition) {
            faceBeautySetting.setValueFromPersist(0, false)
        } else {
            // A persisted value that is null or outside the allowed supported list falls back to
            // 0.
            faceBeautySetting.mPersistBehavior.performRead(faceBeautySetting)
            @Suppress("UNCHECKED_CAST")
            val faceBeautyValue = faceBeautySetting.mValue as Int?
            if (allowedSupportedFaceBeautyValues.contains(faceBeautyValue)) {
                set(faceBeautyKey, faceBeautyValue, neededForCLI)
            } else {
                faceBeautySetting.setValueFromPersist(0, false)
            }
        }

        // The beauty level is read as stored and is never checked against any list.
        val faceBeautyLevelKey = FACE_BEAUTY_LEVEL
        get(faceBeautyLevelKey).mPersistBehavior.performRead(get(faceBeautyLevelKey))
    }

    @JvmStatic
    fun setupFileFormatSetting(
        isSlavePhysicalDeviceId: Boolean,
        cameraType: CameraType
    ) {
        // Slave physical ids reuse the cached list for this camera type instead of querying camera
        // characteristics.
        if (isSlavePhysicalDeviceId) {
            val fileFormatSetting = get(FILE_FORMAT)
            val supportedValues = fileFormatSetting.mCacheBehavior.performRead(fileFormatSetting, cameraType)
            setSupportedValues(cameraType, FILE_FORMAT, supportedValues)
        } else {
            val cameraId = getCameraId(cameraType)
            var supportsRaw = false
            if (hasCapability(
                    cameraId,
                    CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW
            )
            ) {
                val configurationMap = getCameraCharacteristic(
                    cameraId,
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                )
                // getOutputSizes may return null, and the "== true" comparison treats that like an
                // empty array, meaning no RAW. The "!!" throws if the configuration map is absent.
                supportsRaw =
                    configurationMap!!.getOutputSizes(ImageFormat.RAW_SENSOR)?.isNotEmpty() == true
            }
            // Both the live and the cached supported values are written. The slave physical id
            // branch above reads only the cache, so it sees the same list.
            if (supportsRaw) {
                setSupportedValues(cameraType, FILE_FORMAT, FILE_FORMATS)
                setCacheSupportedValues(cameraType, FILE_FORMAT, FILE_FORMATS)
            } else {
                setSupportedValues(cameraType, FILE_FORMAT, Collections.singletonList(0))
                setCacheSupportedValues(cameraType, FILE_FORMAT, Collections.singletonList(0))
            }
        }
    }

    @JvmStatic
    fun setupFlash(isWidePhysicalId: Boolean) {
        // In the listed modes, flash options depend on the current camera. Any other mode gets
        // flash options only in pro photo mode.
        val allowedValuesOnTeleConditionMet =
                if (SettingsHelper.isCurrentMode(0) ||
                        SettingsHelper.isPhotoFilterMode() ||
                        SettingsHelper.isCurrentMode(29) ||
                        SettingsHelper.isCurrentMode(35)) {
                    (isCurrentBackMainCamera() && SettingsHelper.isDualCameraMode(0)) ||
                            isCurrentFrontFacing() && !SettingsHelper.isCurrentMode(18) ||
                            isCurrentBackWideCamera() ||
                            (hasBackTeleCamera() && getCurrentCameraType() == CameraType.BACK_TELE) ||
                            isCurrentZoomBlendingCamera() ||
                            isCurrentBackMacroCamera()
                } else {
                    SettingsHelper.isProPhotoMode()
                }
        // Each override below replaces the previous one, so the desktop-mode and ultra-wide
        // restrictions win over the macro lists.
        var allowedValues: List<Int> = AUTO_ON_TORCH_OFF
        if (allowedValuesOnTeleConditionMet) {
            if (isCurrentBackWideCamera() && SettingsHelper.isMacroCameraWithWideSupported()) {
                allowedValues = AUTO_ON_OFF
            }

            if (SettingsHelper.isCurrentBackMacroMode()) {
                allowedValues = FLASH_TORCH_OFF
                if (SettingsHelper.isTorchControlEnabledForCurrentCamera()) {
                    // add auto for torch with macro camera
                    allowedValues = Collections.unmodifiableList(
                            Arrays.asList(2, 3, 0))
                }
            }
            if (CameraApp.sInstance.mDesktopMode) {
                // In desktop mode, any SW_FLASH support on the current camera reduces flash to 0
                // only.
                val hasFlashHWNoTorch = get(SW_FLASH).getSupportedValues(getCurrentCameraType()).size > 0
                if (hasFlashHWNoTorch) {
                    allowedValues = Collections.singletonList(0)
                }
            }
            if (isCurrentBackWideCamera() && SettingsHelper.isDisabledFlashForUW()) {
                allowedValues = Collections.singletonList(0)
            }
        }

        val flashKey = FLASH

        // When the mode gate fails, the list narrowed above is discarded and only 0 is allowed.
        val flashallowedValues =
            if (allowedValuesOnTeleConditionMet)
                allowedValues
            else Collections.singletonList(0)

        setAllowedValues(flashKey, flashallowedValues)

        val flashSetting = get(flashKey)
        // The icons for 0 and 2 depend on macro mode, so they are re-registered on every setup.
        flashSetting.addValueToAndroidIconEntry(
                0,
                if (SettingsHelper.isCurrentBackMacroMode()) R.drawable.ic_flash_torch_off
                else R.drawable.ic_flash_off
        )
        flashSetting.addValueToAndroidIconEntry(
                2,
                if (SettingsHelper.isCurrentBackMacroMode()) R.drawable.ic_flash_torch_auto
                else R.drawable.ic_flash_auto
        )

        // The feature default falls back to 2. With display flash available, a separate feature
        // key is consulted, falling back to that same default.
        val flashDefaultValue = AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.FLASH_DEFAULT,
                2)
        flashSetting.mDefaultValue =
            if (SettingsHelper.isDisplayFlashAvailable()) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.DISPLAY_FLASH_DEFAULT,
                flashDefaultValue
            )
            else flashDefaultValue

        flashSetting.mPersistBehavior.performRead(flashSetting)
        @Suppress("UNCHECKED_CAST")
        val flashValue = flashSetting.mValue as Int?

        val allowedSupportedFlashValues: List<Int> =
                flashSetting.getAllowedSupportedValues(getCurrentCameraType())

        // A null or no longer allowed persisted value is replaced by 0.
        if (allowedSupportedFlashValues.contains(flashValue)) {
            flashSetting.setValueFromPersist(flashValue, false)
        } else {
            flashSetting.setValueFromPersist(0, false)
        }

        val newFlash = flashSetting.mValue as Int?
        val frontCamera = SettingsHelper.isCurrentFrontCamera()
        val cameraType = getCurrentCameraType()

        // HW_FLASH mirrors the chosen flash value for the current camera type; SW_FLASH is
        // mirrored only for front cameras.
        if (hasCamera(cameraType)) propagateFlash(HW_FLASH, cameraType, newFlash)

        if (frontCamera) {
            if (hasCamera(cameraType)) propagateFlash(SW_FLASH, cameraType, newFlash)
        }
        // Video modes stop here, so the zoom-blending flash and AUTO_NIGHT_VISION adjustments
        // below only ever apply outside video modes.
        if (SettingsHelper.isAnyVideoMode()) return
        if (SettingsHelper.isDisabledFlashForUW() && SettingsHelper.isZoomBlendingSupported() && isCurrentZoomBlendingCamera()) {
            var values: List<Int> = AUTO_ON_OFF
            if (isWidePhysicalId) {
                values = Collections.singletonList(0)
            }
            val settings = get(FLASH)
            // This narrows the current allowed-and-supported flash values to AUTO_ON_OFF, or to 0
            // alone on a wide physical id. For example, a list holding the torch value loses it,
            // and the result becomes the new allowed list.
            val allowedValuesAutoNV =
                settings.getAllowedSupportedValues(getCurrentCameraType()).apply {
                    retainAll(values)
                }
            setAllowedValues(FLASH, allowedValuesAutoNV)
            // A wide physical id forces 0. Otherwise the value is only re-read and checked when
            // the current type is a zoom blending camera.
            if (isWidePhysicalId) {
                settings.setValueFromPersist(0, false)
            } else if (isZoomBlendingCameraType(getCurrentCameraType())) {
                settings.mPersistBehavior.performRead(settings)
                @Suppress("UNCHECKED_CAST")
                val flashValue = settings.mValue as Int?

                val allowedSupportedNVValues: List<Int> =
                        settings.getAllowedSupportedValues(getCurrentCameraType())

                if (allowedSupportedNVValues.contains(flashValue)) {
                    settings.setValueFromPersist(flashValue, false)
                } else {
                    settings.setValueFromPersist(0, false)
                }
            }
        } else if (SettingsHelper.isUWAutoNVForSATDisabled()) {
            var values: List<Int> = ON_OFF
            if (isWidePhysicalId) {
                values = Collections.singletonList(0)
            }
            setAllowedValues(AUTO_NIGHT_VISION, values)
            val settings = get(AUTO_NIGHT_VISION)
            if (isWidePhysicalId) {
                settings.setValueFromPersist(0, false)
            } else if (isZoomBlendingCameraType(getCurrentCameraType())) {
                settings.mPersistBehavior.performRead(settings)
                @Suppress("UNCHECKED_CAST")
                val flashValue = settings.mValue as Int?

                val allowedSupportedNVValues: List<Int> =
                        settings.getAllowedSupportedValues(getCurrentCameraType())

                if (allowedSupportedNVValues.contains(flashValue)) {
                    settings.setValueFromPersist(flashValue, false)
                } else {
                    settings.setValueFromPersist(0, false)
                }
            }
        }
    }

    @JvmStatic
    fun setupFlashSwHwSetting(cameraType: CameraType, neededForCLI: Boolean) {
        // Without a camera of this type, the supported values are left as they were.
        if (!hasCamera(cameraType)) {
            return
        }

        val characteristics = getCameraCharacteristic(
                cameraType,
                CameraCharacteristics.FLASH_INFO_AVAILABLE)
        val flashInfoAvailable = characteristics

        // For CLI, exactly one of HW_FLASH and SW_FLASH gets values, chosen by
        // FLASH_INFO_AVAILABLE. Otherwise SW_FLASH is always empty and only BACK_MACRO gets the
        // torch value. A non-empty SW_FLASH list is tested elsewhere to restrict flash and torch.
        if (neededForCLI) {
            setSupportedValues(
                    cameraType,
                    HW_FLASH,
                    if (flashInfoAvailable) AUTO_ON_TORCH_OFF else Collections.emptyList()
            )
            setSupportedValues(
                    cameraType,
                    SW_FLASH,
                    if (flashInfoAvailable) Collections.emptyList() else AUTO_ON_OFF
            )
        } else {
            setSupportedValues(
                    cameraType,
                    HW_FLASH,
                    if (flashInfoAvailable) (if (cameraType == CameraType.BACK_MACRO) AUTO_ON_TORCH_OFF else AUTO_ON_OFF)
                    else Collections.emptyList()
            )
            setSupportedValues(
                    cameraType,
                    SW_FLASH,
                    Collections.emptyList()
            )
        }
    }

    @JvmStatic
    fun setupForControlPanel(mode: Int, neededForCLI: Boolean) {
        // Order matters here. Face beauty reads the current VIDEO_STABILIZATION value, and the
        // motion photos block further down reads the HDR and FLASH values. So setupHdr and
        // setupFlash must run before that block.
        setupFaceBeauty(neededForCLI)
        setupAutoNV()

        // VIDEO_NIGHT_VISION
        if (SettingsHelper.isVideoNightVisionSupported()) {
            val backFacing = SettingsHelper.isVideoMode() && isCurrentBackFacing() && !SettingsHelper.isServiceMode() && !CameraApp.sInstance.mDesktopMode
            setAllowedValues(VIDEO_NIGHT_VISION, if (backFacing) ON_OFF else OFF_LIST)
        }

        // HDR
        setupHdr(getCurrentCameraType(), neededForCLI, false)

        // FLASH
        val currentPhysicalType = get(
                if (isCurrentFrontFacing()) FRONT_PHYSICAL_TYPE else BACK_PHYSICAL_TYPE).mValue as CameraType
        val wideCameraAvailable = isCurrentWidePhysicalId(getCameraId(currentPhysicalType))
        setupFlash(wideCameraAvailable)

        // TORCH
        val torchSetting = get(TORCH)
        val currentCameraType = getCurrentCameraType()
        val isAnyOrVideoMode = SettingsHelper.isVideoMode()
                || SettingsHelper.isTimelapseMode()
                || SettingsHelper.isSlowMotionMode()
                || SettingsHelper.isSpotColorVideoMode()
                || SettingsHelper.isScanMode()
                || neededForCLI
        var values: List<Int> = AUTO_ON_OFF

        // This default is set before the persisted torch value is read below.
        if (SettingsHelper.isCUDVideoMode()) {
            torchSetting.mDefaultValue = 2
        }
        // Torch choices are offered only in video-like modes or for CLI; every other mode gets 0
        // only.
        if (isAnyOrVideoMode) {
            if (get(SW_FLASH).getSupportedValues(currentCameraType).size > 0) {
                if (SettingsHelper.isCurrentMode(36) || CameraApp.sInstance.mDesktopMode) {
                    values = Collections.singletonList(0)
                }
            }

            if (isCurrentBackWideCamera() && SettingsHelper.isDisabledFlashForUW() && !SettingsHelper.isZoomBlendingSupported()) {
                values = Collections.singletonList(0)
            }
        } else {
            values = Collections.singletonList(0)
        }
        setAllowedValues(TORCH, values)
        // With no allowed values, torch is set to 0 without reading the persisted value.
        if (torchSetting.getAllowedValues().isEmpty()) {
            torchSetting.setValueFromPersist(0, false)
        } else {
            torchSetting.mPersistBehavior.performRead(torchSetting)
            @Suppress("UNCHECKED_CAST")
            val flashValue = torchSetting.mValue as Int?

            val allowedSupportedTorchValues: List<Int> =
                    torchSetting.getAllowedSupportedValues(getCurrentCameraType())

            if (allowedSupportedTorchValues.contains(flashValue)) {
                torchSetting.setValueFromPersist(flashValue, false)
            } else {
                torchSetting.setValueFromPersist(0, false)
            }

            // On front cameras, the torch value is mirrored to SW_FLASH, using 0 when the
            // persisted value was rejected.
            if (SettingsHelper.isFrontCameraType(currentCameraType)) {
                if (allowedSupportedTorchValues.contains(flashValue)) {
                    propagateFlash(SW_FLASH, currentCameraType, flashValue)
                } else {
                    propagateFlash(SW_FLASH, currentCameraType, 0)
                }
            }
        }

        // TIMER
        val currentMode = SettingsHelper.getCurrentMode()
        // In the listed modes, only 0 is allowed and the timer is set to 0 without reading the
        // persisted value.
        val timerAllowed = currentMode != 16 && currentMode != 13 && currentMode != 19
                && currentMode != 39 && currentMode != 40
                && currentMode != 38 && currentMode != 41

        setAllowedValues(TIMER, if (timerAllowed) TIMER_VALUES else Collections.singletonList(0))

        val timerSetting = get(TIMER)
        if (timerAllowed) {
            timerSetting.mPersistBehavior.performRead(timerSetting)
        } else {
            timerSetting.setValueFromPersist(0, false)
        }

        // Photos app stabilization is only set up in timelapse mode.
        if (SettingsHelper.isTimelapseMode()) {
            val vstabAppAllowed = LaunchGalleryTask.isPhotosStabilizationSupported(neededForCLI)
            val setting = get(PHOTOS_APP_STABILIZATION)

            val vstabOffOnly = AppFeatures.LazyLoader.INSTANCE.supports(
                    AppFeatures.Feature.VIDEO_STABILIZATION_DEFAULT_OFF)

            setSupportedValues(PHOTOS_APP_STABILIZATION,
                    if (vstabAppAllowed) ON_OFF else OFF_LIST)
            // The off-only feature wins. Otherwise the default is on whenever the photos app
            // allows it.
            if (vstabOffOnly) {
                setting.mDefaultValue = 0
            } else {
                // By default we force it on if it's not OFF ONLY
                setting.mDefaultValue = if (vstabAppAllowed) 1 else 0
            }
            setting.mPersistBehavior.performRead(setting)
        }

        val vstabConfigured = SettingsHelper.isVideoStabilizationConfigured()

        val vstabOffOnly1 = AppFeatures.LazyLoader.INSTANCE.supports(
                AppFeatures.Feature.VIDEO_STABILIZATION_DEFAULT_OFF)

        setAllowedValues(VIDEO_STABILIZATION,
                if (SettingsHelper.isVideoMode() && isCurrentBackFacing()
                        && SettingsHelper.isVstabIhcSupported())
                    VSTAB_IHC_ON_OFF else ON_OFF)

        // Otherwise the existing VIDEO_STABILIZATION default is left untouched.
        if (vstabOffOnly1 || !vstabConfigured) {
            // Default to off when configured as off only or not configured
            get(VIDEO_STABILIZATION).mDefaultValue = 0
        }

        val motionPhotosSetting = get(MOTION_PHOTOS)
        // Without Mcf, both motion photos keys lose all supported values.
        if (!Mcf.isInitialized()) {
            setSupportedValues(MOTION_PHOTOS, Collections.emptyList())
            setSupportedValues(MOTION_PHOTOS_DURATIONS, Collections.emptyList())
        } else {
            val currentCameraType1 = getCurrentCameraType()
            val mcfCapabilities: IntArray? = Mcf.getCapabilities(
                    getMcfSensorName(currentCameraType1, neededForCLI),
                    Mcf.AVAILABLE_MCF_BEST_SHOT_VIDEO_MODES)
            // A null capability array also forces motion photos to 0.
            if (mcfCapabilities == null) {
                setSupportedValues(currentCameraType1, MOTION_PHOTOS, Collections.emptyList())
                setSupportedValues(currentCameraType1, MOTION_PHOTOS_DURATIONS,
                        Collections.emptyList())
                motionPhotosSetting.setValueFromPersist(0, false)
            } else {
                val motionPhotosSupported =
                    SettingsHelper.isMotionPhotosSupported(neededForCLI)
                val motionPhotosValues: MutableList<Int> = java.util.ArrayList()
                if (motionPhotosSupported) {
                    // Only capability entries 0, 1 and 2 are kept; any other number is ignored and
                    // duplicates are kept. The list is then sorted descending, so capabilities [0,
                    // 2, 5, 1] become [2, 1, 0].
                    for (value in mcfCapabilities) {
                        if (2 == value)
                            motionPhotosValues.add(2)
                        if (1 == value)
                            motionPhotosValues.add(1)
                        if (0 == value)
                            motionPhotosValues.add(0)
                    }
                    motionPhotosValues.sortWith(Collections.reverseOrder())
                    setSupportedValues(currentCameraType1, MOTION_PHOTOS, motionPhotosValues)
                    setSupportedValues(currentCameraType1, MOTION_PHOTOS_DURATIONS,
                            MOTION_PHOTOS_DURATIONS_VALUES)

                    val hdrValue = get(SettingsManager.HDR).mValue as Int
                    val flashValue = get(SettingsManager.FLASH).mValue as Int
                    // HDR 1, flash 1 or 3, or the high-res smooth switch case forces motion photos
                    // to 0.
                    if (hdrValue == 1 || flashValue == 1
                            || flashValue == 3
                            || SettingsHelper.isHighResInPhotoModeEnabledForSmoothSwitchCase()) {
                        motionPhotosSetting.setValueFromPersist(0, false)
                    }
                } else {
                    setSupportedValues(MOTION_PHOTOS, Collections.emptyList())
                    setSupportedValues(MOTION_PHOTOS_DURATIONS, Collections.emptyList())
                }
                if (SettingsHelper.isPhotoFilterOn()) {
                    // With a photo filter on, motion photos are locked at 0.
                    setLocked(MOTION_PHOTOS, true, 0)
                }
            }
        }

        val videoHdr10 = get(VIDEO_HDR10).mValue as Boolean
        // HEVC choices are only recomputed while HDR10 is off. With HDR10 on, HEVC is locked to
        // true below.
        if (!videoHdr10) {
            @Suppress("UNCHECKED_CAST")
            val videoSizes = get(VIDEO_RESOLUTION).getAllowedSupportedValues(getCurrentCameraType()) as List<Size>

            val initVideoSize = getInitVideoSize(getCurrentCameraType())
            val previewSize = PreviewSize(initVideoSize)
            val initVideoFormat = VideoFormat(Size(previewSize.width, previewSize.height),
                    VideoFormat.FPS_DEFAULT, false)
            val isHevcSupportedForInitSize = SettingsHelper.isHevcSupported(initVideoFormat, getCurrentCameraType())
            val setting = get(HEVC)
            setSupportedValues(
                    HEVC,
                    if (isHevcSupportedForInitSize || videoSizes.contains(VideoFormat.UHD_4K)) {
                        TRUE_FALSE
                    } else {
                        FALSE_LIST
                    })
            setting.mPersistBehavior.performRead(setting)
        }

        // HEVC needs to be forced to true when hdr10 is on
        if (SettingsHelper.isVideoHDR10Mode()) {
            get(HEVC).setLocked(true, true)
            // Stabilization is locked at 0 with HDR10 unless the device supports it together with
            // stabilization.
            if (!SettingsHelper.isVideoHDR10OrHDR10PlusWithVSTBSupported()) {
                get(VIDEO_STABILIZATION).setLocked(true, 0)
            }
        }

        if (SettingsHelper.isSuperSlowMotionAllowed()) {
            setupMicForSuperSlowMotion(get(SUPER_SLOW_MOTION_ENABLE).mValue as Boolean)
        } else {
            setupMicForSuperSlowMotion(false)
        }

        // Supported values are set for every camera type. The allowed values below depend on the
        // mode argument, not the current mode.
        for (cameraType in getCameraTypes()) {
            setSupportedValues(cameraType, GOOGLE_AUTO_ENHANCE,
                    if (SettingsHelper.isAutoEnhanceSupported())
                        ON_OFF else Collections.emptyList())
        }
        val enableAutoEnhance = SettingsHelper.isAutoEnhanceSupported()
            && (mode == 0 || mode == 6
                || mode == 16 || mode == 18
                || mode == 29 || mode == 35
                || mode == 2 || mode == 9
                || mode == 41)
        setAllowedValues(GOOGLE_AUTO_ENHANCE,
                if (enableAutoEnhance) ON_OFF else Collections.singletonList(0))
        val autoEnhanceSetting = get(GOOGLE_AUTO_ENHANCE)
        autoEnhanceSetting.mPersistBehavior.performRead(autoEnhanceSetting)

        @Suppress("UNCHECKED_CAST")
        val autoEnhanceValue = autoEnhanceSetting.mValue as Int?

        val autoEnhanceAllowedSupportedValues: List<Int> =
                autoEnhanceSetting.getAllowedSupportedValues(getCurrentCameraType())

        // A null or disallowed persisted auto enhance value is replaced by 0.
        if (autoEnhanceAllowedSupportedValues.contains(autoEnhanceValue)) {
            autoEnhanceSetting.setValueFromPersist(autoEnhanceValue, false)
        } else {
            autoEnhanceSetting.setValueFromPersist(0, false)
        }
    }
}
