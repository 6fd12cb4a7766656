package com.motorola.camera.background.service.jms;

import kotlin.io.ByteStreamsKt;

/**
 * Acknowledgement of a control message that carries the job result.
 */
public final class ExecutorMsg$ControlMsgAck extends ExecutorMsg {
    public final JobMgrScheduler$JobResult results;

    public ExecutorMsg$ControlMsgAck(JobMgrScheduler$JobResult results) {
        this.results = results;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExecutorMsg$ControlMsgAck)) {
            return false;
        }
        ExecutorMsg$ControlMsgAck ack = (ExecutorMsg$ControlMsgAck) o;
        // The null-aware comparison treats two null results as equal.
        if (!ByteStreamsKt.areEqual(results, ack.results)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null results field makes hashCode throw, even though equals tolerates null.
        return results.hashCode();
    }

    @Override
    public final String toString() {
        return "ControlMsgAck(results=" + results + ")";
    }
}
