package com.motorola.camera.fsm.camera.states.runnables;

import android.util.Size;

import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-job state shared across a capture sequence, keyed by sequence id in the owner's job map.
 */
public final class McfCaptureRequestRunnable$McfJobHolder {
    public boolean isBgBound;
    public boolean isDeterminateFgProcessingShot;
    public boolean isFallBack;
    public boolean mCancelled;
    public boolean mCompleteSent;
    public Size mJpegThumbnailSize;
    public final Map mMcfRequestHolderMap;
    public ImageCaptureRecord mRootRecord;
    public boolean mSequenceStopped;
    public long mStartTime;
    public Integer mSwJpegRequestSeq;

    public McfCaptureRequestRunnable$McfJobHolder() {
        this.mCompleteSent = false;
        this.mSequenceStopped = false;
        this.mCancelled = false;
        this.isBgBound = false;
        // Synchronized and insertion-ordered, so holders iterate in the order instances were added
        // while other threads may touch the map.
        this.mMcfRequestHolderMap = Collections.synchronizedMap(new LinkedHashMap());
        this.isDeterminateFgProcessingShot = false;
        this.mSwJpegRequestSeq = 0;
        this.isFallBack = false;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("McfJobHolder{mCompleteSent=");
        sb.append(this.mCompleteSent);
        sb.append(", mSequenceStopped=");
        sb.append(this.mSequenceStopped);
        sb.append(", mCancelled=");
        sb.append(this.mCancelled);
        sb.append(", isBgBound=");
        sb.append(this.isBgBound);
        sb.append(", mStartTime=");
        sb.append(this.mStartTime);
        sb.append(", mSceneMode=");
        // toString reads the root record directly, so it throws if called before mRootRecord is
        // set.
        sb.append(this.mRootRecord.mSceneMode);
        sb.append(", mIsFlash=");
        sb.append(this.mRootRecord.mIsFlash);
        sb.append(", mMcfRequestHolderMap=");
        sb.append(this.mMcfRequestHolderMap);
        sb.append(", mJpegThumbnailSize=");
        sb.append(this.mJpegThumbnailSize);
        sb.append('}');
        return sb.toString();
    }
}
