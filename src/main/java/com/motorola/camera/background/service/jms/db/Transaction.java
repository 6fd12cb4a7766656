/*
 * Holds one row of transaction_table: its 25 fields line up, in constructor order, with the
 * columns the database class creates. The constructor copies each argument into the field of the
 * same name, and equals, hashCode and toString all walk those same 25 fields in that same order,
 * so the four stay consistent only if a new field is added to each of them. Only id, useFifo,
 * retryCount and priority can be reassigned after construction; every other field is final.
 */
package com.motorola.camera.background.service.jms.db;

import java.util.concurrent.TimeUnit;

public final class Transaction {
    /**
     * 30 minutes in milliseconds: TimeUnit.MINUTES.toMillis(30) is 30 × 60 × 1000 = 1,800,000.
     */
    public static final long DEFAULT_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(30);
    public final String comment;
    public final int callerId;
    public final long ts;
    /**
     * Not final, so it can be reassigned after construction; it is the table's primary key and the
     * first field compared in equals and hashed in hashCode.
     */
    public long id;
    public final String msg;
    public final int sourceId;
    public boolean useFifo;
    public final int returnCode;
    public final boolean markForDelete;
    public final int targetId;
    public final long taskNum;
    public final String state;
    public final long jobNum;
    public final int msgType;
    public final long timeExpiration;
    public final boolean scheduled;
    /**
     * Reassignable like id, useFifo and priority; since all four take part in equals and hashCode,
     * changing one alters the hash of an instance already stored in a hash-based set or map.
     */
    public int retryCount;
    public int priority;
    public final int iCallerId;
    public final int progressInd;
    public final int iMsgType;
    public final String iMsg;
    public final int iReturnCode;
    public final int clientId;
    public final int coProcId;

    /**
     * Takes the fields in the same order as the columns of transaction_table, which differs from
     * the declaration order above; String arguments are stored as given and may be null, matching
     * the nullable TEXT columns.
     */
    public Transaction(long id, boolean markForDelete, long ts,
                int clientId, int sourceId, int targetId,
                long jobNum, long taskNum, int priority, boolean useFifo, String
                        comment, int coProcId, int callerId, int msgType, String msg, int returnCode,
                int iCallerId, int iMsgType, String iMsg, int iReturnCode, String state, int
                        progressInd, long timeExpiration, boolean scheduled, int retryCount) {
        this.id = id;
        this.markForDelete = markForDelete;
        this.ts = ts;
        this.clientId = clientId;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.jobNum = jobNum;
        this.taskNum = taskNum;
        this.priority = priority;
        this.useFifo = useFifo;
        this.comment = comment;
        this.coProcId = coProcId;
        this.callerId = callerId;
        this.msgType = msgType;
        this.msg = msg;
        this.returnCode = returnCode;
        this.iCallerId = iCallerId;
        this.iMsgType = iMsgType;
        this.iMsg = iMsg;
        this.iReturnCode = iReturnCode;
        this.state = state;
        this.progressInd = progressInd;
        this.timeExpiration = timeExpiration;
        this.scheduled = scheduled;
        this.retryCount = retryCount;
    }

    /**
     * Compares every one of the 25 fields, including the reassignable ones, so two instances with
     * the same id but a different retryCount are not equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Transaction)) return false;

        Transaction that = (Transaction) o;

        if (id != that.id) return false;
        if (markForDelete != that.markForDelete) return false;
        if (ts != that.ts) return false;
        if (clientId != that.clientId) return false;
        if (sourceId != that.sourceId) return false;
        if (targetId != that.targetId) return false;
        if (jobNum != that.jobNum) return false;
        if (taskNum != that.taskNum) return false;
        if (priority != that.priority) return false;
        if (useFifo != that.useFifo) return false;
        // Intrinsics.areEqual is a null-safe comparison: two null strings count as equal, and a
        // null against a non-null string does not.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(comment, that.comment)) return false;
        if (coProcId != that.coProcId) return false;
        if (callerId != that.callerId) return false;
        if (msgType != that.msgType) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(msg, that.msg)) return false;
        if (returnCode != that.returnCode) return false;
        if (iCallerId != that.iCallerId) return false;
        if (iMsgType != that.iMsgType) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(iMsg, that.iMsg)) return false;
        if (iReturnCode != that.iReturnCode) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(state, that.state)) return false;
        if (progressInd != that.progressInd) return false;
        if (timeExpiration != that.timeExpiration) return false;
        if (scheduled != that.scheduled) return false;
        return retryCount == that.retryCount;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier fold over the same fields equals checks, in the same order.
        // Long.hashCode(x) is (int)(x ^ (x >>> 32)), so id 5 gives 5, and markForDelete true then
        // gives 31 × 5 + 1 = 156.
        int result = Long.hashCode(id);
        result = 31 * result + (markForDelete ? 1 : 0);
        result = 31 * result + Long.hashCode(ts);
        result = 31 * result + clientId;
        result = 31 * result + sourceId;
        result = 31 * result + targetId;
        result = 31 * result + Long.hashCode(jobNum);
        result = 31 * result + Long.hashCode(taskNum);
        result = 31 * result + priority;
        result = 31 * result + (useFifo ? 1 : 0);
        // A null string contributes 0, consistent with equals treating two nulls as equal.
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        result = 31 * result + coProcId;
        result = 31 * result + callerId;
        result = 31 * result + msgType;
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        result = 31 * result + returnCode;
        result = 31 * result + iCallerId;
        result = 31 * result + iMsgType;
        result = 31 * result + (iMsg != null ? iMsg.hashCode() : 0);
        result = 31 * result + iReturnCode;
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + progressInd;
        result = 31 * result + Long.hashCode(timeExpiration);
        result = 31 * result + (scheduled ? 1 : 0);
        // Integer.hashCode(retryCount) returns retryCount itself, so this step matches the plain
        // int steps above.
        result = 31 * result + Integer.hashCode(retryCount);
        return result;
    }

    @Override
    public final String toString() {
        // Lists every field in constructor order; null strings print as the word null.
        return "Transaction(" +
                "id=" + id +
                ", markForDelete=" + markForDelete +
                ", ts=" + ts +
                ", clientId=" + clientId +
                ", sourceId=" + sourceId +
                ", targetId=" + targetId +
                ", jobNum=" + jobNum +
                ", taskNum=" + taskNum +
                ", priority=" + priority +
                ", useFifo=" + useFifo +
                ", comment=" + comment +
                ", coProcId=" + coProcId +
                ", callerId=" + callerId +
                ", msgType=" + msgType +
                ", msg=" + msg +
                ", returnCode=" + returnCode +
                ", iCallerId=" + iCallerId +
                ", iMsgType=" + iMsgType +
                ", iMsg=" + iMsg +
                ", iReturnCode=" + iReturnCode +
                ", state=" + state +
                ", progressInd=" + progressInd +
                ", timeExpiration=" + timeExpiration +
                ", scheduled=" + scheduled +
                ", retryCount=" + retryCount +
                ")";
    }
}
