/*
 * Tracks start, end and pause times for a recording, in whatever unit callers pass, and derives
 * the duration with pauses taken out. Pauses should alternate setPauseTime then setResumeTime, and
 * setEndTime closes an open pause by itself. NOT_SET (-1) marks a time that has not been recorded
 * yet.
 */
package com.motorola.camera.capturedmediadata;

public final class RecordingTime {
    // States in current session.

    public final static Long NANO_TO_MILLI = 1000000L;

    public final Long NOT_SET = -1L;

    public long mStartTime;

    public long mPauseTime;

    public long mPauseDuration;

    public long mEndTime;

    public double mCaptureRate;

    public int mPauseCount;

    public RecordingTime() {
        super();
        mStartTime = NOT_SET;
        mPauseTime = NOT_SET;
        mPauseDuration = 0;
        mEndTime = NOT_SET;
    }

    /**
     * NOT_SET is an instance field that is set before this body runs, so the copied times compare
     * against the same -1 marker.
     */
    public RecordingTime(RecordingTime time) {
        setFromRecordingTime(time);
    }

    public Long getVideoDuration() {
        // Returns 0 until both start and end are set. For example, start 1,000, a pause from 3,000
        // to 5,000 and end 9,000 give 9,000 - 1,000 - 2,000 = 6,000.
        return (mEndTime != NOT_SET && mStartTime != NOT_SET) ?
                (mEndTime - mStartTime - mPauseDuration) : 0L;
    }

    public void setEndTime(Long nanoTime) {
        mEndTime = nanoTime;
        // Ending while paused counts the open pause up to the end time, so a pause from 7,000 with
        // an end at 9,000 adds 2,000 to mPauseDuration.
        if(mPauseTime != NOT_SET) {
            setResumeTime(nanoTime);
        }
    }

    public void setFromRecordingTime(RecordingTime time) {
        mStartTime = time.mStartTime;
        mCaptureRate = time.mCaptureRate;
        mPauseTime = time.mPauseTime;
        mPauseDuration = time.mPauseDuration;
        mEndTime = time.mEndTime;
        mPauseCount = time.mPauseCount;
    }

    public void setPauseTime(Long nanoTime) {
        // A second pause without a resume overwrites the open pause start and still raises the
        // count.
        mPauseTime = nanoTime;
        mPauseCount++;
    }

    public void setResumeTime(Long nanoTime) {
        // Expects a pause opened by setPauseTime; it adds the gap to the running total and clears
        // the pause.
        mPauseDuration += nanoTime - mPauseTime;
        mPauseTime = NOT_SET;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RecordingTime{");
        sb.append("mStartTime=").append(mStartTime);
        sb.append(", mPauseDuration=").append(mPauseDuration);
        sb.append(", mPauseCount=").append(mPauseCount);
        sb.append(", mCaptureRate=").append(mCaptureRate);
        sb.append(", mEndTime=").append(mEndTime);
        sb.append(", duration=").append(getVideoDuration());
        sb.append('}');
        return sb.toString();
    }
}
