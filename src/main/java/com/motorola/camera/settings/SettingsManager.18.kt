package com.motorola.camera.settings

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.MeteringRectangle
import android.util.Log
import android.util.Size
import com.motorola.android.provider.MotorolaSettings
import com.motorola.camera.CameraApp
import com.motorola.camera.JsonConfig
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.QuickLaunch
import com.motorola.camera.Util
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import com.motorola.camera.shared.OrientationEvent
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera.utility.SizeUtility
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera3.R

object SettingsManager {

    private val TAG = SettingsManager::class.java.simpleName

    lateinit var QUICK_DRAW: Key<Boolean>

    // value = 0 ~ 1000
    lateinit var ROI_WEIGHT: Key<Int>

    lateinit var ROI: Key<Array<MeteringRectangle>>

    lateinit var PICTURE_SIZE: Key<Size>

    lateinit var FLASH: Key<Int>

    lateinit var SW_FLASH: Key<Int>

    lateinit var HW_FLASH: Key<Int>

    lateinit var DUAL_SCREEN_ANIMATION: Key<Boolean>

    lateinit var GEO_LOCATION_ALLOW: Key<Boolean>
    // Permit value (geo location)

    lateinit var GEO_LOCATION_EULA: Key<Boolean>
    // Terms & condition confirm/do not confirm (geo location)

    lateinit var GEO_LOCATION_STATE: Key<Boolean>
    //'On/Off' value (on user's UI - Yes/No) (geo location)

    // front
    lateinit var HDR_FRONT: Key<Int>

    // back
    lateinit var HDR_BACK: Key<Int>

    lateinit var HDR: Key<Int>

    lateinit var PREVIEW_SIZE: Key<Size>

    lateinit var VIDEO_SIZE: Key<VideoFormat>

    lateinit var VIDEO_SLOW_MO_SIZE: Key<VideoFormat>

    lateinit var VIDEO_ASPECT_RATIO: Key<PreviewSize.AspectRatio>

    lateinit var VIDEO_RESOLUTION: Key<Size>

    lateinit var VIDEO_FRAME_RATE: Key<Int>

    lateinit var VIDEO_SLOW_MO_ASPECT_RATIO: Key<PreviewSize.AspectRatio>

    lateinit var VIDEO_SLOW_MO_RESOLUTION: Key<Size>

    lateinit var VIDEO_SLOW_MO_FRAME_RATE: Key<Int>

    lateinit var VIDEO_STABILIZATION: Key<Int>

    lateinit var VIDEO_NIGHT_VISION: Key<Int>

    lateinit var ASPECT_RATIO: Key<PreviewSize.AspectRatio>

    lateinit var GESTURE_CAPTURE: Key<Boolean>

    lateinit var HEVC: Key<Boolean>

    lateinit var AUTO_SMILE_CAPTURE: Key<Boolean>

    lateinit var PICTURE_SIZE_REAR: Key<Size>

    lateinit var PICTURE_SIZE_FRONT: Key<Size>

    lateinit var PREVIEW_SIZE_DEBUG_ENABLE: Key<Boolean>

    lateinit var QUICK_CAPTURE_CAMERA_FACING: Key<Int>

    lateinit var MICROPHONE: Key<Int>

    lateinit var SUPER_SLOW_MOTION_ENABLE: Key<Boolean>

    lateinit var MODE: Key<Int>

    lateinit var FACE_BEAUTY: Key<Int>

    lateinit var SELECTIVE_COLOR: Key<Boolean>

    lateinit var SELECTIVE_COLOR_THRESHOLD: Key<Int>

    lateinit var RTBOKEH_LEVEL: Key<Int>

    lateinit var PORTRAIT_LENS_FOCAL_SEGMENT: Key<Int>

    lateinit var AE_COMPENSATION: Key<Int>

    lateinit var VIDEO_PORTRAIT: Key<Boolean>

    lateinit var BACK_PHYSICAL_TYPE: Key<CameraType>

    lateinit var SMART_COMPOSITION: Key<Boolean>

    lateinit var VIDEO_HDR10: Key<Boolean>

    lateinit var AUTO_FOCUS_TRACKING: Key<Boolean>

    lateinit var EXTERNAL_MICROPHONE: Key<Int>

    lateinit var FILE_FORMAT: Key<Int>

    lateinit var MCF_AUTO_CAPTURE_SMILE: Key<Int>

    lateinit var MCF_AUTO_CAPTURE_GESTURE: Key<Int>

    lateinit var VSTAB_IHC_TYPE: Key<Int>

    lateinit var CAPTURE_ACTION: Key<Int>

    lateinit var CAPTURE_TAP_ANYWHERE: Key<Boolean>

    lateinit var DUAL_SCREEN_PREVIEW_MODE: Key<Int>

    lateinit var MOTION_PHOTOS: Key<Int>

    lateinit var AI_SCENE_DETECTION: Key<Boolean>
    lateinit var AI_SCENE_ADJUSTMENT_TYPES: List<Key<Boolean>>

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> set(key: Key<T>, value: T) {
        // Throws when the key has no registered setting. The cast to Setting<Any?> lets each
        // branch store its own type; every branch casts value back to the type its key carries, so
        // a value of the wrong type throws ClassCastException.
        val setting = get(key) as Setting<Any?>? ?: throw RuntimeException("No setting found matching:$key")

        // Keys are compared with ==, and only the first matching branch runs. Keys without a
        // branch fall through to the final else and are stored unchanged.
        if (MODE == key) {
            if (Util.KPI_DEBUG) Log.d(TAG, "set mode to: $value")
            setting.setValue(value)
        } else if (AE_COMPENSATION == key) {
            val level = value as Int
            // A missing range or out-of-range level only logs and keeps the old value. For
            // example, with a range of [-12,12], 13 is rejected.
            val range = getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
            if (range != null && range.contains(level)) {
                setting.setValue(level)
            } else {
                Log.w(TAG, "Exposure compensation value is out of range or not supported")
            }
        } else if (ROI_WEIGHT == key) {
            val weight = value as Int
            val maxRegionsAe = getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AE).toInt()
            // Requires at least one AE region. For example, 1000 is stored and 1001 is rejected.
            if (maxRegionsAe > 0 && weight >= 0 && 1000 >= weight) {
                setting.setValue(weight)
            } else {
                Log.w(TAG, "ROI weight value is out of range or not supported")
            }
        } else if (ROI == key) {
            setting.setValue(value as Array<MeteringRectangle>?)
        } else if (FLASH == key) {
            val flashMode = value as Int
            // The old mode is read before overwriting, since the motion photo step below tests for
            // the 0 to 2 transition.
            val previousFlashMode = setting.mValue as Int
            setting.setValue(flashMode)

            val cameraType: CameraType = getCurrentCameraType()
            // Rear main or wide propagates only the HW flash; a front camera propagates both HW
            // and SW flash; any other type propagates neither.
            if (cameraType == CameraType.BACK_MAIN || isBackWideCameraType(cameraType)) {
                // set HW flash based on requested flash mode; hw flash will also
                // reflect the user requested flashMode only in case of rear camera
                propagateFlash(HW_FLASH, cameraType, flashMode)
            } else if (SettingsHelper.isFrontCameraType(cameraType)) {
                // front camera
                propagateFlash(HW_FLASH, cameraType, flashMode)
                propagateFlash(SW_FLASH, cameraType, flashMode)
            }

            val hdr = get(HDR).mValue as Int

            // Flash modes 1 and 3 push HDR and both auto-capture settings off value 1, to 2 if
            // supported, else to 0, else leave them. Motion photo is forced to 0 regardless of
            // supported values.
            if (flashMode == 1 || flashMode == 3) {
                if (1 == hdr) {
                    val hdrList = get(HDR).getSupportedValues(cameraType)
                    if (hdrList.contains(2)) {
                        set(HDR, 2)
                    } else if (hdrList.contains(0)) {
                        set(HDR, 0)
                    }
                }
                get(MOTION_PHOTOS).setValue(0)

                val autoCaptureSmile = get(MCF_AUTO_CAPTURE_SMILE).mValue as Int
                if (1 == autoCaptureSmile) {
                    val autoCaptureSmileSupportedSettings = get(MCF_AUTO_CAPTURE_SMILE).getSupportedValues(getCurrentCameraType())
                    if (autoCaptureSmileSupportedSettings.contains(2)) {
                        set(MCF_AUTO_CAPTURE_SMILE, 2)
                    } else if (autoCaptureSmileSupportedSettings.contains(0)) {
                        set(MCF_AUTO_CAPTURE_SMILE, 0)
                    }
                }

                val autoCaptureGesture = get(MCF_AUTO_CAPTURE_GESTURE).mValue as Int
                if (1 == autoCaptureGesture) {
                    val autoCaptureGestureSupportedSettings = get(MCF_AUTO_CAPTURE_GESTURE).getSupportedValues(getCurrentCameraType())
                    if (autoCaptureGestureSupportedSettings.contains(2)) {
                        set(MCF_AUTO_CAPTURE_GESTURE, 2)
                    } else if (autoCaptureGestureSupportedSettings.contains(0)) {
                        set(MCF_AUTO_CAPTURE_GESTURE, 0)
                    }
                }
            } else {
                // flash going from 0 to 2 moves motion photo from 1 to 2; otherwise it is re-applied as is
                val motionPhotoNewState =
                    if (previousFlashMode == 0 && flashMode == 2 &&
                        1 == get(MOTION_PHOTOS).mValue as Int) {
                        2
                    } else {
                        get(MOTION_PHOTOS).mValue as Int
                    }

                // The flag here is false, while a direct MOTION_PHOTOS set passes true.
                handleMotionPhoto(
                    get(MOTION_PHOTOS), motionPhotoNewState, false)
            }
        } else if (SELECTIVE_COLOR == key) {
            val selectiveColor = value as Boolean
            setting.setValue(selectiveColor)
            if (selectiveColor) {
                val hdr = get(HDR).mValue as Int
                if (1 == hdr) {
                    val hdrList = get(HDR).getSupportedValues(getCurrentCameraType())
                    if (hdrList.contains(2)) {
                        set(HDR, 2)
                    } else if (hdrList.contains(0)) {
                        set(HDR, 0)
                    }
                }
            }
        } else if (SELECTIVE_COLOR_THRESHOLD == key) {
            // selective color threshold is capped at 600
            var threshold: Int = value as Int
            // For example, 750 is stored as 600. There is no lower bound.
            if (threshold > 600) {
                threshold = 600
            }
            setting.setValue(threshold)
        } else if (FILE_FORMAT == key) {
            val fileFormat = value as Int
            setting.setValue(fileFormat)
            // Only a non-zero format realigns the aspect ratio to the picture size, and a size
            // with zero height is skipped.
            if (fileFormat != 0) {
                val pictureSize = get(PICTURE_SIZE).mValue as Size?
                if (pictureSize != null && pictureSize.height != 0) {
                    // keep the aspect ratio consistent with picture size
                    get(ASPECT_RATIO).setValueFromPersist(
                        PreviewSize.getSupportedAspectRatio(
                            pictureSize), false)
                }
            }
        } else if (PICTURE_SIZE_REAR == key) {
            val size = value as Size
            val rearCameraType: CameraType = getRearCameraType()
            // The size is persisted twice, under the plain key and scoped to the rear camera type,
            // before the in-memory value changes.
            setting.mPersistBehavior.performWrite(
                setting, size)
            setting.mPersistBehavior.performWrite(
                setting, size, rearCameraType)
            setting.setValue(size)
        } else if (PICTURE_SIZE_FRONT == key) {
            val size = value as Size
            val frontCameraType: CameraType = getFrontCameraType()
            // This is persisted the same way as the rear size, scoped to the front camera type.
            setting.mPersistBehavior.performWrite(
                setting, size)
            setting.mPersistBehavior.performWrite(
                setting, size, frontCameraType)
            setting.setValue(size)
        } else if (PICTURE_SIZE == key) {
            handlePictureSize(setting as Setting<Size>, value as Size)
        } else if (ASPECT_RATIO == key) {
            val aspectRatio = value as PreviewSize.AspectRatio
            val cameraType: CameraType = getCurrentCameraType()
            val cameraId = getCameraId(cameraType)
            var suppPhotoSizes: List<Size?> = getAllowedSupportedPictureSizesForAspect(aspectRatio)
            // If no picture size fits this aspect ratio while RAW is active, the format drops to
            // 0, the aspect and picture-size allowed values are rebuilt, and the list is read
            // again. If it is still empty, the aspect ratio is stored but the picture size does
            // not change.
            if (suppPhotoSizes.isEmpty()) {
                if (SettingsHelper.isFileFormatRaw()) {
                    // Leave RAW when it has no picture size for this aspect ratio
                    set(FILE_FORMAT, 0, false)
                    setupAspectRatioValues(cameraType)
                    setupPictureAllowedValues(false)
                    suppPhotoSizes = getAllowedSupportedPictureSizesForAspect(aspectRatio)
                }
            }
            setting.setValue(aspectRatio)

            var newPictureSize: Size? = null
            // This path runs only when the QCFA binning area is at least the current picture area
            // and neither high-MP remosaic nor high-res photo mode is on. It takes the first size,
            // in list order, whose area fits within the binning area. For example, with binning
            // 4000x3000 (12,000,000), 8000x6000 is skipped and 4000x3000 is taken. If none fits,
            // the picture size is left unchanged, and a null entry in the list throws on !!.
            if (SettingsHelper.isQcfaSupported(cameraId)
                && SizeUtility.getArea(SettingsHelper.getQcfaBinningSize(cameraId))
                >= SizeUtility.getArea(get(PICTURE_SIZE).mValue as Size?)
                && !SettingsHelper.isHighMPRemosaicFamilyMode()
                && !SettingsHelper.isHighResInPhotoModeEnabled()) {
                // pick the first size not larger than the qcfa binning size
                val qcfaSize: Size = SettingsHelper.getQcfaBinningSize(cameraId)
                for (supportedSize in suppPhotoSizes) {
                    if (SizeUtility.getArea(qcfaSize) >= (supportedSize!!.getWidth()
                            * supportedSize.getHeight())) {
                        newPictureSize = supportedSize
                        break
                    }
                }
            } else if (!suppPhotoSizes.isEmpty()) {
                // Without the QCFA path, the first allowed size for the aspect ratio is used.
                newPictureSize = suppPhotoSizes[0]
            }
            if (newPictureSize != null) {
                handlePictureSize(get(PICTURE_SIZE), newPictureSize)
                consistZoomBlendingWithMain(get(PICTURE_SIZE), cameraType, newPictureSize)
            }
        } else if (QUICK_DRAW == key) {
            val quickDraw = value as Boolean
            var success = false
            val context: Context = CameraApp.sInstance
            // Type 1 is tried before type 2. The stored value changes only when enabling reports
            // success.
            if (QuickLaunch.supports(context, 1)) {
                success = QuickLaunch.enable(context, 1,
                                             quickDraw)
            } else if (QuickLaunch.supports(context, 2)) {
                success = QuickLaunch.enable(context, 2,
                                             quickDraw)
            }

            if (success) {
                setting.setValue(quickDraw)
            }
        } else if (MOTION_PHOTOS == key) {
            handleMotionPhoto(setting as Setting<Int>, value as Int, true)
        } else if (MCF_AUTO_CAPTURE_SMILE == key) {
            val autoCaptureSmile = value as Int
            setting.setValue(autoCaptureSmile)
            if (1 == autoCaptureSmile) {
                // reset flash and HDR when smile auto capture is turned on
                if ((1 == get(FLASH).mValue as Int || 3 == get(FLASH).mValue as Int)
                    && get(FLASH).getSupportedValues(getCurrentCameraType()).contains(0)) {
                    set(FLASH, 0)
                }
                if (1 == get(HDR).mValue as Int
                    && get(HDR).getSupportedValues(getCurrentCameraType()).contains(0)) {
                    set(HDR, 0)
                }
            }
        } else if (MCF_AUTO_CAPTURE_GESTURE == key) {
            val autoCaptureGesture = value as Int
            setting.setValue(autoCaptureGesture)
            if (1 == autoCaptureGesture) {
                // reset flash and HDR when gesture auto capture is turned on
                if ((1 == get(FLASH).mValue as Int || 3 == get(FLASH).mValue as Int)
                    && get(FLASH).getSupportedValues(getCurrentCameraType()).contains(0)) {
                    set(FLASH, 0)
                }
                if (1 == get(HDR).mValue as Int
                    && get(HDR).getSupportedValues(getCurrentCameraType()).contains(0)) {
                    set(HDR, 0)
                }
            }
        } else if (AI_SCENE_DETECTION == key) {
            val enable = value as Boolean
            setting.setValue(enable)
            if (enable) {
                // Enabling turns on every adjustment type; disabling leaves them as they are.
                for (aiSceneAdjustmentType in AI_SCENE_ADJUSTMENT_TYPES) {
                    set(aiSceneAdjustmentType, true)
                }
            }
        } else if (QUICK_CAPTURE_CAMERA_FACING == key) {
            val camFacing = value as Int
            var success = false
            val context: Context = CameraApp.sInstance
            if (SettingsHelper.isQuickDrawCamFacingSupported()) {
                // The stored facing changes only when the secure write succeeds. Any exception
                // from the write counts as a failure and is logged.
                try {
                    success = try {
                        MotorolaSettings.Secure.putInt(context.contentResolver,
                            "quick_capture_default_camera", camFacing)
                    } catch (e: Exception) {
                        Log.e("MotorolaSettingsSecure", e.message, e)
                        false
                    }
                    if (!success) {
                        Log.e("QuickLaunch", "Cannot set quick_capture_default_camera to $camFacing")
                    }
                } catch (e: SecurityException) {
                    Log.e("QuickLaunch", "Cannot set quick_capture_default_camera to $camFacing", e)
                }
            }
            if (success) {
                setting.setValue(camFacing)
            }
        } else if (DUAL_SCREEN_PREVIEW_MODE == key) {
            val dualMode: Int = value as Int
            // Preview mode and animation exclude each other. A non-zero mode turns animation off,
            // and animation on resets the mode to 0, but only with a CLI display.
            if (dualMode != 0) {
                set(DUAL_SCREEN_ANIMATION, false)
            }
            setting.setValue(dualMode)
        } else if (DUAL_SCREEN_ANIMATION == key) {
            val dualAnimation: Boolean = value as Boolean
            if (SettingsHelper.hasCliDisplay() && dualAnimation) {
                set(DUAL_SCREEN_PREVIEW_MODE, 0)
            }
            setting.setValue(dualAnimation)
        } else if (HDR_FRONT == key || HDR_BACK == key || HDR == key) {
            set(key, value, false)
        } else if (MICROPHONE == key) {
            setting.setValue(value as Int)
            // Only 0 and 1 are mirrored to EXTERNAL_MICROPHONE; other values leave it as is.
            if (setting.mValue as Int == 1 || setting.mValue as Int == 0) {
                set(EXTERNAL_MICROPHONE, setting.mValue as Int)
            }
        } else if (AUTO_SMILE_CAPTURE == key) {
            val autoSmileCapture = value as Boolean
            // true maps to 2 and false to 0. The MCF value is forced to 0 unless both the current
            // mode and camera support auto capture. Both are written with setValue, so the flash
            // and HDR reset of the MCF_AUTO_CAPTURE_SMILE branch does not run.
            val mcfOnOffValue = if (autoSmileCapture) 2 else 0
            get(AUTO_SMILE_CAPTURE).setValue(autoSmileCapture)
            val autoCaptureSmileState: Int = if (SettingsHelper.isAutoCaptureSupportedByCurrentMode()
                && SettingsHelper.isAutoCaptureSupportedByCurrentCamera()
            ) mcfOnOffValue else 0
            get(MCF_AUTO_CAPTURE_SMILE).setValue(autoCaptureSmileState)
        } else if (GESTURE_CAPTURE == key) {
            val gestureCapture = value as Boolean
            // true maps to 2 and false to 0, forced to 0 when the current mode lacks gesture
            // capture. Written with setValue, so the flash and HDR reset does not run.
            val mcfOnOffValue = if (gestureCapture) 2 else 0
            get(GESTURE_CAPTURE).setValue(gestureCapture)
            val autoCaptureGestureState: Int = if (SettingsHelper.isGestureCaptureSupportedByCurrentMode()) mcfOnOffValue else 0
            get(MCF_AUTO_CAPTURE_GESTURE).setValue(autoCaptureGestureState)
        } else if (VIDEO_SIZE == key || VIDEO_SLOW_MO_SIZE == key) {
            handleVideoSize(setting as Setting<VideoFormat>, value as VideoFormat, false)
        } else if (VIDEO_ASPECT_RATIO == key || VIDEO_SLOW_MO_ASPECT_RATIO == key) {
            val aspectRatio = value as PreviewSize.AspectRatio
            // The slow-mo aspect ratio drives the slow-mo video size setting; the normal aspect
            // ratio drives the normal one.
            val videoSetting = getVideoSizeSetting(
                setting == get(VIDEO_SLOW_MO_ASPECT_RATIO))

            // change aspect requires change video format
            setting.setValue(aspectRatio)
            val supportedValues: List<VideoFormat> = videoSetting.getAllowedSupportedValues(getCurrentCameraType())
            var currentVideoFormat: VideoFormat = videoSetting.mValue as VideoFormat

            var tmpVideoFormat = currentVideoFormat
            val videoSizes = VideoHelper.ALLOWED_VIDEO_SIZES
            var currentVideoSize = currentVideoFormat.mVideoSize
            var currentVideoFrameRateUpper = currentVideoFormat.mVideoCaptureRate.upper
            var matched = false

            // same resolution, frame rate and aspect ratio first
            for (format in supportedValues) {
                val videoSize = format.mVideoSize
                val videoFrameRateUpper = format.mVideoCaptureRate.upper
                val aspectRatioOfSupportedSize = SizeUtility.getAspectRatio(videoSize)
                if (VideoHelper.isSameResolution(currentVideoSize, videoSize)
                    && currentVideoFrameRateUpper == videoFrameRateUpper
                    && SizeUtility.isSameAspectRatio(
                        aspectRatio.aspectRatio, aspectRatioOfSupportedSize)) {
                    tmpVideoFormat = format
                    matched = true
                    break
                }
            }

            // otherwise same resolution and aspect ratio at any frame rate
            if (!matched) {
                for (videoSize in supportedValues) {
                    val aspectRatioOfSupportedSize = SizeUtility.getAspectRatio(videoSize.mVideoSize)
                    if (VideoHelper.isSameResolution(currentVideoSize, videoSize.mVideoSize)
                        && SizeUtility.isSameAspectRatio(
                            aspectRatio.aspectRatio, aspectRatioOfSupportedSize)) {
                        tmpVideoFormat = videoSize
                        break
                    }
                }
            }
            currentVideoFormat = tmpVideoFormat
            handleVideoSize(videoSetting, currentVideoFormat, false)
        } else if (VIDEO_NIGHT_VISION == key) {
            handleVideoNightVision(setting as Setting<Int>, value as Int)
        } else if (VIDEO_RESOLUTION == key || VIDEO_SLOW_MO_RESOLUTION == key) {
            handleVideoResolution(setting as Setting<Size>, value as Size)
        } else if (VIDEO_FRAME_RATE == key || VIDEO_SLOW_MO_FRAME_RATE == key) {
            handleVideoFrameRate(setting as Setting<Int>, value as Int)
        } else if (VIDEO_STABILIZATION == key) {
            val videoStabilization = value as Int
            val videoStabilizationOld = setting.mValue as Int
            setting.setValueFromPersist(videoStabilization, false)
            // Leaving mode 2 resets zoom to BACK_MAIN's minimum real zoom and moves the physical
            // camera back to BACK_MAIN.
            if (videoStabilizationOld == 2 && videoStabilization != 2) {
                // change back to back main if turned Off IHC
                val previousCameraType = CameraType.BACK_MAIN
                ZoomHelper.updateZoomToSettings(
                    previousCameraType, ZoomHelper.getMinRealZoomX(previousCameraType))
                set(BACK_PHYSICAL_TYPE, previousCameraType)
            } else if (videoStabilization == 1) {
                val videoSize = get(VIDEO_SIZE).mValue as VideoFormat
                val videoSizes = get(VIDEO_SIZE).getAllowedSupportedValues(getCurrentCameraType()).toMutableList()
                // When the wide sensor is limited to 30 fps but zoom blending supports 60, the
                // candidate formats come from BACK_MAIN instead of the current camera.
                if (SettingsHelper.isSensorOnly30FpsAndZoomBlendingSupport60Fps(
                        CameraType.BACK_WIDE, false)) {
                    val backMainSupportedValues = get(VIDEO_SIZE).getAllowedSupportedValues(CameraType.BACK_MAIN)
                    videoSizes.clear()
                    videoSizes.addAll(backMainSupportedValues)
                }

                // check max resolution supported by vstab
                val maxResolutionVstab = getCameraCharacteristic(CustomKeyHelper.CONTROL_VSTAB_AVAILABLE_MAX_RESOLUTION_KEY)
                var targetVideoSize = videoSize.mVideoSize
                // The vstab limit applies only when the characteristic holds two non-zero entries.
                // For example, with a max of 1920x1080 and a current size of 3840x2160, the target
                // becomes 1920x1080, or else the first allowed size of the same aspect ratio whose
                // width is at most 1920.
                if (maxResolutionVstab != null && maxResolutionVstab.size == 2 && maxResolutionVstab[0] != 0 && maxResolutionVstab[1] != 0) {
                    if (videoSize.mVideoSize.width > maxResolutionVstab[0]
                        || videoSize.mVideoSize.height > maxResolutionVstab[1]) {
                        val maxSize = Size(maxResolutionVstab[0], maxResolutionVstab[1])
                        targetVideoSize = maxSize // fallback to maxSize

                        // otherwise take the first narrower size with the same aspect ratio
                        val allowedVideoSizes = VideoHelper.ALLOWED_VIDEO_SIZES
                        val validValues = get(VIDEO_SIZE).getAllowedSupportedValues(getCurrentCameraType()) as List<VideoFormat>
                        if (!(validValues as List<*>).contains(maxSize)) {
                            for (validValue in validValues) {
                                if (validValue.mVideoSize.width <= maxSize.width
                                    && SizeUtility.isSameAspectRatio(
                                        validValue.mVideoSize, videoSize.mVideoSize)) {
                                    targetVideoSize = validValue.mVideoSize
                                    break
                                }
                            }
                        }
                    }
                }

                // check max fps supported by vstab
                val maxFpsVstab = getCameraCharacteristic(CustomKeyHelper.CONTROL_VSTAB_AVAILABLE_MAX_FPS_KEY)
                var targetVideoFrameRate = videoSize.mVideoCaptureRate
                // When the current upper frame rate exceeds the vstab maximum, the first candidate
                // whose upper rate is 30 supplies the range. For example, 60 with a max of 30
                // becomes 30. With no such candidate, the rate is kept.
                if (maxFpsVstab != null && maxFpsVstab.toInt() != 0) {
                    if (videoSize.mVideoCaptureRate.upper.toInt() > maxFpsVstab.toInt()) {
                        for (format in videoSizes) {
                            if (format.mVideoCaptureRate.upper.toInt() == 30) {
                                targetVideoFrameRate = format.mVideoCaptureRate
                                break
                            }
                        }
                    }
                }
                var targetVideoFormat = VideoFormat(targetVideoSize, targetVideoFrameRate, false)
                targetVideoFormat.mIsHevcSupported = (SettingsHelper.isHevcSupported(
                    targetVideoFormat,
                    CameraType.BACK_MAIN))
                        || SettingsHelper.isHevcSupported(
                    targetVideoFormat, getCurrentCameraType())
                // If the built format is not a candidate, the first candidate with the same size
                // and an upper rate of 30 replaces it. Otherwise the built format is used.
                if (videoSizes.contains(targetVideoFormat).not()) {
                    for (format in videoSizes) {
                        if (format.mVideoSize == targetVideoSize
                            && format.mVideoCaptureRate.upper.toInt() == 30) {
                            // use a supported 30 fps format of that size instead
                            targetVideoFormat = format
                            break
                        }
                    }
                }
                targetVideoFormat.mIsHevcSupported = SettingsHelper.isHevcSupported(
                    targetVideoFormat, getCurrentCameraType())
                handleVideoSize(get(VIDEO_SIZE), targetVideoFormat, false)
            } else if (videoStabilization == 2) {
                // Mode 2 shows a 3000 ms toast and applies FHD 30 fps from BACK_WIDE if that
                // format exists. It moves to BACK_WIDE, turns off night vision and auto tracking,
                // and resets zoom to the wide minimum.
                val toastBuilder = ToastUIComponent.ToastFeatureBuilder(R.string.toast_vstab_ihc_on)
                toastBuilder.duration(3000)
                Notifier.sNotifier.postNotify(
                    Notifier.TYPE.SHOW_TOAST,
                    toastBuilder.build()
                )
                val videoSize = get(VIDEO_SIZE).getSupportedValues(CameraType.BACK_WIDE)
                    .stream().filter{ size: VideoFormat -> (size.mVideoSize == VideoFormat.FHD)
                            && (size.mVideoCaptureRate.upper.toInt() == 30)}.findFirst()
                if (videoSize.isPresent) {
                    handleVideoSize(get(VIDEO_SIZE), videoSize.get(), false)
                }
                if (CameraType.BACK_WIDE != get(BACK_PHYSICAL_TYPE).mValue) {
                    set(BACK_PHYSICAL_TYPE, CameraType.BACK_WIDE)
                }
                val vstabIHCTypeSetting = get(VSTAB_IHC_TYPE)
                // Orientation 0 or 180 gives IHC type 1, any other gives 0. The result also
                // becomes the setting's default.
                val ihcType = if (OrientationEvent.mCurrentOrientation == 0 || OrientationEvent.mCurrentOrientation == 180) {
                    1
                } else {
                    0
                }
                vstabIHCTypeSetting.mDefaultValue = ihcType
                vstabIHCTypeSetting.setValue(ihcType)
                val videoNightVisionSetting = get(VIDEO_NIGHT_VISION)
                val autoTrackSetting = get(AUTO_FOCUS_TRACKING)
                if (videoNightVisionSetting.mValue as Int == 1) {
                    handleVideoNightVision(videoNightVisionSetting, 0)
                }
                if (autoTrackSetting.mValue as Boolean) {
                    autoTrackSetting.setValue(false)
                }
                ZoomHelper.updateZoomToSettings(CameraType.BACK_WIDE, ZoomHelper.getMinRealZoomX(CameraType.BACK_WIDE))
            }
        } else if (CAPTURE_TAP_ANYWHERE == key) {
            val capTapAnywhere = value as Boolean
            setting.setValue(capTapAnywhere)
            // Tap-anywhere on sets capture action 0 and turns off focus tracking; off sets capture
            // action 1.
            val capAction = if (capTapAnywhere) 0 else 1
            set(CAPTURE_ACTION, capAction)
            if (capTapAnywhere) {
                set(AUTO_FOCUS_TRACKING, false)
            }
        } else if (SMART_COMPOSITION == key) {
            updateCompositionValue(value as Boolean, false)
        } else if (SUPER_SLOW_MOTION_ENABLE == key) {
            handleSuperSlowMotion(value as Boolean, true)
        } else if (GEO_LOCATION_EULA == key) {
            setting.setValue(value)
            // false forces location state off. true turns it on only when ALLOW is already true;
            // otherwise the state is untouched.
            if (!(value as Boolean)) {
                get(GEO_LOCATION_STATE).setValue(false)
            } else if (get(GEO_LOCATION_ALLOW).mValue as Boolean) {
                get(GEO_LOCATION_STATE).setValue(true)
            }
        } else if (HEVC == key) {
            val hevcEnable = value as Boolean
            setting.setValue(hevcEnable)
            val currentCameraType = getCurrentCameraType()
            var currentVideoFormat = get(VIDEO_SIZE).mValue as VideoFormat
            val supportedSize: List<Size?> = get(VIDEO_RESOLUTION).getAllowedSupportedValues(currentCameraType)
            if (hevcEnable) {
                // This runs only when the current format lacks HEVC and 4K is an allowed
                // resolution. It looks for a 4K-width format with the same aspect ratio and upper
                // rate; if there is none, the current format is re-applied. Disabling HEVC changes
                // only the HEVC value.
                if (!currentVideoFormat.mIsHevcSupported && supportedSize.contains(VideoFormat.UHD_4K)) {
                    val supportedValues: List<VideoFormat> = get(VIDEO_SIZE).getAllowedSupportedValues(currentCameraType)
                    for (format in supportedValues) {
                        if (format.mVideoSize.width == VideoFormat.UHD_4K.width) {
                            if (SizeUtility.isSameAspectRatio(format, currentVideoFormat)
                                && format.mVideoCaptureRate.upper == currentVideoFormat.mVideoCaptureRate.upper
                            ) {
                                currentVideoFormat = format
                                break
                            }
                        }
                    }
                    if (SettingsHelper.isFaceBeautyVideoMode()) {
                        val videoArea = SizeUtility.getArea(currentVideoFormat.mVideoSize)
                        val codecVideoArea = SizeUtility.getArea(SettingsHelper.getCodecVideoSize())
                        // In face beauty video mode, beauty is turned off when the chosen video
                        // area exceeds the codec video area.
                        if (videoArea > codecVideoArea) {
                            get(FACE_BEAUTY).setValue(0)
                        }
                    }
                    handleVideoSize(get(VIDEO_SIZE), currentVideoFormat, false)
                }
            }
        } else if (VIDEO_HDR10 == key) {
            val videoHDR10 = value as Boolean
            setting.setValue(videoHDR10)
            val videoSize = get(VIDEO_SIZE)
            // HDR10 on forces HEVC on. Stabilization becomes 0 when HDR10 with VSTB is
            // unsupported, or 1 when IHC is on. The initial format is chosen from the BACK_MAIN
            // list, and night vision is turned off.
            if (videoHDR10) {
                get(HEVC).setValueFromPersist(true, false)
                if (!SettingsHelper.isVideoHDR10OrHDR10PlusWithVSTBSupported()) {
                    get(VIDEO_STABILIZATION).setValueFromPersist(0, false)
                } else if (SettingsHelper.isVstabIhcOn()) {
                    get(VIDEO_STABILIZATION).setValueFromPersist(1, false)
                }
                val supportedSizes: List<VideoFormat> = videoSize.getSupportedValues(CameraType.BACK_MAIN)
                val newFormat: VideoFormat = getHDR10InitialVideoFormat(videoSize.mValue as VideoFormat, supportedSizes)
                handleVideoSize(videoSize, newFormat, true)
                if (SettingsHelper.isVideoNightVisionOn()) {
                    handleVideoNightVision(get(VIDEO_NIGHT_VISION), 0)
                }
            } else {
                // restore the persisted video size
                if (!SettingsHelper.isVideoNightVisionOn() && !SettingsHelper.isVstabIhcOn()) {
                    val formerFormat = videoSize.mPersistBehavior.mPersistedValue as VideoFormat?
                    if (formerFormat != null && formerFormat != VideoFormat.EMPTY) {
                        handleVideoSize(videoSize, formerFormat, true)
                    }
                }
            }
        } else if (AUTO_FOCUS_TRACKING == key) {
            val autoTrack = value as Boolean
            setting.setValue(autoTrack)
            // Auto tracking turns off HDR10, video portrait, night vision and tap-anywhere.
            // Turning tap-anywhere off does not touch tracking, so no loop follows.
            if (autoTrack) {
                set(VIDEO_HDR10, false)
                set(VIDEO_PORTRAIT, false)
                set(VIDEO_NIGHT_VISION, 0)
                set(CAPTURE_TAP_ANYWHERE, false)
                if (SettingsHelper.isVstabIhcOn()) {
                    // leave IHC stabilization
                    get(VIDEO_STABILIZATION).setValueFromPersist(1, false)
                }
                val size = get(VIDEO_RESOLUTION).mValue as Size?
                val fps = get(VIDEO_FRAME_RATE).mValue as Int
                // 4K or FHD at 30 fps is kept as is. Otherwise it picks, among the FHD formats on
                // BACK_MAIN with the same aspect ratio, those whose upper rate is 30 and lower
                // rate is not 30, and takes the one with the highest lower bound. For example,
                // [15,30] and [24,30] yield [24,30]. The fallback is FHD at FPS_DEFAULT, and the
                // result goes through the VIDEO_SIZE branch.
                if ((VideoFormat.UHD_4K_SIZES.contains(size) || VideoFormat.FHD_SIZES.contains(size))
                    && (fps == 30)) {
                    // do not need change video size
                } else {
                    // set to 1080P 30FPS
                    var newFormat: VideoFormat? = null
                    val availableFormats: List<VideoFormat> = get(VIDEO_SIZE).getSupportedValues(CameraType.BACK_MAIN)
                    for (format in availableFormats) {
                        if (VideoFormat.FHD_SIZES.contains(format.mVideoSize)
                            && SizeUtility.isSameAspectRatio(size, format.mVideoSize)) {
                            if ((format.mVideoCaptureRate.upper == 30)
                                && (format.mVideoCaptureRate.lower != 30)) {
                                if ((newFormat == null)
                                    || (format.mVideoCaptureRate.lower > newFormat.mVideoCaptureRate.lower)) {
                                    newFormat = format
                                }
                            }
                        }
                    }
                    if (newFormat == null) {
                        newFormat = VideoFormat(VideoFormat.FHD, VideoFormat.FPS_DEFAULT, false)
                    }
                    set(VIDEO_SIZE, newFormat!!)
                }
            }
        } else if (RTBOKEH_LEVEL == key) {
            val rtbokehLevel: Int = (value as Int)
            setting.setValue(rtbokehLevel)
            val isPortraitLensSupported = SettingsHelper.TRUE_BYTE
            // With a portrait lens, the level is also copied to the current focal segment's bokeh
            // key. If there is no such key, only this setting changes.
            if (JsonConfig.mDeviceConfigHolder.mPortraitLens) {
                val focalSegment = get(
                    PORTRAIT_LENS_FOCAL_SEGMENT).mValue as Int
                val bokehLevelKey = getPortraitLensBokehLevelKey(focalSegment)
                if (bokehLevelKey != null) {
                    get(bokehLevelKey).setValue(rtbokehLevel)
                }
            }
        } else if (PREVIEW_SIZE == key) {
            handlePreviewSize(setting as Setting<Size>, value as Size)
        } else if (PREVIEW_SIZE_DEBUG_ENABLE == key) {
            handlePreviewSizeDebug(setting as Setting<Boolean>, value as Boolean)
        } else {
            // Stored unchanged, with no dependent settings updated.
            setting.setValue(value)
        }
    }

}
