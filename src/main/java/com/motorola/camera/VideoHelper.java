/*
 * Static helpers that turn the stored video settings into recorder parameters and answer size,
 * frame-rate and snapshot questions for the current camera. The main path is
 * getRecorderDataForMode. It reads the format for the mode through getFormatForMode and
 * getRecorderVideoFormat and steps it down while it is thermally restricted. It then picks a
 * CamcorderProfile and overrides frame rates, audio, codec and bitrate from settings and camera
 * characteristics. The size lists are built once in the static block; two of them are public
 * mutable lists whose contents depend on feature flags read at class load. Most methods read
 * SettingsManager and CustomKeyHelper vendor keys, so results follow the camera and settings
 * current at call time.
 */
package com.motorola.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask;
import com.motorola.camera.capturedmediadata.MediaRecorderData;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.motorola.camera.utility.SizeUtility;

public abstract class VideoHelper {
    /**
     * Added to ALLOWED_VIDEO_SIZES only when the non-standard video format feature is supported.
     */
    public static final List NON_STANDARD_VIDEO_FORMATS = Collections.singletonList(VideoFormat.UHD_4K_20V9_2);
    public static final List<Size> SUPPORTED_VIDEO_SIZES_CLI = Collections.singletonList(VideoFormat.CLI_FHD);
    public static final List<Size> SUPPORTED_VIDEO_SIZES_CLI_16V9;
    public static final List SUPPORTED_VIDEO_SIZES_SQUARE;
    public static final List SUPPORTED_VIDEO_SIZES_SPLIT;
    public static final List SUPPORTED_VIDEO_SIZES_DEPTH;
    public static final List ANAMORPHIC_VIDEO_SIZES;
    /**
     * getSnapshotSize compares a vendor characteristic byte against this value 1; a missing value
     * or any other byte counts as false.
     */
    public static final Byte TRUE_BYTE;
    /**
     * Every video size the app allows, filled in the static block; whether
     * NON_STANDARD_VIDEO_FORMATS is included is decided by a feature flag at class load.
     */
    public static final ArrayList<Size> ALLOWED_VIDEO_SIZES;
    /**
     * Matched by the default kind of VideoHelperPredicate. It always holds the 8K and HD sizes,
     * and it holds the 4K sizes too when the desktop UHD feature is supported.
     */
    public static final ArrayList UNSUPPORTED_VIDEO_SIZES_DESKTOP;

    static {
        Size fhd = VideoFormat.FHD;
        Size uhd4k = VideoFormat.UHD_4K;
        SUPPORTED_VIDEO_SIZES_CLI_16V9 = List.of(fhd, uhd4k);
        SUPPORTED_VIDEO_SIZES_SQUARE = List.of(VideoFormat.FHD_SQUARE, VideoFormat.FHD_SQUARE_2,
                VideoFormat.UHD_4K_SQUARE);
        SUPPORTED_VIDEO_SIZES_SPLIT = List.of(VideoFormat.DV_FHD_9V16, VideoFormat.DV_FHD_9V16_2,
                VideoFormat.DV_FHD_9V22);
        SUPPORTED_VIDEO_SIZES_DEPTH = Collections.singletonList(fhd);
        Size uhd4k21v9 = VideoFormat.UHD_4K_21V9;
        Size fhd21v9 = VideoFormat.FHD_21V9;
        Size fhd21v9Second = VideoFormat.FHD_21V9_2;
        ANAMORPHIC_VIDEO_SIZES = List.of(uhd4k21v9, fhd21v9, fhd21v9Second);
        TRUE_BYTE = (byte) 1;
        ALLOWED_VIDEO_SIZES = new ArrayList<>();
        Collections.addAll(ALLOWED_VIDEO_SIZES, VideoFormat.UHD_8K, VideoFormat.UHD_8K_20V9, VideoFormat.UHD_8K_20P5V9, 
                VideoFormat.UHD_6K, VideoFormat.UHD_6K_39V18, VideoFormat.UHD_6K_21V9, 
                VideoFormat.UHD_5K, uhd4k, VideoFormat.EQU_4K, 
                VideoFormat.UHD_4K_19V9, VideoFormat.UHD_4K_19P5V9, VideoFormat.UHD_4K_20V9, 
                VideoFormat.UHD_4K_20P5V9, uhd4k21v9, VideoFormat.UHD_4K_21V9_2, 
                VideoFormat.UHD_4K_21V9_3, VideoFormat.UHD_4K_22V9, VideoFormat.UHD_4K_22V9_2, 
                VideoFormat.EQU_FHD, fhd, VideoFormat.FHD_18V9, 
                VideoFormat.FHD_19V9, VideoFormat.FHD_19P5V9, VideoFormat.FHD_20V9, 
                VideoFormat.FHD_20P5V9, fhd21v9, fhd21v9Second, 
                VideoFormat.FHD_22V9, VideoFormat.HD, VideoFormat.HD_18V9, 
                VideoFormat.HD_19V9, VideoFormat.HD_19P5V9, VideoFormat.HD_20V9, 
                VideoFormat.HD_20P5V9, VideoFormat.HD_20P5V9_2, new Size(720, 480), 
                new Size(704, 480), new Size(352, 288));
        // Both feature checks run once when the class loads, so the lists do not follow a later
        // change of the feature state.
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.NON_STANDARD_VIDEO_FORMAT)) {
            ALLOWED_VIDEO_SIZES.addAll(NON_STANDARD_VIDEO_FORMATS);
        }
        UNSUPPORTED_VIDEO_SIZES_DESKTOP = new ArrayList<>();
        UNSUPPORTED_VIDEO_SIZES_DESKTOP.addAll(VideoFormat.UHD_8K_SIZES);
        UNSUPPORTED_VIDEO_SIZES_DESKTOP.addAll(VideoFormat.HD_SIZES);
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_UNSUPPORTED_UHD_SIZE_DESKTOP)) {
            UNSUPPORTED_VIDEO_SIZES_DESKTOP.addAll(VideoFormat.UHD_4K_SIZES);
        }
    }

    /**
     * Maps a size to a fixed bitrate by its resolution group, with HEVC always taking the lower
     * value of each pair. Groups are checked from HD upward and the first one containing the size
     * wins. For example, an FHD size with hevc false gives 20000000. A size in none of the six
     * groups returns defaultBitrate unchanged.
     */
    public static int getBitrateOfSize(boolean hevc, Size size, int defaultBitrate) {
        if (VideoFormat.HD_SIZES.contains(size)) {
            return hevc ? 13100000 : 14000000;
        }
        if (VideoFormat.FHD_SIZES.contains(size)) {
            return hevc ? 17500000 : 20000000;
        }
        if (VideoFormat.UHD_4K_SIZES.contains(size)) {
            return hevc ? 35000000 : 50000000;
        }
        if (VideoFormat.UHD_5K_SIZES.contains(size)) {
            return hevc ? 47000000 : 65000000;
        }
        if (VideoFormat.UHD_6K_SIZES.contains(size)) {
            return hevc ? 54000000 : 78000000;
        }
        if (VideoFormat.UHD_8K_SIZES.contains(size)) {
            return hevc ? 74000000 : 105000000;
        }
        return defaultBitrate;
    }

    /**
     * Picks at most one format per requested size, in the order of sizes, among formats whose size
     * equals it and whose upper capture rate equals frameRate. Sizes with no match are left out,
     * so the result can be shorter than sizes. Example at 30 fps with candidates [15,30], [30,30]
     * and [24,30] for one size: [15,30] is taken first, [30,30] replaces it as a fixed range, and
     * [24,30] cannot replace a fixed range.
     */
    public static ArrayList<VideoFormat> getFilteredVideoFormats(List formats, List sizes, int frameRate) {
        ArrayList filtered = new ArrayList<>();
        for (Size size : (List<Size>) sizes) {
            VideoFormat best = null;
            for (VideoFormat candidate : (List<VideoFormat>) formats) {
                Range captureRate = candidate.mVideoCaptureRate;
                Size videoSize = candidate.mVideoSize;
                if (videoSize.equals(size) && ((Integer) captureRate.getUpper()).intValue() == frameRate) {
                    boolean replace;
                    if (frameRate == 24 && videoSize.getWidth() == VideoFormat.UHD_8K.getWidth()) {
                        // 8K at 24 fps keeps the first match
                        replace = best == null;
                    } else if (best == null) {
                        replace = true;
                    } else {
                        // prefer a fixed range, otherwise the narrowest one
                        Range bestCaptureRate = best.mVideoCaptureRate;
                        // A best with span 0 is fixed already, so no later match replaces it.
                        // Among variable ranges the narrower one wins, for example
                        // [24,30] (span 6) over [15,30] (span 15).
                        replace = getSpan(bestCaptureRate) != 0 && (getSpan(captureRate) == 0
                                || getSpan(captureRate) < getSpan(bestCaptureRate));
                    }
                    if (replace) {
                        best = candidate;
                    }
                }
            }
            if (best != null) {
                filtered.add(best);
            }
        }
        return filtered;
    }

    /**
     * Any mode other than 3 reads the normal VIDEO_SIZE setting.
     */
    public static VideoFormat getFormatForMode(int mode) {
        // mode 3 records slow motion
        return getRecorderVideoFormat(3 == mode ? SettingsManager.VIDEO_SLOW_MO_SIZE : SettingsManager.VIDEO_SIZE);
    }

    /**
     * Uses the current mode and camera type, so it returns null in the same cases as
     * getRecorderDataForMode.
     */
    public static MediaRecorderData getMediaRecorderDataForCurrentMode() {
        return getRecorderDataForMode(SettingsHelper.getCurrentMode(), SettingsManager.getCurrentCameraType());
    }

    /**
     * Returns null when the vendor key has no value for this camera. Otherwise the int array is
     * boxed, split into groups of four, and each group is wrapped in an MtkAvailableSmvrModeData
     * in key order.
     */
    public static ArrayList<MtkAvailableSmvrModeData> getMtkAvailableSmvrModes(String cameraId) {
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        int[] value = (int[]) CustomKeyHelper.MTK_AVAILABLE_SMVR_MODES_KEY.getValue(characteristics, cameraId);
        ArrayList modes;
        if (value != null) {
            modes = new ArrayList<>();
            ArrayList values = new ArrayList<>();
            for (int item : value) {
                values.add(Integer.valueOf(item));
            }
            // each mode is described by four consecutive values
            for (List modeValues : (LinkedList<List>) Util.getSplitList(4, values)) {
                modes.add(new MtkAvailableSmvrModeData(modeValues));
            }
        } else {
            modes = null;
        }
        return modes;
    }

    /**
     * Builds the MediaRecorderData for a mode and camera type. It returns null when no smaller
     * format fits a thermal limit or when no CamcorderProfile matches. A mono camera is swapped
     * for the back main camera first, so the step-down and the profile lookup use that camera's
     * formats.
     */
    public static MediaRecorderData getRecorderDataForMode(int mode, CameraType type) {
        VideoFormat format = getFormatForMode(mode);
        String cameraId = SettingsManager.getCameraId(type);
        if (SettingsHelper.isMonoCamera(cameraId)) {
            type = CameraType.BACK_MAIN;
            cameraId = SettingsManager.getCameraId(type);
        }
        // Each pass takes the first allowed format, in list order, with a strictly smaller area,
        // an upper rate no higher and the same aspect ratio. If that format is still a 6K or 8K
        // size, another pass follows, so the loop ends at a size outside those groups or returns
        // null.
        while (isThermalRestricted(format)) {
            // step down to a smaller format with the same aspect ratio and no higher frame rate
            int area = SizeUtility.getArea(format.mVideoSize);
            float aspectRatio = SizeUtility.getAspectRatio(format.mVideoSize);
            int frameRate = (Integer) format.mVideoCaptureRate.getUpper();
            // Slow-motion mode searches the high-speed format list; every other mode searches the
            // normal one.
            Iterator iterator = (3 == mode ? SettingsManager.getHighSpeedVideoAllowedFormats(type)
                    : SettingsManager.getNormalVideoAllowedFormats(type)).iterator();
            VideoFormat restricted = null;
            while (iterator.hasNext()) {
                VideoFormat candidate = (VideoFormat) iterator.next();
                if (area <= SizeUtility.getArea(candidate.mVideoSize)
                        || frameRate < ((Integer) candidate.mVideoCaptureRate.getUpper()).intValue()
                        || !SizeUtility.isSameAspectRatio(aspectRatio,
                        SizeUtility.getAspectRatio(candidate.mVideoSize))) {
                    continue;
                }
                restricted = candidate;
                break;
            }
            if (restricted == null) {
                Log.e("VideoHelper", "No suitable restricted video format size found");
                return null;
            }
            format = restricted;
        }
        // Both ids stay -1 when a camera id string is not numeric, because the parse failures are
        // swallowed and -1 is passed on.
        int fallbackCameraId = -1;
        int profileCameraId = -1;
        try {
            profileCameraId = Integer.parseInt(cameraId);
        } catch (NumberFormatException e) {}
        int frameRate = (Integer) format.mVideoCaptureRate.getUpper();
        // 120 fps and above counts as high speed. For example, a [240,240] format tries the
        // high-speed qualities first and falls back to the normal qualities when none matches.
        boolean highSpeed = frameRate >= 120;
        // 2001 is the high speed profile quality, 1 the normal one
        if (!CamcorderProfile.hasProfile(profileCameraId, highSpeed ? 2001 : 1)) {
            // When the camera has no profile of the needed quality, the main camera facing the
            // current direction supplies the profile instead.
            String fallbackId = SettingsManager.isCurrentBackFacing() ? SettingsManager.getBackMainCamera()
                    : SettingsManager.getCameraId(CameraType.FRONT_MAIN);
            try {
                fallbackCameraId = Integer.parseInt(fallbackId);
            } catch (NumberFormatException e) {}
            profileCameraId = fallbackCameraId;
        }
        CamcorderProfile profile;
        if (highSpeed) {
            profile = ProfileSelector.getProfile(format, profileCameraId,
                    SettingsHelper.isMtkSmvrMode() ? ProfileSelector.QUALITIES_HIGH_SPEED_SMVR
                    : ProfileSelector.QUALITIES_HIGH_SPEED, 2);
        } else {
            profile = null;
        }
        if (profile == null) {
            profile = ProfileSelector.getProfile(format, profileCameraId, ProfileSelector.QUALITIES_NORMAL, 2);
        }
        if (profile == null) {
            return null;
        }
        Integer quality = profile.quality;
        // The capture rate stays 0 for normal profiles. It is set to the profile frame rate only
        // when the quality is in the high-speed list or the profile runs at 120 fps or more.
        float captureRate = ProfileSelector.QUALITIES_HIGH_SPEED.contains(quality) || profile.videoFrameRate >= 120
                ? profile.videoFrameRate : 0.0F;
        MediaRecorderData data = new MediaRecorderData(profile, captureRate);
        boolean mtkSmvrMode = SettingsHelper.isMtkSmvrMode();
        Range videoCaptureRate = format.mVideoCaptureRate;
        // Example for a 240 fps slow-motion format: the audio sample rate becomes 192000 / (240 /
        // 30) = 24000, and the bitrate is divided by the record rate's upper bound over 30. That
        // division reads mVideoFrameRateRecord before the assignment below overwrites it.
        if (3 == mode && !mtkSmvrMode) {
            data.mAudioSampleRate = 192000 / (((Integer) videoCaptureRate.getUpper()).intValue() / 30);
            int slowdown = ((Integer) data.mVideoFrameRateRecord.getUpper()).intValue() / 30;
            data.mVideoBitRate /= slowdown;
            data.mVideoFrameRateCapture = ((Integer) videoCaptureRate.getUpper()).intValue();
        }
        Integer lower = (Integer) videoCaptureRate.getLower();
        Integer upper = (Integer) videoCaptureRate.getUpper();
        // The record range is taken from the chosen format. The timelapse, night vision and MTK
        // branches below may each replace it, and the last one that applies wins.
        data.mVideoFrameRateRecord = new Range<>(lower, upper);
        Size size = data.mVideoFrameSize = format.mVideoSize;
        // mode 13 records a timelapse without audio
        if (13 == mode) {
            data.mAudioChannels = 0;
            data.mVideoFrameRateCapture = (Float) SettingsManager.get(SettingsManager.VIDEO_TIMELAPSE).mValue;
            // Sizes narrower than 8K also switch the record range to the limited range for a 15
            // fps target, when the camera offers one.
            if (size.getWidth() < VideoFormat.UHD_8K.getWidth()) {
                Range limitedFpsRange = SettingsManager.getLimitedFpsRangeForTarget(15);
                if (limitedFpsRange != null) {
                    data.mVideoFrameRateRecord = limitedFpsRange;
                }
            }
        }
        if (SettingsHelper.isVideoNightVisionOnAndAllowedSupported()) {
            int nightVisionMaxFps = SettingsHelper.getVideoNVMaxFpsSupported();
            // A night vision maximum of 30 keeps the range already chosen; any other value fixes
            // the record range at that rate, for example 24 gives [24,24].
            if (nightVisionMaxFps != 30) {
                Integer rangeLower = nightVisionMaxFps;
                Integer rangeUpper = nightVisionMaxFps;
                data.mVideoFrameRateRecord = new Range<>(rangeLower, rangeUpper);
            }
        }
        // The first advertised mode with the slow-motion size and a max fps equal to its upper
        // rate fixes both the record and capture rates at that fps; with no match the earlier
        // values stay. getRecorderVideoFormat replaces a 960 fps setting with the base rate, so
        // the comparison uses that base rate.
        if (mtkSmvrMode) {
            VideoFormat slowMoFormat = getRecorderVideoFormat(SettingsManager.VIDEO_SLOW_MO_SIZE);
            ArrayList mtkAvailableSmvrModes = getMtkAvailableSmvrModes(SettingsManager.getCurrentCameraId());
            if (mtkAvailableSmvrModes != null && mtkAvailableSmvrModes.size() > 0) {
                for (MtkAvailableSmvrModeData modeData : (ArrayList<MtkAvailableSmvrModeData>) mtkAvailableSmvrModes) {
                    if (Objects.equals(modeData.mVideoSize, slowMoFormat.mVideoSize)) {
                        int maxFps = modeData.mMaxFps;
                        if (Objects.equals(Integer.valueOf(maxFps), slowMoFormat.mVideoCaptureRate.getUpper())) {
                            Integer rangeLower = maxFps;
                            Integer rangeUpper = maxFps;
                            data.mVideoFrameRateRecord = new Range<>(rangeLower, rangeUpper);
                            data.mVideoFrameRateCapture = maxFps;
                            break;
                        }
                    }
                }
            }
        }
        boolean hevc = (Boolean) SettingsManager.get(SettingsManager.HEVC).mValue;
        boolean hevcForAllResolutions = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.HEVC_FOR_ALL_RESOLUTIONS);
        // codec 5 is HEVC, 2 is H.264
        if (SettingsHelper.isVideoHDR10Mode()) {
            data.mVideoCodec = 5;
        } else {
            int bitrate;
            if (!VideoFormat.HD_SIZES.contains(data.mVideoFrameSize)
                    && !VideoFormat.FHD_SIZES.contains(data.mVideoFrameSize)) {
                data.mVideoCodec = hevc ? 5 : 2;
                bitrate = getBitrateOfSize(hevc, data.mVideoFrameSize, data.mVideoBitRate);
            } else {
                data.mVideoCodec = hevc && hevcForAllResolutions ? 5 : 2;
                bitrate = getBitrateOfSize(hevc && hevcForAllResolutions, data.mVideoFrameSize,
                        data.mVideoBitRate);
            }
            data.mVideoBitRate = bitrate;
        }
        return data;
    }

    /**
     * Returns the stored format, except that a slow-motion setting at 960 fps is replaced by a new
     * format with the same size and HEVC flag, fixed at the base frame rate. For example, with a
     * base rate of 480 it becomes [480,480].
     */
    public static VideoFormat getRecorderVideoFormat(SettingsManager.Key key) {
        boolean slowMo = key.equals(SettingsManager.VIDEO_SLOW_MO_SIZE);
        VideoFormat videoFormat = (VideoFormat) SettingsManager.get(key).mValue;
        if (slowMo && isSuperSlowMotionFrameRate((Integer) videoFormat.mVideoCaptureRate.getUpper())) {
            int baseFrameRate = getSuperSlowMotionBaseFrameRate();
            Integer rangeLower = baseFrameRate;
            Integer rangeUpper = baseFrameRate;
            Range range = new Range<>(rangeLower, rangeUpper);
            boolean hevcSupported = videoFormat.mIsHevcSupported;
            Size videoSize = videoFormat.mVideoSize;
            videoFormat = new VideoFormat(videoSize, range, hevcSupported);
        }
        return videoFormat;
    }

    /**
     * Chooses the live snapshot size for a video size, trying three sources in order. First, the
     * video size itself when isVstabIhcVideoMode is true or the vendor key reports byte 1. Next,
     * the first vendor upscale size with the same aspect ratio. Last, the largest JPEG picture
     * size with that ratio, capped at the QCFA binning area when isQcfaSupportedByCurrentCamera is
     * true.
     */
    public static Size getSnapshotSize(Size videoSize, CameraType type) {
        String cameraId = SettingsManager.getCameraId(type);
        boolean sameAsVideoSize;
        if (SettingsHelper.isVstabIhcVideoMode()) {
            sameAsVideoSize = true;
        } else {
            CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
            Byte value = (Byte) CustomKeyHelper.IS_LIVESHOT_SIZE_SAME_AS_VIDEO_SIZE_KEY.getValue(characteristics,
                    cameraId);
            sameAsVideoSize = value != null ? TRUE_BYTE.equals(value) : false;
        }
        if (sameAsVideoSize) {
            return videoSize;
        }
        // Starts at 0x0 so that any matching picture size with positive area replaces it; if no
        // picture size matches, 0x0 is returned.
        Size snapshotSize = new Size(0, 0);
        String upscaleCameraId = SettingsManager.getCameraId(type);
        ArrayList upscaleSizes;
        if (upscaleCameraId != null) {
            CameraCharacteristics characteristics = SettingsManager.getCharacteristics(upscaleCameraId);
            int[] value = (int[]) CustomKeyHelper.SNAPSHOT_UPSCALE_SIZES_KEY.getValue(characteristics, upscaleCameraId);
            if (value != null) {
                // values are width and height pairs
                upscaleSizes = new ArrayList<>();
                // The array holds width and height pairs read by index; an odd-length array drops
                // its last value, so 5 values give two sizes.
                for (int index = 0; index < value.length / 2; index++) {
                    int offset;
                    upscaleSizes.add(new Size(value[offset = index * 2], value[offset + 1]));
                }
            } else {
                upscaleSizes = null;
            }
        } else {
            upscaleSizes = null;
        }
        if (upscaleSizes != null) {
            // Kind 0 compares true aspect ratios, so the first upscale size in vendor order with
            // the video's ratio is used, whatever its area.
            Optional match = upscaleSizes.stream().filter(new VideoHelperSizePredicate(videoSize, 0)).findFirst();
            if (match.isPresent()) {
                return (Size) match.get();
            }
        }
        Size[] jpegPictureSizes = SettingsManager.getJpegPictureSizes(type);
        for (Size pictureSize : jpegPictureSizes) {
            // A strictly greater area is required, so among matches of equal area the first one in
            // the array stays.
            if (SizeUtility.getArea(snapshotSize) < SizeUtility.getArea(pictureSize)
                    && SizeUtility.isSameAspectRatio(SizeUtility.getTrueAspectRatio(videoSize),
                    SizeUtility.getTrueAspectRatio(pictureSize)) && (!SettingsHelper.isQcfaSupportedByCurrentCamera()
                    || SizeUtility.getArea(SettingsHelper.getQcfaBinningSize(SettingsManager.getCurrentCameraId()))
                    >= SizeUtility.getArea(pictureSize))) {
                snapshotSize = pictureSize;
            }
        }
        return snapshotSize;
    }

    /**
     * Gives 0 for a fixed range; for example, [24,30] gives 6. Both bounds must be Integers or the
     * casts throw.
     */
    public static int getSpan(Range range) {
        return ((Integer) range.getUpper()).intValue() - ((Integer) range.getLower()).intValue();
    }

    /**
     * Starts at 120 and ends at the largest allowed slow-motion rate above it that is not 960 and
     * divides 960 evenly, whatever the list order. For example, allowed rates 120, 240, 480 and
     * 960 give 480; a rate of 360 would be skipped because 960 % 360 is 240.
     */
    public static int getSuperSlowMotionBaseFrameRate() {
        int baseFrameRate = 120;
        for (Integer frameRate : (ArrayList<Integer>) SettingsManager.get(SettingsManager.VIDEO_SLOW_MO_FRAME_RATE)
                .getAllowedSupportedValues(SettingsManager.getCurrentCameraType())) {
            int value = frameRate;
            if (value > baseFrameRate && !isSuperSlowMotionFrameRate(value) && 960 % value == 0) {
                baseFrameRate = value;
            }
        }
        return baseFrameRate;
    }

    /**
     * Gives one snapshot size per allowed video format, in the same order, so index i pairs with
     * the i-th format; duplicate sizes are kept.
     */
    public static ArrayList getSupportedVideoSnapshotSizes(CameraType type) {
        ArrayList allowedSupportedValues = SettingsManager.get(SettingsManager.VIDEO_SIZE)
                .getAllowedSupportedValues(type);
        ArrayList videoSizes = new ArrayList<>(allowedSupportedValues.size());
        for (VideoFormat format : (ArrayList<VideoFormat>) allowedSupportedValues) {
            videoSizes.add(getSnapshotSize(format.mVideoSize, type));
        }
        return videoSizes;
    }

    /**
     * True for any 4K format at an upper rate of 60. Otherwise it is true only while the external
     * display limit is on and the format is larger in area than FHD_MAX or runs at an upper rate
     * of 60.
     */
    public static boolean isDisableExternalDisplayVideoSize(VideoFormat format) {
        boolean uhd4k = VideoFormat.UHD_4K_SIZES.contains(format.mVideoSize);
        Range videoCaptureRate = format.mVideoCaptureRate;
        if (!uhd4k || 60 != ((Integer) videoCaptureRate.getUpper()).intValue()) {
            if (FeaturesUtil.LIMIT_EXTERNAL_DISPLAY_VIDEO_SIZE) {
                int area = format.getArea();
                Size fhdMax = VideoFormat.FHD_MAX;
                int width = fhdMax.getWidth();
                if (area > fhdMax.getHeight() * width || 60 == ((Integer) videoCaptureRate.getUpper()).intValue()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Requires build version 33 or newer, timelapse mode, photos stabilization support for the
     * current camera and the stabilization setting at 1. Only then is it true, and only when
     * POST_NOTIFICATIONS is not granted, optional permissions are missing and always requested,
     * and the stored notification permission state is false.
     */
    public static boolean isNotificationPermissionRequired() {
        boolean atLeastBuildVersion = Util.isAtLeastBuildVersion(33);
        boolean required = false;
        if (atLeastBuildVersion && SettingsHelper.isTimelapseMode()
                && LaunchGalleryTask.isPhotosStabilizationSupported(SettingsManager.isCurrentCliCamera())
                && ((Integer) SettingsManager.get(SettingsManager.PHOTOS_APP_STABILIZATION).mValue).intValue() == 1) {
            PermissionsManager instance = PermissionsManager.getInstance();
            boolean missing;
            // The grant check and both flags are read while holding the PermissionsManager
            // instance's lock.
            synchronized (instance) {
                missing = !instance.isPermissionGranted("android.permission.POST_NOTIFICATIONS")
                        && instance.mMissingOptionalPermissions && instance.mRequestAlwaysOptionalPermissions;
            }
            if (missing && !(Boolean) SettingsManager.get(SettingsManager.NOTIFICATION_PERMISSION_STATE).mValue) {
                required = true;
            }
        }
        return required;
    }

    /**
     * Compares only the upper bounds, so [24,30] and [30,30] match.
     */
    public static boolean isSameFrameRateUpper(VideoFormat format, VideoFormat other) {
        return Objects.equals(format.mVideoCaptureRate.getUpper(), other.mVideoCaptureRate.getUpper());
    }

    /**
     * True when some group in VIDEO_RESOLUTIONS contains both sizes, so two different sizes in one
     * group count as the same resolution. A size in no group never matches, not even itself.
     */
    public static boolean isSameResolution(Size size, Size other) {
        for (List resolutions : (List<List>) VideoFormat.VIDEO_RESOLUTIONS) {
            if (resolutions.contains(size) && resolutions.contains(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when a configuration entry matches the current video size and upper fps
     * and its live shot flag is not 1. A missing key, a zero table size or no such entry gives
     * true.
     */
    public static boolean isSnapshotSupportInConfigurations() {
        String currentCameraId = SettingsManager.getCurrentCameraId();
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(currentCameraId);
        int[] value = (int[]) CustomKeyHelper.VIDEO_CONFIGURATIONS_INFO_KEY.getValue(characteristics, currentCameraId);
        Integer tableSize = (Integer) CustomKeyHelper.VIDEO_CONFIGURATIONS_TABLE_SIZE_KEY.getValue(characteristics,
                currentCameraId);
        ArrayList configurations;
        if (value != null && tableSize != null && tableSize.intValue() != 0) {
            // Each entry has value.length divided by tableSize values; for example, 12 values with
            // a table size of 3 give entries of 4.
            int length = value.length / tableSize.intValue();
            configurations = new ArrayList<>();
            ArrayList values = new ArrayList<>();
            for (int item : value) {
                values.add(Integer.valueOf(item));
            }
            for (List entry : (LinkedList<List>) Util.getSplitList(length, values)) {
                configurations.add(new VideoConfigurationsInfo(length, entry));
            }
        } else {
            configurations = null;
        }
        if (configurations != null) {
            VideoFormat videoFormat = (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
            for (VideoConfigurationsInfo info : (ArrayList<VideoConfigurationsInfo>) configurations) {
                if (!Objects.equals(Integer.valueOf(info.mIsLiveShotSupported), Integer.valueOf(1))) {
                    Size videoSize = videoFormat.mVideoSize;
                    if (Objects.equals(info.mVideoSize, videoSize)
                            && Objects.equals(Integer.valueOf(info.mVideoFps), videoFormat.mVideoCaptureRate.getUpper())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only exactly 960 counts as super slow motion.
     */
    public static boolean isSuperSlowMotionFrameRate(int frameRate) {
        return frameRate == 960;
    }

    /**
     * True only while the video size feature is limited and the format is a 6K or 8K size;
     * getRecorderDataForMode loops on this to step the format down.
     */
    public static boolean isThermalRestricted(VideoFormat videoFormat) {
        return FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_SIZE)
                && (VideoFormat.UHD_6K_SIZES.contains(videoFormat.mVideoSize)
                || VideoFormat.UHD_8K_SIZES.contains(videoFormat.mVideoSize));
    }

    /**
     * Uses the audio service of the app instance; a request passes a null listener, so no focus
     * changes are reported back to this code.
     */
    public static void requestAudioFocus(boolean request) {
        AudioManager audioManager = (AudioManager) CameraApp.sInstance.getSystemService("audio");
        if (request) {
            audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) null, 3, 2);
        } else {
            audioManager.abandonAudioFocus(null);
        }
    }

    /**
     * With the external display limit on, switches VIDEO_SIZE to the first allowed FHD format that
     * shares the current aspect ratio and runs at 30 fps or less. It leaves the size unchanged
     * when none fits. With the limit off, it sets VIDEO_FRAME_RATE to 30 instead.
     */
    public static void updateExternalDisplayLimitVideoSize() {
        if (FeaturesUtil.LIMIT_EXTERNAL_DISPLAY_VIDEO_SIZE) {
            Setting setting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
            for (VideoFormat format : (ArrayList<VideoFormat>) setting.getAllowedSupportedValues(SettingsManager.getCurrentCameraType())) {
                if (VideoFormat.FHD_SIZES.contains(format.mVideoSize)) {
                    Size currentSize = ((VideoFormat) setting.mValue).mVideoSize;
                    if (SizeUtility.isSameAspectRatio(format.mVideoSize, currentSize)
                            && ((Integer) format.mVideoCaptureRate.getUpper()).intValue() <= 30) {
                        SettingsManager.set(SettingsManager.VIDEO_SIZE, format);
                        return;
                    }
                }
            }
            return;
        }
        SettingsManager.set(SettingsManager.VIDEO_FRAME_RATE, Integer.valueOf(30));
    }
}
