package com.motorola.camera.settings

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.os.SystemClock
import android.util.Log
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.PreviewSize
import com.motorola.camera.PreviewSize.AspectRatio
import com.motorola.camera.QuickLaunch
import com.motorola.camera.StreamRequest
import com.motorola.camera.Util
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import com.motorola.camera.limitfunctionality.FeatureLimiter
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera.utility.Flags
import com.motorola.camera.utility.SizeUtility
import com.motorola.camera3.R
import java.util.Arrays
import java.util.Collections

class SettingsManager {

    // Per camera type: photo size to its resolution summary text
    @JvmField
    val mPhotoSizeSummaryMap = HashMap<CameraType, HashMap<Size, String>>()

    /**
     * The nested holder creates the single instance the first time LazyLoader is used.
     */
    class LazyLoader {
        companion object {
            @JvmField
            val INSTANCE = SettingsManager()
        }
    }

    companion object {
        // Picture size
        @JvmField
        val PICTURE_SIZE = Key<Size>("PictureSize", "Picture Size",
                Key.Type.RESOLUTION_PHOTO, null,
                null, null,
                Key.EXCLUDE_FROM_DARK_SHOT or Key.EXCLUDE_FROM_COMPARISON_SHOT,
                Key.SHOULD_PERSIST or Key.SHOULD_RESTORE
                        or Key.EXCLUDE_FROM_DARK_SHOT or Key.EXCLUDE_FROM_COMPARISON_SHOT
                        or Key.SHOULD_SET_SUPPORTED_VALUES_IN_GALLERY_MODE
                        or Key.USE_SUPPORTED_VALUES_AS_INITIAL_VALUES
                        or Key.CREATE_CUSTOM_SUPPORTED_VALUES, null)

        @JvmField
        val ASPECT_RATIO = Key<PreviewSize.AspectRatio>("AspectRatio", "Aspect Ratio",
                Key.Type.ASPECT_RATIO, null, null,
                null, Key.EXCLUDE_FROM_DARK_SHOT or Key.EXCLUDE_FROM_COMPARISON_SHOT,
                Key.SHOULD_PERSIST or Key.SHOULD_RESTORE or
                        Key.EXCLUDE_FROM_DARK_SHOT or Key.EXCLUDE_FROM_COMPARISON_SHOT or
                        Key.USE_SUPPORTED_VALUES_AS_INITIAL_VALUES or
                        Key.SHOULD_SET_SUPPORTED_VALUES_IN_GALLERY_MODE
                        or Key.CREATE_CUSTOM_SUPPORTED_VALUES, null)

        /**
         * Persisted but not restored, with Util.DEFAULT_CAMERA_FACING as the default.
         */
        @JvmField
        val QUICK_CAPTURE_CAMERA_FACING = Key<Int>("QuickCaptureCameraFacing",
                "Quick Capture Camera Facing", Key.Type.NUMERIC, null,
                null, Util.DEFAULT_CAMERA_FACING, Key.NONE,
                Key.SHOULD_PERSIST, null)

        //Preset preview surface size
        @JvmField
        val PREVIEW_SIZE = Key<Size>("previewSize", "Preview Size", Key.Type.NUMERIC,
                null, null, null,
                Key.EXCLUDE_FROM_DARK_SHOT or Key.EXCLUDE_FROM_COMPARISON_SHOT,
                Key.THREAD_ASSIGNMENT or Key.SHOULD_PERSIST, null)

        @JvmField
        val VIDEO_SIZE = Key<VideoFormat>("VideoResolution", "Video Resolution",
                Key.Type.RESOLUTION_VIDEO, null, null,
                null, Key.EXCLUDE_FROM_DARK_SHOT or Key.EXCLUDE_FROM_COMPARISON_SHOT,
                Key.SHOULD_PERSIST or Key.SHOULD_RESTORE or Key.USE_SUPPORTED_VALUES_AS_INITIAL_VALUES, null)

        /**
         * Defaults to true and is restored, so the surface is limited unless it is turned off.
         */
        @JvmField
        val LIMIT_SURFACE_SIZE = Key<Boolean>("LimitSurfaceSize", "Limit Surface Size",
                Key.Type.BOOLEAN, null, null,
                true, Key.NONE, Key.SHOULD_PERSIST or Key.SHOULD_RESTORE, null)

        /**
         * The title is read from resources when the companion is initialised, so
         * CameraApp.sInstance must already be set before any key here is first touched.
         */
        @JvmField
        val SMART_HIGH_RES = Key<Int>(KeyNames.SMART_HIGH_RES,
                ResourceProxy.getString(CameraApp.sInstance, R.string.setting_title_smart_high_res), Key.Type.NUMERIC, null,
                null, 0, Key.NONE, Key.SHOULD_PERSIST or Key.SHOULD_RESTORE, null)

        /**
         * 1 is listed before 0.
         */
        @JvmField
        val ON_OFF: List<Int> = Arrays.asList(1, 0)

        @JvmStatic
        fun setupPreviewSize(request: StreamRequest, ignoreBokehCheck: Boolean) {
            val beginTime = SystemClock.elapsedRealtime()
            var previewSize: PreviewSize? = null
            val cameraType = getCurrentCameraType()
            var list: MutableList<PreviewSize> = PreviewSize.transformFrom(
                    Arrays.asList(*getPreviewSizes(cameraType)))
            val surfaceSize = FastSettingsManager.get(FastSettingsManager.SURFACE_SIZE).mValue as android.graphics.Point
            // Each depth or night mode caps the preview area, but only when the capability holds
            // exactly one value. A cap of 2073600 keeps 1920x1080 (2,073,600) and drops 2560x1440.
            if (SettingsHelper.isRtDepthMode()) {
                val sizes = Mcf.getCapabilities(getMcfSensorName(cameraType,
                        ignoreBokehCheck), Mcf.REALTIME_BOKEH_PIXEL_CAPABILITY)
                if (null != sizes && 1 == sizes.size) {
                    val filteredSizes = ArrayList<PreviewSize>(list.size)
                    for (psize in list) {
                        if (psize.width * psize.height <= sizes[0]) {
                            filteredSizes.add(psize)
                        }
                    }
                    list = filteredSizes
                }
            } else if (SettingsHelper.isSingleBokehMode()) {
                val sizes = Mcf.getCapabilities(getMcfSensorName(cameraType,
                        ignoreBokehCheck), Mcf.MCF_AS_SF_BOKEH_PIXEL_CAPABILITY)
                if (null != sizes && 1 == sizes.size) {
                    val filteredSizes = ArrayList<PreviewSize>(list.size)
                    for (psize in list) {
                        if (psize.width * psize.height <= sizes[0]) {
                            filteredSizes.add(psize)
                        }
                    }
                    list = filteredSizes
                }
            } else if (SettingsHelper.isSuperNightMode()) {
                val sizes = Mcf.getCapabilities(getMcfSensorName(cameraType,
                        ignoreBokehCheck), Mcf.DEDICATED_NV_PIXEL_CAPABILITY)
                if (null != sizes && 1 == sizes.size) {
                    val filteredSizes = ArrayList<PreviewSize>(list.size)
                    for (psize in list) {
                        if (psize.width * psize.height <= sizes[0]) {
                            filteredSizes.add(psize)
                        }
                    }
                    list = filteredSizes
                }
            }

            // Limit the surface to 2/3 of its size unless the current mode needs the full size.
            val size = android.graphics.Point(surfaceSize)
            // size is a copy, so shrinking it never alters the stored surface size.
            if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.SURFACE_SIZE) ||
                    AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.LIMIT_SURFACE_SIZE_BY_DEFAULT) ||
                    (get(LIMIT_SURFACE_SIZE).mValue as Boolean)) {
                if (!(SettingsHelper.isRTBokehInHal(ignoreBokehCheck)
                                || SettingsHelper.isVideoDepthMode()
                                || SettingsHelper.isQcfaMode()
                                || SettingsHelper.isDualLogicalCamera())) {
                    // The result is truncated toward zero, so 1080x2400 becomes 720x1600.
                    size.x = (surfaceSize.x * 2.0 / 3.0).toInt()
                    size.y = (surfaceSize.y * 2.0 / 3.0).toInt()
                    CameraApp.sInstance.mIsPreviewLimited = true
                } else {
                    CameraApp.sInstance.mIsPreviewLimited = false
                }
            } else {
                CameraApp.sInstance.mIsPreviewLimited = false
            }

            // Slow motion on the CLI camera uses the request's max size as is and skips the list.
            if (SettingsHelper.isSlowMotionMode() && isCurrentCliCamera()) {
                previewSize = PreviewSize(request.mMaxSize)
            } else {
                // When the sensor and screen orientations differ, the height is compared instead
                // of the width.
                val swapDimensions = !SettingsHelper.isSensorOrientationSameAsScreen()
                val surfacePreviewSize = PreviewSize(size)
                val maxSize = request.mMaxSize
                // The request's max size comes first, then the surface width, then its height when
                // the width is not positive.
                val targetLength = if (SizeUtility.isSizeValid(maxSize)) {
                    if (swapDimensions) maxSize.height else maxSize.width
                } else if (surfacePreviewSize.width > 0) {
                    surfacePreviewSize.width
                } else {
                    surfacePreviewSize.height
                }
                // Pick the size whose length is closest to the target, capped at 1080
                val target = Math.min(1080, targetLength)
                var minDiff = Int.MAX_VALUE
                for (candidate in list) {
                    if (!SizeUtility.isSameAspectRatio(request.mRatio, candidate.trueAspectRatio)) {
                        continue
                    }
                    // In video modes a preview never exceeds the current video size in either
                    // dimension.
                    if (SettingsHelper.isCurrentVideoTypeMode()) {
                        val videoSize = (get(VIDEO_SIZE).mValue as VideoFormat).mVideoSize
                        if (SizeUtility.isSizeValid(videoSize)
                                && (candidate.width > videoSize.width || candidate.height > videoSize.height)) {
                            continue
                        }
                    }
                    val length = if (swapDimensions) candidate.height else candidate.width
                    val cameraId = getCurrentCameraId()
                    val characteristics = getCharacteristics(cameraId)
                    val maxPreview = CustomKeyHelper.MAX_PREVIEW_SIZE.getValue(cameraId, characteristics)
                    val maxPreviewSize = if (maxPreview != null) Size(maxPreview[0], maxPreview[1]) else null
                    // && binds tighter than ||, so a missing MAX_PREVIEW_SIZE accepts every
                    // candidate; otherwise the length and the area must both stay within the cap.
                    if (maxPreviewSize == null
                            || length <= (if (swapDimensions) maxPreviewSize.height else maxPreviewSize.width)
                            && !(candidate.area > SizeUtility.getArea(maxPreviewSize))) {
                        val diff = Math.abs(length - target)
                        // A strict < keeps the earliest candidate in list order on a tie. With a
                        // target of 1080, a length of 1280 (diff 200) beats 1920 (diff 840).
                        if (diff < minDiff) {
                            minDiff = diff
                            previewSize = candidate
                        }
                    }
                }
                // Without a match, ignore the aspect ratio and the limits
                if (previewSize == null) {
                    var fallbackDiff = Int.MAX_VALUE
                    for (candidate in list) {
                        val diff = Math.abs((if (swapDimensions) candidate.height else candidate.width) - target)
                        if (diff < fallbackDiff) {
                            previewSize = candidate
                            fallbackDiff = diff
                        }
                    }
                }
            }

            // The debug size applies only if it is valid, matches the picture ratio (or no valid
            // picture size is set), differs from the chosen size, is in the filtered list, and the
            // mode is not slow motion, cinemagraph or doc scan.
            if (SettingsHelper.isEnableDebugPreviewSize()) {
                var useCustomizePreviewSize = false
                val customizePreviewSize = get(PREVIEW_SIZE).mValue as Size?
                if (SizeUtility.isSizeValid(customizePreviewSize)) {
                    val ps = get(PICTURE_SIZE).mValue as Size?
                    if (!SizeUtility.isSizeValid(ps) || PreviewSize.isSameRatioBySize(ps, customizePreviewSize)) {
                        if (!previewSize!!.equals(PreviewSize(customizePreviewSize))
                                && list.contains(PreviewSize(customizePreviewSize))
                                && !SettingsHelper.isSlowMotionMode()
                                && !SettingsHelper.isCinemagraphMode()
                                && !SettingsHelper.isDocScanMode()) {
                            useCustomizePreviewSize = true
                        } else {
                            useCustomizePreviewSize = false
                        }
                    } else {
                        useCustomizePreviewSize = false
                    }
                }
                if (useCustomizePreviewSize)
                    previewSize = PreviewSize(customizePreviewSize)
            }

            // Spot color video always uses the codec video size and overrides every earlier
            // choice, including the debug size.
            if (!ignoreBokehCheck && SettingsHelper.isSpotColorVideoMode(SettingsHelper.getCurrentMode()))
                previewSize = PreviewSize(
                        SettingsHelper.getCodecVideoSize())

            // For face beauty video, pick the preview size closest to the display width
            if (!ignoreBokehCheck && SettingsHelper.isFaceBeautyVideoMode()) {
                val videoSize = (get(VIDEO_SIZE).mValue as VideoFormat).mVideoSize
                val videoRatio = SizeUtility.getTrueAspectRatio(videoSize)
                var minDistance = 2.1474836E09f
                val displaySize = DisplayMetricsHelper.getMainDisplayRealSize()
                for (size in list) {
                    if (SizeUtility.isSameAspectRatio(SizeUtility.getTrueAspectRatio(size.toSize()), videoRatio)
                            && size.width == SettingsHelper.getCodecVideoSize().width) {
                        val distance = Math.abs(size.getMin() - displaySize.x).toFloat()
                        if (distance < minDistance) {
                            previewSize = size
                            minDistance = distance
                        }
                    }
                }
            }

            // Dual capture replaces whatever was chosen above.
            if (SettingsHelper.isDualCaptureMode()) {
                previewSize = getDualCapturePreviewSize()
            }

            // Every path can still end without a valid size, and callers then get a
            // RuntimeException.
            if (!PreviewSize.isValid(previewSize)) {
                throw RuntimeException("No usable preview size found!")
            }

            set(PREVIEW_SIZE, Size(previewSize!!.width,
                    previewSize.height))
            // Change aspect ratio if needed
            if (SettingsHelper.isCurrentPhotoTypeMode() || SettingsHelper.isProPhotoMode()) {
                // The preview size stands in for the picture size when the supported aspect ratio
                // is looked up; the ratio is written only when its true ratio differs.
                val pictureSize = previewSize.toSize()
                val aspectRatioKey = ASPECT_RATIO
                val supportedAspectRatios = get(aspectRatioKey).
                        getAllowedSupportedValues(getCurrentCameraType())
                val ratio = PreviewSize.getSupportedAspectRatio(PreviewSize(pictureSize), supportedAspectRatios)

                if (!java.util.Objects.equals(
                                (get(aspectRatioKey).mValue as PreviewSize.AspectRatio).trueAspectRatio,
                                ratio.trueAspectRatio)) {

                    get(ASPECT_RATIO).setValueFromPersist(ratio, false)
                }
            }

            // Duration is measured from entry and logged only under KPI_DEBUG.
            if (Util.KPI_DEBUG) {
                val finishTime = SystemClock.elapsedRealtime()
                Log.d("SettingsManager", "setupPreviewSize dur:" + (finishTime - beginTime))
            }
        }

        @JvmStatic
        fun setupQuickCaptureCameraFacing() {
            // Leaves any stored value untouched on devices without this support.
            if (!SettingsHelper.isQuickDrawCamFacingSupported()) {
                //Do not set the QuickCaptureCameraFacing value if it is not applicable to device
                return
            }
            val facing = QuickLaunch.getCameraFacing(CameraApp.sInstance)
            set(QUICK_CAPTURE_CAMERA_FACING, Integer.valueOf(facing))
        }

        @JvmStatic
        fun setupSizeToSummaryMapValues(sizes: List<Size>, cameraType: CameraType) {
            val mgr = LazyLoader.INSTANCE
            // The entry goes in before it is filled, so a later call for this camera type returns
            // at once; an empty sizes list still leaves an empty map that blocks any
            // recomputation.
            val map2 = mgr.mPhotoSizeSummaryMap
            if (null != map2.get(cameraType)) {
                return
            }
            val result = HashMap<Size, String>()
            map2.put(cameraType, result)

            // Cache some constants.
            val cameraId = getCameraId(cameraType)
            var maxQcfaSize: Size? = null
            // Records which ratios have already given out their one standard label.
            val flags = Flags<AspectRatio>(AspectRatio::class.java, false)
            val screenRatio = SettingsHelper.getScreenAspectRatio(
                    DisplayMetricsHelper.getMainDisplayRealSize())
            val resources = CameraApp.sInstance.resources
            val isSquareSupported = SettingsHelper.isSquareRatioSupported(cameraType)
            if (SettingsHelper.isQcfaSupported(cameraId)) {
                maxQcfaSize = SettingsHelper.getQcfaBinningSize(cameraId)
            }

            // Compute result list.
            for (size in sizes) {
                var summary = resources.getString(R.string.image_standard_resolution_summary)
                if (null != maxQcfaSize && SizeUtility.getArea(size) > SizeUtility.getArea(maxQcfaSize)) {
                    summary = resources.getString(R.string.image_high_resolution_summary)
                } else if (!flags.contains(AspectRatio.STANDARD) &&
                        PreviewSize.isTrueAspectRatio(size, AspectRatio.STANDARD)) {
                    flags.add(AspectRatio.STANDARD)
                } else if (!flags.contains(AspectRatio.HD_WIDESCREEN) &&
                        PreviewSize.isTrueAspectRatio(size, AspectRatio.HD_WIDESCREEN)) {
                    flags.add(AspectRatio.HD_WIDESCREEN)
                } else if (!flags.contains(screenRatio) &&
                        PreviewSize.isTrueAspectRatio(size, screenRatio)) {
                    flags.add(screenRatio)
                } else if (isSquareSupported && !flags.contains(AspectRatio.SQUARE) &&
                        PreviewSize.isTrueAspectRatio(size, AspectRatio.SQUARE)) {
                    flags.add(AspectRatio.SQUARE)
                } else {
                    summary = resources.getString(R.string.image_low_resolution_summary)
                }
                result[size] = summary as String
            }
        }

        @JvmStatic
        fun setupSmartHighRes(cameraType: CameraType) {
            val sizes = SettingsHelper.getPhotoModeHighResSizes(
                    SettingsManager.getCameraId(cameraType))
            // On/off is offered only when high-res sizes exist; otherwise 0 is the only value.
            if (null != sizes && sizes.size > 0) {
                setSupportedValues(cameraType, SMART_HIGH_RES, ON_OFF)
            } else {
                setSupportedValues(cameraType, SMART_HIGH_RES,
                        Collections.singletonList(0))
            }
        }

        @JvmStatic
        fun setupVideoAspectRatioValues(cameraType: CameraType,
                                        supportedSizes: List<VideoFormat>,
                                        videoAspectRatioKey: Key<AspectRatio>) {
            // Keeps one entry per aspect ratio, in the order first seen.
            var aspectRatios = ArrayList<AspectRatio>()
            for (format in supportedSizes) {
                if (!SizeUtility.hasAspectRatio(aspectRatios, format.mVideoSize)) {
                    aspectRatios
                            .add(PreviewSize.getSupportedAspectRatio(format.mVideoSize))
                }
            }
            setSupportedValues(cameraType, videoAspectRatioKey, aspectRatios)
        }

        @JvmStatic
        fun setupVideoResolutionValues(cameraType: CameraType, resolutions: List<VideoFormat>,
                                       videoResolutionKey: Key<Size>) {
            val videoResolutions = ArrayList<Size>()
            for (format in resolutions) {
                val resolution = format.mVideoSize
                var skipResolution = false
                // The first format of each resolution wins; later formats that isSameResolution
                // matches are dropped.
                for (alreadyExistResolution in videoResolutions) {
                    if (VideoHelper.isSameResolution(alreadyExistResolution, resolution)) {
                        skipResolution = true
                        break
                    }
                }
                if (!skipResolution) {
                    videoResolutions.add(format.mVideoSize)
                }
            }
            setSupportedValues(cameraType, videoResolutionKey, videoResolutions)
        }
    }
}
