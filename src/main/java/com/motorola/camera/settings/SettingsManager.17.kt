package com.motorola.camera.settings

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Bundle
import android.text.TextUtils
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.CountryDetector
import com.motorola.camera.JsonConfig
import com.motorola.camera.PreviewSize
import com.motorola.camera.Util
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import com.motorola.camera.fsm.camera.Constants.SwitchCase
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.utility.SizeUtility
import com.motorola.camera.utility.ZoomHelper
import java.util.Collections
import java.util.Objects

object SettingsManager {

    // Keys
    lateinit var FLASH: Key<Int>
    lateinit var HDR: Key<Int>
    lateinit var HDR_FRONT: Key<Int>
    lateinit var HDR_BACK: Key<Int>
    lateinit var VIDEO_HDR10: Key<Boolean>
    lateinit var SMART_COMPOSITION: Key<Boolean>
    lateinit var AUTO_SMILE_CAPTURE: Key<Boolean>
    lateinit var GESTURE_CAPTURE: Key<Boolean>
    lateinit var DUAL_CAPTURE_FRONT_ZOOM_LIMIT_MAX: Key<Float>
    lateinit var DUAL_CAPTURE_REAR_MASTER_ZOOM_LIMIT_MAX: Key<Float>
    lateinit var DUAL_CAPTURE_REAR_SLAVE_ZOOM_LIMIT_MAX: Key<Float>
    lateinit var ASPECT_RATIO: Key<PreviewSize.AspectRatio>
    lateinit var VIDEO_NIGHT_VISION: Key<Int>
    lateinit var VIDEO_RESOLUTION: Key<Size>
    lateinit var VIDEO_FRAME_RATE: Key<Int>
    lateinit var VIDEO_STABILIZATION: Key<Int>
    lateinit var STORAGE: Key<Int>
    lateinit var ZOOM_LIMIT_MAX: Key<Float>
    lateinit var PICTURE_SIZE: Key<Size>
    lateinit var MCF_AUTO_CAPTURE_SMILE: Key<Int>
    lateinit var MCF_AUTO_CAPTURE_GESTURE: Key<Int>
    lateinit var MCF_COMPOSITION_CAPTURE: Key<Int>
    lateinit var CACHE_TAG: Key<String>

    lateinit var mSmileCaptureRunnable: Runnable
    lateinit var mGestureCaptureRunnable: Runnable

    fun setupZoomLimitMaxValue() {
        val videoLimitSwitch = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.LIMIT_VIDEO_ZOOM_6X)

        if (SettingsHelper.isDualCaptureMode()) {
            val arrayList = mutableListOf<CameraType>()
            arrayList.add(getDualCaptureRearMasterCameraType())
            arrayList.add(getDualCaptureRearSlaveCameraType())
            arrayList.add(getDualCaptureFrontCameraType())
            for (cameraType in arrayList) {
                // Unknown types and types without a camera id are skipped, and their limit keys
                // keep their old value.
                if (cameraType == CameraType.UNKNOWN) {
                    continue
                }
                val cameraId : String? = getCameraId(cameraType)
                if (TextUtils.isEmpty(cameraId)) {
                    continue
                }
                var maxDigitalZoom = getCameraCharacteristic(cameraId!!,
                    CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
                if (hasBackZoomBlendingCamera() && isBackTeleCameraType(cameraType) && SettingsHelper.isDualCaptureVideoMode()) {
                    val zoomBlendingSegments: FloatArray =
                        JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments
                    // A tele camera in dual capture video takes its limit from the zoom blending
                    // camera, divided by the third segment entry. For example, 20 / 2 gives 10.
                    // The segments array needs at least three entries.
                    maxDigitalZoom = getCameraCharacteristic(getBackZoomBlendingCamera(),
                        CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) / zoomBlendingSegments[2]
                }
                if (videoLimitSwitch && SettingsHelper.isDualCaptureVideoMode()) {
                    maxDigitalZoom = maxDigitalZoom.coerceAtMost(6.0f)
                }
                // Applied after the 6x cap, so low battery always ends at 4 or less.
                if (ZoomHelper.lowBatteryLimitZoom()) {
                    maxDigitalZoom = maxDigitalZoom.coerceAtMost(4.0f)
                }
                set(
                    if (isDualCaptureRearMasterCameraType(cameraType)) DUAL_CAPTURE_REAR_MASTER_ZOOM_LIMIT_MAX
                    else if (isDualCaptureRearSlaveCameraType(cameraType)) DUAL_CAPTURE_REAR_SLAVE_ZOOM_LIMIT_MAX
                    else DUAL_CAPTURE_FRONT_ZOOM_LIMIT_MAX,
                    maxDigitalZoom
                )
            }
        } else {
            var maxDigitalZoom = getCameraCharacteristic(getCurrentCameraId(),
                CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
            // Only the first matching mode cap applies. A video mode with the feature on gets 6
            // even if it is also slow motion.
            if (videoLimitSwitch && (SettingsHelper.isVideoTypeMode(SettingsHelper.getCurrentMode())
                    || SettingsHelper.isSpotColorVideoMode(SettingsHelper.getCurrentMode()))
            ) {
                maxDigitalZoom = maxDigitalZoom.coerceAtMost(6.0f)
            } else if (SettingsHelper.isVideoHDR10Mode() && hasBackTeleCamera()) {
                maxDigitalZoom = maxDigitalZoom.coerceAtMost(6.0f)
            } else if (SettingsHelper.isPortraitVideoMode()) {
                maxDigitalZoom = maxDigitalZoom.coerceAtMost(6.0f)
            } else if (SettingsHelper.isSlowMotionMode()) {
                maxDigitalZoom = maxDigitalZoom.coerceAtMost(2.0f)
            } else if (SettingsHelper.isSuperZoomSupported() && ZoomHelper.isZoomBlendingSupportedPhotoMode()
                && isCurrentZoomBlendingCamera()
            ) {
                val zoomLimit = SettingsHelper.getSuperZoomLevel(getCurrentCameraId())
                if (zoomLimit > 0) {
                    // The super zoom level replaces the hardware maximum rather than capping it,
                    // so it can be above or below it. Zero or less keeps the hardware value.
                    maxDigitalZoom = zoomLimit.toFloat()
                }
            }
            // The low battery cap runs last, so the lowest cap wins: 10 capped to 6 for video,
            // then 4 on low battery, gives 4.
            if (ZoomHelper.lowBatteryLimitZoom()) {
                maxDigitalZoom = maxDigitalZoom.coerceAtMost(4.0f)
            }
            set(ZOOM_LIMIT_MAX, maxDigitalZoom)
        }
    }

    /**
     * True only when the PRC feature is off and the ISO code is one of these lowercase codes. The
     * comparison is case sensitive.
     */
    fun shouldFaceBeautyDefaultAuto(): Boolean {
        if (!AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.FACE_BEAUTY_OFF_FOR_PRC)) {
            val country = ArrayList<String>()
            country.add("cn")
            country.add("hk")
            country.add("mo")
            country.add("tw")
            val country_locale = CountryDetector.getCountryIso(CameraApp.sInstance)
            if (country.contains(country_locale)) {
                return true
            }
        }
        return false
    }

    fun switchCameraInPIPLayout(switchData: Bundle?): Boolean {
        var isSwitchCameraInPIP = false
        if (switchData != null) {
            // The switch case is null when the key is absent, and null matches no case.
            val switchCase = switchData.getSerializable("SWITCH_CASE") as SwitchCase?
            val isInDualCaptureVideoMode =
                SettingsHelper.isDualCaptureVideoMode() && SettingsHelper.isDualCaptureVideoMode(switchData.getInt("SRC_MODE"))
            val isInDualCapturePhotoMode =
                SettingsHelper.isDualCapturePhotoMode() && SettingsHelper.isDualCapturePhotoMode(switchData.getInt("SRC_MODE"))
            // Both the current mode and SRC_MODE must be the same dual capture kind.
            if ((isInDualCaptureVideoMode || isInDualCapturePhotoMode) &&
                (switchCase === SwitchCase.DUAL_CAPTURE_CAMERA_GROUP || switchCase === SwitchCase.DUAL_CAPTURE_ZOOM)
            ) {
                isSwitchCameraInPIP = true
            }
        }
        // True only when the switch qualifies and the layout is PIP.
        return isSwitchCameraInPIP && isDualCapturePIPLayout()
    }

    fun switchInDualCaptureModeByLayoutChange(switchData: Bundle?): Boolean {
        if (switchData == null) {
            return false
        }
        val switchCase = switchData.getSerializable("SWITCH_CASE") as SwitchCase?
        val isInDualCaptureVideoMode =
            SettingsHelper.isDualCaptureVideoMode() && SettingsHelper.isDualCaptureVideoMode(switchData.getInt("SRC_MODE"))
        val isInDualCapturePhotoMode =
            SettingsHelper.isDualCapturePhotoMode() && SettingsHelper.isDualCapturePhotoMode(switchData.getInt("SRC_MODE"))
        // DUAL_CAPTURE_ZOOM counts here and also in switchCameraInPIPLayout.
        if ((isInDualCaptureVideoMode || isInDualCapturePhotoMode) &&
            (switchCase === SwitchCase.DUAL_CAPTURE_LAYOUT || switchCase === SwitchCase.DUAL_CAPTURE_ZOOM)) {
            return true
        }
        return false
    }

    /**
     * A format chosen on one back camera is copied to the other back cameras. Each keeps the same
     * format if it supports it, else takes the first match for that size and upper capture rate.
     */
    fun syncVideoFormat(
        videoFormatSetting: Setting<VideoFormat>,
        cameraType: CameraType,
        videoFormat: VideoFormat,
    ) {
        // Front, macro and depth cameras keep their own formats and are never synced.
        if (SettingsHelper.isFrontCameraType(cameraType)
            || cameraType == CameraType.BACK_MACRO
            || cameraType == CameraType.LOGICAL_DEPTH
            || cameraType == CameraType.LOGICAL_DEPTH_VIDEO) {
            return
        }

        // Just make sure that other cameras support this format
        // if not change the format independently for those cameras to make sure that the
        // all camera list has same set of format
        val cameraTypesList = ArrayList<CameraType>()
        cameraTypesList.add(CameraType.BACK_MAIN)

        if (hasBackZoomBlendingCamera()) {
            cameraTypesList.add(CameraType.ZOOM_BLENDING)
        }

        if (hasBackWideCamera()) {
            cameraTypesList.add(CameraType.BACK_WIDE)
        }
        if (hasBackTeleCamera()) {
            cameraTypesList.add(CameraType.BACK_TELE)
        }
        for (type in cameraTypesList) {
            if (type == cameraType) {
                continue
            }
            val currentSupportedFormats =
                VideoHelper.getFilteredVideoFormats(
                    videoFormatSetting.getSupportedValues(type),
                    listOf(videoFormat.mVideoSize), videoFormat.mVideoCaptureRate.upper.toInt()
                )
            // With no match for size and rate, that camera keeps its stored format.
            if (currentSupportedFormats.size > 0) {
                var newFormat: VideoFormat?
                newFormat = if (!currentSupportedFormats.contains(videoFormat))
                    currentSupportedFormats[0]
                else videoFormat
                // Written through the persist behavior per camera type, not through setValue.
                videoFormatSetting.mPersistBehavior.performWrite(videoFormatSetting, newFormat, type)
            }
        }
    }

    /**
     * Only 1 is remapped, to 2, and only when 1 is unsupported and 2 is supported. Any other
     * unsupported value is returned unchanged for the caller to handle.
     */
    fun translateHdrValue(value: Int, supportValues: List<Int>): Int {
        var newValue: Int? = value
        if (!supportValues.contains(value)) {
            if (value == 1 && supportValues.contains(2)) {
                newValue = 2
            }
        }
        return newValue ?: value
    }

    /**
     * The gesture MCF value goes to 0 at once, and mGestureCaptureRunnable runs 1000 ms later. The
     * runnable must be assigned before this call, or lateinit access throws.
     */
    fun turnOnGestureCaptureDelay() {
        if (JsonConfig.mDeviceConfigHolder.mGestureRemoveDelay) {
            return
        }
        if (get(GESTURE_CAPTURE).mValue
            && SettingsHelper.isAutoGestureCaptureSupported()
            && SettingsHelper.isAutoCaptureSupportedByCurrentMode()
        ) {
            set(MCF_AUTO_CAPTURE_GESTURE, 0)
            CameraApp.sInstance.postDelayed(mGestureCaptureRunnable, 1000)
        }
    }

    /**
     * Skipped on MTK hardware. The smile setting must be both on and enabled.
     */
    fun turnOnSmileCaptureDelay() {
        if (Util.isHardwareMtk()) {
            return
        }
        if (get(AUTO_SMILE_CAPTURE).mValue
            && get(AUTO_SMILE_CAPTURE).mEnabled
            && SettingsHelper.isAutoSmileCaptureSupported()
            && SettingsHelper.isAutoCaptureSupportedByCurrentMode()
            && SettingsHelper.isAutoCaptureSupportedByCurrentCamera()
        ) {
            set(MCF_AUTO_CAPTURE_SMILE, 0)
            // mSmileCaptureRunnable must be assigned before this call, or lateinit access throws.
            CameraApp.sInstance.postDelayed(mSmileCaptureRunnable, 1000)
        }
    }

    fun <T> unregisterChangeListener(key: Key<T>, listener: SettingChangeListener<T>) {
        val setting = get(key)
        // Listeners are guarded by the setting's own lock, while locked listeners are guarded by
        // their list's lock. setLocked iterates under the list lock, so registration must use the
        // same locks.
        synchronized(setting) { setting.mListeners.remove(listener) }
    }

    fun <T> unregisterLockedChangeListener(key: Key<T>, listener: SettingLockedChangeListener<T>) {
        val setting = get(key)
        synchronized(setting.mLockedListeners) { setting.mLockedListeners.remove(listener) }
    }

    fun updateCacheTag(lutFile: String) {
        get(CACHE_TAG).setValue(lutFile)
    }

    /**
     * MCF composition mirrors the Boolean as 1 or 0. Both settings use the same path, persisted or
     * live.
     */
    fun updateCompositionValue(value: Boolean, isFromPersist: Boolean) {
        if (isFromPersist) {
            get(SMART_COMPOSITION).setValueFromPersist(value, false)
            // Turn on/off the MCF mode
            get(MCF_COMPOSITION_CAPTURE).setValueFromPersist(
                if (value) 1 else 0, false
            )
        } else {
            get(SMART_COMPOSITION).setValue(value)
            // Turn on/off the MCF mode
            get(MCF_COMPOSITION_CAPTURE).setValue(if (value) 1 else 0)
        }
    }

    /**
     * When the key is HDR10, newValue must be a Boolean or the cast throws.
     */
    fun updateHDR10SwitchCase(key: String, newValue: Any?, switchData: Bundle) {
        if (key == VIDEO_HDR10.mName) {
            // HDR10 toggled
            val switchCase = if (newValue as Boolean) {
                SwitchCase.CONTROL_PANEL_ENTER_HDR10
            } else {
                SwitchCase.CONTROL_PANEL_EXIT_HDR10
            }
            switchData.putSerializable("HDR10_SWITCH_CASE", switchCase)
        } else if (SettingsHelper.isVideoHDR10Mode()) {
            var requireHdr10Exit = false
            if (key == VIDEO_RESOLUTION.mName) {
                val selectedSize = newValue as Size
                // In HDR10 mode, a resolution outside the 4K sizes exits HDR10, unless the FHD
                // feature is on and an FHD size was picked.
                if (!VideoFormat.UHD_4K_SIZES.contains(selectedSize)) {
                    // If FHD is allowed during HDR10 also then check if its selected
                    if (!(AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_HDR10_FHD)
                            && VideoFormat.FHD_SIZES.contains(selectedSize))) {
                        requireHdr10Exit = true
                    }
                }
            } else {
                // Night vision and frame rate changes always exit HDR10. Stabilization exits it
                // only while IHC is on.
                requireHdr10Exit = key == VIDEO_NIGHT_VISION.mName
                        || key == VIDEO_FRAME_RATE.mName
                        || (key == VIDEO_STABILIZATION.mName && SettingsHelper.isVstabIhcOn())
            }

            if (requireHdr10Exit) {
                switchData.putSerializable("HDR10_SWITCH_CASE", SwitchCase.CONTROL_PANEL_EXIT_HDR10)
                set(VIDEO_HDR10, false)
            }
        }
    }

    /**
     * Allowed HDR values must be set before the supported list is taken, and the persisted value
     * read before it is translated. If the result is still unsupported and 0 is allowed, 0 is
     * applied without persisting. If neither holds, the stored value is left as it is.
     */
    fun updateHdrValue(
        key: Key<Int>,
        cameraType: CameraType,
        isFromActivity: Boolean,
        inPipToFullMode: Boolean,
        isFromLayoutSwitch: Boolean,
    ) {
        val hdr = get(key)
        setHdrAllowedValues(hdr, inPipToFullMode, isFromLayoutSwitch)
        val supported: List<Int> = hdr.getAllowedSupportedValues(cameraType)
        hdr.mPersistBehavior.performRead(hdr)
        var value: Int = translateHdrValue(hdr.mValue, supported)
        var persist = isFromActivity
        if (!supported.contains(value) && supported.contains(0)) {
            persist = false
            value = 0
        }
        if (supported.contains(value)) {
            if (persist) {
                set(key, value, isFromLayoutSwitch)
            } else {
                hdr.setValueFromPersist(value, false)
            }
        }

        // HDR at 1 and flash at 1 are not kept together on the current camera: flash moves to 2 if
        // allowed, else to 0, else stays.
        if (hdr.mValue == 1 && cameraType == getCurrentCameraType()) {
            val flash = FLASH
            if (get(flash).mValue == 1) {
                val supportedFlash: List<Int> = get(flash).getAllowedSupportedValues(cameraType)
                if (supportedFlash.contains(2)) {
                    get(flash).setValue(2)
                } else if (supportedFlash.contains(0)) {
                    get(flash).setValue(0)
                }
            }
        }
    }

    /**
     * Objects.equals makes a null value return early. Torch on means 1 here.
     */
    fun updateHdrWhenTorchOn(value: Int?) {
        if (!Objects.equals(value, 1)) {
            return
        }
        // A front HDR of 1 on the CLI camera, or a back HDR of 1 on the back main camera, drops to
        // 2 together with HDR.
        if (1 == get(HDR_FRONT).mValue
            && isCurrentCliCamera()
        ) {
            get(HDR).setValue(2)
            get(HDR_FRONT).setValue(2)
        }
        if (1 == get(HDR_BACK).mValue
            && isCurrentBackMainCamera()
        ) {
            get(HDR).setValue(2)
            get(HDR_BACK).setValue(2)
        }
    }

    /**
     * Storage 1 is always allowed. Storage 2 is allowed only when a media volume exists.
     */
    fun updateMediaVolumes() {

        val mediaVolume = StorageUtils.getMediaVolume(false)
        val allowedStorageValues = arrayListOf(1)
        if (mediaVolume != null) {
            allowedStorageValues.add(2)
        }
        setAllowedValues(STORAGE, allowedStorageValues)
        val setting = get(STORAGE)
        // read the persisted value
        setting.mPersistBehavior.performRead(setting)
        val supportedAllowedValues = setting.allowedValues
        // A persisted value no longer allowed falls back to the default, if the default is
        // allowed. Otherwise it stays.
        if (!supportedAllowedValues.contains(setting.mValue)) {
            if (supportedAllowedValues.contains(setting.mDefaultValue)) {
                setting.setValueFromPersist(setting.mDefaultValue, false)
            }
        }
    }

    /**
     * A zoom blending camera yields one reproc type per present back camera. A back logical depth
     * camera uses its main physical camera. Anything else yields its own reproc type, or an empty
     * list.
     */
    fun getOfflineReprocCameraTypes(cameraType: CameraType): List<CameraType> {
        if (isZoomBlendingCameraType(cameraType)) {
            val offlineRepoeSourceCameraTypes: MutableList<CameraType> = ArrayList()
            if (hasBackCamera()) {
                offlineRepoeSourceCameraTypes.add(CameraType.BACK_MAIN_REPROC)
            }
            if (hasCamera(CameraType.BACK_WIDE)) {
                offlineRepoeSourceCameraTypes.add(CameraType.BACK_WIDE_REPROC)
            }
            if (hasBackTeleCamera()) {
                offlineRepoeSourceCameraTypes.add(CameraType.BACK_TELE_REPROC)
            }
            return offlineRepoeSourceCameraTypes
        }
        if (isBackLogicalDepthCameraType(cameraType)) {
            val mainPhysicalCameraType = SettingsHelper.getMainPhysicalCameraType(cameraType)
            if (mainPhysicalCameraType != null && mainPhysicalCameraType.hasOfflineReproc()) {
                return listOf(mainPhysicalCameraType.offlineReprocCameraType)
            }
        } else {
            if (cameraType.hasOfflineReproc()) {
                return listOf(cameraType.offlineReprocCameraType)
            }
        }
        return Collections.emptyList()
    }

    fun getStreamConfigurationMap(cameraType: CameraType): StreamConfigurationMap? {
        return getCameraCharacteristic(
            cameraType,
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
        )
    }

    fun <T> setSupportedValues(
        cameraType: CameraType, key: Key<T>, supportValues: List<T>
    ) {
        // Throws rather than silently ignoring an unknown key.
        val setting = get(key)
            ?: throw RuntimeException("No setting found matching:$key")
        setting.setSupportedValues(cameraType, supportValues)
    }

    fun getCharacteristics(cameraType: CameraType): CameraCharacteristics? {
        return getCharacteristics(getCameraId(cameraType))
    }

    fun <T> setLocked(key: Key<T>, locked: Boolean) {
        val setting = get(key)
        if (setting != null && setting.mLocked != locked) {
            setting.mLocked = locked
            // Listeners run only on a real change. Setting the same locked state again notifies
            // nobody.
            synchronized(setting.mLockedListeners) {
                for (listener in setting.mLockedListeners) {
                    listener.onLockedChange(setting)
                }
            }
        }
    }

    /**
     * Sizes keep the order of the supported values. The first size of each aspect ratio decides
     * whether that ratio is offered.
     */
    fun setupPictureAllowedValues(
        allSizes: Setting<Size>,
        cameraType: CameraType,
        isCliSwitch: Boolean,
    ) {
        /* Get allowed resolutions and aspect ratios for picture */
        val sizes: LinkedHashSet<Size> = LinkedHashSet()
        val aspects: LinkedHashSet<PreviewSize.AspectRatio> = LinkedHashSet()

        /* Get all allowed picture sizes and aspect ratios */
        val pictureResolutions = get(PICTURE_SIZE)
        val groupAspectRatios = ArrayList<PreviewSize.AspectRatio>()

        for (size in pictureResolutions.getSupportedValues(cameraType)) {
            // On CLI displays skip sizes whose CLI aspect ratio doesn't match the switch,
            // and sizes of an aspect ratio already taken when switching to the CLI camera
            if (SettingsHelper.hasCliDisplay()
                    && (isCliSwitch xor SizeUtility.isCliAspectRatio(size, cameraType)
                        || (isCliSwitch && SizeUtility.hasAspectRatio(groupAspectRatios, size))
                    )) {
                continue
            }
            // On a CLI switch no ratios are collected, so ASPECT_RATIO gets an empty allowed list.
            if (!isCliSwitch && !SizeUtility.hasAspectRatio(groupAspectRatios, size)) {
                aspects.add(PreviewSize.getSupportedAspectRatio(size))
            }
            sizes.add(size)
            // Recorded after the checks above, so those checks only see ratios of earlier sizes.
            groupAspectRatios.add(PreviewSize.getSupportedAspectRatio(size))

            val previewSize = PreviewSize(size)
            val isSquare = PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.SQUARE)
            var iconRes = com.motorola.camera3.R.drawable.ic_ratio_1x1
            var textRes = 0
            var isSupported = true

            if (isSquare) {
                // The label depends on the current camera type, not on the cameraType argument.
                textRes = if (SettingsHelper.isCliStandardAspectRatioSupported(getCurrentCameraType())) {
                    com.motorola.camera3.R.string.picture_aspect_ratio_square_1x1
                } else {
                    com.motorola.camera3.R.string.picture_aspect_ratio_square
                }
            } else if (PreviewSize.hasAspectRatio(
                    PreviewSize.getPreviewSizesForAspect(
                        PreviewSize.AspectRatioType.STANDARD
                    ), previewSize.getAspectRatio()
                )
            ) {
                if (SettingsHelper.isCliStandardAspectRatioSupported(getCurrentCameraType())) {
                    iconRes = com.motorola.camera3.R.drawable.ic_ratio_3x4
                    textRes = com.motorola.camera3.R.string.picture_aspect_ratio_3x4
                } else {
                    iconRes = com.motorola.camera3.R.drawable.ic_ratio_4x3
                    textRes = com.motorola.camera3.R.string.picture_aspect_ratio_standard
                }
            } else {
                // Sizes of other ratios stay allowed but get no icon or text entry.
                isSupported = false
            }

            if (isSupported) {
                allSizes.mSettingDialogTitleRes = com.motorola.camera3.R.string.setting_control_panel_aspect_ratio
                allSizes.addValueToAndroidIconEntry(size, iconRes)
                allSizes.addValueToResourceEntry(size, textRes)
            }
        }

        // Set allowed resolutions
        setAllowedValues(getKey(allSizes.mKey), ArrayList(sizes))

        // Set allowed aspect ratios
        setAllowedValues(ASPECT_RATIO, ArrayList(aspects))
    }

    fun<T> getCameraCharacteristic(cameraType: CameraType, key: CameraCharacteristics.Key<T>): T? {
        return getCameraCharacteristic(getCameraId(cameraType), key)
    }

    fun <T> getCameraCharacteristic(cameraId: String?, key: CustomKeyHelper.CharacteristicsKey<T>): T? {
        return key.getValue(cameraId, getCharacteristics(cameraId))
    }

    fun <T> getCameraCharacteristic(key: CameraCharacteristics.Key<T>): T? {
        return getCameraCharacteristic(getCurrentCameraId(), key)
    }

    fun <T> getCameraCharacteristic(key: CustomKeyHelper.CharacteristicsKey<T>): T? {
        return getCameraCharacteristic(getCurrentCameraId(), key)
    }
}
