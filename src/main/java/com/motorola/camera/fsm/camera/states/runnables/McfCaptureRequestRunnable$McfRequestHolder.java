package com.motorola.camera.fsm.camera.states.runnables;

import _COROUTINE._BOUNDARY$$ExternalSyntheticOutline0;

import com.motorola.camera.mcf.Mcf;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Per-instance request state; the request lists are copy-on-write so they can be iterated while
 * runnables are added from other threads.
 */
public final class McfCaptureRequestRunnable$McfRequestHolder {
    public final CopyOnWriteArrayList mCreateRequestList;
    public final CopyOnWriteArrayList mFullFrameRequest;
    public final Mcf.InstanceType mInstanceType;
    public boolean mJpegReceived;
    public int mNumFailures;
    public int mNumRequests = 0;
    public int mPriority;
    /**
     * Unlike the request lists, this plain ArrayList has no synchronization of its own.
     */
    public final ArrayList mProgressTypeArray;
    public final CopyOnWriteArrayList mReprocRequest;
    public Mcf.ShotSlot mShotSlot;
    public final CopyOnWriteArrayList mSoftJpegRequest;

    /**
     * Shot slot and priority start unset (null and 0) until assigned by the owner.
     */
    public McfCaptureRequestRunnable$McfRequestHolder(Mcf.InstanceType instanceType) {
        this.mProgressTypeArray = new ArrayList();
        this.mNumRequests = 0;
        this.mNumFailures = 0;
        this.mCreateRequestList = new CopyOnWriteArrayList();
        this.mFullFrameRequest = new CopyOnWriteArrayList();
        this.mReprocRequest = new CopyOnWriteArrayList();
        this.mSoftJpegRequest = new CopyOnWriteArrayList();
        this.mInstanceType = instanceType;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("McfRequestHolder{mProgressTypeArray=");
        sb.append(this.mProgressTypeArray);
        sb.append(", mInstanceType=");
        sb.append(this.mInstanceType);
        sb.append(", mShotSlot=");
        sb.append(this.mShotSlot);
        sb.append(", mPriority=");
        sb.append(this.mPriority);
        sb.append(", mNumRequests=");
        sb.append(this.mNumRequests);
        sb.append(", mNumFailures=");
        sb.append(this.mNumFailures);
        sb.append(", mJpegReceived=");
        return _BOUNDARY$$ExternalSyntheticOutline0.m(sb, this.mJpegReceived, '}');
    }
}
