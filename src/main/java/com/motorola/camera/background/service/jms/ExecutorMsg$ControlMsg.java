package com.motorola.camera.background.service.jms;

import kotlin.io.ByteStreamsKt;

/**
 * Control message that pairs a caller id with a job request.
 */
public final class ExecutorMsg$ControlMsg extends ExecutorMsg {
    public final int callerId;
    public final JobMgrScheduler$JobRequest job;

    public ExecutorMsg$ControlMsg(int callerId, JobMgrScheduler$JobRequest job) {
        this.callerId = callerId;
        this.job = job;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExecutorMsg$ControlMsg)) {
            return false;
        }
        ExecutorMsg$ControlMsg msg = (ExecutorMsg$ControlMsg) o;
        int callerId = msg.callerId;
        // The caller id is compared first, then the job through a null-aware check.
        if (this.callerId != callerId) {
            return false;
        }
        if (!ByteStreamsKt.areEqual(job, msg.job)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = Integer.hashCode(callerId) * 31;
        // job is dereferenced here without a guard, so a null job makes hashCode throw even though
        // equals accepts null.
        return job.hashCode() + i;
    }

    @Override
    public final String toString() {
        return "ControlMsg(callerId=" + callerId + ", job=" + job + ")";
    }
}
