/*
 * Extends CreateCaptureSessionListener with only a final reference to the runnable that created
 * it, set once in the constructor and never reassigned.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.device.callables.CreateCaptureSessionListener;

/**
 * The session listener a {@link CreateCaptureSessionRunnable} hands to its
 * CreateCaptureSessionCallables; callbacks reach the runnable, and through it the FSM, via outer.
 */
public final class CreateCaptureSessionRunnableListener extends CreateCaptureSessionListener {
    public final CreateCaptureSessionRunnable outer;

    public CreateCaptureSessionRunnableListener(CreateCaptureSessionRunnable runnable) {
        outer = runnable;
    }
}
