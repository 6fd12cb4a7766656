/*
 * Keeps either a ratio with a maximum size, or the first keyframe of a list, in the same mMaxSize
 * field, with mType recording which constructor ran. The keyframe accessors cast mMaxSize to
 * Keyframe, so they work only on objects built from a list. toString prints fields only for the
 * ratio form.
 */
package com.motorola.camera;

import android.util.Size;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Holds either a stream request (ratio and maximum size) or a wrapper around a
 * single keyframe, depending on which constructor built it.
 */
public final class StreamRequest {

    // 0: stream request, 1: single keyframe wrapper
    public final int mType;
    public final Object mMaxSize;
    public float mRatio;

    public StreamRequest(float ratio, Size maxSize) {
        mType = 0;
        mRatio = ratio;
        mMaxSize = maxSize;
    }

    public StreamRequest(List list) {
        mType = 1;
        // A ratio of -1 makes the first isCachedValueEnabled call with a real ratio miss.
        mRatio = -1.0f;
        // The list must be non-empty, or get(0) throws.
        mMaxSize = (Keyframe) list.get(0);
    }

    @Override
    public final String toString() {
        switch (mType) {
            case 0:
                return "StreamRequest{"
                        + "mMaxSize=" + mMaxSize
                        + ", mRatio=" + mRatio
                        + '}';
            default:
                return super.toString();
        }
    }

    public final boolean isEmpty() {
        return false;
    }

    /**
     * Returns true when ratio matches the last one seen; otherwise it records ratio and returns
     * false, so calls with 0.5 then 0.5 give false then true.
     */
    public final boolean isCachedValueEnabled(float ratio) {
        if (mRatio == ratio) {
            return true;
        }

        mRatio = ratio;
        return false;
    }

    public final float getStartDelayProgress() {
        return ((Keyframe) mMaxSize).getStartProgress();
    }

    public final float getEndProgress() {
        return ((Keyframe) mMaxSize).getEndProgress();
    }

    public final Keyframe getCurrentKeyframe() {
        return (Keyframe) mMaxSize;
    }

    /**
     * progress is ignored; the value changes only when the keyframe is not static.
     */
    public final boolean isValueChanged(float progress) {
        return !((Keyframe) mMaxSize).isStatic();
    }
}
