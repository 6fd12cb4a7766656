/*
 * Defines the message kinds passed to and from a job executor, as nested immutable subclasses of
 * one abstract base. RequestMsg and ControlMsg carry a caller id with a job request, RequestMsgAck
 * and ControlMsgAck carry only a job result, and ResultMsg carries a caller id with a job result.
 * Each subclass compares, hashes and prints only its own fields, and its equals checks for its own
 * class. Messages of different kinds therefore never compare equal, even when they carry the same
 * payload.
 */
package com.motorola.camera.background.service.jms;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base type of the messages exchanged with the job executor.
 */
public abstract class ExecutorMsg {

/**
 * Pairs a caller id with a job result; two messages are equal only when both the id and the result
 * match.
 */
public static final class ResultMsg extends ExecutorMsg {
    public final int callerId;
    public final JobMgrScheduler.JobResult results;

    public ResultMsg(int callerId, JobMgrScheduler.JobResult results) {
        this.callerId = callerId;
        this.results = results;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResultMsg)) {
            return false;
        }
        ResultMsg msg = (ResultMsg) o;
        int callerId = msg.callerId;
        if (this.callerId != callerId) {
            return false;
        }
        if (!Intrinsics.areEqual(results, msg.results)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = Integer.hashCode(callerId) * 31;
        // The caller id is folded by 31 before the result's hash is added; callerId 3 gives 93
        // plus results.hashCode().
        return results.hashCode() + i;
    }

    @Override
    public final String toString() {
        return "ResultMsg(callerId=" + callerId + ", results=" + results + ")";
    }
}

/**
 * Carries no caller id, so equality and hashing depend only on the result.
 */
public static final class RequestMsgAck extends ExecutorMsg {
    public final JobMgrScheduler.JobResult results;

    public RequestMsgAck(JobMgrScheduler.JobResult results) {
        this.results = results;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RequestMsgAck)) {
            return false;
        }
        RequestMsgAck ack = (RequestMsgAck) o;
        if (!Intrinsics.areEqual(results, ack.results)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the result's hash alone, which agrees with equals because equals compares only
        // results.
        return results.hashCode();
    }

    @Override
    public final String toString() {
        return "RequestMsgAck(results=" + results + ")";
    }
}

/**
 * Pairs a caller id with a job request; equals checks the id first and then the request, allowing
 * nulls.
 */
public static final class RequestMsg extends ExecutorMsg {
    public final int callerId;
    public final JobMgrScheduler.JobRequest job;

    public RequestMsg(int callerId, JobMgrScheduler.JobRequest job) {
        this.callerId = callerId;
        this.job = job;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RequestMsg)) {
            return false;
        }
        RequestMsg msg = (RequestMsg) o;
        int callerId = msg.callerId;
        if (this.callerId != callerId) {
            return false;
        }
        if (!Intrinsics.areEqual(job, msg.job)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = Integer.hashCode(callerId) * 31;
        return job.hashCode() + i;
    }

    @Override
    public final String toString() {
        return "RequestMsg(callerId=" + callerId + ", job=" + job + ")";
    }
}

/**
 * Same shape as RequestMsgAck but a separate final class, so an ack of one kind never equals an
 * ack of the other kind with the same result.
 */
public static final class ControlMsgAck extends ExecutorMsg {
    public final JobMgrScheduler.JobResult results;

    public ControlMsgAck(JobMgrScheduler.JobResult results) {
        this.results = results;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ControlMsgAck)) {
            return false;
        }
        ControlMsgAck ack = (ControlMsgAck) o;
        if (!Intrinsics.areEqual(results, ack.results)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return results.hashCode();
    }

    @Override
    public final String toString() {
        return "ControlMsgAck(results=" + results + ")";
    }
}

/**
 * Same fields as RequestMsg, but a distinct final class keeps control and request messages apart
 * both in equals and in any instanceof dispatch.
 */
public static final class ControlMsg extends ExecutorMsg {
    public final int callerId;
    public final JobMgrScheduler.JobRequest job;

    public ControlMsg(int callerId, JobMgrScheduler.JobRequest job) {
        this.callerId = callerId;
        this.job = job;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ControlMsg)) {
            return false;
        }
        ControlMsg msg = (ControlMsg) o;
        int callerId = msg.callerId;
        if (this.callerId != callerId) {
            return false;
        }
        if (!Intrinsics.areEqual(job, msg.job)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = Integer.hashCode(callerId) * 31;
        return job.hashCode() + i;
    }

    @Override
    public final String toString() {
        return "ControlMsg(callerId=" + callerId + ", job=" + job + ")";
    }
}
}
