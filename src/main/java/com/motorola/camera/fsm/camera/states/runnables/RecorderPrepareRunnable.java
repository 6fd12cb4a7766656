/*
 * Gathers everything the media recorder needs and queues a RecorderPrepareCallable to prepare it.
 * run builds a video capture record with a new sequence id and fills a MediaRecorderData from it
 * and from the current mode. It applies capture-intent size and duration limits and the HDR10
 * encoder profile, and attaches the recording surface stored in the video bundle. It then opens
 * the output file descriptor, replaces the context's VideoSessionData with a fresh one for this
 * clip and queues the callable. A missing surface stops the run early with RECORDER_ERROR, and a
 * failed file open stops it with RECORDING_ERROR.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.MediaRecorderData;
import com.motorola.camera.capturedmediadata.RecordingTime;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.RecorderPrepareCallable;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.VideoModeRecorderPrepareListener;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.record.VideoCaptureRecord;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.storage.StorageUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Objects;

public final class RecorderPrepareRunnable extends CameraRunnable  {
    /**
     * Built once with code 1; it receives the outcome of every prepare callable this runnable
     * queues.
     */
    public final VideoModeRecorderPrepareListener mRecorderPrepareListener;

    public RecorderPrepareRunnable() {
        mRecorderPrepareListener = new VideoModeRecorderPrepareListener(this, 1);
    }

    @Override
    public void run(StateKey key, FsmContext context, Object token) {
        super.run(key, context, token);

        // Low storage is only logged, and the recording setup carries on.
        if (!StorageUtils.isFreeBytesSufficientWithFallback(ShotType.VIDEO)) {
            Log.e(RecorderPrepareRunnable.class.getSimpleName(),
                    "Storage space is too low, video recording may not work properly");
        }

        CaptureRecord videoCaptureRecord = new VideoCaptureRecord(
                ConfigureCaptureRequestRunnable.getNewCaptureSequenceId(),
                context.getBundle(FsmContext.BundleType.VIDEO));

        // The record is populated first because its orientation and GPS location are copied into
        // the recorder data next.
        videoCaptureRecord.populateCaptureRecord(context);
        // Set recorder parameters
        MediaRecorderData mediaRecorderData = VideoHelper.getMediaRecorderDataForCurrentMode();
        mediaRecorderData.mOrientation = videoCaptureRecord.mOrientation;
        mediaRecorderData.mLocation = videoCaptureRecord.mGpsLocation;
        final long maxFileSize = StorageUtils.getMediaRecorderMaxFileSize();

        // Example: with maxFileSize 4,000,000,000 and an intent limit of 100,000,000, the limit is
        // 100,000,000, while an intent limit above maxFileSize is clamped to maxFileSize. Outside
        // video service mode, or without the extras, maxFileSize is used and the duration stays 0.
        long cameraIntentMaxFileSize = maxFileSize;
        int videoDuration = 0;
        if (SettingsHelper.isVideoServiceMode()) {
            BaseBundle extras = SettingsHelper.getCaptureIntent().mExtras;
            if (extras.containsKey(android.provider.MediaStore.EXTRA_SIZE_LIMIT)) {
                long sizeLimit =
                        extras.getLong(android.provider.MediaStore.EXTRA_SIZE_LIMIT, maxFileSize);
                cameraIntentMaxFileSize = Math.min(sizeLimit, maxFileSize);
            }
            if (extras.containsKey(android.provider.MediaStore.EXTRA_DURATION_LIMIT)) {
                videoDuration = extras.getInt(android.provider.MediaStore.EXTRA_DURATION_LIMIT);
            }
        }
        mediaRecorderData.mMaxFileSize = cameraIntentMaxFileSize;
        mediaRecorderData.mVideoDuration = videoDuration;

        // On UPSIDE_DOWN_CAKE or later the profile depends on HDR10+ support, and older versions
        // get 2. Without HDR10 mode, the profile from the current mode's data is left unchanged
        // here.
        if (SettingsHelper.isVideoHDR10Mode()) {
            if (Util.isAtLeastBuildVersion(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
                mediaRecorderData.mVideoEncoderProfile =
                        SettingsHelper.isVideoHDR10PlusSupported()
                            ? 8192
                            : 4096;
            } else {
                mediaRecorderData.mVideoEncoderProfile = 2;
            }
        }

        Bundle bundle = context.getBundle(FsmContext.BundleType.VIDEO);
        Surface surface = (Surface) bundle.getParcelable("SURFACE");
        // A null surface sends RECORDER_ERROR before RECORDER_DATA is stored or any file is
        // opened.
        if (Objects.isNull(surface)) {
            Log.w(RecorderPrepareRunnable.class.getSimpleName(),
                    "configured recordSurface is null, reconfigure session.");
            context.sendTrigger(new Trigger(Trigger.Event.RECORDER_ERROR));
            return;
        } else {
            mediaRecorderData.mSurface = surface;
            // RECORDER_DATA is stored only after its surface is set, so the stored object always
            // carries a non-null surface.
            context.getModeSetup().mBundle.putParcelable(
                    "RECORDER_DATA", mediaRecorderData);
        }

        FileDescriptor fileDescriptor;
        try {
            // An IOException ends the run with RECORDING_ERROR, leaving the previous session data
            // in place; RECORDER_DATA has already been stored by then.
            fileDescriptor = StorageUtils.createFileDescriptorWithFallback(videoCaptureRecord);
        } catch (IOException ioException) {
            context.sendTrigger(new Trigger(Trigger.Event.RECORDING_ERROR));
            return;
        }

        CapturedVideoData capturedVideoData = new CapturedVideoData(videoCaptureRecord,
                mediaRecorderData, new RecordingTime());
        // This replaces any earlier session; RecorderPauseRunnable later reads this object to
        // record pause and resume times.
        context.mVideoSessionData = new VideoSessionData(capturedVideoData);

        RecorderPrepareCallable callable = new RecorderPrepareCallable(
                mediaRecorderData, fileDescriptor, mRecorderPrepareListener, context.mHandler);

        // Preparation runs on the camera service, and its result goes to mRecorderPrepareListener
        // rather than to this runnable.
        CameraService.LazyLoader.INSTANCE.addCallable(callable);
    }
}
