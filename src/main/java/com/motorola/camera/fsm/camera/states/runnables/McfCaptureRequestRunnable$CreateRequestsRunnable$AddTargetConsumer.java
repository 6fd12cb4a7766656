package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;

import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.SurfaceManager$SurfaceType;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;

import java.util.function.Consumer;

/**
 * Adds each physical camera id it is given as an output target on the shared builder, for a single
 * surface type.
 */
public final class McfCaptureRequestRunnable$CreateRequestsRunnable$AddTargetConsumer implements Consumer {
    public final CaptureRequest.Builder builder;
    public final SurfaceManager$SurfaceType type;
    public final SurfaceManager manager;
    public final McfCaptureRequestRunnable$CreateRequestsRunnable runnable;

    public McfCaptureRequestRunnable$CreateRequestsRunnable$AddTargetConsumer(McfCaptureRequestRunnable$CreateRequestsRunnable runnable, SurfaceManager manager, CaptureRequest.Builder builder, SurfaceManager$SurfaceType type) {
        this.runnable = runnable;
        this.manager = manager;
        this.builder = builder;
        this.type = type;
    }

    @Override
    public final void accept(Object obj) {
        // Each element passed in must be a String physical camera id; anything else fails the
        // cast.
        RequestBuilderHelper.addTargetWithPhysicalCamera(this.manager, this.runnable.mCameraId, (String) obj, this.builder, this.type, false);
    }
}
