package com.motorola.camera.superslowmotion;

import com.motorola.camera.storage.MediaFile;

import kotlin.jvm.internal.Intrinsics;

/**
 * Container class for Super Slow Motion information.
 */
public final class SuperSlowMotionData {

    /**
     * MediaFile descriptor for Super Slow Motion's source file.
     */
    public final MediaFile sourceVideoMediaFile;

    /**
     * Super Slow Motion source video file's name.
     */
    public final String sourceVideoName;

    /**
     * Super Slow Motion source video file's date.
     */
    public final long sourceVideoDate;

    /**
     * Super Slow Motion target video file's date.
     */
    public final long targetVideoDate;

    /**
     * Super Slow Motion video's frame rate.
     */
    public final int sourceVideoFrameRate;

    /**
     * Super Slow Motion slowdown rate.
     */
    public final int slowDownRate;

    /**
     * Constructor
     *
     * @param sourceVideoMediaFile  the video's media file
     * @param sourceVideoName       the video's name
     * @param sourceVideoDate       the video's date
     * @param targetVideoDate       the processsed video's date
     * @param sourceVideoFrameRate  the video's frame rate
     * @param slowDownRate          the video's slow down rate
     */
    public SuperSlowMotionData(MediaFile sourceVideoMediaFile, String sourceVideoName,
            long sourceVideoDate, long targetVideoDate, int sourceVideoFrameRate,
            int slowDownRate) {
        this.sourceVideoMediaFile = sourceVideoMediaFile;
        this.sourceVideoName = sourceVideoName;
        this.sourceVideoDate = sourceVideoDate;
        this.targetVideoDate = targetVideoDate;
        this.sourceVideoFrameRate = sourceVideoFrameRate;
        this.slowDownRate = slowDownRate;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SuperSlowMotionData)) {
            return false;
        }
        // areEqual compares the object fields with equals and tolerates null, unlike hashCode
        // below.
        return Intrinsics.areEqual(sourceVideoMediaFile, ((SuperSlowMotionData) other).sourceVideoMediaFile)
                && Intrinsics.areEqual(sourceVideoName, ((SuperSlowMotionData) other).sourceVideoName)
                && sourceVideoDate == ((SuperSlowMotionData) other).sourceVideoDate
                && targetVideoDate == ((SuperSlowMotionData) other).targetVideoDate
                && sourceVideoFrameRate == ((SuperSlowMotionData) other).sourceVideoFrameRate
                && slowDownRate == ((SuperSlowMotionData) other).slowDownRate;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on sourceVideoMediaFile and sourceVideoName directly, so a null in either
        // throws here even though equals accepts nulls. Each field is folded in as (field +
        // result) * 31, so changing the order of the steps changes every hash. The fields used
        // must stay in step with equals.
        int result = sourceVideoMediaFile.hashCode() * 31;
        result = (sourceVideoName.hashCode() + result) * 31;
        // Long.hashCode folds the high and low 32 bits together, so dates that differ only in
        // their upper bits still change the hash.
        result = (Long.hashCode(sourceVideoDate) + result) * 31;
        result = (Long.hashCode(targetVideoDate) + result) * 31;
        result = (Integer.hashCode(sourceVideoFrameRate) + result) * 31;
        // The last field is added without a final multiply by 31, which keeps the usual 31-based
        // scheme.
        return Integer.hashCode(slowDownRate) + result;
    }

    @Override
    public String toString() {
        // Field order here matches the declaration and constructor order.
        return "SuperSlowMotionData(sourceVideoMediaFile=" + sourceVideoMediaFile + ", sourceVideoName="
                + sourceVideoName + ", sourceVideoDate=" + sourceVideoDate + ", targetVideoDate=" + targetVideoDate
                + ", sourceVideoFrameRate=" + sourceVideoFrameRate + ", slowDownRate=" + slowDownRate + ")";
    }
}
