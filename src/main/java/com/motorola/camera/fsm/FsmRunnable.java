/*
 * Callback run on a state-machine transition with state, context and payload.
 */
package com.motorola.camera.fsm;

@FunctionalInterface
public interface FsmRunnable<S, C> {
    void run(S state, C context, Object data);
}
