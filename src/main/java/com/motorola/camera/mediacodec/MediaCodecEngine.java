/*
 * Records video and audio into one file. A video encoder (HEVC when allowed and supported,
 * otherwise AVC) takes its frames from a surface, an AAC encoder is fed PCM read from an
 * AudioRecord, and both write through a shared MediaMuxer. The expected order is createMediaCodec
 * for video, then initAudioRecord before initAudioCodecHelper, then startEngine, with stopEngine
 * tearing everything down. Recording state is kept in mFlags. EncoderCallback reads those flags,
 * the static mTrackLock and mCyclicBarrier from encoder threads. stopEngine either hands the
 * finished file to the save service or deletes it when the recording is too short or the muxer
 * fails to stop.
 */
package com.motorola.camera.mediacodec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ProfileSelector;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.capturedmediadata.CodecVideoMediaData;
import com.motorola.camera.capturedmediadata.RecordingTime;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.EGLHelper;
import com.motorola.camera.utility.Flags;
import com.motorola.camera3.R;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CyclicBarrier;
import android.media.AudioTimestamp;
import java.nio.ByteBuffer;
import java.util.concurrent.BrokenBarrierException;

public final class MediaCodecEngine {
    /**
     * Static, so it is shared by every engine instance; it keeps addTrack and writeSampleData on
     * the muxer from running at the same time.
     */
    public static final Object mTrackLock = new Object();
    /**
     * Set to twice the AudioRecord minimum. It serves both as the recorder's buffer capacity and
     * as the byte count requested by each read in handleInput.
     */
    public int mAudioBufferSize;
    public MediaCodecHelper mAudioCodecHelper;
    public AudioRecord mAudioRecord;
    /**
     * When set, stopEngine builds and starts a fresh AudioRecord right after releasing the old
     * one, so audio capture continues across the stop.
     */
    public boolean mAudioLensSwitchMode;
    public CamcorderProfile mCamcorderProfile;
    public Surface mCodecSurface;
    public EGLHelper mEglHelper;
    public final Flags mFlags;
    /**
     * Awaited by EncoderCallback after it adds its muxer track; stopEngine only drops the
     * reference.
     */
    public CyclicBarrier mCyclicBarrier;

    public MediaCodecHelper mVideoCodecHelper;
    public MediaMuxer mMediaMuxer;
    public CodecVideoMediaData mMediaData;

    public final iRenderer mRenderer;
    public RecordingTime mRecordingTime;
    /**
     * Reset to 0 by stopEngine at the end of each recording.
     */
    public long mVideoFrameTimestamp = 0;
    /**
     * Duration of one video frame in nanoseconds, derived from the frame rate chosen in
     * createMediaCodec.
     */
    public long mVideoFrameIntervalTimestamp;
    public PreviewSize mPreviewSize;

    public MediaCodecEngine(iRenderer renderer) {
        mRenderer = renderer;
        mFlags = new Flags(MediaCodecEngine.Flag.class, true);
    }

    /**
     * Builds and configures, but does not start, a surface-input encoder sized to the preview. The
     * frame rate is the upper bound of the codec fps range, and the bitrate starts from the
     * camcorder profile and is then adjusted by VideoHelper for the chosen codec and size.
     */
    public final MediaCodec createMediaCodec(PreviewSize previewSize) throws IOException {
        int frameRate = (Integer) SettingsHelper.getCodecVideoFps(
                previewSize.toSize(),
                SettingsManager.isCurrentCliCamera()).getUpper();

        // Without a profile the starting bitrate is the pixel count; for example, 1920x1080 gives
        // 2,073,600 before getBitrateOfSize adjusts it.
        int bitrate = mCamcorderProfile == null
                ? previewSize.width * previewSize.height
                : mCamcorderProfile.videoBitRate;
        // HEVC is considered only when the user setting is on, the disabling feature is absent and
        // SettingsHelper allows it; if any check fails, AVC is used.
        boolean hevcAllowed = (Boolean) SettingsManager.get(SettingsManager.HEVC).mValue
                && !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.HEVC_CODEC_VIDEO_DISABLE)
                && SettingsHelper.isHevcAllowed();

        boolean enableHevc = false;
        if (hevcAllowed) {
            int width = previewSize.width;
            int height = previewSize.height;
            CameraType cameraType = SettingsManager.getCurrentCameraType();
            boolean hevcSupported = false;
            boolean formatFound = false;
            // Prefer the HEVC support declared for a matching video size and frame rate.
            Iterator iterator = SettingsManager.get(SettingsManager.VIDEO_SIZE)
                    .getAllowedSupportedValues(cameraType).iterator();
            while (iterator.hasNext()) {
                VideoFormat videoFormat = (VideoFormat) iterator.next();
                // A format matches only when width, height and the upper capture rate all equal
                // the requested values exactly; the first match decides and ends the search.
                if (videoFormat.mVideoSize.getWidth() == width
                        && videoFormat.mVideoSize.getHeight() == height
                        && ((Integer) videoFormat.mVideoCaptureRate.getUpper()) == frameRate) {
                    hevcSupported = videoFormat.mIsHevcSupported;
                    formatFound = true;
                    break;
                }
            }
            // Otherwise ask the HEVC encoder capabilities.
            if (!formatFound) {
                MediaCodecInfo hevcCodecInfo = SettingsHelper.selectCodec(
                        new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos());
                MediaCodecInfo.VideoCapabilities videoCapabilities = hevcCodecInfo != null
                        ? hevcCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC)
                                .getVideoCapabilities()
                        : null;
                // If no HEVC codec is found or it reports no video capabilities, hevcSupported
                // stays false and the encoder falls back to AVC.
                if (videoCapabilities != null) {
                    hevcSupported = videoCapabilities.areSizeAndRateSupported(width, height,
                            frameRate);
                }
            }
            enableHevc = hevcSupported;
        }

        final boolean isHevc = enableHevc;
        bitrate = VideoHelper.getBitrateOfSize(isHevc, previewSize.toSize(), bitrate);

        // Computed in float: at 30 fps, 1000/30 ≈ 33.333 ms, multiplied by 1,000,000 gives about
        // 33,333,333 ns.
        mVideoFrameIntervalTimestamp = (long) ((1000.0f / frameRate) * 1000.0f * 1000.0f);
        String mime = isHevc ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mRenderer;
        // Unless the renderer is on the CLI display, width takes the smaller preview dimension and
        // height the larger, so the encoded frame is portrait; on the CLI display the preview size
        // is used as given.
        MediaFormat format = MediaFormat.createVideoFormat(mime,
                !renderer.isCliDisplay() ? previewSize.getMin() : previewSize.width,
                !renderer.isCliDisplay() ? previewSize.getMax() : previewSize.height);
        MediaCodecInfo codecInfo = CodecUtil.selectCodec(mime);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        // Declares full-range BT.601 NTSC color for the encoded stream.
        format.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_FULL);
        format.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT601_NTSC);

        // Requests one key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        if (isHevc) {
            format.setInteger(MediaFormat.KEY_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.HEVCProfileMain);
        } else {
            format.setInteger(MediaFormat.KEY_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        }
        // The level comes from CodecUtil for the same codec and the mime type already chosen, so
        // profile and level match the selected encoder.
        format.setInteger(MediaFormat.KEY_LEVEL,
                CodecUtil.getProfileLevel(codecInfo,
                        isHevc
                                ? MediaFormat.MIMETYPE_VIDEO_HEVC
                                : MediaFormat.MIMETYPE_VIDEO_AVC));
        // Created by the exact name from CodecUtil.selectCodec, so the level queried above applies
        // to this instance.
        MediaCodec codec = MediaCodec.createByCodecName(codecInfo.getName());
        codec.configure(format,
                null /*surface*/,
                null /*crypto*/,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }

    /**
     * Does nothing if a recorder already exists. It reads mCamcorderProfile, which must be set
     * first. A microphone setting of 1 selects the MIC source and any other value selects
     * CAMCORDER. Stereo is used only when the profile has exactly two channels.
     */
    public final void initAudioRecord() {
        if (mAudioRecord == null) {
            int audioSource =
                    ((Integer) SettingsManager.get(SettingsManager.MICROPHONE).mValue) != 1
                            ? MediaRecorder.AudioSource.CAMCORDER
                            : MediaRecorder.AudioSource.MIC;
            int channelConfig = mCamcorderProfile.audioChannels == 2
                    ? AudioFormat.CHANNEL_IN_STEREO
                    : AudioFormat.CHANNEL_IN_MONO;
            int minBufferSize =
                    AudioRecord.getMinBufferSize(mCamcorderProfile.audioSampleRate, channelConfig,
                            AudioFormat.ENCODING_PCM_16BIT);
            // For example, a 3,840-byte minimum gives a 7,680-byte buffer, and handleInput also
            // reads up to 7,680 bytes per call.
            mAudioBufferSize = minBufferSize * 2;
            mAudioRecord = new AudioRecord(audioSource, mCamcorderProfile.audioSampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, mAudioBufferSize);
        }
    }

    /**
     * Builds an AAC-LC encoder from the profile's sample rate, channel count and bitrate, only if
     * none exists yet.
     */
    public final void initAudioCodecHelper() throws IOException {
        Log.d("MediaCodecEngine", "initAudioCodecHelper:" + mAudioCodecHelper);
        if (mAudioCodecHelper == null) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, mCamcorderProfile.audioSampleRate);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mCamcorderProfile.audioChannels);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mCamcorderProfile.audioBitRate);
            MediaCodec codec =
                    MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format,
                    null /*surface*/,
                    null /*crypto*/,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The callback keeps whatever mAudioRecord holds now. If initAudioRecord has not run,
            // the field is null and handleInput returns null for every buffer.
            MediaCodecEngine.EncoderCallback callback =
                    new MediaCodecEngine.EncoderCallback(this, mAudioRecord);
            mAudioCodecHelper = new MediaCodecHelper(codec, callback);
        }
    }

    /**
     * Copies the recording time, converts start, end and pause duration from nanoseconds by
     * dividing by NANO_TO_MILLI, and stores them on the current capture. mRecordingTime is cleared
     * only when session data exists.
     */
    public final void processForAnalytics(FsmContext context) {
        VideoSessionData sessionData = context.mVideoSessionData;
        if (sessionData != null) {
            RecordingTime recTime = new RecordingTime(mRecordingTime);

            recTime.mStartTime = mRecordingTime.mStartTime / RecordingTime.NANO_TO_MILLI;
            recTime.mEndTime = mRecordingTime.mEndTime / RecordingTime.NANO_TO_MILLI;
            recTime.mPauseDuration =
                    mRecordingTime.mPauseDuration / RecordingTime.NANO_TO_MILLI;
            sessionData.getCurrentCaptureVideoData().mRecTime.setFromRecordingTime(recTime);
            mRecordingTime = null;
        }
    }

    /**
     * Does nothing unless LOADED is set and RECORDING is not, so a second call while recording is
     * ignored. It needs mVideoCodecHelper and mRecordingTime to be set. Adding RECORDING here is
     * not enough for audio output to reach the muxer, because EncoderCallback also requires
     * STARTED.
     */
    public final synchronized void startEngine() {
        if (!mFlags.contains(MediaCodecEngine.Flag.LOADED)
                || mFlags.contains(MediaCodecEngine.Flag.RECORDING)) {
            return;
        }

        mVideoCodecHelper.start();
        if (mAudioRecord != null) {
            mAudioRecord.startRecording();
        }

        if (mAudioCodecHelper != null) {
            mAudioCodecHelper.start();
        }
        // The start time comes from System.nanoTime, the same clock stopEngine uses for the end
        // time.
        mRecordingTime.mStartTime = System.nanoTime();
        mFlags.add(MediaCodecEngine.Flag.RECORDING);
    }

    public final synchronized void stop(final FsmContext context) {
        stopEngine(context);
    }

    /**
     * Runs only when LOADED or ERROR is set, so a second call after the flags are cleared returns
     * at once.
     */
    public final synchronized void stopEngine(final FsmContext context) {
        final int VIDEO_DURATION_THRESHOLD = 1000;

        if (!mFlags.contains(MediaCodecEngine.Flag.LOADED)
                && !mFlags.contains(MediaCodecEngine.Flag.ERROR)) {
            return;
        }

        // Captured before the flags are cleared; it suppresses the short-video toast and triggers
        // the failure toast in finally.
        boolean errorAlreadyDisplayed = mFlags.contains(MediaCodecEngine.Flag.ERROR);

        // Clearing the flags first removes STARTED and RECORDING, so EncoderCallback stops writing
        // samples before the muxer is stopped below.
        mFlags.clear();
        // The video encoder, its input surface and the EGL helper are released inside a task
        // handed to the renderer's GL thread.
        try {
            ((SurfaceTextureRenderer) mRenderer).runOnGlThread(
                    () -> {
                    // Video Codec.
                    mVideoCodecHelper.stop();
                    mVideoCodecHelper = null;
                    if (mCodecSurface != null) {
                        mCodecSurface.release();
                        mCodecSurface = null;
                    }
                    mEglHelper.destroy();
                    mEglHelper = null;
                });
            synchronized (this) {
                if (mAudioCodecHelper != null) {
                    mAudioCodecHelper.stop();
                    mAudioCodecHelper = null;
                }
                if (mAudioRecord != null) {
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
                // During a lens switch, audio recording is restarted right away.
                if (mAudioLensSwitchMode) {
                    // initAudioRecord reads the profile, so one is selected from the preview size
                    // if it was cleared.
                    if (mCamcorderProfile == null) {
                        mCamcorderProfile = ProfileSelector.selectProfile(mPreviewSize.width,
                                mPreviewSize.height);
                    }
                    initAudioRecord();
                    if (mAudioRecord != null) {
                        mAudioRecord.startRecording();
                    }
                }
            }
            if (mCyclicBarrier != null) {
                mCyclicBarrier = null;
            }

            // stop can throw IllegalStateException, which skips the save path and is handled by
            // the catch below.
            if (mMediaMuxer != null) {
                mMediaMuxer.stop();
                mMediaMuxer.release();
                mMediaMuxer = null;
            }

            // Without a recording time the duration stays 0, so the recording is treated as too
            // short and its file is deleted.
            long duration = 0;
            if (mRecordingTime != null) {
                mRecordingTime.setEndTime(System.nanoTime());
                duration = mRecordingTime.getVideoDuration();
            }
            mVideoFrameTimestamp = 0;
            ((SurfaceTextureRenderer) mRenderer).dispatchEvent(
                    new Trigger(Trigger.Event.RECORDING_STOPPED));

            // For example, a duration of 999 is below the threshold of 1000: the file is deleted
            // and a toast is shown unless an error was already flagged.
            if (duration < VIDEO_DURATION_THRESHOLD) {
                if (!errorAlreadyDisplayed) {
                    Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST,
                            R.string.tips_video_duration_short);
                }
                if (mMediaData != null) {
                    StorageUtils.deleteSilently(mMediaData.mMediaFile);
                }
                mRecordingTime = null;
            } else {
                processForAnalytics(context);
                VideoSessionData sessionData = context.mVideoSessionData;
                if (sessionData != null) {
                    mMediaData.mSeqId =
                            sessionData.getCurrentCaptureVideoData().mCaptureRecord.mSeqId;
                }
                // Copied to a final local so the save posted to the service thread uses this
                // recording's data whatever later happens to the field.
                final CodecVideoMediaData mediaData = mMediaData;
                SaveImageService.LazyLoader.INSTANCE.mServiceHandler
                        .post(() -> mediaData.save());
            }

        } catch (IllegalStateException e) {
            // A failed muxer stop deletes the partial file and reports RECORDING_ERROR instead of
            // RECORDING_STOPPED handling.
            Log.e("MediaCodecEngine", "MediaMuxer stop failed." + e.getMessage(), e);
            if (mMediaData != null) {
                StorageUtils.deleteSilently(mMediaData.mMediaFile);
            }
            ((SurfaceTextureRenderer) mRenderer).dispatchEvent(
                    new Trigger(Trigger.Event.RECORDING_ERROR));
        } finally {
            // Runs whether or not teardown succeeded. Whenever ERROR was set on entry, it shows
            // the prepare-failure toast with style 4.
            if (errorAlreadyDisplayed) {
                ToastUIComponent.ToastFeatureBuilder builder =
                        new ToastUIComponent.ToastFeatureBuilder(
                                R.string.dialog_video_prepare_failure);
                builder.mToastStyle = 4;
                Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build());
            }
        }
    }

/**
 * States held in mFlags. EncoderCallback writes to the muxer only when both STARTED and RECORDING
 * are present, and PAUSED makes it drop audio input while time keeps advancing.
 */
public enum Flag {
    ERROR,
    LOADED,
    STARTED,
    RECORDING,
    PAUSED
}

/**
 * Audio encoder callback. It fills codec input buffers with PCM from the recorder, stamps each
 * buffer with a monotonic presentation time minus pauses, and writes encoded output to its own
 * muxer track.
 */
@SuppressWarnings("FieldCanBeLocal")
public static final class EncoderCallback implements MediaCodecHelperCallback {

    // This is a target timestamp of the next audio frame in absolute TIMEBASE_MONOTONIC microseconds.
    public Long mAudioTimestamp; // absolute

    public final AudioRecord mAudioRecorder;
    /**
     * -1 until handleFormatChanged registers the track with the muxer.
     */
    public int mTrack;
    public final MediaCodecEngine mEngine;

    public EncoderCallback(
            MediaCodecEngine engine, AudioRecord audioRecord) {
        mEngine = engine;

        mAudioTimestamp = (long) 0;
        mTrack = -1;
        mAudioRecorder = audioRecord;
    }

    @Override
    public final void handleOutput(BufferChunk bufferChunk) {
        MediaCodec.BufferInfo bufferInfo = bufferChunk.bufInfo;
        ByteBuffer outBuffer = bufferChunk.buffer;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec
                .BUFFER_FLAG_CODEC_CONFIG
                && outBuffer.limit() != 0) {
            synchronized (MediaCodecEngine.mTrackLock) {
                if (mEngine.mFlags.contains(MediaCodecEngine.Flag.STARTED)
                        && mEngine.mFlags.contains(MediaCodecEngine.Flag.RECORDING)) {
                    mEngine.mMediaMuxer.writeSampleData(mTrack, outBuffer, bufferInfo);
                }
            }
        }
        bufferChunk.release(false);
    }

    @Override
    public final void handleFormatChanged(MediaCodec mediaCodec) {
        synchronized (MediaCodecEngine.mTrackLock) {
            MediaFormat oFormat = mediaCodec.getOutputFormat();
            mTrack = mEngine.mMediaMuxer.addTrack(oFormat);
        }

        try {
            if (mEngine.mCyclicBarrier != null) {
                mEngine.mCyclicBarrier.await();
            }
        } catch (InterruptedException | BrokenBarrierException e) {
            Log.e("MediaCodecEngine", e.getMessage(), e);
        }
    }

    @Override
    public final void handleError(Exception e) {
        Log.e("MediaCodecEngine", "exception in codecLooper", e);
        ((SurfaceTextureRenderer) mEngine.mRenderer).dispatchEvent(
                new Trigger(Trigger.Event.RECORDING_ERROR));
    }

    @Override
    public final BufferChunk handleInput(ByteBuffer buffer) {
        String str;
        if (mAudioRecorder == null) {
            return null;
        }
        if (buffer != null) {
            MediaCodecEngine engine = mEngine;
            int read = mAudioRecorder.read(buffer, engine.mAudioBufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.offset = 0;
            info.size = read;
            // A value of 0 means no base time yet. The base is the current time in microseconds
            // minus the time of frames already captured; for example, framePosition 4,800 at
            // 48,000 Hz gives 100,000 µs.
            if (mAudioTimestamp == (long) 0) {
                AudioTimestamp audioTimestamp = new AudioTimestamp();
                int errorCode;
                if ((errorCode = mAudioRecorder.getTimestamp(audioTimestamp,
                        AudioTimestamp.TIMEBASE_MONOTONIC))
                        != 0) {
                    Log.e("MediaCodecEngine",
                            "Unable to get timestamp - error code:" + errorCode);
                    return null;
                }
                Long startTime = 1000000L * audioTimestamp.framePosition / engine
                        .mCamcorderProfile.audioSampleRate;
                mAudioTimestamp = System.nanoTime() / 1000L - startTime;
            }

            // Each frame holds two bytes per channel of 16-bit PCM; for example, 7,680 bytes in
            // stereo at 48,000 Hz is 1,920 frames, or 40,000 µs.
            long sampleDuration = (1000000L * ((long) read / (2 * (long) engine
                    .mCamcorderProfile.audioChannels)))
                    / engine.mCamcorderProfile.audioSampleRate;
            BufferChunk bufferChunk = new BufferChunk();
            // While paused, the data is dropped, but the timestamp still advances by the sample
            // duration.
            if (engine.mFlags.contains(MediaCodecEngine.Flag.PAUSED)) {
                mAudioTimestamp += sampleDuration;
            } else {
                // Pause duration is kept in nanoseconds and divided by 1000 to get microseconds,
                // so the output timeline has no gap for pauses.
                info.presentationTimeUs = mAudioTimestamp
                        - (engine.mRecordingTime != null ? engine.mRecordingTime
                        .mPauseDuration
                        / 1000L : 0L);
                mAudioTimestamp += sampleDuration;
                bufferChunk.buffer = buffer;
                bufferChunk.bufInfo = info;
            }
            return bufferChunk;
        } else {
            str = "Expecting valid buffer to fill";
            Log.e("MediaCodecEngine", str);
            return null;
        }
    }
}
}
