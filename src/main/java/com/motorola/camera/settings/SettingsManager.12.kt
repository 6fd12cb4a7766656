package com.motorola.camera.settings

import android.graphics.Rect
import android.hardware.camera2.params.MeteringRectangle
import android.os.SystemClock
import android.util.Log
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.PreviewSize
import com.motorola.camera.Util
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import com.motorola.camera.limitfunctionality.FeatureLimiter
import com.motorola.camera.utility.PortraitLensUtil
import com.motorola.camera.utility.SizeUtility
import com.motorola.camera.utility.ZoomHelper
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashSet

class SettingsManager {

    /**
     * INSTANCE is created when LazyLoader is first used, and the JVM initializes it exactly once.
     */
    class LazyLoader {
        companion object {
            @JvmField
            val INSTANCE = SettingsManager()
        }
    }

    companion object {
        @JvmField
        val FLASH: Key<Int>
        @JvmField
        val TORCH: Key<Int>
        @JvmField
        val HDR: Key<Int>
        @JvmField
        val ALWAYS_AWARE: Key<Int>
        @JvmField
        val VSTAB_IHC_TYPE: Key<Int>
        @JvmField
        val VIDEO_STABILIZATION: Key<Int>
        @JvmField
        val VIDEO_NIGHT_VISION: Key<Int>
        @JvmField
        val MICROPHONE: Key<Int>
        @JvmField
        val ROI: Key<Array<MeteringRectangle>>
        @JvmField
        val DTFE: Key<Boolean>
        @JvmField
        val TIMER: Key<Int>
        @JvmField
        val PICTURE_SIZE: Key<Size>
        @JvmField
        val PICTURE_SIZE_REAR: Key<Size>
        @JvmField
        val PICTURE_SIZE_FRONT: Key<Size>
        @JvmField
        val PICTURE_SIZE_CLI: Key<Size>
        @JvmField
        val PICTURE_SIZE_PREVIOUS: Key<Size>
        @JvmField
        val MCF_AUTO_CAPTURE_SMILE: Key<Int>
        @JvmField
        val MCF_AUTO_CAPTURE_GESTURE: Key<Int>
        @JvmField
        val MCF_COMPOSITION_CAPTURE: Key<Int>
        @JvmField
        val PHOTOS_APP_STABILIZATION: Key<Int>
        @JvmField
        val AI_SCENE_DETECTION: Key<Boolean>
        @JvmField
        val MCF_MEISHE_EFFECTS_MODE: Key<Boolean>
        @JvmField
        val DUAL_CAMERA_MODE: Key<Int>

        @JvmField
        val ASPECT_RATIO: Key<PreviewSize.AspectRatio>
        @JvmField
        val VIDEO_SIZE: Key<VideoFormat>
        @JvmField
        val ZOOM: Key<Float>
        @JvmField
        val ZOOM_CROP_REGION: Key<Rect>
        @JvmField
        val AUDIO_ZOOM_ENABLED: Key<Boolean>

        @JvmField
        val FACE_BEAUTY: Key<Int>

        @JvmField
        val FILE_FORMAT: Key<Int>
        @JvmField
        val SMART_COMPOSITION: Key<Boolean>
        @JvmField
        val FRONT_MIRROR: Key<Boolean>
        @JvmField
        val HIGH_RES_IN_PHOTO_MODE_ENABLED: Key<Boolean>
        @JvmField
        val SINGLE_BOKEH: Key<Int>
        @JvmField
        val PORTRAIT_LENS_FOCAL_SEGMENT: Key<Int>

        @JvmField
        val PANO_AUTO_END_SENSOR_MODE: Key<String>
        @JvmField
        val SMART_HIGH_RES: Key<Int>
        /**
         * This is written to ROI on each setup of modes 2 and 9.
         */
        @JvmField
        val DEFAULT_ROI_RECT: List<MeteringRectangle>
        /**
         * This is the fallback size when no size of the wanted ratio is found.
         */
        @JvmField
        val DEFAULT_SIZE: Size
        /**
         * This is written to ZOOM_CROP_REGION alongside a zoom of 1.0 in modes 2 and 9.
         */
        @JvmField
        val SCALAR_CROP_DEFAULT: Rect

        @JvmField
        val SINGLE_BOKEH_VALUES: List<Int>

        @JvmField
        val AUTO_ON_OFF: List<Int>
        @JvmField
        val ON_OFF: List<Int>
        @JvmField
        val OFF_LIST: List<Int>
        @JvmField
        val TRUE_FALSE: List<Boolean>
        @JvmField
        val FALSE_LIST: List<Boolean>
        @JvmField
        val AA_OCR_VALUES: List<Int>

        @JvmField
        val FILE_FORMATS: List<Int>

        /**
         * Applies the settings for a camera mode.
         *
         * @param mode                                 The mode for which settings are applied
         * @param restoreZoom                          true for restoring zoom value
         * @param shouldUpdateRatioToMatchCameraConfig true to pick a picture size with the aspect ratio
         * of the previous picture size
         * @param fromInit                             true to skip restoring the zoom value
         * @param isCli                                True, if in CLI mode
         */
        @JvmStatic
        fun setupForMode(
            mode: Int,
            restoreZoom: Boolean,
            shouldUpdateRatioToMatchCameraConfig: Boolean,
            fromInit: Boolean,
            isCli: Boolean
        ) {
            // This is used only for the KPI_DEBUG log at the end.
            val startUpTimeStamp = SystemClock.elapsedRealtime()

            //Reset enabled states to default
            get(HDR).mEnabled = true
            get(FLASH).mEnabled = true
            get(TORCH).mEnabled = false
            get(FACE_BEAUTY).mEnabled = SettingsHelper.isFaceBeautyAllowedMode(mode)
            get(TIMER).mEnabled = true
            get(VIDEO_STABILIZATION).mEnabled = false
            get(VSTAB_IHC_TYPE).mEnabled = false
            get(VIDEO_NIGHT_VISION).mEnabled = false
            get(MICROPHONE).mEnabled = false
            get(DUAL_CAMERA_MODE).mEnabled = true
            get(MCF_AUTO_CAPTURE_SMILE).mEnabled = true
            get(MCF_AUTO_CAPTURE_GESTURE).mEnabled = true
            get(MCF_COMPOSITION_CAPTURE).mEnabled = true
            // Every mode starts from the defaults above, so each case lists only what differs.
            // Modes not listed keep the defaults.
            when (mode) {
                0, 6, 12, 35 -> if (isCli) {
                    get(HDR).mEnabled = false
                    get(FLASH).mEnabled = false
                    get(TORCH).mEnabled = true
                }
                // Torch stays available except in 38 and 41. The microphone is offered except in
                // 13, 38, 41 and 44. Night vision is offered only in mode 1 on a back camera,
                // outside desktop and service mode. VSTAB_IHC_TYPE needs non-CLI video mode, while
                // VIDEO_STABILIZATION also allows CLI in video mode.
                1, 3, 13, 34, 36, 38, 41, 44 -> {
                    get(HDR).mEnabled = false
                    get(FLASH).mEnabled = false
                    get(TORCH).mEnabled = mode != 38 && mode != 41
                    get(TIMER).mEnabled = false

                    get(VIDEO_STABILIZATION).mEnabled = !FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_STABILIZATION) &&
                            !CameraApp.sInstance.mDesktopMode && (!isCli || SettingsHelper.isVideoMode())
                    get(VSTAB_IHC_TYPE).mEnabled = !FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_STABILIZATION) &&
                            !isCli && SettingsHelper.isVideoMode()
                    get(VIDEO_NIGHT_VISION).mEnabled = mode == 1 && isCurrentBackFacing()
                            && !CameraApp.sInstance.mDesktopMode && !SettingsHelper.isServiceMode()

                    get(PHOTOS_APP_STABILIZATION).mEnabled = !isCli && mode == 13
                    get(MICROPHONE).mEnabled = mode != 13 && mode != 38
                            && mode != 41 && mode != 44

                    get(MCF_AUTO_CAPTURE_SMILE).mEnabled = false
                    get(MCF_AUTO_CAPTURE_GESTURE).mEnabled = isCli && AppFeatures.LazyLoader.INSTANCE.supports(
                        AppFeatures.Feature.CLI_VIDEO_GESTURE
                    )
                    get(MCF_COMPOSITION_CAPTURE).mEnabled = false
                }
                2, 9, 19 -> {
                    get(HDR).mEnabled = false
                    get(FLASH).mEnabled = false
                    get(TIMER).mEnabled = false
                    get(MCF_AUTO_CAPTURE_SMILE).mEnabled = false
                    get(MCF_AUTO_CAPTURE_GESTURE).mEnabled = false
                    get(MCF_COMPOSITION_CAPTURE).mEnabled = false
                }
                4 -> {
                    get(HDR).mEnabled = false
                    get(MCF_AUTO_CAPTURE_SMILE).mEnabled = false
                    get(MCF_AUTO_CAPTURE_GESTURE).mEnabled = false
                    get(MCF_COMPOSITION_CAPTURE).mEnabled = false
                }
                16 -> get(TIMER).mEnabled = false
                24, 31 -> if (isCli) {
                    get(HDR).mEnabled = false
                    get(FLASH).mEnabled = false
                }
                29 -> {
                    if (isCli) {
                        get(FLASH).mEnabled = false
                        get(TORCH).mEnabled = true
                    }
                    get(HDR).mEnabled = false
                }
                // Here HDR is disabled only in CLI, while torch replaces flash in both cases.
                39, 40 -> {
                    if (isCli) {
                        get(HDR).mEnabled = false
                    }
                    get(FLASH).mEnabled = false
                    get(TORCH).mEnabled = true
                    get(VIDEO_STABILIZATION).mEnabled = false
                }
            }

            //Reset ROI, zoom and panorama sensor settings
            if (mode == 2 || mode == 9) {
                set(DTFE, false)
                set(ROI, DEFAULT_ROI_RECT.toTypedArray())
                set(ZOOM, 1.0f)
                set(ZOOM_CROP_REGION, SCALAR_CROP_DEFAULT)
                // The panorama auto-end mode depends on whether a gyroscope is present.
                if (Util.hasGyroSensor())
                    set(PANO_AUTO_END_SENSOR_MODE, "GyroScope")
                else
                    set(PANO_AUTO_END_SENSOR_MODE, "Off")
            }

            //Always Aware settings
            val always = get(ALWAYS_AWARE)
            // `and` does not short-circuit, so isDualCameraMode and isFeatureLimited run even when
            // the stored value is 0. The cast throws if ALWAYS_AWARE does not hold an Int. A
            // stored 0 means AA_OCR_VALUES is not offered.
            val supportsAlwaysAware = (always.mValue as Int != 0) and SettingsHelper.isDualCameraMode(0) and
                    !FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.ALWAYS_AWARE)
            always.setAllowedValues(if (supportsAlwaysAware) AA_OCR_VALUES else null)
            val allowedAlwaysAwareValues = always.getAllowedSupportedValues(getCurrentCameraType())
            // A value outside the allowed list falls back to 0 through setValueFromPersist, not
            // set().
            if (!allowedAlwaysAwareValues.contains(always.mValue)) {
                always.setValueFromPersist(0, false)
            }

            //HiRes
            val supportsHiResInPhotoModeFeature = SettingsHelper.isHighResInPhotoModeAllowed()
            val smartHighRes = get(SMART_HIGH_RES)
            // With the feature off, only 0 is allowed, and HIGH_RES_IN_PHOTO_MODE_ENABLED is
            // forced false.
            setAllowedValues(SMART_HIGH_RES, if (supportsHiResInPhotoModeFeature) ON_OFF else Collections.singletonList(0))
            if (!supportsHiResInPhotoModeFeature) {
                set(HIGH_RES_IN_PHOTO_MODE_ENABLED, false)
            }
            // The stored value is re-read so it is checked against the allowed list just set, with
            // 0 as the fallback.
            smartHighRes.mPersistBehavior.performRead(smartHighRes)
            val smartHighResValue = smartHighRes.mValue as Int
            val allowedValuesSmartHighRes = smartHighRes.getAllowedSupportedValues(getCurrentCameraType())
            // !! throws if getAllowedSupportedValues returns null; the same holds for the other !!
            // checks below.
            if (allowedValuesSmartHighRes!!.contains(smartHighResValue)) {
                smartHighRes.setValueFromPersist(smartHighResValue, false)
            } else {
                smartHighRes.setValueFromPersist(0, false)
            }

            //File Format
            setAllowedValues(FILE_FORMAT, if (SettingsHelper.isFileFormatSupportedByCurrentMode()) FILE_FORMATS else Collections.singletonList(0))
            val fileFormat = get(FILE_FORMAT)
            fileFormat.mPersistBehavior.performRead(fileFormat)
            val fileFormatValue = fileFormat.mValue as Int
            val allowedFileFormatValues = fileFormat.getAllowedSupportedValues(getCurrentCameraType())
            // A valid stored format goes through set(). An invalid one falls back to 0 only if 0
            // is allowed; otherwise the read value stays.
            if (allowedFileFormatValues!!.contains(fileFormatValue)) {
                set(FILE_FORMAT, fileFormatValue)
            } else {
                if (allowedFileFormatValues.contains(0)) {
                    fileFormat.setValueFromPersist(0, false)
                }
            }

            val pictureSize = get(PICTURE_SIZE)
            // This is read before any branch below changes PICTURE_SIZE, so it is the size from
            // before this setup. The ratio checks compare previewRatio against it.
            val oldPictureConfig = pictureSize.mPersistBehavior.mPersistedValue as Size?
            val previewRatio = PreviewSize(get(PICTURE_SIZE_PREVIOUS).mValue)
            val currentCameraType = getCurrentCameraType()

            // mPictureSizeSettingsMap records which camera type each per-facing picture-size key
            // belongs to. The loop near the end relies on it. REAR follows the current camera only
            // when that camera is back-facing and the key has sizes for it; otherwise it is pinned
            // to ZOOM_BLENDING or BACK_MAIN.
            if (SettingsHelper.isCurrentBackCamera() && !get(PICTURE_SIZE_REAR).getSupportedValues(currentCameraType).isEmpty()) {
                LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_REAR] = currentCameraType
            } else if (hasBackCamera()) {
                if (SettingsHelper.isHighMpRemosaicModeSupported()) {
                    LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_REAR] =
                        if (hasBackZoomBlendingCamera()) CameraType.ZOOM_BLENDING else CameraType.BACK_MAIN
                } else if (SettingsHelper.isQcfaUpscaleOnlyBothInSatAndBackMain() && hasBackZoomBlendingCamera()) {
                    LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_REAR] = CameraType.ZOOM_BLENDING
                } else {
                    LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_REAR] = CameraType.BACK_MAIN
                }
            }
            // The CLI key is remapped only while a CLI camera type is current; otherwise its
            // previous mapping stays.
            if (isCliCameraType(currentCameraType)) {
                LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_CLI] = currentCameraType
            }
            // FRONT follows the current camera only when that is FRONT_WIDE; every other case maps
            // it to FRONT_MAIN, including when a back camera is current.
            LazyLoader.INSTANCE.mPictureSizeSettingsMap[PICTURE_SIZE_FRONT] =
                if (currentCameraType == CameraType.FRONT_WIDE) currentCameraType else CameraType.FRONT_MAIN

            // true if the picture size was applied without going through set()
            val resetPictureSize: Boolean
            // Non-standard-ratio, non-raw modes take the branches below. Standard-ratio and raw
            // modes fall through to the final else, which offers a single standard-ratio size.
            if (!SettingsHelper.isStandardAspectRatioMode(isCli) && !SettingsHelper.isFileFormatRaw()) {
                if (SettingsHelper.isHDWideScreenAspectRatioMode(isCli)) {
                    resetPictureSize = true
                    // Only one size is offered: the widest HD-widescreen size. A strict width
                    // comparison keeps the first of several equal-width sizes. If none matches,
                    // DEFAULT_SIZE is used.
                    var maxWideSize: Size = DEFAULT_SIZE
                    val setting = get(PICTURE_SIZE)
                    val validSizeList = ArrayList(setting.getSupportedValues(currentCameraType))
                    val tempSet: MutableSet<Size>
                    tempSet = LinkedHashSet()
                    // On QCFA cameras, sizes larger in area than the binning size are dropped
                    // first. A binning size of 4000x3000 (12,000,000) drops 8000x6000
                    // (48,000,000).
                    if (SettingsHelper.isQcfaSupportedByCurrentCamera()) {
                        val binningSize = SettingsHelper.getQcfaBinningSize(getCameraId(currentCameraType))
                        for (size in validSizeList) {
                            if (SizeUtility.getArea(binningSize) >= SizeUtility.getArea(size)) {
                                tempSet.add(size)
                            }
                        }
                        validSizeList.retainAll(tempSet)
                        // It is emptied so that it ends up holding only the chosen size.
                        tempSet.clear()
                    }
                    for (size in validSizeList) {
                        if (PreviewSize.isAspectRatio(PreviewSize(size), PreviewSize.AspectRatio.HD_WIDESCREEN)) {
                            if (size.width > maxWideSize.width) {
                                maxWideSize = size
                            }
                        }
                    }
                    tempSet.add(maxWideSize)
                    // In every branch, PICTURE_SIZE's allowed values are narrowed after
                    // setupPictureAllowedValues, so the narrowed list is the last one written
                    // here.
                    setupPictureAllowedValues(isCli)

                    setAllowedValues(PICTURE_SIZE, ArrayList(tempSet))
                    get(PICTURE_SIZE).setValueFromPersist(maxWideSize, false)
                    get(ASPECT_RATIO).setValueFromPersist(PreviewSize.AspectRatio.HD_WIDESCREEN, false)
                } else if (SettingsHelper.shouldLimitNightSize()) {
                    resetPictureSize = true
                    val setting = get(PICTURE_SIZE)
                    val allowedSizes = LinkedHashSet<Size>()
                    val list = setting.getSupportedValues(currentCameraType)
                    val limit = SettingsHelper.getMaxAllowedNightSize()
                    var isStandardSizeFound = false
                    // The flag latches. Sizes under the limit are skipped until the first
                    // standard-ratio one is seen; from then on, every later size under the limit
                    // is kept, whatever its ratio. With supported sizes [A 16:9, B 4:3, C 1:1] all
                    // under the limit, the allowed set is {B, C}. The order of the supported list
                    // therefore decides the result.
                    for (size in list) {
                        if (SizeUtility.getArea(size) <= limit) {
                            if (PreviewSize.isAspectRatio(PreviewSize(size), PreviewSize.AspectRatio.STANDARD)) {
                                isStandardSizeFound = true
                            }
                            if (isStandardSizeFound) {
                                allowedSizes.add(size)
                            }
                        }
                    }
                    setupPictureAllowedValues(isCli)

                    setAllowedValues(PICTURE_SIZE, ArrayList(allowedSizes))
                    // A persisted size is kept only if it passed the night filter; otherwise
                    // getLimitedNightSize picks from the same allowed set.
                    val size = pictureSize.mPersistBehavior.mPersistedValue as Size?
                    if (size != null && allowedSizes.contains(size)) {
                        get(PICTURE_SIZE).setValueFromPersist(size, false)
                    } else {
                        val limitedSize = SettingsHelper.getLimitedNightSize(ArrayList(allowedSizes))
                        get(PICTURE_SIZE).setValueFromPersist(limitedSize, false)
                    }
                } else if (SettingsHelper.shouldLimitPortraitSize()) {
                    resetPictureSize = true
                    val setting = get(PICTURE_SIZE)
                    val allowedSizes = LinkedHashSet<Size>()
                    val list = setting.getSupportedValues(currentCameraType)
                    val limit = SettingsHelper.getMaxAllowedPortraitSize()
                    //add square to available Picture Sizes
                    val isSquareSizeEnabled = SettingsHelper.isSquareRatioSupported(currentCameraType)
                    val secPictureWidth = AppFeatures.LazyLoader.INSTANCE.getValue(
                        AppFeatures.Feature.SEC_PORTRAIT_PHOTO_SIZE_WIDTH,
                        0
                    ).toInt()
                    var squareSize: Size? = null
                    // A configured width of 0, the default passed above, leaves squareSize null,
                    // and then the square rule adds nothing.
                    if (secPictureWidth > 0) {
                        squareSize = PictureSizeHelper.getPictureSize(
                            list,
                            secPictureWidth,
                            PreviewSize.AspectRatio.STANDARD
                        )
                    }
                    var isStandardSizeFound = false
                    // This uses the same latch as the night branch. In addition, a square size
                    // under the limit is kept even before any standard size is seen, but only when
                    // square ratio is supported and its side equals squareSize's height. A
                    // squareSize of 4000x3000 admits a 3000x3000 square.
                    for (size in list) {
                        if (SizeUtility.getArea(size) <= limit) {
                            val isSquareSize = isSquareSizeEnabled && PreviewSize.isAspectRatio(
                                PreviewSize(size), PreviewSize.AspectRatio.SQUARE
                            ) && squareSize != null &&
                                    squareSize.height == size.width
                            if (PreviewSize.isAspectRatio(PreviewSize(size), PreviewSize.AspectRatio.STANDARD)) {
                                isStandardSizeFound = true
                            }
                            if (isStandardSizeFound || isSquareSize) {
                                allowedSizes.add(size)
                            }
                        }
                    }
                    setupPictureAllowedValues(isCli)

                    setAllowedValues(PICTURE_SIZE, ArrayList(allowedSizes))
                    // A persisted size is kept only if it passed the portrait filter; otherwise
                    // getLimitedPortraitSize picks from the allowed set.
                    val size = pictureSize.mPersistBehavior.mPersistedValue as Size?
                    if (size != null && allowedSizes.contains(size)) {
                        set(PICTURE_SIZE, size)
                    } else {
                        val limitedSize = SettingsHelper.getLimitedPortraitSize(ArrayList(allowedSizes))
                        set(PICTURE_SIZE, limitedSize)
                    }
                } else if (SettingsHelper.shouldHideHighResolution(currentCameraType)) {
                    // Sizes at or under the binning area are offered. Because resetPictureSize is
                    // false, the chosen size also goes through consistZoomBlendingWithMain.
                    resetPictureSize = false
                    val setting = get(PICTURE_SIZE)
                    val removeSet = LinkedHashSet<Size>()
                    val binningSize = SettingsHelper.getQcfaBinningSize(getCameraId(currentCameraType))
                    for (size in setting.getSupportedValues(currentCameraType)) {
                        if (SizeUtility.getArea(binningSize) >= SizeUtility.getArea(size)) {
                            removeSet.add(size)
                        }
                    }
                    setupPictureAllowedValues(isCli)

                    setAllowedValues(PICTURE_SIZE, ArrayList(removeSet))
                    // If possible, retrieve the previously persisted size
                    var size = pictureSize.mPersistBehavior.mPersistedValue as Size?
                    if (shouldUpdateRatioToMatchCameraConfig && previewRatio.max != 0) {
                        // A previewRatio whose max is 0 skips matching. Otherwise, when the old
                        // size is invalid or has another ratio, a size with previewRatio's ratio
                        // replaces the persisted one.
                        if (!SizeUtility.isSizeValid(oldPictureConfig) || !previewRatio.isSameAspectRatio(
                                PreviewSize(oldPictureConfig)
                            )
                        ) {
                            val targetSize = getSameRatioSize(currentCameraType, previewRatio, false)
                            if (targetSize != null) {
                                size = Size(targetSize.width, targetSize.height)
                            }
                        }
                    }
                    // A size outside the allowed set is still applied, or swapped for a same-ratio
                    // size, when split picture sizes are supported. Otherwise the binning size and
                    // its ratio are forced.
                    if (size == null || !removeSet.contains(size)) {
                        if (SizeUtility.isSizeValid(size) && SettingsHelper.isSplitPictureSizeSupported(
                                getCurrentCameraType()
                            )
                        ) {
                            val targetSize = size?.let {
                                getSameRatioSize(currentCameraType, PreviewSize(it), false)
                            }
                            if (targetSize != null) {
                                setting.setValueFromPersist(
                                    Size(targetSize.width, targetSize.height),
                                    false
                                )
                            } else {
                                setting.setValueFromPersist(size, false)
                            }
                        } else {
                            // If not, enforce application and ensure the correct Aspect Ratio is chosen if possible
                            setting.setValueFromPersist(binningSize, false)
                            get(ASPECT_RATIO).setValueFromPersist(
                                PreviewSize.getSupportedAspectRatio(binningSize), false
                            )
                        }
                    } else {
                        set(PICTURE_SIZE, size)
                    }
                } else if (SettingsHelper.isHighMPRemosaicFamilyMode() || SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
                    resetPictureSize = true
                    val setting = get(PICTURE_SIZE)
                    val removeSet = LinkedHashSet<Size>()
                    // Only high resolution sizes are offered
                    if (SettingsHelper.isHighResInPhotoModeSupported()) {
                        // When high-res in photo mode is supported, the offered sizes come from
                        // getHighResolutionSizes rather than from the supported list.
                        for (size in SettingsHelper.getHighResolutionSizes(getCameraId(currentCameraType))) {
                            removeSet.add(size)
                        }
                    } else {
                        // Sizes larger than the binning size
                        val binningSize = SettingsHelper.getQcfaBinningSize(getCameraId(currentCameraType))
                        for (size in setting.getSupportedValues(currentCameraType)) {
                            // The comparison is strict: a size equal in area to the binning size
                            // is not offered here.
                            if (SizeUtility.getArea(size) > SizeUtility.getArea(binningSize)) {
                                removeSet.add(size)
                            }
                        }
                    }
                    setupPictureAllowedValues(isCli)
                    setAllowedValues(PICTURE_SIZE, ArrayList(removeSet))
                    // If possible, retrieve the previously persisted size
                    var size = pictureSize.mPersistBehavior.mPersistedValue as Size?
                    if (shouldUpdateRatioToMatchCameraConfig && previewRatio.max != 0) {
                        // Unlike the hide-high-resolution branch, a persisted size outside the
                        // high-resolution set also triggers ratio matching, not only a changed or
                        // invalid previous size.
                        if (!SizeUtility.isSizeValid(oldPictureConfig) || !previewRatio.isSameAspectRatio(
                                PreviewSize(oldPictureConfig)
                            ) || !removeSet.contains(size)
                        ) {
                            val targetSize = getSameRatioSize(currentCameraType, previewRatio, false)
                            if (targetSize != null) {
                                size = Size(targetSize.width, targetSize.height)
                            }
                        }
                    }
                    if (size == null || !removeSet.contains(size)) {
                        if (SizeUtility.isSizeValid(size) && SettingsHelper.isSplitPictureSizeSupported(
                                getCurrentCameraType()
                            )
                        ) {
                            val targetSize = size?.let {
                                getSameRatioSize(currentCameraType, PreviewSize(it), false)
                            }
                            if (targetSize != null) {
                                setting.setValueFromPersist(
                                    Size(targetSize.width, targetSize.height),
                                    false
                                )
                            } else {
                                setting.setValueFromPersist(size, false)
                            }
                        } else {
                            // If not, enforce application and ensure the correct Aspect Ratio is chosen if possible
                            val maxSize = getMaxHighResolution(getCurrentCameraId())
                            val maxSizeIn60xMode = Size(maxSize.width, maxSize.height)
                            setting.setValueFromPersist(maxSizeIn60xMode, false)
                            get(ASPECT_RATIO).setValueFromPersist(
                                PreviewSize.getSupportedAspectRatio(
                                    maxSizeIn60xMode
                                ), false
                            )
                        }
                    } else {
                        set(PICTURE_SIZE, size)
                    }
                } else if (shouldUpdateRatioToMatchCameraConfig && previewRatio.max != 0 && (!SizeUtility.isSizeValid(
                        oldPictureConfig
                    ) || !previewRatio.isSameAspectRatio(PreviewSize(oldPictureConfig)))
                    && (!isCli || !SettingsHelper.isCodecVideoMode())
                ) {
                    // This branch is reached when the previous size is invalid or has another
                    // ratio, and the case is not CLI codec video. If no size with previewRatio's
                    // ratio exists, getMaxResolution is used instead.
                    resetPictureSize = false
                    setupPictureAllowedValues(isCli)
                    // The upscale flag is true only for back-facing cameras that are QCFA
                    // upscale-only.
                    var targetSize = getSameRatioSize(
                        currentCameraType,
                        previewRatio,
                        SettingsHelper.isQcfaUpscaleOnly(currentCameraType) && isCurrentBackFacing()
                    )
                    if (targetSize == null) {
                        targetSize = getMaxResolution(currentCameraType)
                    }
                    set(PICTURE_SIZE, Size(targetSize.width, targetSize.height))
                } else if (isCli) {
                    resetPictureSize = true
                    setupPictureAllowedValues(true)
                    // When this branch finishes, PICTURE_SIZE takes the CLI key's value.
                    val setting = get(PICTURE_SIZE_CLI)
                    // The CLI size is stored per camera type and loaded for the current one, using
                    // the setting's default when nothing is stored.
                    var value = setting.mPersistBehavior.load(setting, currentCameraType,
                        setting.mDefaultValue as Size) as Size?
                    val size = PreviewSize(value)
                    if (PreviewSize.isValid(size)) {
                        // A same-ratio size replaces the stored one only if it is in the allowed
                        // values. Otherwise the stored value goes on to the check below.
                        val candidate = getSameRatioSize(currentCameraType, size, true)
                        if (PreviewSize.isValid(candidate)) {
                            val temp = candidate!!.toSize()
                            if (setting.getAllowedSupportedValues(currentCameraType)!!.contains(temp)) {
                                setting.setValueFromPersist(temp, false)
                                value = temp
                            }
                        }
                    }
                    // In codec video mode, the stored CLI size is always replaced by the selection
                    // below, even when it is valid and allowed.
                    if (!PreviewSize.isValid(PreviewSize(value)) ||
                        !setting.getAllowedSupportedValues(currentCameraType)!!.contains(value) ||
                        SettingsHelper.isCodecVideoMode()
                    ) {

                        val sizes = getJpegPictureSizes(currentCameraType)
                        var largestCliSize: Size? = null

                        // The first match wins, in the order getJpegPictureSizes returns. Codec
                        // video takes HD widescreen when the camera supports it for CLI, otherwise
                        // the CLI video ratio. Outside codec video, a square size wins even if it
                        // comes after a CLI photo size; the first CLI photo size is only a
                        // fallback.
                        for (videoSize in sizes) {
                            if (SettingsHelper.isCodecVideoMode()) {
                                if (PreviewSize.isTrueAspectRatio(videoSize,
                                        if (SettingsHelper.isCliHdWidescreenAspectRatioSupported(currentCameraType))
                                            PreviewSize.AspectRatio.HD_WIDESCREEN
                                        else
                                            PreviewSize.AspectRatio.CLI_VIDEO
                                    )
                                ) {
                                    largestCliSize = videoSize
                                    break
                                }
                            } else {
                                //Try selecting square 1:1
                                if (PreviewSize.isTrueAspectRatio(
                                        videoSize,
                                        PreviewSize.AspectRatio.SQUARE
                                    )
                                ) {
                                    largestCliSize = videoSize
                                    break
                                } else if (largestCliSize == null
                                    && (PreviewSize.isTrueAspectRatio(videoSize, PreviewSize.AspectRatio.CLI_PHOTO)
                                            || PreviewSize.isTrueAspectRatio(videoSize, PreviewSize.AspectRatio.CLI_PHOTO_ALT))
                                ) {
                                    // Otherwise, keep the first CLI photo size
                                    largestCliSize = videoSize
                                }
                            }
                        }
                        if (SizeUtility.isSizeValid(largestCliSize)) {
                            setting.setValueFromPersist(largestCliSize, false)
                        } else {
                            // There is no further fallback: with no matching JPEG size, mode setup
                            // aborts here.
                            throw RuntimeException("No suitable cli picture size found!")
                        }
                    }
                    get(PICTURE_SIZE).setValueFromPersist(setting.mValue, false)
                } else {
                    resetPictureSize = false
                    setupPictureAllowedValues(false)
                    val cameraId = getCameraId(currentCameraType)
                    val setting = get(PICTURE_SIZE)
                    // The persisted size is checked against the camera's supported values, not the
                    // allowed list.
                    val allowedValues = setting.getSupportedValues(currentCameraType)
                    setting.mPersistBehavior.performRead(setting)
                    val size = pictureSize.mPersistBehavior.mPersistedValue as Size?

                    if (size != null && allowedValues != null && allowedValues.contains(size)) {
                        set(PICTURE_SIZE, size)
                    } else {
                        val maxSize: PreviewSize
                        // The QCFA fallback uses high-resolution sizes only in remosaic or
                        // knife-switch high-res modes; otherwise it uses the largest binning size.
                        if (SettingsHelper.isQcfaSupportedByCurrentCamera()) {
                            maxSize = if (SettingsHelper.isHighMPRemosaicFamilyMode() || SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) getMaxHighResolution(
                                cameraId
                            ) else getMaxResolutionForBinning(currentCameraType)
                        } else {
                            maxSize = getMaxResolution(currentCameraType)
                        }
                        set(PICTURE_SIZE, Size(maxSize.width, maxSize.height))
                    }
                }
            } else {
                resetPictureSize = true
                var maxSize = DEFAULT_SIZE
                val removeSet = LinkedHashSet<Size>()
                val setting = get(PICTURE_SIZE)
                val validSizeList = ArrayList(setting.getSupportedValues(currentCameraType))
                //Limit to binning sizes for pro photo, cinemagraph, doc scan and portrait lens modes
                val qcfaSupported = SettingsHelper.isQcfaSupportedByCurrentCamera()
                // These four modes are limited to sizes no larger in area than the binning size.
                if (qcfaSupported && (
                            SettingsHelper.isProPhotoMode() ||
                            SettingsHelper.isCinemagraphMode() ||
                            SettingsHelper.isDocScanMode() ||
                            SettingsHelper.isPortraitLensMode())
                ) {
                    val rawSize = SettingsHelper.getQcfaBinningSize(getCameraId(currentCameraType))
                    for (size in validSizeList) {
                        if (SizeUtility.getArea(rawSize) >= SizeUtility.getArea(size)) {
                            removeSet.add(size)
                        }
                    }
                    validSizeList.retainAll(removeSet)
                    removeSet.clear()
                }
                if (SettingsHelper.shouldLimitPortraitSize()) {
                    maxSize = SettingsHelper.getLimitedPortraitSize(validSizeList)
                } else if (SettingsHelper.shouldLimitNightSize()) {
                    maxSize = SettingsHelper.getLimitedNightSize(validSizeList)
                } else {
                    // This picks the widest standard-ratio size; DEFAULT_SIZE stays if none
                    // exists.
                    for (size in validSizeList) {
                        if (PreviewSize.isAspectRatio(PreviewSize(size), PreviewSize.AspectRatio.STANDARD)) {
                            if (size.width > maxSize.width) {
                                maxSize = size
                            }
                        }
                    }
                }
                // Only this one size is allowed, and the aspect ratio is forced to STANDARD to
                // match.
                removeSet.add(maxSize)
                setupPictureAllowedValues(isCli)

                setAllowedValues(PICTURE_SIZE, ArrayList(removeSet))
                setting.setValueFromPersist(maxSize, false)
                get(ASPECT_RATIO).setValueFromPersist(PreviewSize.AspectRatio.STANDARD, false)
            }
            val pictureSizeValue = get(PICTURE_SIZE).mValue

            // Only the branches that left resetPictureSize false get the zoom-blending sync.
            if (!resetPictureSize) {
                // Keep the zoom-blending picture size consistent with the main picture size.
                consistZoomBlendingWithMain(get(PICTURE_SIZE), currentCameraType, pictureSizeValue)
            }

            // The key mapped to the current camera type copies PICTURE_SIZE's allowed list and
            // value. It goes through set() or not, matching how PICTURE_SIZE was applied. Keys
            // mapped to other camera types keep their persisted size if that camera supports it;
            // otherwise they get that camera's largest size. PICTURE_SIZE_CLI is skipped because
            // the CLI branch already fed PICTURE_SIZE from it.
            for ((key, value) in LazyLoader.INSTANCE.mPictureSizeSettingsMap) {
                if (PICTURE_SIZE_CLI == key) {
                    continue
                } else if (value == currentCameraType) {
                    setAllowedValues(key, ArrayList(get(PICTURE_SIZE).allowedValues))
                    if (resetPictureSize) {
                        get(key).setValueFromPersist(pictureSizeValue, false)
                    } else {
                        set(key, pictureSizeValue)
                    }
                } else {
                    val allowedValues = get(key).getSupportedValues(value)
                    val persistedSize = get(key).mPersistBehavior.mPersistedValue as Size?
                    if (persistedSize != null &&
                        allowedValues != null &&
                        allowedValues.contains(persistedSize)
                    ) {
                        set(key, persistedSize)
                    } else {
                        val cameraId = getCameraId(value)
                        val maxSize: PreviewSize
                        if (SettingsHelper.isQcfaSupported(cameraId)) {
                            maxSize = if (SettingsHelper.isHighMPRemosaicFamilyMode() || SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) getMaxHighResolution(
                                cameraId
                            ) else getMaxResolutionForBinning(value)
                        } else {
                            maxSize = getMaxResolution(value)
                        }
                        set(key, Size(maxSize.width, maxSize.height))
                    }
                }
            }

            // Set the snapshot size if codec video.
            if (!isCli && SettingsHelper.isCodecVideoMode()) {
                // This runs after the per-camera loop, so the locked snapshot size reaches
                // PICTURE_SIZE only. Face beauty video derives it from VIDEO_SIZE instead of the
                // codec size.
                val videoSize = SettingsHelper.getCodecVideoSize()
                val snapshotSize = VideoHelper.getSnapshotSize(
                    if (SettingsHelper.isFaceBeautyVideoMode())
                        get(VIDEO_SIZE).mValue.mVideoSize
                    else
                        videoSize, currentCameraType
                )
                setLocked(PICTURE_SIZE, true, snapshotSize)
            }

            // Back-facing, QCFA upscale-only on back main and not in macro needs a reopen when the
            // size changes; every other case uses a restart.
            if (isCurrentBackFacing() && SettingsHelper.isQcfaUpscaleOnlyInBackMain() && !SettingsHelper.isCurrentBackMacroMode()) {
                get(PICTURE_SIZE).mUpdateType = Setting.UpdateType.PARAM_AND_REOPEN
            } else {
                get(PICTURE_SIZE).mUpdateType = Setting.UpdateType.PARAM_AND_RESTART
            }

            val frontMirror = get(FRONT_MIRROR)
            frontMirror.setAllowedValues(TRUE_FALSE)
            // Dual capture takes precedence over raw. Both force a fixed value and lock it without
            // reading the stored one.
            if (SettingsHelper.isDualCaptureMode()) {
                frontMirror.setValueFromPersist(true, false)
                setLocked(FRONT_MIRROR, true)
            } else if (SettingsHelper.isFileFormatRaw()) {
                frontMirror.setValueFromPersist(false, false)
                setLocked(FRONT_MIRROR, true)
            } else {
                // The default is set before performRead, so the read sees the build-dependent
                // default.
                if (com.motorola.camera.shared.Util.isPrcBuild()) {
                    frontMirror.mDefaultValue = true
                } else {
                    frontMirror.mDefaultValue = false
                }
                frontMirror.mPersistBehavior.performRead(frontMirror)
                setLocked(FRONT_MIRROR, false)
            }

            val isSingleCameraBokehSupported = SettingsHelper.isSingleCameraBokehSupported(isCli)
            // SINGLE_BOKEH is set to 0 on every setup; a stored choice is not restored here.
            setAllowedValues(
                SINGLE_BOKEH,
                if (isSingleCameraBokehSupported) SINGLE_BOKEH_VALUES else Collections.singletonList(0)
            )
            set(SINGLE_BOKEH, 0)

            //Mic
            val micSetting = get(MICROPHONE)
            // The stored mic value is read before setupMicSetting uses it.
            micSetting.mPersistBehavior.performRead(micSetting)
            setupMicSetting(false, false)

            //MCF
            setupAutoCapture()

            //Smart Composition
            val supportsSmartCompositionFeature = SettingsHelper.isSmartCompositionSupported() && !SettingsHelper.isServiceMode()
            setAllowedValues(MCF_COMPOSITION_CAPTURE, if (supportsSmartCompositionFeature) AUTO_ON_OFF else OFF_LIST)
            val compositionCapture = get(MCF_COMPOSITION_CAPTURE)
            compositionCapture.mPersistBehavior.performRead(compositionCapture)
            val compositionValue = compositionCapture.mValue as Int
            val allowedCompositionValues =
                compositionCapture.getAllowedSupportedValues(
                    getCurrentCameraType()
                )
            if (allowedCompositionValues!!.contains(compositionValue)) {
                compositionCapture.setValueFromPersist(compositionValue, false)
            } else if (allowedCompositionValues.contains(0)) {
                //invalid value, force to disabled option
                compositionCapture.setValueFromPersist(0, false)
            }

            setAllowedValues(
                SMART_COMPOSITION,
                if (supportsSmartCompositionFeature) TRUE_FALSE else FALSE_LIST
            )
            val smartCompose = get(SMART_COMPOSITION)
            smartCompose.mPersistBehavior.performRead(smartCompose)
            // When the feature is unsupported, the value is false whatever was stored.
            val composeValue = if (supportsSmartCompositionFeature) smartCompose.mValue as Boolean else false
            val allowedSmartComposeValues =
                smartCompose.getAllowedSupportedValues(
                    getCurrentCameraType()
                )
            if (allowedSmartComposeValues!!.contains(composeValue)) {
                smartCompose.setValueFromPersist(composeValue, false)
            } else if (allowedSmartComposeValues.contains(false)) {
                //invalid value, force to disabled option
                smartCompose.setValueFromPersist(false, false)
            }

            //Scene detection
            setAllowedValues(AI_SCENE_DETECTION, TRUE_FALSE)
            val aiSceneDetection = get(AI_SCENE_DETECTION)
            aiSceneDetection.mPersistBehavior.performRead(aiSceneDetection)
            var aiSceneValue = false
            // The per-camera stored value is consulted only when the read value is true; a false
            // read always yields false.
            if (aiSceneDetection.mValue as Boolean) {
                val sceneSetting = get(AI_SCENE_DETECTION)
                val defaultValue = sceneSetting.mDefaultValue as Boolean
                val persisted = sceneSetting.mPersistBehavior.load(
                    sceneSetting, getCurrentCameraType(), defaultValue
                ) as Boolean?
                aiSceneValue = persisted ?: defaultValue
            }
            val allowedaiSceneValues =
                aiSceneDetection.getAllowedSupportedValues(
                    getCurrentCameraType()
                )
            if (allowedaiSceneValues!!.contains(aiSceneValue)) {
                aiSceneDetection.setValueFromPersist(aiSceneValue, false)
            } else if (allowedaiSceneValues.contains(false)) {
                //invalid value, force to disabled option
                aiSceneDetection.setValueFromPersist(false, false)
            }

            //MTK Meishe Effects
            if (CameraApp.sInstance.mDesktopMode) {
                set(MCF_MEISHE_EFFECTS_MODE, false)
            } else {
                set(MCF_MEISHE_EFFECTS_MODE, SettingsHelper.isPhotoFilterOn(mode))
            }

            motionPhotosUpdateLock()
            setupForControlPanel(mode, isCli)
            setupZoomLimitMaxValue()
            val audioZoomSupported = SettingsHelper.isAudioZoomSupported()
            setAllowedValues(AUDIO_ZOOM_ENABLED, if (audioZoomSupported) TRUE_FALSE else FALSE_LIST)

            setupAutoFocusTracking()
            // restoreZoom has no effect when fromInit is true.
            if (restoreZoom && !fromInit) {
                setupZoom()
            }
            // This comes after setupZoom, so in portrait lens mode its zoom is written last.
            if (SettingsHelper.isPortraitLensMode()) {
                val focalSegment =
                    get(PORTRAIT_LENS_FOCAL_SEGMENT).mValue as Int
                // values()[focalSegment] throws if the stored index is out of range. The zoom is
                // the reciprocal: a zoom value of 2.0 gives 0.5, and 0 gives Infinity.
                val zoom = 1.0f / (PortraitLensUtil.getZoomValue(PortraitLensUtil.FocalSegment.values()[focalSegment]))
                ZoomHelper.updateZoomToSettings(getCurrentCameraType(), zoom)
            }

            setupBackKnifeSwitch()
            setupAutoMacro()
            setupMTKVideoSHDR()
            // dur is the elapsed milliseconds of this setup, measured with elapsedRealtime.
            if (Util.KPI_DEBUG) {
                Log.d("SettingsManager", String.format("setupForMode mode:%s, dur:%s", mode, SystemClock.elapsedRealtime() - startUpTimeStamp))
            }
        }
    }
}
