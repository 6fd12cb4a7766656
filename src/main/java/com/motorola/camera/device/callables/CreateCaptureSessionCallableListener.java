/*
 * Stores the given callable in outer once, at construction; the field is final, so the listener
 * stays tied to that one callable.
 */
package com.motorola.camera.device.callables;

import com.motorola.camera.mcf.Mcf;

/**
 * MCF notification listener bound to the callable whose session opened the MCF preview.
 */
public final class CreateCaptureSessionCallableListener implements Mcf.OnNotifyListener {
    public final CreateCaptureSessionCallable outer;

    public CreateCaptureSessionCallableListener(CreateCaptureSessionCallable callable) {
        outer = callable;
    }
}
