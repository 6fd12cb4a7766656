/*
 * Switches a running recording to a new output file for the session's next clip without stopping
 * the recorder. The new name keeps the current capture's file name, with its number set to one
 * more than the clips already in the session. The capture's media file is replaced by the new
 * MediaStore entry before its write descriptor is passed to setNextOutputFile. A missing recorder,
 * a non-shared media file and write-descriptor failures all come back as exception results.
 */
package com.motorola.camera.device.callables;

import android.media.MediaRecorder;

import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.panorama.PanoCallableReturn;
import com.motorola.camera.saving.FileName;
import com.motorola.camera.storage.MediaFile;
import com.motorola.camera.storage.SharedMediaFile;
import com.motorola.camera.storage.backend.MediaStoreFile;

import java.io.IOException;

public final class SetNextVideoFileCallable extends CameraCallable {
    public final CapturedVideoData mVideoData;
    public final VideoSessionData mSessionData;

    public SetNextVideoFileCallable(VideoStates.StartRecorderRunnable.MaxFileSizeApproachingRunnable listener, CapturedVideoData videoData, VideoSessionData videoSessionData) {
        // No camera id and no result handler are given to the base class.
        super(null, listener, null);
        mVideoData = videoData;
        mSessionData = videoSessionData;
    }

    @Override
    public final PanoCallableReturn call() {
        try {
            setNextVideoFile();
        } catch (RuntimeException | IOException e) {
            return new PanoCallableReturn(e);
        }
        return new PanoCallableReturn((Object) null);
    }

    @Override
    public final String getTag() {
        return "SetNextVideoFileCallable";
    }

    public final void setNextVideoFile() throws IOException {
        MediaRecorder recorder = getCameraData().mRecorder;
        if (recorder == null) {
            throw new NullPointerException("Media recorder is null, it may be closed");
        }
        CaptureRecord capture = mVideoData.mCaptureRecord;
        // For example, with two entries in mCaptureVideoDataList, the new file gets number 3.
        String newFileName = new FileName(capture.mFileName).setFileNumber(mSessionData.mCaptureVideoDataList.size() + 1).getName();
        SharedMediaFile sharedMediaFile = capture.mMediaFile.asSharedMediaFile();
        if (sharedMediaFile != null) {
            MediaStoreFile nextFile = MediaFile.fromMediaFilePath(((MediaStoreFile) sharedMediaFile).mediaFilePath.withFileName(newFileName));
            capture.mMediaFile = nextFile;
            recorder.setNextOutputFile(nextFile.getWriteFileDescriptor());
            // This is set only after setNextOutputFile accepts the descriptor, so an earlier
            // failure leaves the session's pending clip unchanged.
            mSessionData.mNextCaptureVideoData = mVideoData;
        } else {
            throw new NullPointerException("sharedMediaFile is null");
        }
    }
}
