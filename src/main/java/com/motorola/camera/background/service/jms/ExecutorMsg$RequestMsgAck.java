package com.motorola.camera.background.service.jms;

import kotlin.io.ByteStreamsKt;

/**
 * Acknowledgement of a request message that carries the job result.
 */
public final class ExecutorMsg$RequestMsgAck extends ExecutorMsg {
    public final JobMgrScheduler$JobResult results;

    public ExecutorMsg$RequestMsgAck(JobMgrScheduler$JobResult results) {
        this.results = results;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExecutorMsg$RequestMsgAck)) {
            return false;
        }
        ExecutorMsg$RequestMsgAck ack = (ExecutorMsg$RequestMsgAck) o;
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
        return "RequestMsgAck(results=" + results + ")";
    }
}
