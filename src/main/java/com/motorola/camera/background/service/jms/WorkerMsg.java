/*
 * Messages handled by a job worker. RequestMsg and ControlMsg each pair a
 * JobMgrScheduler.JobRequest with the SendChannel that results are sent to, and Done carries a
 * CompletableDeferred named ack. Each subclass compares, hashes and prints itself by its fields,
 * so two messages of the same subclass with equal fields are equal.
 */
package com.motorola.camera.background.service.jms;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.CompletableDeferred;

public abstract class WorkerMsg {

public static final class RequestMsg extends WorkerMsg {
    public final JobMgrScheduler.JobRequest job;
    public final SendChannel resultChannel;

    public RequestMsg(JobMgrScheduler.JobRequest job, SendChannel resultChannel) {
        super();
        this.job = job;
        this.resultChannel = resultChannel;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other){
            return true;
        }
        if(!(other instanceof RequestMsg)){
            return false;
        }
        RequestMsg requestMsg = (RequestMsg)other;
        // areEqual accepts null on either side, so a null resultChannel equals only another null
        // channel.
        return Intrinsics.areEqual(this.job, requestMsg.job) && Intrinsics.areEqual(this.resultChannel, requestMsg.resultChannel);
    }

    @Override
    public final int hashCode() {
        int i = job.hashCode();
        // The hash is 31 times the job hash plus the channel hash, with 0 for a null channel; for
        // example, job hash 2 and channel hash 5 give 67. job must be non-null here or a
        // NullPointerException is thrown.
        return (resultChannel == null ? 0 : resultChannel.hashCode()) + (i * 0x1F);
    }

    @Override
    public final String toString() {
        return "RequestMsg(job=" + this.job + ", resultChannel=" + this.resultChannel + ")";
    }
}

public static final class Done extends WorkerMsg {
    public final CompletableDeferred ack;

    public Done(CompletableDeferred ack) {
        super();
        this.ack = ack;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other){
            return true;
        }
        if(!(other instanceof Done)){
            return false;
        }
        // ack is compared with its own equals, so a null ack throws NullPointerException here and
        // in hashCode.
        return this.ack.equals(((Done)other).ack);
    }

    @Override
    public final int hashCode() {
        return this.ack.hashCode();
    }

    @Override
    public final String toString() {
        return "Done(ack=" + this.ack + ")";
    }
}

public static final class ControlMsg extends WorkerMsg {
    public final JobMgrScheduler.JobRequest job;
    public final SendChannel resultChannel;

    public ControlMsg(JobMgrScheduler.JobRequest job, SendChannel resultChannel) {
        super();
        this.job = job;
        this.resultChannel = resultChannel;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other){
            return true;
        }
        if(!(other instanceof ControlMsg)){
            return false;
        }
        ControlMsg controlMsg = (ControlMsg)other;
        // Same field-wise rules as RequestMsg, but the instanceof check keeps a ControlMsg from
        // ever equalling a RequestMsg that holds the same job and channel.
        return Intrinsics.areEqual(this.job, controlMsg.job) && Intrinsics.areEqual(this.resultChannel, controlMsg.resultChannel);
    }

    @Override
    public final int hashCode() {
        int i = job.hashCode();
        return (resultChannel == null ? 0 : resultChannel.hashCode()) + (i * 0x1F);
    }

    @Override
    public final String toString() {
        return "ControlMsg(job=" + this.job + ", resultChannel=" + this.resultChannel + ")";
    }
}
}
