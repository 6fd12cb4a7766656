package com.motorola.camera.background.service.jms;

import kotlin.io.ByteStreamsKt;

import kotlinx.coroutines.channels.SendChannel;

/**
 * Value-style message carrying a job request and the channel its result is sent to.
 */
public final class WorkerMsg$RequestMsg extends WorkerMsg {
    public final JobMgrScheduler$JobRequest job;
    public final SendChannel resultChannel;

    public WorkerMsg$RequestMsg(JobMgrScheduler$JobRequest job, SendChannel resultChannel) {
        super();
        this.job = job;
        this.resultChannel = resultChannel;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other){
            return true;
        }
        if(!(other instanceof WorkerMsg$RequestMsg)){
            return false;
        }
        WorkerMsg$RequestMsg requestMsg = (WorkerMsg$RequestMsg)other;
        // Null-tolerant comparison of both fields; same shape as ControlMsg but never equal to
        // one, due to the instanceof check.
        return ByteStreamsKt.areEqual(this.job, requestMsg.job) && ByteStreamsKt.areEqual(this.resultChannel, requestMsg.resultChannel);
    }

    @Override
    public final int hashCode() {
        int i = job.hashCode();
        // 31-multiplier combine with a null channel counted as 0; job must be non-null or this
        // throws.
        return (resultChannel == null ? 0 : resultChannel.hashCode()) + (i * 0x1F);
    }

    @Override
    public final String toString() {
        return "RequestMsg(job=" + this.job + ", resultChannel=" + this.resultChannel + ")";
    }
}
