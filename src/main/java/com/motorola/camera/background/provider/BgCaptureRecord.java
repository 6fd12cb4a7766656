/*
 * Holds one immutable row of bgCaptureRecord_table: a media URI string, numeric ids and counters,
 * a FIFO flag, and an optional comment and thumbnail path. Value equality covers all eighteen
 * fields, and hashCode mixes the same fields, so equal records hash alike. getTaskId regroups the
 * queue-related fields into a TaskId.
 */
package com.motorola.camera.background.provider;

import com.motorola.camera.background.common.TaskId;

import kotlin.jvm.internal.Intrinsics;

public final class BgCaptureRecord {
    public final int clientId;
    public final String comment;
    public final long expirationTime;
    public final long id;
    public final long jobNum;
    public final String mediaStoreUri;
    public final int priority;
    public final int progressLevel;
    public final int progressMax;
    public final int sourceId;
    public final int targetId;
    public final long taskNum;
    public final int thumbHeight;
    public final int thumbWidth;
    public final String thumbnailPath;
    public final long ts;
    public final boolean useFifo;
    public final long uuid;

    public BgCaptureRecord(long id, String mediaStoreUri, long ts, long expirationTime, int clientId, int sourceId,
                           int targetId, long jobNum, long taskNum, int priority, boolean useFifo, String comment,
                           int progressLevel, int progressMax, int thumbWidth, int thumbHeight,
                           String thumbnailPath, long uuid) {
        // Only mediaStoreUri is checked, and a null here throws at construction; comment and
        // thumbnailPath may be null.
        Intrinsics.checkNotNullParameter(mediaStoreUri, "mediaStoreUri");
        this.id = id;
        this.mediaStoreUri = mediaStoreUri;
        this.ts = ts;
        this.expirationTime = expirationTime;
        this.clientId = clientId;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.jobNum = jobNum;
        this.taskNum = taskNum;
        this.priority = priority;
        this.useFifo = useFifo;
        this.comment = comment;
        this.progressLevel = progressLevel;
        this.progressMax = progressMax;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.thumbnailPath = thumbnailPath;
        this.uuid = uuid;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BgCaptureRecord)) return false;
        BgCaptureRecord record = (BgCaptureRecord) other;
        // The three strings go through Intrinsics.areEqual, which treats two nulls as equal, so
        // records with a null comment or thumbnailPath still compare equal. Every other field is
        // compared with ==.
        return this.id == record.id && Intrinsics.areEqual(this.mediaStoreUri, record.mediaStoreUri) && this.ts == record.ts && this.expirationTime == record.expirationTime && this.clientId == record.clientId && this.sourceId == record.sourceId && this.targetId == record.targetId && this.jobNum == record.jobNum && this.taskNum == record.taskNum && this.priority == record.priority && this.useFifo == record.useFifo && Intrinsics.areEqual(this.comment, record.comment) && this.progressLevel == record.progressLevel && this.progressMax == record.progressMax && this.thumbWidth == record.thumbWidth && this.thumbHeight == record.thumbHeight && Intrinsics.areEqual(this.thumbnailPath, record.thumbnailPath) && this.uuid == record.uuid;
    }

    public final TaskId getTaskId() {
        // A new TaskId is built on every call from eight fields. id, the URI, ts, expirationTime,
        // progress, thumbnail data and uuid are left out, so two records that differ only in those
        // fields yield TaskIds built from identical arguments.
        return new TaskId(this.clientId, this.jobNum, this.taskNum, this.sourceId, this.targetId, this.priority, this.useFifo, this.comment);
    }

    // Each step adds the field's hash to the running value and multiplies by 31.
    @Override
    public final int hashCode() {
        // Example: an id of 1L gives Long.hashCode 1, because the high and low 32 bits are folded
        // together, so the running value starts at 31.
        int result = Long.hashCode(this.id) * 31;
        result = (this.mediaStoreUri.hashCode() + result) * 31;
        result = (Long.hashCode(this.ts) + result) * 31;
        result = (Long.hashCode(this.expirationTime) + result) * 31;
        result = (Integer.hashCode(this.clientId) + result) * 31;
        result = (Integer.hashCode(this.sourceId) + result) * 31;
        result = (Integer.hashCode(this.targetId) + result) * 31;
        result = (Long.hashCode(this.jobNum) + result) * 31;
        result = (Long.hashCode(this.taskNum) + result) * 31;
        result = (Integer.hashCode(this.priority) + result) * 31;
        // useFifo adds 1 when true and 0 when false. Each nullable string below adds 0 when null,
        // which matches the null handling in equals.
        result = (result + (this.useFifo ? 1 : 0)) * 31;
        result = (result + (this.comment == null ? 0 : this.comment.hashCode())) * 31;
        result = (Integer.hashCode(this.progressLevel) + result) * 31;
        result = (Integer.hashCode(this.progressMax) + result) * 31;
        result = (Integer.hashCode(this.thumbWidth) + result) * 31;
        result = (Integer.hashCode(this.thumbHeight) + result) * 31;
        result = (result + (this.thumbnailPath == null ? 0 : this.thumbnailPath.hashCode())) * 31;
        // uuid is added last, with no trailing multiply. Int overflow anywhere in the chain simply
        // wraps.
        return Long.hashCode(this.uuid) + result;
    }

    @Override
    public final String toString() {
        // Each separator is ", name=" except for comment, which is written "comment:". Null
        // strings print as "null".
        return "id=" + this.id + ", uri=" + this.mediaStoreUri + ", ts=" + this.ts + ", expirationTime=" + this.expirationTime + ", clientId=" + this.clientId + ", sourceId=" + this.sourceId + ", targetId=" + this.targetId + ", jobNum=" + this.jobNum + ", taskNum=" + this.taskNum + ", priority=" + this.priority + ", useFifo=" + this.useFifo + ", comment:" + this.comment + ", progressLevel=" + this.progressLevel + ", progressMax=" + this.progressMax + ", thumbWidth=" + this.thumbWidth + ", thumbHeight=" + this.thumbHeight + ", thumbnailPath=" + this.thumbnailPath + ", uuid=" + this.uuid;
    }
}
