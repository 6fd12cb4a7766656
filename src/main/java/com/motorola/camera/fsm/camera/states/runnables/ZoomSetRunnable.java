/*
 * Applies a zoom for the camera type carried in a Bundle, marks that Bundle for dual-capture zoom,
 * then hands off to the parent's run; the untyped run only casts and delegates. buildRequests
 * returns one request per builder and drops the full-YUV target from it when frames are skipped.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.settings.CameraType;

import java.util.Collections;
import java.util.List;

public final class ZoomSetRunnable extends SetRepeatingRequestRunnable {
    @Override
    public final synchronized void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        ZoomStateMachine zoomStateMachine = (ZoomStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ZOOM);
        // data must be a Bundle; it is also written to, so the caller sees the dual-capture flag.
        zoomStateMachine.zoom(fsmContext, (CameraType) ((Bundle) data).getParcelable("CAMERA_TYPE"), null);
        ((Bundle) data).putBoolean("DUAL_CAPTURE_ZOOM", true);
        super.run(stateKey, fsmContext, data);
    }

    @Override
    public final void run(Object stateKey, Object fsmContext, Object data) {
        run((StateKey) stateKey, (FsmContext) fsmContext, data);
    }

    @Override
    public final List buildRequests(String id, CaptureRequest.Builder builder, int skipCount, boolean fyuvTarget) {
        // With a nonzero skip count and a full-YUV target, the request is built without the
        // FULL_YUV surface and the target is then re-added, so the builder keeps it for later
        // requests.
        if (skipCount != 0 && fyuvTarget) {
            RequestBuilderHelper.removeTarget(this.mFsmContext.mSurfaceManager, id, builder, SurfaceManager.SurfaceType.FULL_YUV);
            CaptureRequest build = builder.build();
            RequestBuilderHelper.addTarget(this.mFsmContext.mSurfaceManager, id, builder, SurfaceManager.SurfaceType.FULL_YUV);
            return Collections.singletonList(build);
        }
        return Collections.singletonList(builder.build());
    }
}
