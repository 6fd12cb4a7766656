package com.motorola.camera.settings

import android.graphics.Point
import android.util.Log
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.PreviewSize
import com.motorola.camera.VideoHelper
import com.motorola.camera.utility.SizeUtility

class SettingsManager {

    /**
     * Camera type each picture size key was last set up for.
     */
    @JvmField
    val mPictureSizeSettingsMap = HashMap<Key<*>, CameraType>()

    /**
     * Holds the single instance whose map records which camera type each picture size key was
     * filled from.
     */
    class LazyLoader {
        companion object {
            @JvmField
            val INSTANCE = SettingsManager()
        }
    }

    companion object {

        /**
         * Setup picture sizes.
         *
         * @param loadNow Whether to read the cached values instead of building them from the supported sizes.
         * @param smallerScreenSize The screen size used to get the screen aspect ratio.
         */
        @JvmStatic
        fun setupPictureSizeValues(loadNow: Boolean, smallerScreenSize: Point) {
            // Cleared on every run so that no key keeps a camera type from an earlier setup;
            // entries are only re-added for the front and CLI keys below.
            LazyLoader.INSTANCE.mPictureSizeSettingsMap.clear()
            getCameraTypes().forEach { cameraType ->
                val isSquareRatioSupported = SettingsHelper.isSquareRatioSupported(cameraType)
                if (loadNow) {
                    val key = PICTURE_SIZE
                    val setting = get(key)
                    val result = setting.mCacheBehavior.performRead(setting, cameraType)
                    if (result == null) {
                        Log.e("SettingsManager", "pic size result is null")
                        // Skips only this camera type. Its front, rear and CLI keys and its aspect
                        // ratio values are then not set up; later camera types still run.
                        return@forEach
                    }
                    // Largest sizes first
                    result.sortWith(Comparator { size1, size2 ->
                        SizeUtility.getArea(size2) - SizeUtility.getArea(size1)
                    })
                    // Sizes are sorted by area first, so the ratio sort starts from a
                    // largest-first order.
                    PictureSizeHelper.sortPictureSizeByTrueRatio(result, 0, result.size - 1)
                    var cameraSupportedPictureSizeList = result
                    if (isSquareRatioSupported) {
                        // With square supported, the list is regrouped by ratio as well.
                        cameraSupportedPictureSizeList = PictureSizeHelper.sortPictureSizeByRatio(result)
                    }
                    setSupportedValues(cameraType, key, cameraSupportedPictureSizeList)
                } else {
                    val cameraId = getCameraId(cameraType)
                    val simpleRearPictureSizesList: MutableList<Size> = ArrayList()
                    // Logical depth cameras take their JPEG sizes from the main physical camera.
                    val pictureSizes = if (isBackLogicalDepthCameraType(cameraType)) {
                        getJpegPictureSizes(SettingsHelper
                                .getMainPhysicalCameraType(cameraType)).toMutableList()
                    } else {
                        getJpegPictureSizes(cameraType).toMutableList()
                    }
                    // Non-standard anamorphic sizes, exclude from picture size list first.
                    for (size in VideoHelper.ANAMORPHIC_VIDEO_SIZES) {
                        // remove() drops one matching entry per anamorphic size.
                        pictureSizes.remove(size)
                    }
                    val qcfaHighResolutionList = SettingsHelper.getQcfaHighResolutionSizes(cameraId)
                    // A software QCFA sensor with no high-res list gets only the QCFA size, the
                    // largest 4:3 size and, above 8,000,000 pixels, its half size. The ratio-based
                    // lists below are not built.
                    if (SettingsHelper.isSwQcfa(cameraId) && qcfaHighResolutionList == null) {
                        simpleRearPictureSizesList.add(SettingsHelper.getQcfaSize(cameraId))
                        val maxPictureSize = PictureSizeHelper.getPictureSize(pictureSizes,
                            PreviewSize.AspectRatio.STANDARD, Int.MAX_VALUE, 1)
                        if (SizeUtility.isSizeValid(maxPictureSize)) {
                            simpleRearPictureSizesList.add(maxPictureSize)
                        }
                        // Half of the largest 4:3 size is offered only above 8,000,000 pixels,
                        // e.g. a 4000x3000 maximum (12,000,000) adds its half.
                        if (SizeUtility.getArea(maxPictureSize) > 8000000) {
                            val halfSwQcfaMaxPictureSize = PictureSizeHelper.getHalfPictureSize(
                                pictureSizes, maxPictureSize, PreviewSize.AspectRatio.STANDARD)
                            if (SizeUtility.isSizeValid(halfSwQcfaMaxPictureSize)) {
                                simpleRearPictureSizesList.add(halfSwQcfaMaxPictureSize)
                            }
                        }
                    } else {
                        var coverRatio = SettingsHelper
                                .getScreenAspectRatio(smallerScreenSize)
                        // A widescreen screen would make the cover size repeat the widescreen
                        // entry, so square is used as the cover ratio instead.
                        if (coverRatio.ordinal
                                == PreviewSize.AspectRatio.HD_WIDESCREEN.ordinal) {
                            coverRatio = PreviewSize.AspectRatio.SQUARE
                        }
                        val wideScreenSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                PreviewSize.AspectRatio.HD_WIDESCREEN, Int.MAX_VALUE, 1)
                        val standardSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                PreviewSize.AspectRatio.STANDARD, Int.MAX_VALUE, 1)
                        val coverScreenSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                coverRatio, Int.MAX_VALUE, 1)
                        var squareSize: Size? = null
                        if (isSquareRatioSupported) {
                            squareSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                    PreviewSize.AspectRatio.SQUARE, Int.MAX_VALUE, 1)
                        }

                        if (SizeUtility.isSizeValid(wideScreenSize)) simpleRearPictureSizesList.add(wideScreenSize)
                        if (SizeUtility.isSizeValid(standardSize)) simpleRearPictureSizesList.add(standardSize)
                        if (SizeUtility.isSizeValid(coverScreenSize)) simpleRearPictureSizesList.add(coverScreenSize)
                        if (isSquareRatioSupported && SizeUtility.isSizeValid(squareSize)) simpleRearPictureSizesList.add(squareSize!!)

                        // CLI cameras never get QCFA high-res sizes.
                        if (!isCliCameraType(cameraType) && SettingsHelper.isQcfaSupported(getCameraId(cameraType))) {
                            if (qcfaHighResolutionList != null) {
                                for (qcfaSize in qcfaHighResolutionList) {
                                    if (SizeUtility.isSizeValid(qcfaSize)) {
                                        simpleRearPictureSizesList.add(qcfaSize)
                                    }
                                }
                            }
                        }

                        // Add the high-res sizes of photo mode
                        if (cameraType == CameraType.BACK_MAIN && SettingsHelper.isHighResInPhotoModeSupported()) {
                            var highResSizes: List<Size> = SettingsHelper.getPhotoModeHighResSizes(getBackMainCamera())
                            for (highResSize in highResSizes) {
                                if (SizeUtility.isSizeValid(highResSize)) {
                                    simpleRearPictureSizesList.add(highResSize)
                                }
                            }
                        }

                        // Only the widescreen, standard and cover sizes decide whether second
                        // sizes are added. For example, 4000x3000 gives 12,000,000, which is above
                        // 8,000,000.
                        val maxArea = Math.max(Math.max(SizeUtility.getArea(wideScreenSize),
                                SizeUtility.getArea(standardSize)), SizeUtility.getArea(coverScreenSize))

                        // When split sizes apply, the half sizes are added here and the
                        // second-size branch below is skipped entirely.
                        val cliDisplayadeaptiveSplit = SettingsHelper.isSplitPictureSizeSupported(cameraType) &&
                            SettingsHelper.hasSecondaryPhotoSize()
                        if (cliDisplayadeaptiveSplit) {
                            val halfStandardSize = PictureSizeHelper.getHalfPictureSize(
                                pictureSizes, standardSize, PreviewSize.AspectRatio.STANDARD)
                            val halfWideScreenSize = PictureSizeHelper.getHalfPictureSize(
                                pictureSizes, wideScreenSize, PreviewSize.AspectRatio.HD_WIDESCREEN)
                            val halfCoverScreenSize = PictureSizeHelper.getHalfPictureSize(
                                pictureSizes, coverScreenSize, coverRatio)
                            var halfSquareSize: Size? = null
                            if (isSquareRatioSupported) {
                                halfSquareSize = PictureSizeHelper.getHalfPictureSize(
                                    pictureSizes, squareSize, PreviewSize.AspectRatio.SQUARE)
                            }

                            if (SizeUtility.isSizeValid(halfStandardSize)) simpleRearPictureSizesList.add(halfStandardSize)
                            if (SizeUtility.isSizeValid(halfWideScreenSize)) simpleRearPictureSizesList.add(halfWideScreenSize)
                            if (SizeUtility.isSizeValid(halfCoverScreenSize)) simpleRearPictureSizesList.add(halfCoverScreenSize)
                            if (isSquareRatioSupported && SizeUtility.isSizeValid(halfSquareSize)) simpleRearPictureSizesList.add(halfSquareSize!!)
                        } else if ((!SettingsHelper.isBackKnifeSwitchSupported() || !isBackWideCameraType(cameraType)) && maxArea > 8000000) {
                            // Front cameras start at 0, so they can only get second sizes from the
                            // half-size fallback below.
                            var maxPictureSize = if (SettingsHelper.isFrontCameraType(cameraType)) 0 else
                                AppFeatures.LazyLoader.INSTANCE.getValue(
                                    AppFeatures.Feature.SEC_PHOTO_SIZE_WIDTH, 0).toInt()
                            if (isBackLogicalDepthCameraType(cameraType)) {
                                val features = AppFeatures.LazyLoader.INSTANCE

                                // The portrait width is used only when LIMIT_PORTRAIT_SIZE is
                                // positive and no SEC_PHOTO_SIZE_WIDTH is set (0 or less).
                                if (features.getValue(AppFeatures.Feature.LIMIT_PORTRAIT_SIZE, -1).toInt() > 0 &&
                                        maxPictureSize <= 0) {

                                    maxPictureSize = features.getValue(
                                            AppFeatures.Feature.SEC_PORTRAIT_PHOTO_SIZE_WIDTH, 0).toInt()
                                }
                            }
                            var secondStandardSize: Size? = null
                            var secondWideScreenSize: Size? = null
                            var secondCoverScreenSize: Size? = null
                            var secondSquareSize: Size? = null
                            if (maxPictureSize > 0) {
                                secondStandardSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                    maxPictureSize, PreviewSize.AspectRatio.STANDARD)

                                secondWideScreenSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                    maxPictureSize, PreviewSize.AspectRatio.HD_WIDESCREEN)

                                secondCoverScreenSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                    maxPictureSize, coverRatio)

                                if (isSquareRatioSupported) {
                                    // The square is requested with the second 4:3 size's height,
                                    // e.g. 2448 for 3264x2448. The raw width limit is used only
                                    // when that 4:3 size is invalid.
                                    secondSquareSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                        if (SizeUtility.isSizeValid(secondStandardSize)) {
                                            secondStandardSize!!.height
                                        } else {
                                            maxPictureSize
                                        }, PreviewSize.AspectRatio.SQUARE)
                                }
                            }
                            // && binds tighter than ||, so this reads (secondary size enabled and
                            // not front) or (front and SEC_FRONT_PHOTO_SIZE_WIDTH is not -1).
                            if (SettingsHelper.hasSecondaryPhotoSize() &&
                                    !SettingsHelper.isFrontCameraType(cameraType) ||
                                    SettingsHelper.isFrontCameraType(cameraType) &&
                                    AppFeatures.LazyLoader.INSTANCE.getValue(
                                        AppFeatures.Feature.SEC_FRONT_PHOTO_SIZE_WIDTH, 0).toInt() != -1) {

                                // If any one of the three second sizes is invalid, all of them are
                                // replaced by half sizes, including those that were valid, so the
                                // set stays consistent.
                                if (!SizeUtility.isSizeValid(secondStandardSize) ||
                                        !SizeUtility.isSizeValid(secondWideScreenSize) ||
                                        !SizeUtility.isSizeValid(secondCoverScreenSize)) {
                                    secondStandardSize =
                                        PictureSizeHelper.getHalfPictureSize(pictureSizes, standardSize,
                                        PreviewSize.AspectRatio.STANDARD)

                                    secondWideScreenSize =
                                        PictureSizeHelper.getHalfPictureSize(pictureSizes, wideScreenSize,
                                        PreviewSize.AspectRatio.HD_WIDESCREEN)

                                    secondCoverScreenSize =
                                        PictureSizeHelper.getHalfPictureSize(pictureSizes, coverScreenSize, coverRatio)

                                    if (isSquareRatioSupported) {
                                        secondSquareSize =
                                            PictureSizeHelper.getHalfPictureSize(pictureSizes, squareSize,
                                            PreviewSize.AspectRatio.SQUARE)
                                    }
                                }
                            }

                            if (SizeUtility.isSizeValid(secondStandardSize))
                                simpleRearPictureSizesList.add(secondStandardSize!!)
                            if (SizeUtility.isSizeValid(secondWideScreenSize))
                                simpleRearPictureSizesList.add(secondWideScreenSize!!)
                            if (SizeUtility.isSizeValid(secondCoverScreenSize))
                                simpleRearPictureSizesList.add(secondCoverScreenSize!!)
                            if (isSquareRatioSupported && SizeUtility.isSizeValid(secondSquareSize))
                                simpleRearPictureSizesList.add(secondSquareSize!!)
                        }

                        // CLI sizes are added for CLI cameras, and for BACK_MAIN when the device
                        // has a CLI display.
                        if (isCliCameraType(cameraType) ||
                                cameraType == CameraType.BACK_MAIN && SettingsHelper.hasCliDisplay()) {
                            val regularCliSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                PreviewSize.AspectRatio.SQUARE, Int.MAX_VALUE, 1)

                            if (SizeUtility.isSizeValid(regularCliSize)) simpleRearPictureSizesList.add(regularCliSize!!)
                            // A standard-ratio CLI size replaces the CLI_PHOTO ratio where this
                            // camera type supports it.
                            val secondCliSize = PictureSizeHelper.getPictureSize(pictureSizes,
                                if (SettingsHelper.isCliStandardAspectRatioSupported(cameraType))
                                    PreviewSize.AspectRatio.STANDARD else
                                        PreviewSize.AspectRatio.CLI_PHOTO, Int.MAX_VALUE, 1)

                            if (SizeUtility.isSizeValid(secondCliSize)) simpleRearPictureSizesList.add(secondCliSize!!)
                        }
                    }

                    // Largest sizes first
                    simpleRearPictureSizesList.sortWith(Comparator { size1, size2 ->
                        SizeUtility.getArea(size2) - SizeUtility.getArea(size1)
                    })
                    // The built list is sorted the same way as the loaded one, so both paths give
                    // the same order.
                    PictureSizeHelper.sortPictureSizeByTrueRatio(
                            simpleRearPictureSizesList,0,simpleRearPictureSizesList.size - 1)
                    var cameraSupportedPictureSizeList: List<Size> = simpleRearPictureSizesList
                    if (isSquareRatioSupported) {
                        cameraSupportedPictureSizeList =
                                PictureSizeHelper.sortPictureSizeByRatio(simpleRearPictureSizesList)
                    }
                    // The built list is written through the cache, while the loadNow path writes
                    // its read result with setSupportedValues.
                    setCacheSupportedValues(
                            cameraType, PICTURE_SIZE, cameraSupportedPictureSizeList)
                }
                // The per-facing keys are copied from PICTURE_SIZE after either path, so they
                // reflect this camera type's list.
                if (SettingsHelper.isFrontCameraType(cameraType)) {
                    val key = PICTURE_SIZE_FRONT
                    copySupportedValues(cameraType, key, PICTURE_SIZE)
                    // Records which camera type filled this key. A later front camera type in the
                    // loop overwrites the entry.
                    LazyLoader.INSTANCE.mPictureSizeSettingsMap[key] = cameraType
                    if (isCliCameraType(cameraType)) {
                        val key = PICTURE_SIZE_CLI
                        copySupportedValues(cameraType, key, PICTURE_SIZE)
                        LazyLoader.INSTANCE.mPictureSizeSettingsMap[key] = cameraType
                    }
                } else {
                    val key = PICTURE_SIZE_REAR
                    copySupportedValues(cameraType, key, PICTURE_SIZE)
                    // A CLI display with no CLI camera falls back to the rear camera's sizes for
                    // the CLI key.
                    if (SettingsHelper.hasCliDisplay() && !hasCliCamera()) {
                        val key = PICTURE_SIZE_CLI
                        copySupportedValues(cameraType, key, PICTURE_SIZE)
                        LazyLoader.INSTANCE.mPictureSizeSettingsMap[key] = cameraType
                    }
                }
                // Runs after the picture size keys are filled for this camera type.
                setupAspectRatioValues(cameraType)
            }
        }

        /**
         * Settings key for Picture size.
         */
        lateinit var PICTURE_SIZE: Key<Size>

        /**
         * Settings key for rear Picture size.
         */
        lateinit var PICTURE_SIZE_REAR: Key<Size>

        /**
         * Settings key for front Picture size.
         */
        lateinit var PICTURE_SIZE_FRONT: Key<Size>

        /**
         * Settings key for CLI Picture size.
         */
        lateinit var PICTURE_SIZE_CLI: Key<Size>
    }
}
