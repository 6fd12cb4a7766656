/*
 * Hands each surface it receives to one held capture request builder, either adding it as an
 * output target or removing it. The same class therefore serves both when targets are attached and
 * when they are detached.
 */
package com.motorola.camera.fsm.camera.modes;

import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import com.motorola.camera.fsm.camera.SurfaceManager;

/**
 * Surface callback that acts on the held builder: classId 0 removes the surface as a target, and
 * any other value adds it.
 */
public final class RequestTargetSurfaceCallback implements SurfaceManager.SurfaceCallback {
    public final /* synthetic */ int classId;
    /**
     * The builder is captured at construction and changed in place, so every onSurface call alters
     * the request that is later built from it.
     */
    public final /* synthetic */ CaptureRequest.Builder f$0;

    public /* synthetic */ RequestTargetSurfaceCallback(
            int classId, CaptureRequest.Builder builder) {
        this.classId = classId;
        this.f$0 = builder;
    }

    @Override // com.motorola.camera.fsm.camera.SurfaceManager.SurfaceCallback
    public final void onSurface(Surface surface) {
        int i = this.classId;
        CaptureRequest.Builder builder = this.f$0;
        switch (i) {
            case 0:
                builder.removeTarget(surface);
                return;
            default:
                builder.addTarget(surface);
                return;
        }
    }
}
