package com.motorola.camera.settings

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Log
import android.util.Size
import com.motorola.camera.CameraApp
import com.motorola.camera.JsonConfig
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import com.motorola.camera.limitfunctionality.FeatureLimiter
import com.motorola.camera.limitfunctionality.ThermalHandler
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera.utility.SizeUtility
import com.motorola.camera3.R
import java.util.Objects

class SettingsManager {

    /**
     * Holds the single SettingsManager instance. The JVM creates it the first time LazyLoader is
     * used, and the companion functions read mCameraMap and mAvailableCapabilities through it.
     */
    class LazyLoader {
        companion object {
            @JvmField val INSTANCE = SettingsManager()
        }
    }

    companion object {

        /**
         * Settings Keys used to identify a specific setting in the SettingsManager
         */
        @JvmField val FLASH: Key<Int> = Key.create("FLASH")
        @JvmField val TORCH: Key<Int> = Key.create("TORCH")
        @JvmField val SW_FLASH: Key<Int> = Key.create("SW_FLASH")
        @JvmField val HDR: Key<Int> = Key.create("HDR")
        @JvmField val HDR_FRONT: Key<Int> = Key.create("HDR_FRONT")
        @JvmField val HDR_BACK: Key<Int> = Key.create("HDR_BACK")
        @JvmField val CAMERA_FACING: Key<Int> = Key.create("CAMERA_FACING")
        @JvmField val VIDEO_STABILIZATION: Key<Int> = Key.create("VIDEO_STABILIZATION")
        @JvmField val VIDEO_NIGHT_VISION: Key<Int> = Key.create("VIDEO_NIGHT_VISION")
        @JvmField val PICTURE_SIZE: Key<Size> = Key.create("PICTURE_SIZE")
        @JvmField val PREVIEW_SIZE: Key<Size> = Key.create("PREVIEW_SIZE")
        @JvmField val VIDEO_SIZE: Key<VideoFormat> = Key.create("VIDEO_SIZE")
        @JvmField val VIDEO_SLOW_MO_SIZE: Key<VideoFormat> = Key.create("VIDEO_SLOW_MO_SIZE")
        @JvmField val VIDEO_ASPECT_RATIO: Key<PreviewSize.AspectRatio> = Key.create("VIDEO_ASPECT_RATIO")
        @JvmField val VIDEO_RESOLUTION: Key<Size> = Key.create("VIDEO_RESOLUTION")
        @JvmField val VIDEO_FRAME_RATE: Key<Int> = Key.create("VIDEO_FRAME_RATE")
        @JvmField val VIDEO_SLOW_MO_ASPECT_RATIO: Key<PreviewSize.AspectRatio> = Key.create("VIDEO_SLOW_MO_ASPECT_RATIO")
        @JvmField val VIDEO_SLOW_MO_RESOLUTION: Key<Size> = Key.create("VIDEO_SLOW_MO_RESOLUTION")
        @JvmField val VIDEO_SLOW_MO_FRAME_RATE: Key<Int> = Key.create("VIDEO_SLOW_MO_FRAME_RATE")

        @JvmField val FACE_BEAUTY: Key<Int> = Key.create("FACE_BEAUTY")
        @JvmField val BACK_PHYSICAL_TYPE: Key<CameraType> = Key.create("BACK_PHYSICAL_TYPE")
        @JvmField val MOTION_PHOTOS: Key<Int> = Key.create("MOTION_PHOTOS")
        @JvmField val SUPER_SLOW_MOTION_ENABLE: Key<Boolean> = Key.create("SUPER_SLOW_MOTION_ENABLE")

        /**
         * Method for handling motion photos
         *
         * @param setting Setting instance that has to be updated
         * @param value   value of setting that should be configured
         */
        @JvmStatic
        fun handleMotionPhoto(setting: Setting<Int>, value: Int, performAction: Boolean) {
            // Under a high thermal level, values 1 and 2 are replaced by 0 through
            // setValueFromPersist, and flash and HDR are left untouched.
            val isHighThermalLevel = ThermalHandler.isHighThermalLevel()
            if (isHighThermalLevel && (value == 1 || value == 2)) {
                setting.setValueFromPersist(0, true)
                return
            }
            setting.setValue(value)
            // Adjust flash and HDR settings for the chosen motion photos value
            if (performAction) {
                val hdr = get(HDR)
                val currentHDRValue = hdr.mValue
                val availableHDROptions = hdr.getAllowedSupportedValues(getCurrentCameraType())
                val hdrToUpdate = if (SettingsHelper.isCurrentFrontCamera())
                    HDR_FRONT
                else
                    HDR_BACK

                val flash = get(FLASH)
                val flashValue = flash.mValue
                val availableFlashOptions = flash.getAllowedSupportedValues(getCurrentCameraType())
                val availableDisplayFlash = SettingsHelper.isDisplayFlashAvailable()
                var changeTypeLabel = 0

                // For value 2, HDR 1 moves to 2 if allowed, else 0. Flash 1 or 3 moves to 2 if
                // allowed, else 0. SW_FLASH follows flash only when display flash is available.
                if (value == 2) {
                    if (currentHDRValue == 1) {
                        if (availableHDROptions.contains(2)) {
                            hdr.setValue(2)
                            val customMode = get(hdrToUpdate)
                            customMode.setValue(2)
                        } else if (availableHDROptions.contains(0)) {
                            hdr.setValue(0)
                            val customMode = get(hdrToUpdate)
                            customMode.setValue(0)
                        }
                    }

                    if (flashValue == 1 || flashValue == 3) {
                        if (availableFlashOptions.contains(2)) {
                            flash.setValue(2)
                            if (availableDisplayFlash) {
                                get(SW_FLASH).setValue(2)
                            }
                        } else if (availableFlashOptions.contains(0)) {
                            flash.setValue(0)
                            if (availableDisplayFlash) {
                                get(SW_FLASH).setValue(0)
                            }
                        }
                    }
                } else if (value == 1) {
                    // For value 1, any non-zero HDR or flash prefers 0 and falls back to 2 when 0
                    // is not allowed.
                    if (currentHDRValue != 0) {
                        if (availableHDROptions.contains(0)) {
                            hdr.setValue(0)
                            val customMode = get(hdrToUpdate)
                            customMode.setValue(0)
                        } else if (availableHDROptions.contains(2)) {
                            hdr.setValue(2)
                            val customMode = get(hdrToUpdate)
                            customMode.setValue(2)
                        }
                    }

                    if (flashValue != 0) {
                        if (availableFlashOptions.contains(0)) {
                            flash.setValue(0)
                            if (availableDisplayFlash) {
                                get(SW_FLASH).setValue(0)
                            }
                        } else if (availableFlashOptions.contains(2)) {
                            flash.setValue(2)
                        }
                    }
                    // The label depends only on whether HDR and flash offer more than one allowed
                    // value, not on whether either was changed above.
                    val hdrAvailable = hdr.getAllowedSupportedValues(getCurrentCameraType()).size > 1
                    val flashAvailable = flash.getAllowedSupportedValues(getCurrentCameraType()).size > 1
                    changeTypeLabel = when {
                        hdrAvailable && flashAvailable -> R.string.hdr_flash_turned_off
                        hdrAvailable -> R.string.hdr_turned_off
                        flashAvailable -> R.string.flash_turned_off
                        else -> 0
                    }

                    if (changeTypeLabel != 0) {
                        val builder = ToastUIComponent.ToastFeatureBuilder(changeTypeLabel)
                        builder.duration(4000)
                        Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build())
                    }
                }
            }
        }

        /**
         * Custom handler for overriding the default setValue call for PreviewSize objects
         *
         * @param setting instance to the target setting that would pick up this setting
         * @param size    the new size that needs to be used
         */
        @JvmStatic
        fun handlePreviewSize(setting: Setting<Size>, size: Size) {
            setting.setValue(size)
            if (SettingsHelper.isEnableDebugPreviewSize()) {
                val pictureSettings = get(PICTURE_SIZE)
                val pictureSize: Size? = pictureSettings.mValue
                // Nothing to adjust when the picture size is invalid or already has the preview's
                // aspect ratio.
                if (!SizeUtility.isSizeValid(pictureSize) || PreviewSize.isSameRatioBySize(pictureSize, size)) {
                    return
                }
                // The picture size is replaced only by a valid size of the preview's ratio for the
                // current camera type.
                val sameRatioSizeForCurrentCameraType = getSameRatioSize(getCurrentCameraType(), PreviewSize(size), false)
                if (sameRatioSizeForCurrentCameraType != null && SizeUtility.isSizeValid(sameRatioSizeForCurrentCameraType.toSize())) {
                    pictureSettings.setValue(sameRatioSizeForCurrentCameraType.toSize())
                }
            }
        }

        /**
         * Custom handler for overriding the default setValue call for PreviewSize objects
         *
         * @param setting instance to the target setting that would pick up this setting
         * @param enable    the new bool status that needs to be used
         */
        @JvmStatic
        fun handlePreviewSizeDebug(setting: Setting<Boolean>, enable: Boolean) {

            setting.setValue(enable)
            if (enable) {
                val previewSize = getPreviewSizes(getCurrentCameraType())
                val sizeList = listOf(*previewSize)
                // Guards against an empty preview size list, so the supported values are never
                // replaced with nothing.
                if (sizeList != null && sizeList.size > 0) {
                    setSupportedValues(getCurrentCameraType(), PREVIEW_SIZE, sizeList)
                }
            }
        }

        /**
         * Custom handler for overriding the default setValue call for picture size Size objects
         *
         * @param setting instance to the target setting that would pick up this setting
         * @param size    the new picture size that needs to be used
         */
        @JvmStatic
        fun handlePictureSize(setting: Setting<Size>, size: Size) {
            // In standard or HD widescreen aspect ratio mode the size goes straight to
            // mPersistBehavior.performWrite instead of setValue.
            if (SettingsHelper.isStandardAspectRatioMode(false) || SettingsHelper.isHDWideScreenAspectRatioMode(false)) {
                setting.mPersistBehavior.performWrite(setting, size)
            } else {
                setting.setValue(size)
            }
        }

        /**
         * Switches super slow motion and mutes or unmutes the mic to match. With updateFrameRate
         * it also moves the slow-motion frame rate to 960 or back to the base rate.
         */
        @JvmStatic
        fun handleSuperSlowMotion(enable: Boolean, updateFrameRate: Boolean) {
            val superSlowMo = get(SUPER_SLOW_MOTION_ENABLE)
            // Returning when the value is unchanged also ends the mutual recursion with
            // handleVideoFrameRate: the nested handleSuperSlowMotion call made from there finds
            // mValue already equal to enable and stops.
            if (enable == superSlowMo.mValue) {
                return
            }

            superSlowMo.setValue(enable)

            // mute mic for super slow motion
            setupMicForSuperSlowMotion(enable)

            if (updateFrameRate) {
                val videoFrameRate = get(VIDEO_SLOW_MO_FRAME_RATE)
                // Enabling forces 960; disabling returns to the base super slow motion rate from
                // VideoHelper.
                val frameRate = if (enable) 960 else VideoHelper.getSuperSlowMotionBaseFrameRate()
                handleVideoFrameRate(videoFrameRate, frameRate)
            }
        }

        /**
         * Stores the frame rate and then re-picks the video format of the matching size setting at
         * that rate, keeping the current size where possible.
         */
        @JvmStatic
        fun handleVideoFrameRate(setting: Setting<Int>, frameRate: Int) {
            setting.setValue(frameRate)
            // Whether this is the slow-motion frame rate is decided by comparing the setting
            // itself with the VIDEO_SLOW_MO_FRAME_RATE setting. That choice selects which video
            // size setting is searched and updated.
            val slowMoEnabled = setting == get(VIDEO_SLOW_MO_FRAME_RATE)

            if (slowMoEnabled) {
                handleSuperSlowMotion(VideoHelper.isSuperSlowMotionFrameRate(frameRate), false)
            }

            val videoSize = getVideoSizeSetting(slowMoEnabled)
            val assumeVideoFormat = videoSize.mValue
            var targetVideoFormat = assumeVideoFormat
            var bestMatchVideoFormat: VideoFormat? = null
            // An allowed format with the requested frame rate and the exact current size wins and
            // ends the search. A format with the same aspect ratio at that rate is kept only as a
            // fallback, and only off the CLI camera or in desktop mode.
            for (format in videoSize.getAllowedSupportedValues(getCurrentCameraType())) {
                if (Objects.equals(format.mVideoCaptureRate.upper, frameRate)
                        && Objects.equals(format.mVideoSize, assumeVideoFormat.mVideoSize)) {
                    bestMatchVideoFormat = format
                    break
                } else if (Objects.equals(format.mVideoCaptureRate.upper, frameRate)
                        && SizeUtility.isSameAspectRatio(format.mVideoSize, assumeVideoFormat.mVideoSize)
                        && (!isCurrentCliCamera() || CameraApp.sInstance.mDesktopMode)) {

                    if (bestMatchVideoFormat == null || format.mVideoSize.width > bestMatchVideoFormat.mVideoSize.height) {
                        bestMatchVideoFormat = format
                    }
                }
            }
            // No allowed format matched; at 60fps a virtual 60fps wide or tele camera may still
            // offer a matching BACK_MAIN format
            if (bestMatchVideoFormat == null) {
                if (frameRate == 60 && (SettingsHelper.isCurrentVirtual60fps(CameraType.BACK_WIDE)
                                || SettingsHelper.isCurrentVirtual60fps(CameraType.BACK_TELE))) {
                    val backWideValueList = videoSize.getSupportedValues(CameraType.BACK_MAIN)
                    bestMatchVideoFormat = backWideValueList.stream().filter { format ->
                        Objects.equals(format.mVideoCaptureRate.upper, frameRate)
                                && SizeUtility.isSameAspectRatio(format.mVideoSize, videoSize.mValue.mVideoSize)
                    }.findFirst().orElse(null)
                }
                // If nothing matched, targetVideoFormat stays as the current format, so
                // handleVideoSize below re-applies it with the new frame rate ignored.
                if (bestMatchVideoFormat != null) {
                    targetVideoFormat = bestMatchVideoFormat
                }
            } else {
                targetVideoFormat = bestMatchVideoFormat
            }
            handleVideoSize(videoSize, targetVideoFormat, false)
            // Face beauty is turned off whenever the resulting frame rate is 60.
            if (frameRate == 60 && SettingsHelper.isFaceBeautyEnabled()) {
                get(FACE_BEAUTY).setValue(0)
            }
        }

        /**
         * Stores the resolution and then picks an allowed video format of that resolution,
         * preferring the current aspect ratio and upper frame rate.
         */
        @JvmStatic
        fun handleVideoResolution(setting: Setting<Size>, size: Size) {
            setting.setValue(size)
            val isSlowMoEnabled = setting.equals(get(VIDEO_SLOW_MO_RESOLUTION))
            val videoSize = getVideoSizeSetting(isSlowMoEnabled)
            val assumeVideoFormat = videoSize.mValue
            val allowedVideoFormats = videoSize.getAllowedSupportedValues(getCurrentCameraType())
            var targetVideoFormat: VideoFormat? = null
            val targetAspectRatio: Float = SizeUtility.getAspectRatio(assumeVideoFormat.mVideoSize)
            var uwvFormatPresent = false

            // The first pass only decides which search to run. It looks for an allowed format
            // whose width equals the requested width, or where both sizes are UHD 4K, and whose
            // aspect ratio matches the current one (or both ratios are full-size).
            for (format in allowedVideoFormats) {
                val formatAspectRatio: Float = SizeUtility.getAspectRatio(format.mVideoSize)

                if (format.mVideoSize.width == size.width
                        || (VideoFormat.UHD_4K_SIZES.contains(size)
                                && VideoFormat.UHD_4K_SIZES.contains(format.mVideoSize))) {
                    if (SizeUtility.isSameAspectRatio(formatAspectRatio, targetAspectRatio)
                            || SizeUtility.isFullSizeAspectRatio(targetAspectRatio)
                            && SizeUtility.isFullSizeAspectRatio(formatAspectRatio)) {
                        uwvFormatPresent = true
                        break
                    }
                }
            }

            // Among formats with the same resolution and aspect ratio, one with the current upper
            // frame rate is taken at once. Otherwise the last one that is not a super slow motion
            // rate is kept.
            if (uwvFormatPresent) {
                for (currentFormat in allowedVideoFormats) {
                    if (VideoHelper.isSameResolution(currentFormat.mVideoSize, size)
                            && SizeUtility.isSameAspectRatio(currentFormat, assumeVideoFormat)) {
                        if (VideoHelper.isSameFrameRateUpper(currentFormat, assumeVideoFormat)) {
                            targetVideoFormat = currentFormat
                            break
                        }
                        if (VideoHelper.isSuperSlowMotionFrameRate(currentFormat.mVideoCaptureRate.upper).not()) {
                            targetVideoFormat = currentFormat
                        }
                    }
                }
            } else {
                // Without such a format, any allowed format of the same width is accepted. One
                // with the current upper frame rate wins, else the last width match.
                for (currentFormat in allowedVideoFormats) {
                    if (currentFormat.mVideoSize.width == size.width) {
                        if (VideoHelper.isSameFrameRateUpper(currentFormat, assumeVideoFormat)) {
                            targetVideoFormat = currentFormat
                            break
                        }
                        targetVideoFormat = currentFormat
                    }
                }
            }

            targetVideoFormat?.let {
                handleVideoSize(videoSize, it, false)
                return
            }

            // Fallback when no allowed format fits: an 8K request on a virtual 8K wide or tele
            // camera takes the first BACK_MAIN 8K format at the current upper frame rate. If none
            // exists, only the resolution set above changes.
            val uhd8kSizes = VideoFormat.UHD_8K_SIZES
            if (uhd8kSizes.contains(size)
                    && (SettingsHelper.isCurrentVirtual8KSize(CameraType.BACK_WIDE)
                            || SettingsHelper.isCurrentVirtual8KSize(CameraType.BACK_TELE))) {
                val backMainValueList = videoSize.getSupportedValues(CameraType.BACK_MAIN)
                val currentVideoFormat = videoSize.mValue
                val filteredSupportedValues = backMainValueList.stream().filter { format ->
                    uhd8kSizes.contains(format.mVideoSize) && VideoHelper.isSameFrameRateUpper(format, currentVideoFormat)
                }
                val firstValue = filteredSupportedValues.findFirst()
                val bestSupported8kVideoFormat = firstValue.orElse(null)

                bestSupported8kVideoFormat?.let {
                    handleVideoSize(videoSize, it, false)
                }
            }
        }

        @JvmStatic
        fun handleVideoNightVision(setting: Setting<Int>, enablePreset: Int) {
            setting.setValue(enablePreset)
            // Enabling night vision shows a toast, turns the torch off, and resets stabilization
            // while VstabIhc is on. It then forces 30fps, an FHD resolution and the BACK_MAIN
            // physical camera.
            if (enablePreset == 1) {
                val builder = ToastUIComponent.ToastFeatureBuilder(R.string.toast_video_night_vision_only_setting)
                builder.duration(3000)
                Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build())

                // Turn the torch off and reset video stabilization while VstabIhc is on
                val torchSetting = get(TORCH)
                if (1 == torchSetting.mValue) {
                    torchSetting.setValue(0)
                }

                if (SettingsHelper.isVstabIhcOn()) {
                    val vstabStatus = get(VIDEO_STABILIZATION)
                    vstabStatus.setValueFromPersist(1, false)
                }

                // Force video frame rate 30fps for VonV
                val setting30FPS = get(VIDEO_FRAME_RATE)
                if (30 != setting30FPS.mValue) {
                    handleVideoFrameRate(setting30FPS, 30)
                }

                // Snap to an FHD resolution for VonV
                val videoResolutionSetting = get(VIDEO_RESOLUTION)
                val defaultVonVPairResolution = videoResolutionSetting.mValue
                // Only a non-FHD resolution is replaced, by the first BACK_MAIN FHD resolution
                // with the same aspect ratio. If there is none, the resolution is kept.
                if (!VideoFormat.FHD_SIZES.contains(defaultVonVPairResolution)) {
                    val currentSupportedVideoResolutionValues = videoResolutionSetting.getSupportedValues(CameraType.BACK_MAIN)
                    val vonvSupportedVideoResolutions = currentSupportedVideoResolutionValues.stream().filter { resolution ->
                        VideoFormat.FHD_SIZES.contains(resolution)
                                && SizeUtility.isSameAspectRatio(resolution, videoResolutionSetting.mValue)
                    }.findFirst()
                    vonvSupportedVideoResolutions.ifPresent { vonvVideoResolution -> handleVideoResolution(videoResolutionSetting, vonvVideoResolution) }
                }

                val physicalIdEntry = CameraType.BACK_MAIN
                val currentCamType = get(BACK_PHYSICAL_TYPE)
                if (physicalIdEntry != currentCamType.mValue) {
                    set(BACK_PHYSICAL_TYPE, physicalIdEntry)
                }
            }
        }

        /**
         * Applies a video format and keeps the aspect ratio, resolution and frame rate settings of
         * the same (main or slow-motion) group in step with it. It also turns off super slow
         * motion or night vision when the format no longer allows them.
         */
        @JvmStatic
        fun handleVideoSize(setting: Setting<VideoFormat>, videoFormat: VideoFormat?, adjustToSupportedValue: Boolean) {
            val isSlowMoEnabled = setting.equals(get(VIDEO_SLOW_MO_SIZE))
            val aspectRatioSetting = get(if (isSlowMoEnabled) VIDEO_SLOW_MO_ASPECT_RATIO else VIDEO_ASPECT_RATIO)
            val resolutionSetting = get(if (isSlowMoEnabled) VIDEO_SLOW_MO_RESOLUTION else VIDEO_RESOLUTION)
            val frameRateSetting = get(if (isSlowMoEnabled) VIDEO_SLOW_MO_FRAME_RATE else VIDEO_FRAME_RATE)
            val currentCameraType = getCurrentCameraType()

            // A null or EMPTY format falls back to the initial value for the main or slow-motion
            // size setting.
            val newVideoFormat = when (videoFormat) {
                null, VideoFormat.EMPTY -> {
                    getInitialVideoValue(if (isSlowMoEnabled) VIDEO_SLOW_MO_SIZE else VIDEO_SIZE,
                            isCurrentCliCamera(),
                            false,
                            false)
                }
                else -> videoFormat
            }

            // adjustToSupportedValue true writes through setValueFromPersist(..., false) and skips
            // syncVideoFormat. False goes through setValue and then syncs the format for the
            // current camera type.
            when (adjustToSupportedValue) {
                false -> {
                    setting.setValue(newVideoFormat)
                    syncVideoFormat(setting, currentCameraType, newVideoFormat)
                }
                else -> {
                    setting.setValueFromPersist(newVideoFormat, false)
                }
            }

            val supportedAspectRatioValuesList = aspectRatioSetting.getAllowedSupportedValues(getCurrentCameraType())
            val converteframeRateValue = newVideoFormat.mVideoCaptureRate.upper

            when (adjustToSupportedValue) {
                false -> {
                    // Aspect ratio, frame rate and resolution are all derived from newVideoFormat
                    // so the companion settings stay consistent with it. For example, a 1920x1080
                    // format with an upper capture rate of 60 sets the frame rate to 60, and the
                    // resolution to the allowed size that isSameResolution matches to 1920x1080.
                    aspectRatioSetting.setValue(PreviewSize.getSupportedAspectRatio(PreviewSize(newVideoFormat.mVideoSize), supportedAspectRatioValuesList))
                    frameRateSetting.setValue(converteframeRateValue)
                    resolutionSetting.setValue(normalizeVideoResolution(resolutionSetting, newVideoFormat.mVideoSize))
                }
                else -> {
                    aspectRatioSetting.setValueFromPersist(PreviewSize.getSupportedAspectRatio(PreviewSize(newVideoFormat.mVideoSize), supportedAspectRatioValuesList), false)
                    frameRateSetting.setValueFromPersist(converteframeRateValue, false)
                    resolutionSetting.setValueFromPersist(normalizeVideoResolution(resolutionSetting, newVideoFormat.mVideoSize), false)
                }
            }

            // video format change affected super slow motion feature.
            if (isSlowMoEnabled && VideoHelper.isSuperSlowMotionFrameRate(converteframeRateValue).not()) {
                handleSuperSlowMotion(false, false)
            }

            // video size change affected video night vision feature.
            // if video format is not 1080p/30, turn off video night vision feature.
            if (VideoFormat.FHD_SIZES.contains(newVideoFormat.mVideoSize).not()
                    || 60 == newVideoFormat.mVideoCaptureRate.upper) {
                handleVideoNightVision(get(VIDEO_NIGHT_VISION), 0)
            }
        }

        @JvmStatic
        fun normalizeVideoResolution(setting: Setting<Size>, originalResolutionValue: Size): Size {
            val supportedValues = setting.getAllowedSupportedValues(getCurrentCameraType())
            val defaultValue = originalResolutionValue
            // Returns the allowed supported entry that isSameResolution matches, so the stored
            // value is one from the supported list; the input is returned unchanged when none
            // matches.
            val matchedValue = supportedValues.firstOrNull { value ->
                VideoHelper.isSameResolution(defaultValue, value)
            }

            return matchedValue ?: originalResolutionValue
        }

        @JvmStatic
        fun hasCamera(type: CameraType): Boolean {
            return LazyLoader.INSTANCE.mCameraMap.containsKey(type)
        }

        @JvmStatic
        fun hasBackWideCamera(): Boolean {
            return hasCamera(CameraType.BACK_WIDE)
        }

        @JvmStatic
        fun isCurrentZoomBlendingCamera(): Boolean {
            val currentCameraType: CameraType = getCurrentCameraType()
            return hasBackZoomBlendingCamera() && currentCameraType == CameraType.ZOOM_BLENDING
        }

        @JvmStatic
        fun isCurrentFrontWideCamera(): Boolean {
            return hasFrontUwCamera() && getCurrentCameraType() == CameraType.FRONT_WIDE
        }

        @JvmStatic
        fun isCurrentFrontFacing(): Boolean {
            // CAMERA_FACING 0 is front and 1 is back; any other value is neither.
            return get(CAMERA_FACING).mValue == 0
        }

        @JvmStatic
        fun isCurrentBackFacing(): Boolean {
            return get(CAMERA_FACING).mValue == 1
        }

        @JvmStatic
        fun isCurrentWidePhysicalId(physicalId: String): Boolean {
            // True for the physical ID of either the back or the front wide camera.
            return physicalId == getCameraId(CameraType.BACK_WIDE) || physicalId == getCameraId(CameraType.FRONT_WIDE)
        }

        @JvmStatic
        fun isCurrentMacroPhysicalType(): Boolean {
            return get(BACK_PHYSICAL_TYPE).mValue === CameraType.BACK_MACRO
        }

        @JvmStatic
        fun isPhysicalIdBackMain(physicalId: String?): Boolean {
            return physicalId != null && physicalId == getCameraId(CameraType.BACK_MAIN)
        }

        @JvmStatic
        fun hasAllPhysicalCameras(): Boolean {
            // Only IDs that are not logical cameras count. Having more than the configured count
            // is still success; fewer logs a warning.
            var numExposedPhysicalIds = 0
            val cameraIds: Set<String> = getCameraIds()
            for (cameraId in cameraIds) {
                if (!SettingsHelper.isLogicalCamera(cameraId)) {
                    numExposedPhysicalIds++
                }
            }
            val numExpectedPhysicalIds: Int = JsonConfig.mDeviceConfigHolder.mPhysicalCameraCount
            val hasAllCamerasExposed = numExposedPhysicalIds >= numExpectedPhysicalIds
            if (!hasAllCamerasExposed) {
                Log.w(SettingsManager::class.java.simpleName,
                        "hasAllPhysicalCameras reported:" + numExposedPhysicalIds + ", expected: " + numExpectedPhysicalIds)
            }
            return hasAllCamerasExposed
        }

        @JvmStatic
        fun isExternalCamera(cameraId: String): Boolean {
            val cameraManager: CameraManager = CameraApp.sInstance.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val supportedHardwareLevel: Int?
            try {
                val characteristics: CameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
                supportedHardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
            } catch (e: CameraAccessException) {
                Log.e("SettingsManager", "Exception reading SUPPORTED_HARDWARE_LEVEL $cameraId", e)
                return false
            } catch (e: IllegalArgumentException) {
                Log.e("SettingsManager", "Exception reading SUPPORTED_HARDWARE_LEVEL $cameraId", e)
                return false
            } catch (e: NullPointerException) {
                Log.e("SettingsManager", "Exception reading SUPPORTED_HARDWARE_LEVEL $cameraId", e)
                return false
            }
            return supportedHardwareLevel!!.toInt() == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL
        }

        @JvmStatic
        fun isDtfeSupportedByCamera(cameraId: String): Boolean {
            val maxAeRegion = getCameraCharacteristic(cameraId, CameraCharacteristics.CONTROL_MAX_REGIONS_AE)
            val maxAfRegion = getCameraCharacteristic(cameraId, CameraCharacteristics.CONTROL_MAX_REGIONS_AF)
            // True when at least one metering region is supported for either AE or AF.
            return maxAeRegion.toInt() > 0 || maxAfRegion.toInt() > 0
        }

        /**
         * Checks whether the bit iEnabledValue is set in the capability mask stored for feature
         *
         * @param feature the capability key
         * @return true if the bit is set, false otherwise
         */
        @JvmStatic
        fun hasCapability(feature: String, iEnabledValue: Int): Boolean {
            var bRet = false
            val mAvailableCapabilities = LazyLoader.INSTANCE.mAvailableCapabilities
            if (mAvailableCapabilities != null && mAvailableCapabilities.containsKey(feature)) {
                val hValue = mAvailableCapabilities[feature] as Int
                // Example: a stored mask of 5 (binary 101) with iEnabledValue 2 tests 1 shl 2 = 4,
                // and 5 and 4 == 4 gives true. With iEnabledValue 1 the test is 2 and 5 and 2 == 0
                // gives false. Kotlin masks the shift count to five bits, so 32 tests bit 0. A
                // missing map or key gives false.
                val hEnable = 1 shl iEnabledValue
                if ((hValue and hEnable) == hEnable) {
                    bRet = true
                }
            }
            return bRet
        }

        @JvmStatic
        fun motionPhotosUpdateLock() {
            // Motion photos are unlocked only when the feature is not limited, the Meishe original
            // filter is active and the high-res smooth-switch case is off. Otherwise setLocked is
            // called, but only if the setting is not already locked.
            if (!FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.MOTION_PHOTOS)
                    && SettingsHelper.isMeisheOriginalFilter()
                    && !SettingsHelper.isHighResInPhotoModeEnabledForSmoothSwitchCase()) {
                setUnlocked(MOTION_PHOTOS)
            } else if (!get(MOTION_PHOTOS).mLocked) {
                setLocked(MOTION_PHOTOS, true, 0)
            }
        }
    }
}
