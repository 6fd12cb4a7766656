package com.motorola.camera.capturedmediadata;

import com.motorola.camera.fsm.camera.record.CaptureRecord;

/**
 * Base class for the data of a captured image or video.
 */
public abstract class CapturedMediaData {

    /**
     * Capture record of this capture.
     */
    public final CaptureRecord mCaptureRecord;

    /**
     * True once the capture has been logged.
     */
    public boolean mCaptureLogged = false;

    /**
     * Holds the capture record for this captured image or video.
     */
    public CapturedMediaData(final CaptureRecord captureRecord) {
        mCaptureRecord = captureRecord;
    }

    /**
     * returns the mCaptureRecord object
     */
    public CaptureRecord getCaptureRecord()
    {
        return mCaptureRecord;
    }

    /**
     * Used as a prefix by the subclass toString methods.
     */
    @Override
    public String toString() {
        return "CapturedMediaData{" +
                "mCaptureRecord=" + mCaptureRecord +
                ", mCaptureLogged=" +  mCaptureLogged + '}';
    }
}
