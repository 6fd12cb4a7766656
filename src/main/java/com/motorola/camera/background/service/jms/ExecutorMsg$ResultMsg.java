package com.motorola.camera.background.service.jms;

import kotlin.io.ByteStreamsKt;

/**
 * Result message that pairs a caller id with a job result.
 */
public final class ExecutorMsg$ResultMsg extends ExecutorMsg {
    public final int callerId;
    public final JobMgrScheduler$JobResult results;

    public ExecutorMsg$ResultMsg(int callerId, JobMgrScheduler$JobResult results) {
        this.callerId = callerId;
        this.results = results;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExecutorMsg$ResultMsg)) {
            return false;
        }
        ExecutorMsg$ResultMsg msg = (ExecutorMsg$ResultMsg) o;
        int callerId = msg.callerId;
        // The caller id is compared first, then the results through a null-aware check.
        if (this.callerId != callerId) {
            return false;
        }
        if (!ByteStreamsKt.areEqual(results, msg.results)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = Integer.hashCode(callerId) * 31;
        // results is dereferenced here without a guard. For example, callerId 2 gives
        // results.hashCode() + 62.
        return results.hashCode() + i;
    }

    @Override
    public final String toString() {
        return "ResultMsg(callerId=" + callerId + ", results=" + results + ")";
    }
}
