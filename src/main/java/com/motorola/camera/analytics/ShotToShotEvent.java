/*
 * Reports the timing of one shot sequence, taking its Record out of mSessionMap by the Long
 * session id passed as payload. Records must already be in the map. getSessionSeqId must be called
 * before addData, because addData removes the entry and getSessionSeqId dereferences it without a
 * null check.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;

import com.motorola.camera.analytics.Attributes.IntegerAttribute;

public final class ShotToShotEvent extends LogEvent
{
    public final LongSparseArray<Record> mSessionMap = new LongSparseArray<>();
    public static final IntegerAttribute FACING;

    static {
        FACING = new IntegerAttribute("FACING");
    }

    @Override
    public final AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.SHOT_TO_SHOT;
    }

    @Override
    public final String getEventVersion() {
        return "1.9";
    }

    @Override
    public final void addData(SynchronizedBundle data, Bundle dataSegment, Object payload) {
        Record session;
        Long sessionId = (Long) payload;
        session = (Record) this.mSessionMap.get(sessionId.longValue());
        this.mSessionMap.remove(sessionId.longValue());
        // A missing session still uploads, with a null mode and the -1 timing defaults.
        if (session == null) {
            Log.e(TAG, "Invalid session:" + sessionId + " using default data");
            session = new Record();
        }
        dataSegment.putLong("SHOTSEQID", sessionId);
        dataSegment.putString("MODE", session.mModeName);
        // Uses mKpiTime when it is set, otherwise end minus start; a default Record gives -1 - -1
        // = 0.
        dataSegment.putLong("SHOTTIME", session.mKpiTime == -1 ? session.mEndTime - session.mStartTime : session.mKpiTime);
        dataSegment.putInt("MCFQUEUE", session.mMcfQueue);
        int currentCameraId = getCurrentCameraIdForAnalytics();
        FACING.record(dataSegment, (Object) Integer.valueOf(currentCameraId));
    }

    @Override
    public final long getSessionSeqId(SynchronizedBundle data, Object payload) {
        return ((Record) this.mSessionMap.get(((Long) payload).longValue())).mSessionSeqId;
    }

    public static final class Record {
        public long mEndTime = -1;
        public long mKpiTime = -1;
        public int mMcfQueue;
        public String mModeName;
        public long mSessionSeqId;
        public long mStartTime = -1;
    }
}
