package com.motorola.camera.background.service.jms;

import kotlin.io.ByteStreamsKt;

import kotlinx.coroutines.channels.SendChannel;

/**
 * Value-style message carrying a control job and the channel its result is sent to.
 */
public final class WorkerMsg$ControlMsg extends WorkerMsg {
    public final JobMgrScheduler$JobRequest job;
    public final SendChannel resultChannel;

    public WorkerMsg$ControlMsg(JobMgrScheduler$JobRequest job, SendChannel resultChannel) {
        super();
        this.job = job;
        this.resultChannel = resultChannel;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other){
            return true;
        }
        if(!(other instanceof WorkerMsg$ControlMsg)){
            return false;
        }
        WorkerMsg$ControlMsg controlMsg = (WorkerMsg$ControlMsg)other;
        // areEqual compares with null handling, so two messages with null channels are equal.
        return ByteStreamsKt.areEqual(this.job, controlMsg.job) && ByteStreamsKt.areEqual(this.resultChannel, controlMsg.resultChannel);
    }

    @Override
    public final int hashCode() {
        int i = job.hashCode();
        // Standard 31-multiplier combine; a null channel contributes 0, while job is dereferenced
        // and must be non-null.
        return (resultChannel == null ? 0 : resultChannel.hashCode()) + (i * 0x1F);
    }

    @Override
    public final String toString() {
        return "ControlMsg(job=" + this.job + ", resultChannel=" + this.resultChannel + ")";
    }
}
