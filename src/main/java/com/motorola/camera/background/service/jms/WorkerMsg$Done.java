package com.motorola.camera.background.service.jms;

import kotlinx.coroutines.CompletableDeferred;

/**
 * Completion message whose ack deferred lets the sender wait until the worker has processed it.
 */
public final class WorkerMsg$Done extends WorkerMsg {
    public final CompletableDeferred ack;

    public WorkerMsg$Done(CompletableDeferred ack) {
        super();
        this.ack = ack;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other){
            return true;
        }
        if(!(other instanceof WorkerMsg$Done)){
            return false;
        }
        // Equality depends only on ack, so two Done messages are equal only when they share an
        // equal deferred.
        return this.ack.equals(((WorkerMsg$Done)other).ack);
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
