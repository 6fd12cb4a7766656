/*
 * Closes cameras for the state machine. The full path clears surfaces and mode builders, tears
 * down MCF streams and previews when MCF is running or the caller forces it, stops MCF if it was
 * running, and then closes every open camera. A camera switch skips that teardown, closes only the
 * open cameras and immediately sends CLOSE_CAMERA_CALLED. Each camera close is queued as a
 * callable that reports back to the listener passed in; when that listener is this runnable, a
 * failure becomes an ERROR trigger.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.CloseCameraCallable;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.fsm.camera.modes.VideoMode;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfPreview;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class CloseCameraRunnable extends CameraRunnable implements CameraListener<Void> {

    public static void closeAllCameras(
        FsmContext fsmContext, CameraListener<Void> callback, boolean shouldForce) {

        fsmContext.mSurfaceManager.clearSurfaces();
        fsmContext.clearModesBuilders();

        // Sampled before teardown: stopping the ML models and calling Mcf.stop depend on this
        // snapshot, while shouldForce alone closes streams and previews without stopping MCF.
        final boolean mcfStarted = Mcf.isStarted();

        /*
         * Blocking MCF call.
         */
        if (mcfStarted || shouldForce) {
            if (mcfStarted) {
                McfMlStateMachine mcfMlStateMachine = (McfMlStateMachine) fsmContext.getSubStateMachine(
                    FsmContext.SubStateMachineType.MCF_ML);

                if (mcfMlStateMachine != null) {
                    mcfMlStateMachine.stopAllModels();
                }
            }

            PhotoMode.closeMcfStreams();
            PhotoMode.closeMcfStreams();
            VideoMode.closeMcfStream();

            Mcf.closePreview(McfPreview.PreviewChanType.MCF_COLOR_0);
            Mcf.closePreview(McfPreview.PreviewChanType.MCF_MONO_0);

            if (mcfStarted) {
                Mcf.stop();
            }
        }

        closeAllOpenedCameras(fsmContext, callback);
    }

    public static void closeAllOpenedCameras(FsmContext fsmContext, CameraListener<Void> callback) {
        CameraStateManager cameraStateManager = CameraService.getCameraStateManager();

        List<String> cameraIdsToClose = cameraStateManager.getOpenCameraIds();
        // Reversed so cameras close in the opposite order to the returned list; for example, an
        // open list [0, 2] closes 2 and then 0.
        Collections.reverse(cameraIdsToClose);

        // With nothing open, no close callable will run, so the mode's session-surface cleanup is
        // done here directly.
        if (cameraIdsToClose.isEmpty()) {
            fsmContext.getModeSetup().onCloseSessionSurfaces(fsmContext);

            return;
        }

        for (String cameraId : cameraIdsToClose) {
            final boolean closeAfterErrorNeeded;
            // The lookup and the flag read happen under the state manager's lock, so they see one
            // consistent map entry.
            synchronized (cameraStateManager) {
                closeAfterErrorNeeded = cameraStateManager.mCameraInfoMap.containsKey(cameraId)
                        && ((CameraStateManager.CameraStatusHolder) cameraStateManager.mCameraInfoMap.get(cameraId))
                                .mNeedCloseAfterError;
            }

            // A camera flagged after an error is marked closed and unflagged here, and session
            // surfaces are released before its close callable is queued.
            if (closeAfterErrorNeeded) {
                cameraStateManager.setCameraOpen(cameraId, CameraStateManager.Status.CLOSE);
                cameraStateManager.setCloseAfterError(cameraId, false);
                fsmContext.getModeSetup().onCloseSessionSurfaces(fsmContext);
            }

            final boolean isCameraCloseAllowed;

            // A same facing switch keeps the camera from being fully closed
            Bundle modeBundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
            if (modeBundle != null) {
                Serializable useCase = modeBundle.getSerializable("USE_CASE");

                // A missing USE_CASE reads as null, so the full close is allowed for any use case
                // except a same-facing switch.
                isCameraCloseAllowed = (useCase != UseCase.SAME_FACING_SWITCH);
            } else {
                isCameraCloseAllowed = true;
            }

            // Closing is asynchronous; the callable gets the callback and the context handler to
            // report completion or failure.
            CameraService.LazyLoader.INSTANCE.addCallable(new CloseCameraCallable(
                cameraId,
                callback,
                fsmContext.mHandler,
                isCameraCloseAllowed));
        }
    }

    @Override
    public final void onError(Exception e) {
        // Any close failure raises an ERROR trigger tagged with this runnable's state.
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
    }

    @Override
    public void run(final StateKey state, final FsmContext context, final Object data) {
        super.run(state, context, data);
        // On a camera switch, MCF is left untouched, and the trigger is sent right after queuing,
        // without waiting for the closes to finish.
        if (CameraModeSwitch.isUseCase(context, UseCase.CAMERA_SWITCH)) {
            closeAllOpenedCameras(context, this);
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.CLOSE_CAMERA_CALLED, null, false));
        } else {
            // shouldForce is false here, so MCF teardown happens only if MCF is already started.
            closeAllCameras(context, this, false);
        }
    }

    @Override
    public final void onComplete(final Void aVoid) {
        // Intentionally empty
    }
}
