package com.motorola.camera.settings

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.util.Log
import android.util.Size
import com.motorola.camera.JsonConfig
import com.motorola.camera.PreviewSize
import com.motorola.camera.Util
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import com.motorola.camera.storage.MediaVolumesHolder
import com.motorola.camera.utility.PortraitLensUtil
import com.motorola.camera.utility.ZoomHelper
import java.util.EnumMap
import java.util.Locale

object SettingsManager {
    /**
     * Reading any of these lateinit keys before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ULTRA_WIDE_FACING: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var BATTERY_FEATURE_LIMITED_SHOW_TOAST: com.motorola.camera.settings.SettingsManager.Key<Boolean>
    lateinit var DEBUG_CAMERA_ID: com.motorola.camera.settings.SettingsManager.Key<String>
    lateinit var DEBUG_SHDR_MANUAL_CONTROL: com.motorola.camera.settings.SettingsManager.Key<Boolean>
    lateinit var DEBUG_SHDR_ENABLE: com.motorola.camera.settings.SettingsManager.Key<Boolean>
    lateinit var HIGH_RES_IN_PHOTO_MODE_ENABLED: com.motorola.camera.settings.SettingsManager.Key<Boolean>
    val mSettingNameToSettingKeyMap: MutableMap<String?, com.motorola.camera.settings.SettingsManager.Key<*>?> =
        HashMap()
    var mCurrentCameraType: com.motorola.camera.settings.CameraType = CameraType.UNKNOWN
    val mCameraMap: MutableMap<com.motorola.camera.settings.CameraType?, String?> =
        EnumMap(CameraType::class.java)
    val mSettingsMap: MutableMap<com.motorola.camera.settings.SettingsManager.Key<*>?, com.motorola.camera.settings.Setting<*>?> =
        SettingsFactory.getSettingsMap() as HashMap<com.motorola.camera.settings.SettingsManager.Key<*>?, com.motorola.camera.settings.Setting<*>?>
    var mLanguageTag: String

    lateinit var TORCH: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var FOCUS_MODE: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var CAMERA_FACING: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var VIDEO_NIGHT_VISION: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var TIMER: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var WHITE_BALANCE: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var PICTURE_SIZE: com.motorola.camera.settings.SettingsManager.Key<android.util.Size>
    lateinit var VIDEO_SIZE: com.motorola.camera.settings.SettingsManager.Key<com.motorola.camera.VideoFormat>
    lateinit var AE_COMPENSATION: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var AE_COMPENSATION_PRO: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var MODE: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var MODE_MENU: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var KEEP_LAST_MODE: com.motorola.camera.settings.SettingsManager.Key<Boolean>
    lateinit var MANUAL_FOCUS: com.motorola.camera.settings.SettingsManager.Key<Float>
    lateinit var SELECTIVE_COLOR: com.motorola.camera.settings.SettingsManager.Key<Boolean>
    lateinit var SELECTIVE_COLOR_PIXEL: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var SELECTIVE_COLOR_THRESHOLD: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var SELECTIVE_COLOR_ROI: com.motorola.camera.settings.SettingsManager.Key<android.graphics.PointF>
    lateinit var PORTRAIT_LENS_FOCAL_SEGMENT: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var ISO: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var EXPOSURE_TIME: com.motorola.camera.settings.SettingsManager.Key<Long>
    lateinit var DUAL_CAMERA_MODE: com.motorola.camera.settings.SettingsManager.Key<Int>
    lateinit var BACK_TYPE: com.motorola.camera.settings.SettingsManager.Key<com.motorola.camera.settings.CameraType>
    lateinit var BACK_PHYSICAL_TYPE: com.motorola.camera.settings.SettingsManager.Key<com.motorola.camera.settings.CameraType>
    lateinit var FRONT_PHYSICAL_TYPE: com.motorola.camera.settings.SettingsManager.Key<com.motorola.camera.settings.CameraType>

    /**
     * Every factory key is indexed by its mName. A later key with the same name replaces the
     * earlier one, and a null key throws.
     */
    init {
        for (key in mSettingsMap.keys) {
            mSettingNameToSettingKeyMap.put(key!!.mName, key)
        }
        MediaVolumesHolder.addMediaVolumesChangedListener { updateMediaVolumes() }
        val locale = Locale.getDefault()
        mLanguageTag = locale.toLanguageTag()
    }

    /**
     * Compares against the format stored for BACK_MAIN, with the current value passed as the
     * default. Returns true on the first supported format with the same video size and upper frame
     * rate. An empty supported list returns false, and a null loaded format throws at the first
     * comparison.
     */
    fun allowCurrentBackCameraVideoParam(type: CameraType): Boolean {
        val videoSizeKey = VIDEO_SIZE
        val setting = get(videoSizeKey)!!
        val curSelectedFormat = setting.mPersistBehavior.load(
            setting,
            CameraType.BACK_MAIN,
            setting.mValue as com.motorola.camera.VideoFormat?
        ) as com.motorola.camera.VideoFormat?
        for (newFormat in setting.getSupportedValues(type) as List<com.motorola.camera.VideoFormat>) {
            if (newFormat.mVideoSize == curSelectedFormat!!.mVideoSize) {
                if (VideoHelper.isSameFrameRateUpper(
                        newFormat,
                        curSelectedFormat!!
                    )
                ) {

                    return true
                }
            }
        }
        return false
    }


    /**
     * Unlocks every locked setting whose key is not in settingSet; keys in the list keep their
     * lock state. Every key must map to a setting, or get(...)!! throws.
     */
    fun cleanUpLockedBut(settingSet: List<Key<Int>>) {
        for (setting in mSettingsMap.keys) {
            if (!settingSet.stream()
                    .anyMatch { it == setting } && get(
                    setting as Key<Any>
                )!!.mLocked
            ) {
                setUnlocked(setting as Key<Any>)
            }
        }
    }

    /**
     * On every call, the timer, torch, exposure compensation, ultra-wide facing, selective color
     * and battery toast state are reset. Camera types, mode, facing, dual capture, night vision
     * and VSTAB/IHC are reset only when resetAllSettings is true.
     */
    @Synchronized
    fun clearSessionSettings(resetAllSettings: Boolean, isProEnabled: Boolean) {
        if (resetAllSettings) {
            if (ZoomHelper.hasValidBlendingConfig()) {
                if (SettingsHelper.isZoomBlendingSupported()) {
                    set(BACK_TYPE, CameraType.ZOOM_BLENDING)
                } else {
                    set(BACK_TYPE, CameraType.BACK_MAIN)
                }
            } else {
                set(BACK_TYPE, CameraType.BACK_MAIN)
            }
            set(BACK_PHYSICAL_TYPE, CameraType.BACK_MAIN)
            if (hasCamera(CameraType.FRONT_MAIN!!)) {
                set(FRONT_PHYSICAL_TYPE, CameraType.FRONT_MAIN)
            }
            setupZoom()
            // Reset to default mode and camera facing if not keep last mode
            if (!(get(KEEP_LAST_MODE)!!.mValue as Boolean)) {
                set(MODE, 0)
                set(MODE_MENU, 1000)
                set(CAMERA_FACING, 1)
            }
            // Slide service mode forces mode 0 even when KEEP_LAST_MODE kept the last mode.
            if (SettingsHelper.isSlideServiceMode()) {
                set(MODE, 0)
            }
            if (SettingsHelper.isHighResInPhotoModeSupported()) {
                set(HIGH_RES_IN_PHOTO_MODE_ENABLED, false)
            }
            resetDualCaptureSettings()
            set(VIDEO_NIGHT_VISION, 0)
            resetVstabIhcSettings()
        }
        get(TIMER)!!.clearCachedValue()
        // Focus, manual focus, white balance, exposure time, ISO and pro compensation are cleared
        // only when pro mode is unsupported; otherwise they survive the session reset.
        if (!SettingsHelper.isProModeSupported(isProEnabled)) {
            set(FOCUS_MODE, 0)
            set(MANUAL_FOCUS, 0f)
            get(WHITE_BALANCE)!!.clearCachedValue()
            get(EXPOSURE_TIME)!!.clearCachedValue()
            get(ISO)!!.clearCachedValue()
            set(AE_COMPENSATION_PRO, 0)
        }
        set(AE_COMPENSATION, 0)
        get(TORCH)!!.clearCachedValue()

        set(ULTRA_WIDE_FACING, 1)

        get(SELECTIVE_COLOR)!!.clearCachedValue()
        get(SELECTIVE_COLOR_PIXEL)!!.clearCachedValue()
        get(SELECTIVE_COLOR_THRESHOLD)!!.clearCachedValue()
        get(SELECTIVE_COLOR_ROI)!!.clearCachedValue()
        set(BATTERY_FEATURE_LIMITED_SHOW_TOAST, true)
    }

    /**
     * Writes one picture size to both ZOOM_BLENDING and BACK_MAIN so the two types keep the same
     * value.
     */
    fun consistZoomBlendingWithMain(
        setting: Setting<Size>,
        cameraType: CameraType,
        value: Size
    ) {
        val isQCFA: Boolean = SettingsHelper.isQcfaSupported(getBackMainCamera())
        val isQcfaUpscaleBackMainOnly: Boolean = SettingsHelper.isQcfaUpscaleOnlyInBackMain() ||
                (SettingsHelper.isQcfaUpscaleOnlyBothInSatAndBackMain() && !SettingsHelper.isProPhotoMode() && !SettingsHelper.isSuperNightMode())
        // Mirroring applies only when zoom blending is supported and present, and either the back
        // main camera has no QCFA or QCFA upscaling is limited to back main. Camera types other
        // than these two are never mirrored.
        if (SettingsHelper.isZoomBlendingSupported() && hasBackZoomBlendingCamera() && (!isQCFA || isQcfaUpscaleBackMainOnly)) {
            if (cameraType == CameraType.ZOOM_BLENDING) {
                // keep ZOOM_BLENDING and BACK_MAIN on the same value
                setting.mPersistBehavior.performWrite(setting, value, CameraType.BACK_MAIN)
            } else if (cameraType == CameraType.BACK_MAIN) {
                setting.mPersistBehavior.performWrite(setting, value, CameraType.ZOOM_BLENDING)
            }
        }
    }

    /**
     * Throws RuntimeException when either key has no setting; otherwise dst receives src's
     * supported values for this camera type only.
     */
    fun <T> copySupportedValues(cameraType: CameraType, dst: Key<T>, src: Key<T>) {
        val srcSetting: Setting<T>? = get(src)
        val dstSetting: Setting<T>? = get(dst)

        if (srcSetting == null || dstSetting == null) {
            throw RuntimeException("No setting found matching:" + src + " " + dst)
        }
        val supportedValues = srcSetting.getSupportedValues(cameraType)
        dstSetting.setSupportedValues(cameraType, supportedValues)
    }

    // Decides the camera type that will be used to open camera for the
    // given camera facing and mode.
    fun decideCameraType(
        isSwitchCameraRequested: Boolean,
        cameraFacing: Int,
        cameraMode: Int
    ): CameraType? {
        // Reloads the dual camera mode from its persisted store so the setting holds its stored
        // value before the branches below run.
        val dualCameraMode = get(DUAL_CAMERA_MODE)!!
        dualCameraMode.mPersistBehavior.performRead(dualCameraMode)
        var currCameraFacing = cameraFacing
        // A value of -1 for facing or mode means the stored CAMERA_FACING or MODE is used. A
        // facing other than front or back leaves the result UNKNOWN.
        if (cameraFacing == -1) {
            currCameraFacing = get(CAMERA_FACING)!!.mValue as Int
        }
        var requestedMode = cameraMode
        if (cameraMode == -1) {
            val modeSetting = get(MODE)!!
            modeSetting.mPersistBehavior.performRead(modeSetting)
            requestedMode = modeSetting.mValue as Int
        }
        var desiredType: CameraType = CameraType.UNKNOWN
        when (currCameraFacing) {
            CameraMetadata.LENS_FACING_FRONT -> {
                desiredType = CameraType.FRONT_MAIN
                val currentFrontId: CameraType = get(FRONT_PHYSICAL_TYPE)!!.mValue as CameraType
                // CLI cameras are used when a switch is requested with a CLI camera present, or in
                // desktop mode with the lid closed. CLI_WIDE is picked only if the stored front
                // type is a wide one and a CLI ultra-wide exists; otherwise CLI_MAIN is used.
                if ((isSwitchCameraRequested && hasCliCamera())
                    || Util.isDesktopModeWithLidClosed()
                ) {
                    desiredType =
                        if ((currentFrontId == CameraType.FRONT_WIDE || currentFrontId == CameraType.CLI_WIDE)
                            && hasCliUwCamera()
                        ) CameraType.CLI_WIDE else CameraType.CLI_MAIN
                } else if ((currentFrontId == CameraType.FRONT_WIDE || currentFrontId == CameraType.CLI_WIDE)
                    && hasFrontUwCamera()
                ) {
                    desiredType = CameraType.FRONT_WIDE
                }
            }
            CameraMetadata.LENS_FACING_BACK -> {
                val backFacing = get(BACK_TYPE)!!
                backFacing.mPersistBehavior.performRead(backFacing)

                val backFacingCamera: CameraType = backFacing.mValue as CameraType
                // Get the back physical type
                val backPhysicalCameraId = get(BACK_PHYSICAL_TYPE)!!
                backPhysicalCameraId.mPersistBehavior.performRead(backPhysicalCameraId)
                val backPhysicalType: CameraType = backPhysicalCameraId.mValue as CameraType
                desiredType = backPhysicalType

                // Branch order is the priority, and the first matching condition wins. A switch
                // request with a CLI camera overrides debug ids, depth, dual capture and every
                // video mode below, so moving a branch changes which camera opens.
                if (isSwitchCameraRequested && hasCliCamera()) {
                    desiredType = CameraType.CLI_MAIN
                } else if (backFacingCamera == CameraType.DEBUG_ID) {
                    desiredType = CameraType.DEBUG_ID
                } else if (SettingsHelper.isDualLogicalCameraSupported() &&
                    SettingsHelper.isDualLogicalDepthMode()
                ) {
                    desiredType = if (backPhysicalType == CameraType.LOGICAL_DEPTH3X) {
                        CameraType.LOGICAL_DEPTH3X
                    } else if (backPhysicalType == CameraType.LOGICAL_DEPTH1X) {
                        CameraType.LOGICAL_DEPTH1X
                    } else if (SettingsHelper.isDualCameraMode(8) &&
                        hasBackLogicalDepthSecondaryCamera()
                    ) {
                        CameraType.LOGICAL_DEPTH_SECONDARY
                    } else if (SettingsHelper.isPortraitLensMode() || (JsonConfig.mDeviceConfigHolder.mPortraitLens && currCameraFacing == 1 && requestedMode == 18)) {
                        val logicalMultiCamSetting =
                            get(PORTRAIT_LENS_FOCAL_SEGMENT)!!
                        logicalMultiCamSetting.mPersistBehavior.performRead(logicalMultiCamSetting)
                        val focalSegmentInt = logicalMultiCamSetting.mValue as Int
                        var cameraType =
                            PortraitLensUtil.getCameraType((PortraitLensUtil.FocalSegment.values())[focalSegmentInt])
                        if (cameraType == CameraType.UNKNOWN) {
                            val fallbackFocalSegment = PortraitLensUtil.FocalSegment.STANDARD
                            set(PORTRAIT_LENS_FOCAL_SEGMENT, 2)
                            cameraType =
                                PortraitLensUtil.getCameraType(fallbackFocalSegment)
                        }
                        cameraType
                    } else {
                        CameraType.LOGICAL_DEPTH
                    }
                } else if (hasBackSlaveCamera() && SettingsHelper.isDualDepthMode() &&
                    SettingsHelper.isDualCameraMainAsSlave()
                ) {
                    desiredType = CameraType.BACK_SLAVE
                } else if (SettingsHelper.isDualCaptureMode()) {
                    desiredType = getDualCaptureRearMasterCameraType()
                } else if (SettingsHelper.isVideoHDR10Mode() ||
                    (SettingsHelper.isVideoSHDRFeatureSupported() &&
                        SettingsHelper.isVideoMode() &&
                        isCurrentBackFacing() &&
                        (get(DEBUG_SHDR_MANUAL_CONTROL)!!.mValue as Boolean) &&
                        (get(DEBUG_SHDR_ENABLE)!!.mValue as Boolean))
                ) {
                    desiredType = CameraType.BACK_MAIN
                } else if (SettingsHelper.isVideoNightVisionSupported() && SettingsHelper.isVideoNightVisionOn()) {
                    desiredType = CameraType.BACK_MAIN
                } else if (requestedMode == 1
                    && SettingsHelper.isVstabIhcSupported() && SettingsHelper.isVstabIhcOn()
                ) {
                    desiredType = CameraType.BACK_WIDE
                } else if (SettingsHelper.isPortraitVideoMode(CameraType.BACK_MAIN)) {
                    desiredType = CameraType.BACK_MAIN
                } else if (SettingsHelper.isCurrentMode(2)) {
                    desiredType = CameraType.BACK_MAIN
                } else if (SettingsHelper.isHighMPRemosaicFamilyMode()) {
                    if ((backPhysicalType == CameraType.BACK_WIDE || backPhysicalType == CameraType.BACK_TELE)
                        && SettingsHelper.isHwQcfa(
                            getCameraId(
                                backPhysicalType
                            )
                        )
                    ) {
                        desiredType = backPhysicalType
                    } else {
                        desiredType = CameraType.BACK_MAIN
                    }
                } else if (SettingsHelper.isVideoDepthMode()) {
                    // Video depth uses BACK_MAIN unless depth video is unsupported there, in which
                    // case LOGICAL_DEPTH_VIDEO is used.
                    desiredType = CameraType.BACK_MAIN
                    if (!SettingsHelper.isDepthVideoSupportedInBackMainCamera()) {
                        desiredType = CameraType.LOGICAL_DEPTH_VIDEO
                    }
                } else if (!ZoomHelper.hasValidBlendingConfig()) {
                    if (get(BACK_TYPE)!!.mValue as CameraType == CameraType.BACK_WIDE) {
                        desiredType = CameraType.BACK_WIDE
                        // Slow motion falls back to BACK_MAIN when the ultra-wide camera does not
                        // support it.
                        if (SettingsHelper.isSlowMotionMode() &&
                            !SettingsHelper.isSlowMotionSupportedByUltraWide()
                        ) {
                            desiredType = CameraType.BACK_MAIN
                        }
                    } else if (backFacingCamera == CameraType.BACK_TELE) {
                        desiredType = CameraType.BACK_TELE
                    } else if (backPhysicalType == CameraType.BACK_MACRO) {
                        desiredType = CameraType.BACK_MACRO
                    } else {
                        desiredType = CameraType.BACK_MAIN
                    }
                } else if (hasBackZoomBlendingCamera() && ZoomHelper.zoomBlendingSupportedModes()
                        .contains(requestedMode)
                ) {
                    desiredType = CameraType.ZOOM_BLENDING
                    // When a macro camera exists, a stored macro physical type wins over all the
                    // video and zoom checks in this branch.
                    if (hasBackMacroCamera() && backPhysicalType == CameraType.BACK_MACRO) {
                        desiredType = CameraType.BACK_MACRO
                    } else if (requestedMode == 1 ||
                        requestedMode == 13
                    ) {
                        val videoSizeSetting = get(VIDEO_SIZE)!!
                        val chosenVideoFormat =
                            videoSizeSetting.mValue as VideoFormat
                        if (backPhysicalType == CameraType.BACK_WIDE) {
                            if (VideoFormat.UHD_8K_SIZES.contains(chosenVideoFormat.mVideoSize)
                                || (chosenVideoFormat.mVideoCaptureRate.contains(60)
                                        && SettingsHelper.isSensorOnly30FpsAndZoomBlendingSupport60Fps(
                                    backPhysicalType,
                                    false
                                ))
                            ) {
                                // Writes BACK_PHYSICAL_TYPE as BACK_MAIN and returns early. An 8K
                                // size, or 60 fps on a wide sensor that only reaches 30 fps, skips
                                // the zoom-blending video checks below, and later calls start from
                                // BACK_MAIN.
                                desiredType = CameraType.BACK_MAIN
                                set(BACK_PHYSICAL_TYPE, CameraType.BACK_MAIN)
                                return desiredType
                            }
                        }
                        // This read replaces the setting's mValue with the format stored for
                        // ZOOM_BLENDING. The size checked below, and the value left on the setting
                        // afterwards, is that zoom-blending format, not the one read at the top of
                        // this branch.
                        videoSizeSetting.mPersistBehavior.performRead(videoSizeSetting, CameraType.ZOOM_BLENDING)
                        val zbVideoSize: VideoFormat =
                            videoSizeSetting.mValue as VideoFormat
                        // This applies when the zoom-blending video size limits the zoom range and
                        // BACK_TYPE is a zoom-blending type. BACK_MAIN is used if zoom must be
                        // limited by video size, or if the back physical camera does not list that
                        // exact format; otherwise the stored physical camera is restored.
                        if (SettingsHelper.isZoomRangeLimited(zbVideoSize)) {
                            if (isZoomBlendingCameraType(backFacingCamera)) {
                                val videoSizeValues = videoSizeSetting.getSupportedValues(
                                    backPhysicalType
                                ) as List<VideoFormat>

                                // fall back to BACK_MAIN when the zoom blending video size
                                // is not supported by the back physical camera
                                if (SettingsHelper.shouldLimitZoomByVideoSize() || !videoSizeValues.stream()
                                        .anyMatch { it == zbVideoSize }
                                ) {
                                    desiredType = CameraType.BACK_MAIN
                                } else {
                                    // restore the last used back physical camera type
                                    desiredType = backPhysicalType
                                }
                            } else {
                                desiredType = backPhysicalType
                            }
                        } else {
                            desiredType = CameraType.ZOOM_BLENDING
                        }
                    } else if (SettingsHelper.isQcfaUpscaleOnlyInBackMain() &&
                        !SettingsHelper.isSpotColorVideoMode(requestedMode)
                    ) {
                        val backCameraSize = get(PICTURE_SIZE)!!
                        // Reads the picture size stored for BACK_MAIN into mValue. A size that
                        // limits the zoom range keeps the session on BACK_MAIN instead of
                        // ZOOM_BLENDING.
                        backCameraSize.mPersistBehavior.performRead(backCameraSize, CameraType.BACK_MAIN)
                        val currentBackSize: Size = backCameraSize.mValue as Size
                        desiredType = if (SettingsHelper.isZoomRangeLimited(currentBackSize)) {
                            CameraType.BACK_MAIN
                        } else {
                            CameraType.ZOOM_BLENDING
                        }
                    } else if (SettingsHelper.isHighResInPhotoModePossible() &&
                        SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()
                    ) {
                        // High res in photo mode uses Main instead of ZB
                        desiredType = CameraType.BACK_MAIN
                    } else {
                        desiredType = CameraType.ZOOM_BLENDING
                    }
                } else {
                    desiredType = backPhysicalType
                }
            }
        }
        return desiredType
    }

    /**
     * A missing setting, null list or empty list is a no-op. Otherwise all values are added first,
     * and then each listener is notified once while holding the listener collection's lock.
     */
    fun <T> disableValues(key: SettingsManager.Key<T>, values: List<T>?) {
        val setting: Setting<T>? = get(key)
        if (setting == null || values == null || values.isEmpty()) {
            return
        }

        values.forEach { setting.mDisabledValues.add(it) }

        synchronized(setting.mDisabledListeners) {
            setting.mDisabledListeners.stream()
                .forEach { (it as SettingDisabledValueListener).onValueDisabled() }
        }
    }

    /**
     * A missing setting, null list or empty list does nothing. Values are removed first, and then
     * each listener is notified once under the listener collection's lock.
     */
    fun <T> enableValues(key: SettingsManager.Key<T>, values: List<T>?) {
        val setting: Setting<T>? = get(key)
        if (setting == null || values == null || values.isEmpty()) {
            return
        }

        values.forEach { setting.mDisabledValues.remove(it) }

        synchronized(setting.mDisabledListeners) {
            setting.mDisabledListeners.stream()
                .forEach { (it as SettingDisabledValueListener).onValueDisabled() }
        }
    }

    /**
     * Returns null for a key that has no setting. Most callers here use !!, so a missing key fails
     * with NullPointerException.
     */
    fun <T> get(key: SettingsManager.Key<T>): Setting<T>? {
        return mSettingsMap[key] as Setting<T>?
    }

    /**
     * Sorts the supported list itself by area, largest first, so the result is in descending area.
     * For example, 4000x3000 (12,000,000 px) comes before 1920x1080 (2,073,600 px); equal areas
     * keep their order because the sort is stable.
     */
    fun getAllowedSupportedPictureSizesForAspect(aspectRatio: PreviewSize.AspectRatio): List<Size> {
        val cameraType = getCurrentCameraType()
        val supportedSizes: List<Size> = (get(PICTURE_SIZE)!!
            .getAllowedSupportedValues(cameraType)) as List<Size>
        val list = ArrayList<Size>()
        (supportedSizes as ArrayList<Size>).sort(Comparator { a, b ->
            Integer.compare(b.width * b.height, a.width * a.height)
        })
        for (size in supportedSizes) {
            if (aspectRatio == PreviewSize.getSupportedAspectRatio(size)) {
                list.add(size)
            }
        }
        return list
    }

    /**
     * A null id returns null without logging. An id without characteristics is logged and returns
     * null, as does a key the camera does not report.
     */
    fun <T> getCameraCharacteristic(
        cameraId: String?,
        key: CameraCharacteristics.Key<T>
    ): T? {
        if (cameraId == null) {
            return null
        }
        val characteristics = getCharacteristics(cameraId)
        if (characteristics == null) {
            Log.e("SettingsManager", "CameraCharacteristics is null for cameraId=" + cameraId + " and key=" + key.name)
            return null
        }
        return characteristics.get(key)
    }

    /**
     * DEBUG_ID resolves through the DEBUG_CAMERA_ID setting, which is read from its store only
     * while no persisted value is loaded. Other types come from mCameraMap and give null when
     * unmapped.
     */
    fun getCameraId(type: CameraType?): String? {
        if (type == CameraType.DEBUG_ID) {
            val debugCameraId = get(DEBUG_CAMERA_ID)!!
            val persistBehavior = debugCameraId.mPersistBehavior
            if (persistBehavior.mPersistedValue == null) {
                persistBehavior.performRead(debugCameraId)
            }
            return debugCameraId.mValue
        }
        return mCameraMap[type]
    }

    fun getCameraIds(): Set<String> {
        return mCameraCharacteristicsMap.keys
    }

    fun getCameraTypes(): Set<CameraType?> {
        return mCameraMap.keys
    }

    /**
     * Each failing camera type sets one bit of the sensor code, and several types combine by OR.
     * For example, BACK_MAIN and BACK_WIDE give 0x01000000 | 0x10000000 = 0x11000000. FRONT_MAIN
     * and FRONT_WIDE share a bit, as do BACK_DEPTH and BACK_SLAVE; other types are only logged,
     * and a null entry throws.
     */
    fun getCamerasErrors(): com.motorola.camera.utility.Error {
        var sensorCode = 0
        for (cameraType in mCameraTypeErrorSet) {
            when (cameraType!!) {
                CameraType.BACK_MAIN -> sensorCode = sensorCode or 0x01000000
                CameraType.FRONT_MAIN, CameraType.FRONT_WIDE -> sensorCode =
                    sensorCode or 0x02000000
                CameraType.BACK_DEPTH, CameraType.BACK_SLAVE -> sensorCode = sensorCode or 0x04000000
                CameraType.BACK_WIDE -> sensorCode = sensorCode or 0x10000000
                CameraType.BACK_TELE -> sensorCode = sensorCode or 0x20000000
                CameraType.BACK_MACRO -> sensorCode = sensorCode or 0x40000000
                else -> Log.w("Error", "getSensorCodeByCamType, unhandled camera type: $cameraType")
            }
        }
        val builder = com.motorola.camera.utility.Error.ErrorBuilder()
        builder.sensor = sensorCode
        return com.motorola.camera.utility.Error(builder)
    }

    fun getCharacteristics(cameraId: String): CameraCharacteristics? {
        return mCameraCharacteristicsMap[cameraId]
    }

    /**
     * DEBUG_ID is mapped back to the first camera type, in enum order, whose id equals the debug
     * camera id. If none matches, DEBUG_ID is returned unchanged.
     */
    fun getCurrentCameraType(): CameraType? {
        var currentType = mCurrentCameraType
        if (currentType == CameraType.DEBUG_ID) {
            val debugCameraId = getCameraId(currentType)
            for (entry in mCameraMap.entries) {
                if (entry.value == debugCameraId) {
                    currentType = entry.key!!
                    break
                }
            }
        }
        return currentType
    }

    fun getCurrentSlaveCameraType(): CameraType? {
        val slaveCameraType: CameraType?
        if (SettingsHelper.isDualCameraMainAsSlave()) {
            slaveCameraType = CameraType.BACK_MAIN
        } else {
            slaveCameraType = CameraType.BACK_SLAVE
        }
        return slaveCameraType
    }

}
