/*
 * Groups the CapturedVideoData entries of one recording session with a session-wide RecordingTime
 * and a metadata Bundle. The list starts with the entry given to the constructor, and its last
 * element counts as the current capture.
 */
package com.motorola.camera.capturedmediadata;

import android.os.Bundle;

import java.util.ArrayList;

public final class VideoSessionData {
    public final ArrayList<CapturedVideoData> mCaptureVideoDataList = new ArrayList<CapturedVideoData>();

    /**
     * The next {@link CapturedVideoData}, kept apart from {@link #mCaptureVideoDataList}.
     */
    public CapturedVideoData mNextCaptureVideoData;

    public final RecordingTime mSessionTime;

    public final Bundle mMetadata;

    public VideoSessionData(final CapturedVideoData captureVideoData) {
        mCaptureVideoDataList.add(captureVideoData);
        mSessionTime = new RecordingTime();
        mMetadata = new Bundle();
    }

    public VideoSessionData(final CapturedVideoData captureVideoData, RecordingTime recTime) {
        mCaptureVideoDataList.add(captureVideoData);
        // The given RecordingTime is stored as is, so the caller and the session share the same
        // object.
        mSessionTime = recTime;
        mMetadata = new Bundle();
    }

    public CapturedVideoData getCurrentCaptureVideoData() {
        // Each constructor adds one entry, but the list is public; if every entry were removed,
        // get(-1) would throw IndexOutOfBoundsException.
        return mCaptureVideoDataList.get(mCaptureVideoDataList.size() - 1);
    }

    public Bundle getMetadata() {
        return mMetadata;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VideoSession{");
        sb.append("Session video size: ").append(mCaptureVideoDataList.size());
        sb.append(", Current Capture Video Data:").append(getCurrentCaptureVideoData());
        sb.append(", Next capture video Data:").append(mNextCaptureVideoData);
        sb.append('}');
        return sb.toString();
    }
}
