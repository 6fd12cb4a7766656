package com.motorola.camera.settings

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Log
import android.util.Range
import android.util.Size
import androidx.annotation.Keep
import com.motorola.camera.AppFeatures
import com.motorola.camera.JsonConfig
import com.motorola.camera.PreviewSize
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import com.motorola.camera.utility.SizeUtility
import com.motorola.camera3.R

class SettingsManager {

    @Keep
    enum class PhysicalRole(private val mPhysicalRoleString: String) {
        MAIN("main"),
        AUX("aux");

        companion object {

            @JvmStatic
            fun fromString(physicalRoleString: String?): PhysicalRole? {
                for (physicalRole in values()) {
                    // Matching ignores case; null or unknown strings give null.
                    if (physicalRole.mPhysicalRoleString.equals(physicalRoleString, true)) {
                        return physicalRole
                    }
                }
                return null
            }
        }
    }

    /**
     * INSTANCE is created when LazyLoader is first initialized, not when SettingsManager loads.
     */
    class LazyLoader {
        companion object {
            @JvmField
            val INSTANCE = SettingsManager()
        }
    }

    /**
     * Keys are lateinit; reading one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var HDR_BACK: Key<Int>
        lateinit var OUTPUT_SURFACE_TEX_SIZE: Key<Size>
        lateinit var PICTURE_SIZE: Key<Size>
        lateinit var VIDEO_SIZE: Key<VideoFormat>
        lateinit var ZOOM: Key<Float>

        lateinit var PORTRAIT_LENS_FV_BOKEH_LEVEL: Key<Int>
        lateinit var PORTRAIT_LENS_WIDE_BOKEH_LEVEL: Key<Int>
        lateinit var PORTRAIT_LENS_ST_BOKEH_LEVEL: Key<Int>
        lateinit var PORTRAIT_LENS_CU_BOKEH_LEVEL: Key<Int>

        lateinit var REPROC_ALLOW : Key<Boolean>

        lateinit var BACK_PHYSICAL_TYPE: Key<CameraType>   // for back knife switch

        // Dual Capture
        lateinit var DUAL_CAPTURE_REAR_MASTER_ZOOM: Key<Float>
        lateinit var DUAL_CAPTURE_REAR_SLAVE_ZOOM: Key<Float>
        lateinit var DUAL_CAPTURE_FRONT_ZOOM: Key<Float>

        @JvmStatic
        fun getNumberOfCameras(): Int {
            var physicalCameraCount = 0
            var logicalCameraCount = 0

            // Every id is counted in one of the two totals, so the result equals the number of ids
            // from getCameraIds.
            for (cameraId in getCameraIds()) {
                if (SettingsHelper.isLogicalCamera(cameraId)) {
                    logicalCameraCount++
                } else {
                    physicalCameraCount++
                }
            }

            return physicalCameraCount + logicalCameraCount
        }

        @JvmStatic
        fun getNormalVideoAllowedFormats(cameraType: CameraType): List<VideoFormat> {
            var videoFormats = get(VIDEO_SIZE).getSupportedValues(cameraType)
            val allowedVideoFormats = ArrayList<VideoFormat>()

            // Depth mode on the back main camera replaces the whole selection with the
            // depth-filtered list and skips the rules below.
            if (SettingsHelper.isVideoDepthModeInBackMainCamera() &&
                    cameraType == CameraType.BACK_MAIN) {
                val filteredVideoFormats =
                    VideoHelper.getFilteredVideoFormats(
                        videoFormats,
                        VideoHelper.SUPPORTED_VIDEO_SIZES_DEPTH,
                        30
                    )
                allowedVideoFormats.addAll(filteredVideoFormats)
                return allowedVideoFormats
            }

            // An empty supported list yields an empty result.
            if (videoFormats.size > 0) {
                var allowedVideoSizes = VideoHelper.ALLOWED_VIDEO_SIZES
                val fhdArea = SizeUtility.getArea(VideoFormat.FHD)
                val hdArea = SizeUtility.getArea(VideoFormat.HD)
                val vgaArea = SizeUtility.getArea(VideoFormat.VGA)
                val supportedExtensionSize = ArrayList<VideoFormat>()
                // LinkedHashMap keeps the order of the supported formats, and that order decides
                // how the budget is spent and where the VGA break cuts off.
                val heightMaxFpsMap = LinkedHashMap<Size, MutableList<Range<Int>>>()
                var w = Size(0, 0)
                // Budget for how many sizes no larger than FHD may enter the list through the
                // width branch below. It starts at 1 and gains one per distinct size strictly
                // between HD and FHD in area. With one such size it is 2, so three sizes at or
                // under FHD area are admitted (checked at 2, 1, 0) and the fourth is refused.
                var acceptExtensionSize = 1

                for (videoFormat in videoFormats) {
                    if (!allowedVideoSizes.contains(videoFormat.mVideoSize))
                        continue

                    val area = SizeUtility.getArea(videoFormat.mVideoSize)
                    // w only remembers the previous in-between size, so a repeat is skipped only
                    // when its formats sit next to each other in the supported list.
                    if (w != videoFormat.mVideoSize && area > hdArea && area < fhdArea) {
                        acceptExtensionSize += 1
                        w = videoFormat.mVideoSize
                    }

                    if (!heightMaxFpsMap.containsKey(videoFormat.mVideoSize)) {
                        val videoFrameRates = ArrayList<Range<Int>>(1)
                        videoFrameRates.add(videoFormat.mVideoCaptureRate)
                        heightMaxFpsMap[videoFormat.mVideoSize] = videoFrameRates
                    } else {
                        heightMaxFpsMap[videoFormat.mVideoSize]!!.add(videoFormat.mVideoCaptureRate)
                    }
                }

                for (selectVideoSize in heightMaxFpsMap.entries) {
                    var selectedVideoFrameRate: Range<Int>? = null
                    var selectedVideoFrameRate60: Range<Int>? = null
                    for (videoFrameRate in selectVideoSize.value) {
                        // For each size, the 60 fps candidate is the range with upper bound 60 and
                        // the smallest VideoHelper.getSpan.
                        if (videoFrameRate.upper == 60 && (selectedVideoFrameRate60 == null || VideoHelper.getSpan(videoFrameRate) < VideoHelper.getSpan(selectedVideoFrameRate60))) {
                            selectedVideoFrameRate60 = videoFrameRate
                        } else if (videoFrameRate.upper == 30) {
                            // A range with upper bound 30 replaces a choice that is unset or not
                            // capped at 30, replaces a zero-span choice, or replaces a larger-span
                            // choice when its own span is non-zero. So a zero-span choice is
                            // replaced by any later 30 range.
                            if (selectedVideoFrameRate == null || selectedVideoFrameRate.upper != 30 || (VideoHelper.getSpan(videoFrameRate) != 0 && VideoHelper.getSpan(videoFrameRate) < VideoHelper.getSpan(selectedVideoFrameRate)) || VideoHelper.getSpan(selectedVideoFrameRate) == 0)
                                selectedVideoFrameRate = videoFrameRate
                        } else if (videoFrameRate.upper == 24 && selectedVideoFrameRate == null && selectVideoSize.key.width == VideoFormat.UHD_8K.width) {
                            selectedVideoFrameRate = videoFrameRate
                        } else if (selectedVideoFrameRate == null) {
                            selectedVideoFrameRate = videoFrameRate
                        }
                    }

                    if (selectedVideoFrameRate != null) {
                        val videoSize = selectVideoSize.key
                        // The check runs before the decrement, so the budget can end at -1. Sizes
                        // above FHD area never spend it. A size refused here can still be taken by
                        // the VGA branch.
                        if (acceptExtensionSize >= 0 && videoSize.width >= VideoFormat.HD.width) {
                            val videoHevcEnabled = SettingsHelper.isHevcSupported(VideoFormat(videoSize, selectedVideoFrameRate, false), getCurrentCameraType())
                            supportedExtensionSize.add(VideoFormat(videoSize, selectedVideoFrameRate, videoHevcEnabled))

                            // The extra 60 fps entry needs a 60 range and a size that is larger
                            // than HD in area when VIDEO_SIZE_LIMIT_WIDTH is not -1, or at least
                            // FHD in area when it is -1.
                            if (selectedVideoFrameRate60 == null) {
                                // If it's not necessary to add a HD extension, don't add it
                            } else if (AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VIDEO_SIZE_LIMIT_WIDTH, -1) != -1 && SizeUtility.getArea(videoSize) <= hdArea) {
                                // If it's not necessary to add a HD extension, don't add it
                            } else if (AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VIDEO_SIZE_LIMIT_WIDTH, -1) == -1 && SizeUtility.getArea(videoSize) < fhdArea) {
                                // If it's not necessary to add a HD extension, don't add it
                            } else {
                                val videoHevcEnabled1 = SettingsHelper.isHevcSupported(VideoFormat(videoSize, selectedVideoFrameRate60, false), getCurrentCameraType())
                                supportedExtensionSize.add(VideoFormat(videoSize, selectedVideoFrameRate60, videoHevcEnabled1))
                            }

                            if (SizeUtility.getArea(videoSize) <= fhdArea) {
                                --acceptExtensionSize
                            }

                        } else if (SizeUtility.getArea(videoSize) == vgaArea) {
                            val videoHevcEnabled2 = SettingsHelper.isHevcSupported(VideoFormat(videoSize, selectedVideoFrameRate, false), getCurrentCameraType())

                            supportedExtensionSize.add(VideoFormat(videoSize, selectedVideoFrameRate, videoHevcEnabled2))
                            // Ends the whole size loop, so any size ordered after the VGA size in
                            // the map is dropped.
                            break
                        }

                        // Sizes in VideoFormat.HD_SIZES get an entry here even when the width
                        // branch refused them. The contains check relies on VideoFormat equality
                        // so the same format is not added twice.
                        if (SettingsHelper.isHdPortraitVideoSupported() && (getCurrentCameraType() === CameraType.BACK_MAIN || getCurrentCameraType() === CameraType.FRONT_MAIN)) {
                            val videoHevcEnabled1 = SettingsHelper.isHevcSupported(VideoFormat(videoSize, selectedVideoFrameRate, false), getCurrentCameraType())

                            if (!supportedExtensionSize.contains(VideoFormat(videoSize, selectedVideoFrameRate, videoHevcEnabled1))) {
                                if (VideoFormat.HD_SIZES.contains(videoSize)) {
                                    supportedExtensionSize.add(VideoFormat(videoSize, selectedVideoFrameRate, videoHevcEnabled1))
                                }
                            }
                        }
                    }
                }

                allowedVideoFormats.addAll(supportedExtensionSize)
            }

            return allowedVideoFormats
        }

        @JvmStatic
        fun getOfflineReprocCameraType(cameraId: String?): CameraType {
            // Returns the first type whose camera id equals cameraId, or UNKNOWN when none does.
            for (reprocCameraType in getOfflineReprocCameraTypes()) {
                if (getCameraId(reprocCameraType) == cameraId) {
                    return reprocCameraType
                }
            }
            return CameraType.UNKNOWN
        }

        @JvmStatic
        fun getOfflineReprocCameraTypes(): List<CameraType> {
            return getOfflineReprocCameraTypes(getCurrentCameraType())
        }

        @JvmStatic
        fun getOfflineReprocPictureSize(reprocCameraType: CameraType, pictureSize: Size?): Size {
            val pictureSizeEntry = get(PICTURE_SIZE)
            // A null pictureSize falls back to the current PICTURE_SIZE value. Outside multi-input
            // offline reproc this value is returned as is.
            var newPictureSize = pictureSize ?: pictureSizeEntry.mValue
            if (SettingsHelper.isMultiInputOfflineReproc()) {
                val aspectRatio = PreviewSize.getSupportedAspectRatio(newPictureSize)
                val pictureSizeCameraType = reprocCameraType.physicalCameraType
                val pictureMaxSizeCameraType = getCameraId(pictureSizeCameraType)
                val pushOutNeedBinning = SettingsHelper.isQcfaSupported(pictureMaxSizeCameraType)
                val pushOutBinningSize = if (pushOutNeedBinning) SettingsHelper.getQcfaBinningSize(pictureMaxSizeCameraType) else null
                // Without a QCFA binning size there is no area limit.
                val pushOutAreaMax = if (pushOutBinningSize != null) SizeUtility.getArea(pushOutBinningSize) else Int.MAX_VALUE
                // This may need binning under some conditions
                val srcCameraType = getCurrentCameraType()
                val srcCameraId = getCameraId(srcCameraType)
                val sourceImageNeedBinning = SettingsHelper.isQcfaSupported(srcCameraId)
                val sourceImageBinningSize = if (sourceImageNeedBinning) SettingsHelper.getQcfaBinningSize(srcCameraId) else null
                val sourceImageAreaMax = if (sourceImageBinningSize != null) SizeUtility.getArea(sourceImageBinningSize) else Int.MAX_VALUE
                var sizeMaxRelativeIndex = -1
                var index = 0
                for (size in pictureSizeEntry.getSupportedValues(srcCameraType)) {
                    // Position of the picture size among source sizes of the same aspect ratio
                    // that fit the source binning area; that position picks the reprocess size.
                    // Example: source sizes filtered to [A, B, C] with B selected give index 1,
                    // and reprocess sizes filtered to [X, Y, Z] yield Y.
                    if (PreviewSize.isTrueAspectRatio(size, aspectRatio) && SizeUtility.getArea(size) <= sourceImageAreaMax) {
                        if (size == newPictureSize) {
                            sizeMaxRelativeIndex = index
                            break
                        }
                        index++
                    }
                }
                if (sizeMaxRelativeIndex > -1) {
                    index = 0
                    var lastSize: Size? = null
                    var exactSize: Size? = null
                    for (size in pictureSizeEntry.getSupportedValues(pictureSizeCameraType)) {
                        if (PreviewSize.isTrueAspectRatio(size, aspectRatio) && SizeUtility.getArea(size) <= pushOutAreaMax) {
                            if (sizeMaxRelativeIndex == index) {
                                newPictureSize = size
                                exactSize = size
                                break
                            }
                            lastSize = size
                            index++
                        }
                    }
                    // If the reprocess camera has fewer matching sizes than the index, the last
                    // matching one is used. If it has none, the incoming size is returned
                    // unchanged.
                    if (exactSize == null) {
                        Log.w("SettingsManager", "getOfflineReprocPictureSize: reprocCameraType=$reprocCameraType, exactSize=$exactSize, lastSize=$lastSize")
                        if (lastSize != null) {
                            newPictureSize = lastSize
                        }
                    }
                } else {
                    // The picture size is not among the filtered source sizes, so it is returned
                    // as given.
                    Log.w("SettingsManager", "getOfflineReprocPictureSize: reprocCameraType=$reprocCameraType, pictureSizeRelativeIndex=$sizeMaxRelativeIndex")
                }
            }

            return newPictureSize
        }

        @JvmStatic
        fun getOutputSizes(cameraType: CameraType, format: Int): Array<Size?> {
            val streamMap =
                getCameraCharacteristic(cameraType, CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    ?: return emptyArray()

            val sizes = streamMap.getOutputSizes(format)
            val useHighResolutionOutput = JsonConfig.mDeviceConfigHolder.mUseHighResolutionOutput[JsonConfig.getJsonIndex(cameraType)]
            // When the device config does not ask for high-resolution output, the regular array is
            // returned without copying.
            if (!useHighResolutionOutput) {
                return sizes
            }

            val extraHighResolutionSizes =
                streamMap.getHighResolutionOutputSizes(format)
            // High-resolution sizes come first, then the regular ones. Every slot is filled by the
            // two copies even though the array type allows null. Example: 2 high-resolution and 10
            // regular sizes give 12 entries, with the high-resolution ones at 0 and 1.
            val outputSizes = arrayOfNulls<Size>(extraHighResolutionSizes.size + sizes.size)
            System.arraycopy(extraHighResolutionSizes, 0, outputSizes, 0, extraHighResolutionSizes.size)
            System.arraycopy(sizes, 0, outputSizes, extraHighResolutionSizes.size, sizes.size)
            return outputSizes
        }

        // Whether only jpeg imagereader output of depth mode physical camera is needed or all jpeg physical camera outputs
        @JvmStatic
        fun getPhysicalCamIdForJpegImageReader(): String? {
            // The main physical id is returned only when reprocessing is not allowed and dual
            // logical depth mode is on; otherwise null.
            return if (!(get(REPROC_ALLOW).mValue as Boolean) && SettingsHelper.isDualLogicalDepthMode()) {
                SettingsHelper.getMainPhysicalCameraId()
            } else null
        }

        @JvmStatic
        fun getPhysicalCameraType(cameraType: CameraType, physicalRole: PhysicalRole): CameraType? {
            return LazyLoader.INSTANCE.mPhysicalCameraMap[cameraType]?.get(physicalRole)
        }

        @JvmStatic
        fun getPortraitLensBokehLevelKey(level: Int): Key<Int>? {
            // Levels 0 to 3 map to the four keys; any other level gives null.
            if (level == 0) return PORTRAIT_LENS_FV_BOKEH_LEVEL
            if (level == 1) return PORTRAIT_LENS_WIDE_BOKEH_LEVEL
            if (level == 2) return PORTRAIT_LENS_ST_BOKEH_LEVEL
            return if (level == 3) PORTRAIT_LENS_CU_BOKEH_LEVEL else null
        }

        @JvmStatic
        fun getPreviewSizes(cameraType: CameraType): Array<Size> {
            return get(OUTPUT_SURFACE_TEX_SIZE).getSupportedValues(cameraType).toTypedArray()
        }

        @JvmStatic
        fun getRearCameraType(): CameraType {
            // Checks run in order and the first true condition wins, so dual capture mode
            // overrides the current back camera.
            return if (SettingsHelper.isDualCaptureMode()) {
                getDualCaptureRearMasterCameraType()
            } else if (SettingsHelper.isCurrentBackCamera()) {
                getCurrentCameraType()
            } else if (SettingsHelper.isHighMpRemosaicModeSupported()) {
                if (hasBackZoomBlendingCamera()) {
                    CameraType.ZOOM_BLENDING
                } else {
                    CameraType.BACK_MAIN
                }
            } else if (SettingsHelper.isBackKnifeSwitchSupported()) {
                get(BACK_PHYSICAL_TYPE).mValue as CameraType
            } else if (SettingsHelper.isQcfaUpscaleOnlyBothInSatAndBackMain() && hasBackZoomBlendingCamera()) {
                CameraType.ZOOM_BLENDING
            } else {
                CameraType.BACK_MAIN
            }
        }

        @JvmStatic
        fun getRearCameraTypeForHdr(): CameraType? {
            val hdrBack = get(HDR_BACK)
            // The current back camera is used only when it lists supported HDR values. Otherwise a
            // back default is chosen, and null means there is no back camera.
            if (SettingsHelper.isCurrentBackCamera() && !hdrBack.getSupportedValues(getCurrentCameraType()).isEmpty()) {
                return getCurrentCameraType()
            }

            if (hasBackCamera()) {
                if (SettingsHelper.isHighMpRemosaicModeSupported()) {
                    return if (hasBackZoomBlendingCamera()) CameraType.ZOOM_BLENDING else CameraType.BACK_MAIN
                }
                return CameraType.BACK_MAIN
            }

            return null
        }

        @JvmStatic
        fun getReprocessCameraId(cameraId: String?, sensorName: String?): String? {
            var mainCameraType: CameraType?

            if (SettingsHelper.isOfflineReprocSupported(false)) {
                // The first entry whose sensor name matches decides the result; later entries are
                // not examined.
                for (entry in LazyLoader.INSTANCE.mMcfSensorNameMap.entries) {
                    if (entry.value == sensorName) {
                        var cameraType = entry.key
                        // Back logical depth types are resolved to their main physical type, when
                        // one exists, before checking for offline reproc.
                        if (isBackLogicalDepthCameraType(cameraType)) {
                            mainCameraType = SettingsHelper.getMainPhysicalCameraType(cameraType)
                            if (mainCameraType != null) {
                                cameraType = mainCameraType
                            }
                        }
                        if (cameraType.hasOfflineReproc()) {
                            return getCameraId(cameraType.offlineReprocCameraType)
                        }
                        // A match without offline reproc ends the search and falls through to the
                        // error log, so the given cameraId is returned.
                        break
                    }
                }
                Log.e("SettingsManager", "Could not find reprocess camera for cameraId=$cameraId and sensorName=$sensorName")
            }

            return cameraId
        }

        @JvmStatic
        fun getSameRatioSize(cameraType: CameraType, curSize: PreviewSize, isUltraHighEnabled: Boolean): PreviewSize? {
            var sameRatioSize: PreviewSize? = null
            val allowedSupportedValues = get(PICTURE_SIZE).getAllowedSupportedValues(cameraType)

            // With ultra-high enabled, the back main camera's high-resolution sizes are removed
            // from the candidates before searching.
            if (isUltraHighEnabled) {
                SettingsHelper.getHighResolutionSizes(getBackMainCamera())?.let {
                    allowedSupportedValues.removeAll(it)
                }
            }

            // Returns the first same-ratio size in list order, or null when none matches.
            for (size in allowedSupportedValues) {
                val tempSize = PreviewSize(size)
                // && binds tighter than ||, so debug mode only adds the size-based ratio test.
                // isSameAspectRatio alone is always enough.
                if (SettingsHelper.isEnableDebugPreviewSize() && PreviewSize.isSameRatioBySize(tempSize.toSize(), curSize.toSize()) ||
                    curSize.isSameAspectRatio(tempSize)) {
                    sameRatioSize = tempSize
                    break
                }
            }

            return sameRatioSize
        }

        @JvmStatic
        fun getStreamConfigurationMap(): StreamConfigurationMap? {
            return getStreamConfigurationMap(getCurrentCameraType())
        }

        @SuppressLint("StringFormatMatches")
        @JvmStatic
        fun getVideoResolutionString(
            context: Context,
            videoFormat: VideoFormat
        ): String {
            val resources = context.resources
            val resStringBuilder = StringBuilder()

            // Branches are tried in order. Extended-ratio variants format their aspect ratio text
            // into the label.
            when {
                videoFormat.mVideoSize == VideoFormat.UHD_8K -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_UHD_8K))
                }
                videoFormat.mVideoSize == VideoFormat.UHD_8K_20V9 || videoFormat.mVideoSize == VideoFormat.UHD_8K_20P5V9 -> {
                    val ratio = PreviewSize.getSupportedAspectRatio(videoFormat.mVideoSize)
                    val aspectRatioText = PictureSizeHelper.getRatioText(ratio.size)
                    resStringBuilder
                        .append(
                            java.lang.String.format(
                                resources.getString(R.string.video_res_EXT_UHD_8K),
                                aspectRatioText
                            )
                        )
                }
                videoFormat.mVideoSize == VideoFormat.UHD_6K -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_UHD_6K))
                }
                videoFormat.mVideoSize == VideoFormat.UHD_6K_39V18 || videoFormat.mVideoSize == VideoFormat.UHD_6K_21V9 -> {
                    val ratio = PreviewSize.getSupportedAspectRatio(videoFormat.mVideoSize)
                    val aspectRatioText = PictureSizeHelper.getRatioText(ratio.size)
                    resStringBuilder
                        .append(
                            java.lang.String.format(
                                resources.getString(R.string.video_res_EXT_UHD_6K),
                                aspectRatioText
                            )
                        )
                }
                videoFormat.mVideoSize == VideoFormat.UHD_5K -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_UHD_5K))
                }
                videoFormat.mVideoSize == VideoFormat.UHD_4K -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_UHD_4K))
                }
                videoFormat.mVideoSize == VideoFormat.UHD_4K_21V9 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_21V9_2 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_21V9_3 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_22V9 ||
                        videoFormat.mVideoSize == VideoFormat.EQU_4K ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_19V9 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_19P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_20P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_20V9 ||
                        videoFormat.mVideoSize == VideoFormat.UHD_4K_20V9_2 -> {
                    val ratio = PreviewSize.getSupportedAspectRatio(videoFormat.mVideoSize)
                    val aspectRatioText = PictureSizeHelper.getRatioText(ratio.size)
                    resStringBuilder
                        .append(
                            java.lang.String.format(
                                resources.getString(R.string.video_res_EXT_UHD_4K),
                                aspectRatioText
                            )
                        )
                }
                videoFormat.mVideoSize == VideoFormat.FHD -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_FHD))
                }
                videoFormat.mVideoSize == VideoFormat.FHD_18V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_19V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_19P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_20V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_20P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_21V9 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_21V9_2 ||
                        videoFormat.mVideoSize == VideoFormat.FHD_22V9 -> {
                    val ratio = PreviewSize.getSupportedAspectRatio(videoFormat.mVideoSize)
                    val aspectRatioText = PictureSizeHelper.getRatioText(ratio.size)
                    resStringBuilder
                        .append(
                            java.lang.String.format(
                                resources.getString(R.string.video_res_EXT_FHD),
                                aspectRatioText
                            )
                        )
                }
                videoFormat.mVideoSize == VideoFormat.EQU_FHD -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_FHD_PLUS))
                }
                videoFormat.mVideoSize == VideoFormat.HD -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_HD))
                }
                videoFormat.mVideoSize == VideoFormat.HD_18V9 ||
                        videoFormat.mVideoSize == VideoFormat.HD_19V9 ||
                        videoFormat.mVideoSize == VideoFormat.HD_19P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.HD_20V9 ||
                        videoFormat.mVideoSize == VideoFormat.HD_20P5V9 ||
                        videoFormat.mVideoSize == VideoFormat.HD_20P5V9_2 -> {
                    val supportedRatio =
                        PreviewSize.getSupportedAspectRatio(videoFormat.mVideoSize)
                    val aspectRatioText = PictureSizeHelper.getRatioText(supportedRatio.size)
                    resStringBuilder
                        .append(
                            java.lang.String.format(
                                resources.getString(R.string.video_res_EXT_HD),
                                aspectRatioText
                            )
                        )
                }
                videoFormat.mVideoSize == VideoFormat.QHD -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_QHD))
                }
                videoFormat.mVideoSize == VideoFormat.VGA -> {
                    resStringBuilder.append(resources.getString(R.string.video_res_VGA))
                }
                else -> {
                    // Sizes not listed above get the SD label filled with the height.
                    resStringBuilder
                        .append(java.lang.String.format(resources.getString(R.string.video_res_SD), videoFormat.mVideoSize.height))
                }
            }

            // Only rates whose upper bound is 60 or more get the fps suffix; a [30, 30] format
            // shows just the resolution label.
            val fps = videoFormat.mVideoCaptureRate.upper.toString().toInt()
            if (fps >= 60) {
                resStringBuilder.append(" ")
                resStringBuilder.append(java.lang.String.format(resources.getString(R.string.video_res_fps), fps))
            }

            return resStringBuilder.toString()
        }

        @JvmStatic
        fun getZoomValue(cameraType: CameraType): Float {
            return if (SettingsHelper.isDualCaptureMode()) {
                when {
                    // In dual capture mode, a camera type that is neither rear master nor rear
                    // slave reads the front zoom.
                    isDualCaptureRearMasterCameraType(cameraType) -> {
                        get(DUAL_CAPTURE_REAR_MASTER_ZOOM)
                    }
                    isDualCaptureRearSlaveCameraType(cameraType) -> {
                        get(DUAL_CAPTURE_REAR_SLAVE_ZOOM)
                    }
                    else -> {
                        get(DUAL_CAPTURE_FRONT_ZOOM)
                    }
                }
            } else {
                get(ZOOM)
            }.mValue
        }
    }

}
