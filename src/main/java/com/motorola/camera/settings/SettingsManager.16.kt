package com.motorola.camera.settings

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaRecorder
import android.util.Log
import android.util.Range
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.MtkAvailableSmvrModeData
import com.motorola.camera.PreviewSize
import com.motorola.camera.Util
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.function.Consumer

object SettingsManager {
    lateinit var VIDEO_STABILIZATION: Key<Int>
    lateinit var VSTAB_IHC_SUPPORT: Key<Int>
    lateinit var VSTAB_IHC_RESOLUTION: Key<VideoFormat>
    lateinit var VIDEO_NIGHT_VISION: Key<Int>
    lateinit var VIDEO_SIZE: Key<VideoFormat>
    lateinit var VIDEO_SLOW_MO_SIZE: Key<VideoFormat>
    lateinit var VIDEO_ASPECT_RATIO: Key<PreviewSize.AspectRatio>
    lateinit var VIDEO_RESOLUTION: Key<Size>
    lateinit var VIDEO_FRAME_RATE: Key<Int>
    lateinit var VIDEO_SLOW_MO_ASPECT_RATIO: Key<PreviewSize.AspectRatio>
    lateinit var VIDEO_SLOW_MO_RESOLUTION: Key<Size>
    lateinit var VIDEO_SLOW_MO_FRAME_RATE: Key<Int>

    lateinit var ZOOM: Key<Float>
    lateinit var ZOOM_CROP_REGION: Key<Rect>
    lateinit var ZOOM_CROP_REGION_SLV: Key<Rect>
    lateinit var MTK_SMVR_MODE_AVAILABLE: Key<Boolean>
    lateinit var SCALAR_CROP_DEFAULT: Rect
    lateinit var SCALAR_CROP_DEFAULT_SLV: Rect
    lateinit var ON_OFF: List<Int>
    lateinit var OFF_LIST: List<Int>
    lateinit var VSTAB_IHC_ON_OFF: List<Int>

    fun setupVideoValues(forceUpdate: Boolean) {
        for (type in getCameraTypes()) {
            // setup vstab for ihc
            if (forceUpdate) {
                // On a forced update the supported values come from the cache. The resolution is
                // read only when support includes 1.
                val vstabIhcSupport = get(VSTAB_IHC_SUPPORT).mCacheBehavior.performRead(get(VSTAB_IHC_SUPPORT), type)
                setSupportedValues(type, VSTAB_IHC_SUPPORT, vstabIhcSupport)
                if (vstabIhcSupport != null && vstabIhcSupport.contains(1)) {
                    setSupportedValues(type, VSTAB_IHC_RESOLUTION, get(VSTAB_IHC_RESOLUTION).mCacheBehavior.performRead(
                        get(VSTAB_IHC_RESOLUTION), type))
                }
            } else {
                // Only a value of exactly 1 enables IHC stabilization; any other value or null
                // gives OFF_LIST.
                if (getCameraCharacteristic(getCameraId(type), CustomKeyHelper.MOT_VSTAB_IHC_SUPPORT_KEY) == 1) {
                    setCacheSupportedValues(type, VSTAB_IHC_SUPPORT, ON_OFF)
                    val vstabIhcInfo = getCameraCharacteristic(getCameraId(type), CustomKeyHelper.MOT_VSTAB_IHC_RES_KEY)
                            ?: intArrayOf(0, 0, 0)
                    setCacheSupportedValues(type, VSTAB_IHC_RESOLUTION, Collections.singletonList(
                        VideoFormat(Size(vstabIhcInfo[0], vstabIhcInfo[1]), Range(0, vstabIhcInfo[2]), false)))
                } else {
                    setCacheSupportedValues(type, VSTAB_IHC_SUPPORT, OFF_LIST)
                }
            }
        }
        // video
        for (type in getCameraTypes()) {
            val chars = getCharacteristics(type)
            run l2@{
                // video size
                val slowMoFormats: MutableList<VideoFormat>
                val normalFormats: MutableList<VideoFormat>
                if (forceUpdate) {
                    // read formats from the cache
                    val cachedNormalFormats = get(VIDEO_SIZE).mCacheBehavior.performRead(get(VIDEO_SIZE), type)
                    val cachedSlowMoFormats = get(VIDEO_SLOW_MO_SIZE).mCacheBehavior.performRead(
                        get(VIDEO_SLOW_MO_SIZE), type)
                    if (cachedNormalFormats == null || cachedSlowMoFormats == null) {
                        Log.e("SettingsManager", "normalFormats or slowMoFormats is null")
                        // This skips formats, frame rates, resolutions and aspect ratios for this
                        // type only; the stabilization values below are still set for it.
                        return@l2
                    }
                    normalFormats = cachedNormalFormats
                    slowMoFormats = cachedSlowMoFormats
                    // The cached lists are sorted again, largest size first, so both paths hand on
                    // the same order.
                    normalFormats.sortWith(Collections.reverseOrder(VideoFormat.SIZE_COMPARATOR))
                    slowMoFormats.sortWith(Collections.reverseOrder(VideoFormat.SIZE_COMPARATOR))
                    setSupportedValues(type, VIDEO_SIZE, normalFormats)
                    setSupportedValues(type, VIDEO_SLOW_MO_SIZE, slowMoFormats)
                } else {
                    normalFormats = ArrayList()
                    // query formats from CameraInfo
                    val map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                    val normalSizes = map.getOutputSizes(MediaRecorder::class.java)
                    val supportedSizes = ArrayList(Arrays.asList(*normalSizes))
                    // add the sizes of the video data config
                    val cameraId = getCameraId(type)
                    val videoDataConfig = CustomKeyHelper.QCOM_VIDEO_DATA_CONFIG_KEY.getValue(cameraId,
                        getCharacteristics(cameraId))
                    val configFormats: MutableList<VideoFormat>?
                    if (videoDataConfig != null) {
                        configFormats = ArrayList()
                        val configValues = ArrayList<Int>()
                        for (value in videoDataConfig) {
                            configValues.add(value)
                        }
                        // each entry is width, height and max fps scaled by 1000
                        for (entry in Util.getSplitList(3, configValues)) {
                            val size = Size(entry[0], entry[1])
                            val configMaxFps = entry[2]
                            Log.d("VideoHelper",
                                "get config video size $size and max fps $configMaxFps in camera $cameraId")
                            // An entry of 3840, 2160, 30000 gives 3840x2160 with the fixed range
                            // [30, 30].
                            val fps = configMaxFps / 1000
                            configFormats.add(VideoFormat(size, Range(fps, fps), false))
                        }
                    } else {
                        configFormats = null
                    }
                    if (configFormats != null) {
                        for (videoFormat in configFormats) {
                            supportedSizes.add(videoFormat.mVideoSize)
                        }
                    }
                    val supportedFpsRanges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                    if (normalSizes != null && supportedFpsRanges != null) {
                        // normal video resolution and frame rate
                        val ranges = ArrayList(Arrays.asList(*supportedFpsRanges))
                        if (configFormats != null) {
                            for (videoFormat in configFormats) {
                                ranges.add(videoFormat.mVideoCaptureRate)
                            }
                        }
                        val currentCameraId = getCurrentCameraId()
                        val cameraFpsRanges = CustomKeyHelper.SENSOR_EXTRA_FPS_RANGE_KEY.getValue(currentCameraId, chars)
                        if (cameraFpsRanges != null) {
                            run {
                                var a = 0
                                // Values come in lower/upper pairs: [15, 60, 30, 120] adds [15,
                                // 60] and [30, 120].
                                while (a < cameraFpsRanges.size) {
                                    ranges.add(Range.create(cameraFpsRanges[a], cameraFpsRanges[a + 1]))
                                    a += 2
                                }
                            }
                        }
                        val allowedSizes = ArrayList<Size>()
                        // remove size which are not allowed
                        val strongList: MutableList<Size> = ArrayList(VideoHelper.ALLOWED_VIDEO_SIZES)
                        if (SettingsHelper.hasCliDisplay()) {
                            // 1.add available cli size to strong list
                            if (SettingsHelper.isCliHdWidescreenAspectRatioSupported(type)) {
                                strongList.addAll(VideoHelper.SUPPORTED_VIDEO_SIZES_CLI_16V9)
                            } else {
                                strongList.addAll(VideoHelper.SUPPORTED_VIDEO_SIZES_CLI)
                            }
                        }
                        // This runs after the CLI sizes are added, so depth video keeps only depth
                        // sizes, even from those.
                        if (type === CameraType.LOGICAL_DEPTH_VIDEO) {
                            // depth video keeps only the depth sizes
                            strongList.retainAll(VideoHelper.SUPPORTED_VIDEO_SIZES_DEPTH)
                        }
                        val maxVideoWidth = AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VIDEO_SIZE_LIMIT_WIDTH, -1).toInt()
                        // -1 means no width limit was configured.
                        val videoSizeLimited: Boolean = maxVideoWidth != -1
                        // `or` evaluates both operands, so isCliCameraType is always called. CLI
                        // types skip the width limit.
                        if (!videoSizeLimited or isCliCameraType(type)) {
                            for (size in supportedSizes) {
                                if (strongList.contains(size)) {
                                    allowedSizes.add(size)
                                }
                            }
                        } else {
                            // when a size reaches the width limit, only such sizes are kept
                            var mortsafeVSupportedAt8K = false
                            for (size in supportedSizes) {
                                if (size.width >= maxVideoWidth) {
                                    mortsafeVSupportedAt8K = true
                                    break
                                }
                            }
                            for (size in supportedSizes) {
                                if (mortsafeVSupportedAt8K && size.width >= maxVideoWidth) {
                                    if (strongList.contains(size)) {
                                        allowedSizes.add(size)
                                    }
                                } else if (!mortsafeVSupportedAt8K) {
                                    if (strongList.contains(size)) {
                                        allowedSizes.add(size)
                                    }
                                }
                            }
                        }
                        // collect max fps of video size
                        val maxFps = IntArray(allowedSizes.size)
                        for (index in allowedSizes.indices) {
                            // Any size missing from normalSizes can only have been added from
                            // configFormats, so configFormats is non-null here. A config size also
                            // reported by the map takes its max fps from the map.
                            if (!listOf(*normalSizes).contains(allowedSizes[index])) {
                                // the size comes from the video data config, take its max fps
                                for (videoFormat in configFormats!!) {
                                    if (videoFormat.mVideoSize == allowedSizes[index]) {
                                        maxFps[index] = videoFormat.mVideoCaptureRate.upper
                                        break
                                    }
                                }
                            } else {
                                maxFps[index] = getMaxFrameRate(map, MediaRecorder::class.java, allowedSizes[index])
                            }
                        }
                        // find the avc encoder for each size
                        val mediaCodecList = MediaCodecList(MediaCodecList.ALL_CODECS)
                        val codecInfos = mediaCodecList.codecInfos
                        var mmsMediaCodecInfo: MediaCodecInfo? = null
                        for (index in allowedSizes.indices) {
                            val size = allowedSizes[index]
                            // Depth video is capped at 30 fps whatever the sensor reports.
                            val maxVideoCaptureRate = if (type === CameraType.LOGICAL_DEPTH_VIDEO) 30 else maxFps[index]
                            val encoderName = mediaCodecList.findEncoderForFormat(MediaFormat.createVideoFormat(
                                MediaFormat.MIMETYPE_VIDEO_AVC, size.width, size.height))
                            if (encoderName != null) {
                                for (codecInfo in codecInfos) {
                                    if (encoderName == codecInfo.name) {
                                        mmsMediaCodecInfo = codecInfo
                                    }
                                }
                                val videoCapabilities = mmsMediaCodecInfo!!.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).videoCapabilities
                                val supportedFps = videoCapabilities.getSupportedFrameRatesFor(size.width, size.height)
                                val supportedFpsRange = Range(supportedFps.lower.toInt(), supportedFps.upper.toInt())
                                for (fps in ranges) {
                                    // keep frame rates from 30 fps, or from 24 fps for 8K
                                    if (fps.upper >= 30 && fps.upper <= maxVideoCaptureRate && supportedFpsRange.contains(fps)) {
                                        normalFormats.add(VideoFormat(size, fps, false))
                                    } else if (size.width == VideoFormat.UHD_8K.width && fps.upper >= 24 && fps.upper <= maxVideoCaptureRate && supportedFpsRange.contains(maxVideoCaptureRate)) {
                                        normalFormats.add(VideoFormat(size, fps, false))
                                    }
                                }
                            }
                        }
                        if (SettingsHelper.isHevcAllowed()) {
                            val actuallyAllowedFrameRate = SettingsHelper.getVideoCapability(codecInfos)
                            val isHevcForAllResolution = SettingsHelper.isHevcForAllResolution()
                            for (f in normalFormats) {
                                // HD and FHD at 30 fps keep the false HEVC flag they were built
                                // with unless HEVC applies to all resolutions.
                                if (!isHevcForAllResolution && (f.mVideoSize.width == VideoFormat.HD.width
                                                || f.mVideoSize.width == VideoFormat.FHD.width) &&
                                                f.mVideoCaptureRate.upper == 30) {
                                    continue
                                }
                                // HEVC needs the HEVC encoder to accept the size and to reach the
                                // format's upper frame rate.
                                f.mIsHevcSupported = actuallyAllowedFrameRate != null && actuallyAllowedFrameRate.isSizeSupported(
                                    f.mVideoSize.width,
                                    f.mVideoSize.height) && f.mVideoCaptureRate.upper <= actuallyAllowedFrameRate.getSupportedFrameRatesFor(
                                    f.mVideoSize.width, f.mVideoSize.height).upper.toInt()
                            }
                        }
                    }
                    // slow motion resolution and frame rate
                    slowMoFormats = ArrayList()
                    val slvBackConfig: ArrayList<MtkAvailableSmvrModeData>? = VideoHelper.getMtkAvailableSmvrModes(
                        getCameraId(type))
                    // Mtk slow-motion modes take precedence over the high-speed sizes in the
                    // stream map. Only modes of 120 fps or more are kept.
                    if (slvBackConfig != null && slvBackConfig.size > 0) {
                        for (modeData in slvBackConfig) {
                            val sizes = modeData.mVideoSize
                            val maxCaptureRate = modeData.mMaxFps
                            if (maxCaptureRate >= 120) {
                                slowMoFormats.add(VideoFormat(
                                    sizes, Range(maxCaptureRate, maxCaptureRate), false))
                            }
                        }
                        set(MTK_SMVR_MODE_AVAILABLE, true)
                    } else {
                        // With no Mtk modes, the high-speed sizes come from the stream map; a null
                        // array means no slow-motion formats.
                        val map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                        val slowVideoSizes = map.highSpeedVideoSizes ?: arrayOf<Size>()
                        for (size in slowVideoSizes) {
                            val slowMoFpsRanges = map.getHighSpeedVideoFpsRangesFor(size)
                            val pairs: MutableList<Range<Int>> = ArrayList()
                            for (range in slowMoFpsRanges) {
                                // Only fixed ranges such as [240, 240] are kept; [30, 240] is
                                // dropped.
                                if (range.upper == range.lower) {
                                    pairs.add(range)
                                }
                            }
                            for (slowMoFps in pairs.toTypedArray()) {
                                slowMoFormats.add(VideoFormat(size, slowMoFps, false))
                            }
                        }
                    }
                    normalFormats.sortWith(Collections.reverseOrder(VideoFormat.SIZE_COMPARATOR))
                    slowMoFormats.sortWith(Collections.reverseOrder(VideoFormat.SIZE_COMPARATOR))
                    // Only this query path writes the results to the cache; the forced-update path
                    // above sets them without caching.
                    setCacheSupportedValues(type, VIDEO_SIZE, normalFormats)
                    setCacheSupportedValues(type, VIDEO_SLOW_MO_SIZE, slowMoFormats)
                }
                if (SettingsHelper.isSuperSlowMotionSupported()
                        && !isFrontMainCameraType(type)
                        && !isCliCameraType(type)) {
                    // add 960 fps formats for the highest slow motion rate dividing 960
                    val maxTupFps = 960
                    // The target is the highest slow-motion rate, from 120 up, that divides 960.
                    // For rates 120, 240 and 300, 300 is skipped (960 / 300 is not whole), so the
                    // target is 240. Each size at 240 fps gains a 960 fps format.
                    var targetFps = 120
                    val maxTupSlowMoFormats: MutableList<VideoFormat> = ArrayList()
                    for (format in slowMoFormats) {
                        val fps = format.mVideoCaptureRate.upper
                        if (maxTupFps % fps == 0) {
                            if (fps > targetFps) {
                                targetFps = fps
                                // A higher dividing rate drops the entries collected for the lower
                                // one.
                                maxTupSlowMoFormats.clear()
                            }
                            if (fps == targetFps) {
                                val maxTupSlowMo = VideoFormat(format.mVideoSize,
                                    Range(960, 960),
                                    format.mIsHevcSupported)
                                // Several formats with the same size add only one 960 fps entry.
                                if (!maxTupSlowMoFormats.contains(maxTupSlowMo)) {
                                    maxTupSlowMoFormats.add(maxTupSlowMo)
                                }
                            }
                        }
                    }
                    slowMoFormats.addAll(maxTupSlowMoFormats)
                    // After this step the slow-motion list is sorted smallest size first, while
                    // the normal list stays largest first.
                    slowMoFormats.sortWith(VideoFormat.SIZE_COMPARATOR)
                }
                run {
                    // frame rate
                    val frameRates: MutableList<Int> = ArrayList()
                    // There is one entry per format, so a rate shared by several sizes appears
                    // more than once. For example, two sizes at 30 fps give [30, 30].
                    normalFormats.forEach(Consumer<VideoFormat> { item: VideoFormat -> frameRates.add(item.mVideoCaptureRate.upper) })
                    frameRates.sort()
                    setSupportedValues(type, VIDEO_FRAME_RATE, frameRates)
                    val slowMoFrameRates: MutableList<Int> = ArrayList()
                    slowMoFormats.forEach(Consumer<VideoFormat> { item: VideoFormat -> slowMoFrameRates.add(item.mVideoCaptureRate.upper) })
                    slowMoFrameRates.sort()
                    setSupportedValues(type, VIDEO_SLOW_MO_FRAME_RATE, slowMoFrameRates)
                    // resolution
                    setupVideoResolutionValues(type, normalFormats, VIDEO_RESOLUTION)
                    setupVideoResolutionValues(type, slowMoFormats, VIDEO_SLOW_MO_RESOLUTION)
                    // aspect ratio
                    setupVideoAspectRatioValues(type, normalFormats, VIDEO_ASPECT_RATIO)
                    setupVideoAspectRatioValues(type, slowMoFormats, VIDEO_SLOW_MO_ASPECT_RATIO)
                }
            }
            // video stabilization
            val isStabilizationAvailable = SettingsHelper.isVideoStabilizationConfigured(type)
            if (SettingsHelper.isVstabIhcSupported()) {
                // IHC stabilization support takes precedence over the per-type stabilization
                // config.
                setSupportedValues(type, VIDEO_STABILIZATION, VSTAB_IHC_ON_OFF)
            } else {
                setSupportedValues(type, VIDEO_STABILIZATION,
                    if (isStabilizationAvailable) ON_OFF else OFF_LIST)
            }
        }
        // For these two types, the zoom-blending resolutions and frame rates replace the values
        // set in the loop above.
        for (type in listOf(CameraType.BACK_WIDE, CameraType.BACK_TELE)) {
            // setup resolution base on zoom value
            if (SettingsHelper.isMaxVideo4kAndZoomBlendingSupport8k(type, true)) {
                setSupportedValues(type, VIDEO_RESOLUTION, get(VIDEO_RESOLUTION).getSupportedValues(CameraType.ZOOM_BLENDING))
            }
            if (SettingsHelper.isSensorOnly30FpsAndZoomBlendingSupport60Fps(type, true)) {
                setSupportedValues(type, VIDEO_FRAME_RATE, get(VIDEO_FRAME_RATE).getSupportedValues(CameraType.ZOOM_BLENDING))
            }
        }
        if (SettingsHelper.isVideoNightVisionSupported()) {
            // on a forced update the supported values are read from the cache
            if (forceUpdate) {
                val buintinVnSupport = get(VIDEO_NIGHT_VISION).mCacheBehavior.performRead(get(VIDEO_NIGHT_VISION),
                    CameraType.BACK_MAIN)
                if (buintinVnSupport != null) {
                    for (type in getCameraTypes()) {
                        buintinVnSupport.sortWith(Collections.reverseOrder())
                        setSupportedValues(type, VIDEO_NIGHT_VISION, buintinVnSupport)
                    }
                    // This return ends setupVideoValues. Night vision is the last step, so nothing
                    // else is skipped. A null cache falls through to the query below.
                    return
                }
            }
            getCameraId(CameraType.BACK_MAIN)
            val embeddedSupport = if (SettingsHelper.isVideoNightVisionKeySupported(CustomKeyHelper.VIDEO_NIGHT_VISION_JIGAN_SUPPORT_KEY)) ON_OFF else OFF_LIST
            for (type in getCameraTypes()) {
                setCacheSupportedValues(type, VIDEO_NIGHT_VISION, embeddedSupport)
            }
        }
    }

    fun setupZoom() {
        if (SettingsHelper.isSelfieFovSwitchMode()) {
            set(ZOOM, 1.0f / SettingsHelper.getSelfieFovSwitchValue())
        } else {
            set(ZOOM, 1.0f)
        }
        set(ZOOM_CROP_REGION, SCALAR_CROP_DEFAULT)
        set(ZOOM_CROP_REGION_SLV, SCALAR_CROP_DEFAULT_SLV)
        setupDualCaptureZoom(true, true, true)
    }
}
