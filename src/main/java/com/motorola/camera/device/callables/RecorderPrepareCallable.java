/*
 * Configures the shared MediaRecorder for one capture, using a MediaRecorderData snapshot and the
 * current settings, then prepares it and returns its input Surface. call() checks the file
 * descriptor and turns every failure into a returned result after resetting the recorder.
 * prepareRecorder() follows the order MediaRecorder requires: sources, output format, encoder
 * parameters, output file, input surface, then prepare(). Audio is added only when the data, the
 * microphone setting, the audio mode and the MTK check all allow it.
 */
package com.motorola.camera.device.callables;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.capturedmediadata.MediaRecorderData;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.exception.DriveStateUnknownException;
import com.motorola.camera.fsm.camera.modes.VideoModeRecorderPrepareListener;
import com.motorola.camera.panorama.PanoCallableReturn;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;

import java.io.FileDescriptor;
import java.io.IOException;

public final class RecorderPrepareCallable extends CameraCallable {
    /**
     * Recording parameters, read once for each prepare and not modified here.
     */
    public final MediaRecorderData mData;
    /**
     * Destination of the recording; a null value is reported as DriveStateUnknownException before
     * the recorder is touched.
     */
    public final FileDescriptor mFileDescriptor;

    public RecorderPrepareCallable(MediaRecorderData data, FileDescriptor fileDescriptor, VideoModeRecorderPrepareListener callableListener, Handler resultHandler) {
        super(null, callableListener, resultHandler);
        mData = data;
        mFileDescriptor = fileDescriptor;
    }

    @Override
    public final PanoCallableReturn call() {
        if (mFileDescriptor == null) {
            CloseCameraCallable.resetRecorder(getCameraData(), false);
            return new PanoCallableReturn(new DriveStateUnknownException(null));
        }
        try {
            return new PanoCallableReturn(prepareRecorder());
        } catch (IllegalStateException | IllegalArgumentException | IOException e) {
            CloseCameraCallable.resetRecorder(getCameraData(), false);
            return new PanoCallableReturn(e);
        } catch (RuntimeException e2) {
            CloseCameraCallable.resetRecorder(getCameraData(), false);
            return new PanoCallableReturn(new DriveStateUnknownException(e2));
        }
    }

    /**
     * Returns the surface only after prepare() succeeds. A null or invalid surface throws
     * IOException only after the recorder has been fully configured.
     */
    public final Surface prepareRecorder() throws IOException {
        Setting microphoneSetting = SettingsManager.get(SettingsManager.MICROPHONE);
        // The first test passes only when the data asks for at least one channel and the
        // microphone setting is not 3; for example, 2 channels with setting 1 passes.
        boolean recordAudio = (mData.mAudioChannels > 0) && (((Integer) microphoneSetting.mValue).intValue() != 3);
        AudioManager audioManager = (AudioManager) CameraApp.sInstance.getSystemService("audio");
        // No audio while in a call or in MTK slow motion mode
        recordAudio = recordAudio & (!(audioManager != null && audioManager.getMode() == 2) && !SettingsHelper.isMtkSmvrMode());
        CameraHandlerThread.CameraData cameraData = getCameraData();
        // A recorder is created only the first time and later prepares reset it, because
        // MediaRecorder must be back in its initial state before it is configured again. The HDR
        // audio defaults are written only when the recorder is created.
        if (cameraData.mRecorder == null) {
            MediaRecorder recorder = new MediaRecorder();
            cameraData.mRecorder = recorder;
            if (SettingsHelper.isAudioHDRSupported()) {
                setDefaultHDRParameters();
            }
        } else {
            CloseCameraCallable.resetRecorder(cameraData, false);
        }
        MediaRecorder recorder = cameraData.mRecorder;
        if (recordAudio) {
            // Source 5 is the default and microphone setting 1 replaces it with 1; only the
            // default source can take the HDR path below.
            int selectedAudioSource = 5;
            if (((Integer) SettingsManager.get(SettingsManager.MICROPHONE).mValue).intValue() == 1) {
                selectedAudioSource = 1;
            }
            if (SettingsHelper.isAudioHDRSupported() && (selectedAudioSource == 5)) {
                audioManager = (AudioManager) CameraApp.sInstance.getSystemService("audio");
                // Every HDR key is written before setAudioSource is called with the HDR source,
                // and facing follows the camera currently in use.
                audioManager.setParameters("hdr_record_on=true");
                audioManager.setParameters("wnr_on=false");
                audioManager.setParameters("ans_on=true");
                audioManager.setParameters("hdr_audio_channel_count=4");
                audioManager.setParameters("hdr_audio_sampling_rate=48000");
                audioManager.setParameters(SettingsHelper.isCurrentFrontCamera() ? "facing=front" : "facing=back");
                // 90 and 180 report inverted, while 90 and 270 report landscape; so 270 gives
                // inverted=false with landscape, and 0 gives inverted=false with portrait.
                int orientation = OrientationEvent.mCurrentOrientation;
                audioManager.setParameters((orientation != 90 && orientation != 180) ? "inverted=false" : "inverted=true");
                audioManager.setParameters((orientation != 90 && orientation != 270) ? "orientation=portrait" : "orientation=landscape");
                selectedAudioSource = 9; // HDR
            }
            // Sources must be set before setOutputFormat, while the recorder is still in its
            // initial state.
            recorder.setAudioSource(selectedAudioSource);
        }
        recorder.setVideoSource(2);
        recorder.setOutputFormat(mData.mFileFormat);
        // The audio encoder settings are applied only when an audio source was set above, so the
        // two audio steps always agree.
        if (recordAudio) {
            recorder.setAudioChannels(mData.mAudioChannels);
            recorder.setAudioEncoder(mData.mAudioCodec);
            recorder.setAudioEncodingBitRate(mData.mAudioBitRate);
            recorder.setAudioSamplingRate(mData.mAudioSampleRate);
        }
        // Level 1 is kept unless HDR10 is on, the SDK level is at least 34, and the requested
        // level reaches the threshold for the size class and upper capture rate. For example, FHD
        // at 60 fps with a requested level of 8192 selects 8192, while 4096 leaves 1. Rates other
        // than 30 and 60, and sizes outside the listed classes, also leave 1. The 5K, 6K and 8K
        // classes share thresholds.
        int videoEncodingProfileLevel = 1;
        if (SettingsHelper.isVideoHDR10Mode()) {
            if (Util.isAtLeastBuildVersion(34)) {
                VideoFormat videoFormat = (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
                int profileLevel = ((Integer) SettingsManager.get(SettingsManager.PROFILE_LEVEL).mValue).intValue();

                if (VideoFormat.HD_SIZES.contains(videoFormat.mVideoSize)) {
                    if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 30) {
                        if (profileLevel >= 256) {
                            videoEncodingProfileLevel = 256;
                        }
                    } else if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 60) {
                        if (profileLevel >= 2048) {
                            videoEncodingProfileLevel = 2048;
                        }
                    }
                } else if (VideoFormat.FHD_SIZES.contains(videoFormat.mVideoSize)) {
                    if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 30) {
                        if (profileLevel >= 2048) {
                            videoEncodingProfileLevel = 2048;
                        }
                    } else if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 60) {
                        if (profileLevel >= 8192) {
                            videoEncodingProfileLevel = 8192;
                        }
                    }
                } else if (VideoFormat.UHD_4K_SIZES.contains(videoFormat.mVideoSize)) {
                    if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 30) {
                        if (profileLevel >= 32768) {
                            videoEncodingProfileLevel = 32768;
                        }
                    } else if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 60) {
                        if (profileLevel >= 131072) {
                            videoEncodingProfileLevel = 131072;
                        }
                    }
                } else if (VideoFormat.UHD_5K_SIZES.contains(videoFormat.mVideoSize)) {
                    if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 30) {
                        if (profileLevel >= 2097152) {
                            videoEncodingProfileLevel = 2097152;
                        }
                    } else if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 60) {
                        if (profileLevel >= 8388608) {
                            videoEncodingProfileLevel = 8388608;
                        }
                    }
                } else if (VideoFormat.UHD_6K_SIZES.contains(videoFormat.mVideoSize)) {
                    if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 30) {
                        if (profileLevel >= 2097152) {
                            videoEncodingProfileLevel = 2097152;
                        }
                    } else if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 60) {
                        if (profileLevel >= 8388608) {
                            videoEncodingProfileLevel = 8388608;
                        }
                    }
                } else if (VideoFormat.UHD_8K_SIZES.contains(videoFormat.mVideoSize)) {
                    if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 30) {
                        if (profileLevel >= 2097152) {
                            videoEncodingProfileLevel = 2097152;
                        }
                    } else if (((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() == 60) {
                        if (profileLevel >= 8388608) {
                            videoEncodingProfileLevel = 8388608;
                        }
                    }
                }
            }
            // Outside HDR10 mode no profile level is applied at all.
            recorder.setVideoEncodingProfileLevel(mData.mVideoEncoderProfile, videoEncodingProfileLevel);
        }
        recorder.setVideoEncoder(mData.mVideoCodec);
        recorder.setVideoEncodingBitRate(mData.mVideoBitRate);
        // The upper bound of the record range is used, so a 24–30 range records at 30.
        recorder.setVideoFrameRate(((Integer) mData.mVideoFrameRateRecord.getUpper()).intValue());
        recorder.setVideoSize(mData.mVideoFrameSize.getWidth(), mData.mVideoFrameSize.getHeight());
        // A positive capture rate replaces the frame rate just set with 30 and records at the
        // capture rate instead; zero or a negative value leaves normal recording.
        if (mData.mVideoFrameRateCapture > 0.0f) {
            recorder.setVideoFrameRate(30);
            recorder.setCaptureRate(mData.mVideoFrameRateCapture);
        }
        // When the video is flipped, mOrientation is not applied.
        if (!mData.mVideoFlip) {
            recorder.setOrientationHint(mData.mOrientation);
        }
        if (mData.mVideoDuration > 0) {
            // setMaxDuration takes milliseconds, so 60 becomes 60000; zero or less sets no limit.
            recorder.setMaxDuration(mData.mVideoDuration * 1000);
        }
        if (mData.mMaxFileSize > 0) {
            recorder.setMaxFileSize(mData.mMaxFileSize);
        }
        if (mData.mLocation != null) {
            recorder.setLocation((float) mData.mLocation.getLatitude(), (float) mData.mLocation.getLongitude());
        }
        // The output file must be set before prepare(); call() has already rejected a null
        // descriptor.
        recorder.setOutputFile(mFileDescriptor);
        // Both surface failures throw IOException, which call() catches by resetting the recorder.
        Surface surface = mData.mSurface;
        if (surface == null) {
            Log.w("RecorderPrepareCallable", "record surface is null.");
            throw new IOException("record surface is null");
        } else if (surface.isValid()) {
            recorder.setInputSurface(surface);
            // KPI timing brackets only prepare(); if prepare() throws, no end record is written.
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.MR_PREPARE);
            }
            recorder.prepare();
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.MR_PREPARE);
            }
            return surface;
        } else {
            Log.w("RecorderPrepareCallable", "record surface is not valid.");
            throw new IOException("record surface is not valid");
        }
    }

    @Override
    public final String getTag() {
        return "RecorderPrepareCallable";
    }

    /**
     * Writes a fixed baseline for every HDR audio key: HDR recording off, channel count and
     * sampling rate zero. It runs when a recorder is first created.
     */
    public static void setDefaultHDRParameters() {
        AudioManager audioManager = (AudioManager) CameraApp.sInstance.getSystemService("audio");
        audioManager.setParameters("hdr_record_on=false");
        audioManager.setParameters("wnr_on=false");
        audioManager.setParameters("ans_on=true");
        audioManager.setParameters("orientation=landscape");
        audioManager.setParameters("inverted=false");
        audioManager.setParameters("facing=none");
        audioManager.setParameters("hdr_audio_channel_count=0");
        audioManager.setParameters("hdr_audio_sampling_rate=0");
    }
}
