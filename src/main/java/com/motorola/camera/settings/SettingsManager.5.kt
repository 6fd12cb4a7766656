package com.motorola.camera.settings

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.MediaRecorder
import android.provider.MediaStore
import android.util.Log
import android.util.Range
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.PreviewSize
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import com.motorola.camera.shared.OrientationEvent
import com.motorola.camera.utility.SizeUtility
import java.util.Arrays
import java.util.EnumMap
import kotlin.math.abs
import kotlin.math.floor

class SettingsManager {

    val mMcfSensorNameMap = EnumMap<CameraType, String>(CameraType::class.java)

    companion object {
        /**
         * The key of capture intent setting.
         */
        lateinit var CAPTURE_INTENT: Key<CaptureIntent>

        /**
         * The key of video size setting.
         */
        lateinit var VIDEO_SIZE: Key<VideoFormat>

        /**
         * The key of slow motion video size.
         */
        lateinit var VIDEO_SLOW_MO_SIZE: Key<VideoFormat>

        /**
         * The key of video aspect ratio setting.
         */
        lateinit var VIDEO_ASPECT_RATIO: Key<PreviewSize.AspectRatio>

        /**
         * The key of video resolution setting.
         */
        lateinit var VIDEO_RESOLUTION: Key<Size>

        /**
         * The key of video frame rate setting for slow motion video.
         */
        lateinit var VIDEO_SLOW_MO_FRAME_RATE: Key<Int>

        /**
         * The key of the front camera type in dual capture mode
         */
        lateinit var DUAL_CAPTURE_FRONT_CAMERA_TYPE: Key<CameraType>

        /**
         * The key of the rear master camera type in dual capture mode
         */
        lateinit var DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE: Key<CameraType>

        /**
         * The key of the rear slave camera type in dual capture mode
         */
        lateinit var DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE: Key<CameraType>

        /**
         * The key of the preview type in dual capture mode
         */
        lateinit var DUAL_CAPTURE_PREVIEW_TYPE: Key<Int>

        /**
         * The key of the layout type in dual capture mode
         */
        lateinit var DUAL_CAPTURE_LAYOUT_TYPE: Key<Int>

        /**
         * The key of the camera group type in dual capture mode
         */
        lateinit var DUAL_CAPTURE_CAMERA_GROUP_TYPE: Key<Int>

        /**
         * The key of global session UUID.
         */
        lateinit var GLOBAL_SESSION_UUID: Key<Long>

        /**
         * The tolerance for matching the aspect ratios of resolutions.
         */
        val ASPECT_TOLERANCE: Double

        /**
         * Returns the rotation of the camera image needed to justify it to the current display
         * rotation.
         *
         * @param mirrorOutput If the the output is mirrored. In this case the sign of the
         * orientation is inverted.
         */
        fun getDisplayOrientation(id: String, mirrorOutput: Boolean): Int {
            val surfaceRotationDegrees =
                OrientationEvent.getSurfaceRotationDegrees(CameraApp.sInstance.mDisplayRotation)
            val lensFacing = getCameraCharacteristic(id, CameraCharacteristics.LENS_FACING)
            val sensorOrientation = getCameraCharacteristic(id, CameraCharacteristics.SENSOR_ORIENTATION)
            // Front lenses add the surface rotation and back lenses subtract it. The extra 180 on
            // the back path is then cancelled out by the mirror inversion below. Front, sensor
            // 270, surface 0: 270, inverted to 90.
            var displayOrientation = if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                (sensorOrientation + surfaceRotationDegrees) % 360
            } else {
                (sensorOrientation - surfaceRotationDegrees + 360 +
                        if (mirrorOutput) 180 else 0) % 360
            }
            if (mirrorOutput ||
                lensFacing == CameraCharacteristics.LENS_FACING_FRONT
            ) {
                // Mirroring reverses the direction of rotation, so the angle is negated modulo
                // 360; 0 stays 0.
                displayOrientation = (360 - displayOrientation) % 360
            }
            return displayOrientation
        }

        /**
         * Return the front camera type of dual capture mode.
         *
         */
        fun getDualCaptureFrontCameraType(): CameraType {
            // Throws if the setting holds no value; the same applies to the other dual capture
            // getters.
            return get(DUAL_CAPTURE_FRONT_CAMERA_TYPE).mValue!!
        }

        /**
         * Returns the layout type of dual capture mode.
         *
         */
        fun getDualCaptureLayoutType(): Int {
            return get(DUAL_CAPTURE_LAYOUT_TYPE).mValue!!
        }

        /**
         * Returns the dual capture camera grouping type.
         */
        fun getDualCaptureCameraGroupType(): Int {
            return get(DUAL_CAPTURE_CAMERA_GROUP_TYPE).mValue!!
        }

        fun getDualCapturePreviewFboSize(): PreviewSize? {
            // Always uses the wide ratio and the rear master camera, whatever the layout. Returns
            // the first match or null.
            return getDualCapturePreviewSizes(
                PreviewSize.AspectRatio.HD_WIDESCREEN,
                getDualCaptureRearMasterCameraType()
            ).run { if (this.isEmpty()) null else this[0] }
        }

        /**
         * Returns the preview size in dual capture.
         */
        fun getDualCapturePreviewSize(): PreviewSize? {
            var previewRatio = PreviewSize.AspectRatio.HD_WIDESCREEN
            // The SS layout uses the standard ratio, and every other layout uses the wide one.
            if (isDualCaptureSSLayout()) {
                previewRatio = PreviewSize.AspectRatio.STANDARD
            }

            val master = getDualCapturePreviewSizes(previewRatio, getDualCaptureRearMasterCameraType())
            // The second camera is the rear slave in rear-rear grouping, otherwise the front
            // camera type.
            val slave = if (isDualCaptureCameraGroupRR()) {
                getDualCapturePreviewSizes(previewRatio, getDualCaptureRearSlaveCameraType())
            } else {
                getDualCapturePreviewSizes(previewRatio, getDualCaptureFrontCameraType())
            }
            val commons = master.toMutableList()
            // An empty list for either camera is an error. Sizes the two cameras don't share only
            // produce null below.
            if (commons.isEmpty() || slave.isEmpty()) {
                throw RuntimeException("Can't find matched preview size")
            }
            // Keeps master order, so the result is the master's first size that the other camera
            // also offers.
            commons.retainAll(slave)
            return if (commons.isEmpty()) {
                null
            } else {
                commons[0]
            }
        }

        /**
         * Returns the dual capture preview sizes of the given camera type which match the
         * aspect ratio and are closest to the surface size.
         *
         * @param name The dual capture camera type to retrieve preview sizes for.
         */
        fun getDualCapturePreviewSizes(
            previewRatio: PreviewSize.AspectRatio,
            name: CameraType
        ): List<PreviewSize> {
            val sizeList = ArrayList<PreviewSize>()
            val sizes = getPreviewSizes(name)
            val previewSize = FastSettingsManager.get(FastSettingsManager.SURFACE_SIZE).mValue as Point?
            if (sizes != null && sizes.isNotEmpty()) {
                val previewSizes = PreviewSize.transformFrom(sizes.toList())
                var diff = Int.MAX_VALUE.toFloat()
                for (ps in previewSizes) {
                    val aspectRatio = SizeUtility.getTrueAspectRatio(ps.toSize())
                    if (SizeUtility.isSameAspectRatio(
                            aspectRatio,
                            previewRatio.getAspectRatio()
                        )
                    ) {
                        // Distance is measured from the size's smaller side to the surface x. A
                        // closer size resets the list, and equal distances are kept, so every size
                        // tied for the nearest survives.
                        val dif = abs(ps.getMin() - previewSize!!.x.toFloat())
                        if (dif < diff) {
                            sizeList.clear()
                            sizeList.add(ps)
                            diff = dif
                        }

                        if (dif == diff) {
                            sizeList.add(ps)
                        }
                    }
                }
            } else {
                // With no sizes reported, a single size is built from the surface x scaled by the
                // ratio. This throws if SURFACE_SIZE holds no value.
                val previewArea = previewSize!!.x
                sizeList.add(
                    PreviewSize(
                        (previewArea * previewRatio.getAspectRatio()).toInt(),
                        previewArea
                    )
                )
            }
            return sizeList
        }

        /**
         * Returns the preview type of dual capture mode.
         *
         */
        fun getDualCapturePreviewType(): Int {
            return get(DUAL_CAPTURE_PREVIEW_TYPE).mValue!!
        }

        /**
         * Returns the rear master camera type of dual capture mode.
         *
         */
        fun getDualCaptureRearMasterCameraType(): CameraType {
            return get(DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE).mValue!!
        }

        /**
         * Returns the rear slave camera type of dual capture mode.
         *
         */
        fun getDualCaptureRearSlaveCameraType(): CameraType {
            return get(DUAL_CAPTURE_REAR_SLAVE_CAMERA_TYPE).mValue!!
        }

        /**
         * Returns Selected Front Camera Type in Dual Capture Mode or Current Camera Type in single
         * front camera mode.
         *
         */
        fun getFrontCameraType(): CameraType {
            var frontCameraType = CameraType.FRONT_MAIN
            // Compared with true because the mode check may return null. Outside dual capture, a
            // current front wide camera is used, otherwise FRONT_MAIN.
            if (SettingsHelper.isDualCaptureMode() == true) {
                frontCameraType = getDualCaptureFrontCameraType()
            } else if (isCurrentFrontWideCamera()) {
                frontCameraType = getCurrentCameraType()
            }
            return frontCameraType
        }

        /**
         * Returns the global session UUID.
         */
        fun getGlobalSessionUUID(): Long {
            // Throws if no session UUID has been stored.
            return get(GLOBAL_SESSION_UUID).mValue!!
        }

        /**
         * Return initial video format in HDR10 mode.
         *
         * @param fmt           video format
         * @param videoFormats  a list of video formats.
         */
        fun getHDR10InitialVideoFormat(
            fmt: VideoFormat?,
            videoFormats: List<VideoFormat>
        ): VideoFormat {
            var defaultFmt: VideoFormat? = null

            if (fmt != null && SizeUtility.isSizeValid(fmt.mVideoSize)) {
                val validSizes: List<Size>
                // FHD sizes are used only when the feature is on and the given size is itself FHD;
                // otherwise only 4K sizes qualify.
                if (AppFeatures.LazyLoader.INSTANCE!!.supports(AppFeatures.Feature.VIDEO_HDR10_FHD) &&
                    VideoFormat.FHD_SIZES.contains(fmt.mVideoSize)) {
                    validSizes = VideoFormat.FHD_SIZES
                } else {
                    validSizes = VideoFormat.UHD_4K_SIZES
                }
                for (format in videoFormats) {
                    // Among the valid sizes with the same ratio, this picks an upper capture rate
                    // of exactly 30 and a lower rate other than 30, preferring the highest lower
                    // rate.
                    if (validSizes.contains(format.mVideoSize) &&
                        SizeUtility.isSameAspectRatio(fmt.mVideoSize, format.mVideoSize) &&
                        format.mVideoCaptureRate.upper == 30 &&
                        format.mVideoCaptureRate.lower != 30 &&
                        (defaultFmt == null ||
                        format.mVideoCaptureRate.lower > defaultFmt.mVideoCaptureRate.lower)) {

                        defaultFmt = format
                    }
                }
            }
            if (defaultFmt == null) {
                // With no match, or an invalid input size, the result is always 4K at the default
                // rate.
                defaultFmt = VideoFormat(VideoFormat.UHD_4K, VideoFormat.FPS_DEFAULT,
                    false)
            }
            return defaultFmt
        }

        /**
         * Get slow motion allowed formats.
         */
        fun getHighSpeedVideoAllowedFormats(camType: CameraType): MutableList<VideoFormat> {
            val allowFormatList = arrayListOf<VideoFormat>()
            val formatList =
                get(VIDEO_SLOW_MO_SIZE).getSupportedValues(camType)!! as List<VideoFormat>
            val frRangeList =
                get(VIDEO_SLOW_MO_FRAME_RATE).getSupportedValues(camType)!! as List<Int>
            val captureIntent = get(CAPTURE_INTENT).mValue
            // A capture intent that fixes video quality gets no slow motion formats. This throws
            // if the capture intent holds no value.
            if (captureIntent!!.mIntent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
                return allowFormatList
            }
            if (formatList.isEmpty()) {
                return allowFormatList
            }
            if (frRangeList.isNotEmpty()) {
                // Add the largest slow motion video size supporting each frame rate.
                frRangeList.forEach {
                    // For each frame rate, the largest format whose capture range includes it.
                    // FRONT_WIDE excludes heights of 2160 and above.
                    val slowMoVideoFormat = formatList.stream().filter { fmt ->
                        it in fmt.mVideoCaptureRate.lower..fmt.mVideoCaptureRate.upper
                    }.filter { fmt -> if (camType == CameraType.FRONT_WIDE) fmt.mVideoSize.height < 2160 else true }
                        .max(VideoFormat.SIZE_COMPARATOR).orElse(null)
                    if (slowMoVideoFormat != null) {
                        allowFormatList.add(slowMoVideoFormat)
                    }
                }
            }
            return allowFormatList
        }

        /**
         * Return the initial video size: FHD if it is supported, otherwise HD.
         *
         * @return the initial video size.
         */
        fun getInitVideoSize(type: CameraType): Size {
            var supportedVideoSizes =
                get(VIDEO_RESOLUTION).getSupportedValues(type)
            // With no supported values, sizes come from the MediaRecorder outputs of the stream
            // map. If characteristics are null, the list stays empty and HD is returned.
            if (supportedVideoSizes.isEmpty()) {
                val cameraId = getCameraId(type)
                val characteristics = getCharacteristics(cameraId)
                characteristics?.run {
                    val map = get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                    supportedVideoSizes = map.getOutputSizes(MediaRecorder::class.java).toList()
                }
            }
            return if (supportedVideoSizes.contains(VideoFormat.FHD)) {
                VideoFormat.FHD
            } else VideoFormat.HD
        }

        /**
         * Return the video format.
         *
         * @param key               to initialize video format key.
         * @param isCli             return default format of cli if it is true.
         * @param isForceDefault    return default format if it is true.
         * @param needAlignRatio    align the format to the video aspect ratio setting if it is true.
         * @return the video format.
         */
        fun getInitialVideoValue(
            key: SettingsManager.Key<VideoFormat>?,
            isCli: Boolean,
            isForceDefault: Boolean,
            needAlignRatio: Boolean
        ): VideoFormat? {
            val camType = SettingsManager.getCurrentCameraType()
            var videoFormats = get(key!!).getAllowedSupportedValues(camType)
            // Return null directly if no supported video format is found.
            if (videoFormats.size == 0) {
                return null
            }
            // The persisted value is kept only when no branch below replaces it: not HDR10, not
            // forced, not cli, and still in the allowed list.
            var defaultFmt = get(key).mPersistBehavior.mPersistedValue as VideoFormat?
            if (key != null && !key.mName.contains(VIDEO_SLOW_MO_SIZE.mName) &&
                isBackMainCameraType(camType) && SettingsHelper.isVideoHDR10Mode()
            ) {
                // HDR10 applies only to non-slow-motion keys on the back main camera and skips the
                // persisted value.
                defaultFmt = getHDR10InitialVideoFormat(get(key).mValue, videoFormats)
            } else if (isForceDefault || isCli || defaultFmt == null ||
                videoFormats.contains(defaultFmt) == false
            ) {
                // Forcing default format
                var aspectRatio: PreviewSize.AspectRatio? = null
                var defaultSize = VideoFormat.FHD
                if (isCli) {
                    // force the cli aspect ratio
                    aspectRatio = if (SettingsHelper.isCliHdWidescreenAspectRatioSupported(camType)) {
                        PreviewSize.AspectRatio.HD_WIDESCREEN
                    } else {
                        PreviewSize.AspectRatio.CLI_VIDEO
                    }
                    // default video size for cli
                    defaultSize = if (SettingsHelper.isCliHdWidescreenAspectRatioSupported(camType)) {
                        VideoFormat.FHD
                    } else {
                        VideoFormat.CLI_FHD
                    }
                    // Cli picks from all supported values, not only the allowed subset.
                    videoFormats = get(key).getSupportedValues(camType)!!
                }
                var defaultArea = SizeUtility.getArea(defaultSize)
                // Video size keys accept up to 30 fps. Slow motion keys use the super slow motion
                // base rate or the highest upper rate offered.
                var minFrameRate = 30
                // For slow motion by default allows the max frame rate
                if (key != null && key.mName.contains(VIDEO_SLOW_MO_SIZE.mName)) {
                    if (SettingsHelper.isSuperSlowMotionAllowed() == true) {
                        minFrameRate = VideoHelper.getSuperSlowMotionBaseFrameRate()
                    } else {
                        for (fmt in videoFormats) {
                            if (fmt.mVideoCaptureRate.upper > minFrameRate) {
                                minFrameRate = fmt.mVideoCaptureRate.upper
                            }
                        }
                    }
                }

                // Search for preferred video format, otherwise fall back to the last size
                // matching format or the first usable one
                var fallbackFmt: VideoFormat? = null
                defaultFmt = null
                for (fmt in videoFormats) {
                    // The fallback starts as the first format, or for cli the first at least as
                    // large as the default size. Any later format that fits the size and ratio
                    // then replaces it, so it ends as the last fitting format.
                    if (fallbackFmt == null && (!isCli || fmt.getArea() >= defaultArea)) {
                        fallbackFmt = fmt
                    }
                    // Size is smaller than or equal to default, cli needs ratio checking
                    if (fmt.getArea() <= defaultArea &&
                        (aspectRatio == null || PreviewSize.isTrueAspectRatio(fmt.mVideoSize, aspectRatio))
                    ) {
                        // Framerate is within the limit
                        if (key != null && key.mName.contains(VIDEO_SIZE.mName) &&
                            fmt.mVideoCaptureRate.upper <= minFrameRate ||
                            key != null && key.mName.contains(VIDEO_SLOW_MO_SIZE.mName) &&
                            (if (SettingsHelper.isSuperSlowMotionEnabled() == true) fmt.mVideoCaptureRate.upper == minFrameRate
                            else fmt.mVideoCaptureRate.upper <= minFrameRate)
                        ) {
                            defaultFmt = fmt
                            break
                        }
                        fallbackFmt = fmt
                    }
                }
                if (defaultFmt == null) {
                    defaultFmt = fallbackFmt
                }
            }
            defaultFmt?.let {
                val hasHevcFromBackMain = SettingsHelper.isHevcSupported(it, CameraType.BACK_MAIN)
                // Sets the flag on the returned object itself. HEVC support on the back main
                // camera counts even when the current camera lacks it.
                it.mIsHevcSupported = hasHevcFromBackMain || SettingsHelper.isHevcSupported(it, camType)
            }

            if (needAlignRatio != false) {
                // Only the normal video size key outside cli is realigned. It takes the first
                // allowed format with the selected ratio, or keeps the current one if none has it.
                if (!isCli && VIDEO_SIZE.equals(key)) {
                    val aspectRatio = get(VIDEO_ASPECT_RATIO).mValue!!.getAspectRatio()
                    val currentFmt = defaultFmt
                    if (currentFmt != null && !SizeUtility.isSameAspectRatio(
                            SizeUtility.getAspectRatio(currentFmt.mVideoSize), aspectRatio)) {
                        defaultFmt = videoFormats.stream().filter {
                            x -> SizeUtility.isSameAspectRatio(
                                SizeUtility.getAspectRatio(x.mVideoSize), aspectRatio)
                        }.findFirst().orElse(currentFmt)
                    }
                }
            }
            return defaultFmt
        }

        /**
         * Returns the key of setting by given the name.
         * @param name The key name.
         */
        fun getKey(name: String): Key<out Any>? =
            LazyLoader.INSTANCE.mSettingNameToSettingKeyMap[name] as Key<out Any>?

        /**
         * Returns all setting keys.
         */
        fun getKeys(): Set<Key<out Any>> {
            return LazyLoader.INSTANCE.mSettingsMap.keys
        }

        /**
         * Finds the fps range whose upper bound is the closest one not above the target fps,
         * preferring the lowest lower bound.
         *
         * @param minFps the target fps.
         */
        fun getLimitedFpsRangeForTarget(minFps: Int): Range<Int>? {
            val fpsRanges = getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)

            var lowestUpper = 0
            for (fpsRange in fpsRanges) {
                val upper = fpsRange.upper
                // Keeps the largest upper bound not above minFps; the condition reduces to upper >
                // lowestUpper. With ranges [15,30], [30,30], [7,24] and minFps 25 this gives 24;
                // with minFps 30 it gives 30.
                if (upper <= minFps && minFps - upper < minFps - lowestUpper) {
                    lowestUpper = upper
                }
            }

            var foundIndex = -1
            var bestLower = lowestUpper
            // Among ranges with that upper bound, the lowest lower bound wins, so minFps 30
            // returns [15,30]. If no upper bound is at or below minFps, lowestUpper stays 0 and
            // usually nothing matches, so the result is null.
            for (i in fpsRanges.indices) {
                val range = fpsRanges[i]
                val lower = range.lower
                if (range.upper == lowestUpper && lower <= bestLower) {
                    bestLower = lower
                    foundIndex = i
                }
            }

            if (foundIndex >= 0) {
                return fpsRanges[foundIndex]
            }

            return null
        }

        /**
         * Returns the main camera type of the current camera facing.
         *
         * @return the main camera type.
         */
        fun getMainCameraType(): CameraType {
            return when {
                // Cli is checked before front facing, so a cli camera never maps to FRONT_MAIN.
                isCurrentCliCamera() -> CameraType.CLI_MAIN
                isCurrentFrontFacing() -> CameraType.FRONT_MAIN
                else -> CameraType.BACK_MAIN
            }
        }

        fun getMatchingFrontUWCameraType(cameraType: CameraType): CameraType? {
            val matchingCameraType: CameraType
            // Front types map to FRONT_WIDE and cli types to CLI_WIDE. Any other type returns
            // null.
            when (cameraType) {
                CameraType.FRONT_WIDE, CameraType.FRONT_MAIN -> {
                    matchingCameraType = CameraType.FRONT_WIDE
                }
                CameraType.CLI_WIDE, CameraType.CLI_MAIN -> {
                    matchingCameraType = CameraType.CLI_WIDE
                }
                else -> return null
            }
            return matchingCameraType
        }

        fun getMaxFrameRate(
            streamConfigMap: StreamConfigurationMap,
            format: Class<*>,
            size: Size
        ): Int {
            val fpsDuration: Long
            try {
                fpsDuration = streamConfigMap.getOutputMinFrameDuration(format, size) +
                        streamConfigMap.getOutputStallDuration(format, size)
            } catch (e: IllegalArgumentException) {
                Log.w("SettingsManager", e.message, e)
                return 30
            }

            if (fpsDuration == 0L) {
                return 30
            }

            // Minimum frame duration plus stall duration, in nanoseconds, converted to fps and
            // floored. A total of 25,000,000 ns is 0.025 s, about 40 fps; float rounding can make
            // the floor one lower.
            return floor(1.0f / (fpsDuration / 1e9f)).toInt()
        }

        /**
        * Get the max high resolution size of the camera
        */
        fun getMaxHighResolution(camId: String): PreviewSize {
            val highResolutionSizes = SettingsHelper.getHighResolutionSizes(camId)
            // Sorts the list in place. An empty list throws on the index below.
            highResolutionSizes.sortWith(SizeUtility.SizeComparator())
            return PreviewSize(highResolutionSizes[highResolutionSizes.size-1])
        }

        /**
         * Get the max resolution of a camera
         *
         * @param choice camera type to be found
         * @return max resolution as a size
         */
        fun getMaxResolution(choice: CameraType): PreviewSize {
            // Logical depth types use the main physical camera's JPEG sizes.
            val cameraType = if(isBackLogicalDepthCameraType(choice)) SettingsHelper.getMainPhysicalCameraType(choice) else choice
            val jpegSizes = getJpegPictureSizes(cameraType)
            // A camera with no JPEG sizes yields 0x0 instead of throwing.
            if (jpegSizes.isEmpty()) {
                return PreviewSize(0, 0)
            }

            // Sorts the array in place; the last element after sorting is returned.
            Arrays.sort(jpegSizes, SizeUtility.SizeComparator())
            return PreviewSize(jpegSizes[jpegSizes.size - 1])
        }

        /**
         * @param cameraType to find appropriate size for
         * @return the first jpeg size not bigger than the binning size with a matching aspect
         * ratio; throws RuntimeException if there is none.
         */
        fun getMaxResolutionForBinning(cameraType: CameraType): PreviewSize? {
            val sensorArraySize = SettingsHelper.getQcfaBinningSize(getCameraId(cameraType))
            var match: PreviewSize? = null

            // Takes the first size in list order whose area fits in the binning size and whose
            // ratio is within ASPECT_TOLERANCE. It is not necessarily the largest one.
            for (size in SettingsManager.getJpegPictureSizes(cameraType)) {
                var sensorArea = SizeUtility.getArea(sensorArraySize)
                if (sensorArea < SizeUtility.getArea(size) ||
                    abs(SizeUtility.getAspectRatio(sensorArraySize) -
                            SizeUtility.getAspectRatio(size)) > ASPECT_TOLERANCE) {
                    continue
                }

                match = PreviewSize(size)
                break
            }

            // Throws rather than returning null when nothing fits.
            if (!PreviewSize.isValid(match)) {
                throw RuntimeException("No suitable binning size found!")
            }

            return match
        }

        fun getMcfSensorName(cameraType: CameraType, isCli: Boolean): String {
            val mapSensorName: Map<CameraType, String> = LazyLoader.INSTANCE.mMcfSensorNameMap
            var sensorName = mapSensorName[cameraType]
            if (sensorName == null)
            {
                val cameraId = getCameraId(cameraType)
                sensorName = when {
                    // An unknown camera id gives an empty name, which with isCli becomes "_cli".
                    cameraId == null -> ""
                    // DEBUG_ID reuses the mapped name of any type that resolves to the same camera
                    // id, and only then queries the sensor name.
                    cameraType == CameraType.DEBUG_ID -> mapSensorName.entries
                        .firstOrNull { cameraId == getCameraId(it.key) }?.value
                        ?: getCameraSensorName(cameraId)
                    else -> getCameraSensorName(cameraId)
                }

                // Logged only when the type has no entry in the map.
                Log.w("SettingsManager", "getMcfSensorName: $cameraType($cameraId)=$sensorName")
            }

            // Appends "_cli" only once, even if the name already carries it.
            return if (isCli && !sensorName!!.contains("_cli")) {
                "${sensorName}_cli"
            } else sensorName!!.toString()
        }

    }

    object LazyLoader {
        /**
         * Created once, when LazyLoader is first accessed. The key and settings maps are read
         * through this instance.
         */
        val INSTANCE = SettingsManager()
    }


}
