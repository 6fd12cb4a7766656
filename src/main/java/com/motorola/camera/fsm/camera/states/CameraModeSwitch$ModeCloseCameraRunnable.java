package com.motorola.camera.fsm.camera.states;

import android.os.Bundle;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraService$LazyLoader;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.CameraStateManager$CameraStatusHolder;
import com.motorola.camera.device.CameraStateManager$Status;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.CloseCameraCallable;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.FsmContext$SubStateMachineType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.Trigger$SwitchType;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.fsm.camera.modes.VideoMode;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfInputStream;
import com.motorola.camera.mcf.McfPreview$PreviewChanType;
import com.motorola.camera.settings.SettingsHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Closes cameras when leaving a mode; a camera switch closes only the devices, while other cases
 * also shut down MCF.
 */
public final class CameraModeSwitch$ModeCloseCameraRunnable extends CameraRunnable implements CameraListener {

    @Override
    public void run(StateKey stateKey, FsmContext fsmContext, Object o) {
        if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_SWITCH) && o != null) {
            Bundle b = fsmContext.getBundle(FsmContext$BundleType.MODE);
            // The switch type is stored as its ordinal, so readers must map it back with the same
            // enum order.
            b.putInt("SWITCH_TYPE", ((Trigger$SwitchType) o).ordinal());
        }
        super.run(stateKey, fsmContext, o);
        if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_SWITCH)) {

            closeAllOpenedCameras(fsmContext, this);
            // Sent right away without waiting for the close callbacks, since onComplete does
            // nothing.
            mFsmContext.sendTrigger(new Trigger(Trigger$Event.CLOSE_CAMERA_CALLED, (StateKey)null, false));
        } else {

            closeAllCameras(fsmContext, this, false);
        }
    }

    public static void closeAllCameras(
            FsmContext context,
            final CameraListener cameraListener,
            boolean calledAtStartup) {

        // Surfaces and builders are dropped first so nothing refers to the streams closed below.
        context.mSurfaceManager.surfaceMap.clear();
        context.clearModesBuilders();

        boolean mcfStarted = Mcf.isStarted();
        boolean mcfPaused = Mcf.isPaused();

        // At startup the streams and previews are closed even if MCF is not running, to clear
        // leftovers.
        if (mcfStarted || calledAtStartup) {

            if (mcfStarted) {
                final McfMlStateMachine mcfMlStateMachine = (McfMlStateMachine) context.getSubStateMachine(
                        FsmContext$SubStateMachineType.MCF_ML
                );
                if (mcfMlStateMachine != null) {
                    mcfMlStateMachine.stopAllModels();
                }
            }

            PhotoMode.closeMcfStreams();
            PhotoMode.closeMcfStreams();
            McfInputStream fullFrameStream = VideoMode.mFullFrameStream;
            if (fullFrameStream != null) {
                fullFrameStream.close();
            }

            Mcf.closePreview(McfPreview$PreviewChanType.MCF_COLOR_0);
            Mcf.closePreview(McfPreview$PreviewChanType.MCF_MONO_0);

            // MCF is resumed before stop when it was paused, so stop always runs on a resumed
            // instance.
            if (mcfPaused) {
                Mcf.resume();
            }

            if (mcfStarted) {
                Mcf.stop();
            }
        }
        closeAllOpenedCameras(context, cameraListener);
    }

    public static void closeAllOpenedCameras(
            FsmContext context,
            final CameraListener cameraListener) {
        CameraStateManager stateHolder = CameraService.getCameraStateManager();

        ArrayList<String> openCameraIdList = stateHolder.getOpenCameraIds();

        // Cameras close in the reverse of the order they were listed as open.
        Collections.reverse(openCameraIdList);

        // With nothing open, only the mode session surfaces need closing and no callable is
        // queued.
        if (openCameraIdList.isEmpty()) {
            context.closeAllModeSessionSurfaces();
            return;
        }

        for (String openCameraId : openCameraIdList) {
            boolean needToSetClosed = false;

            synchronized (stateHolder) {
                if (stateHolder.mCameraInfoMap.containsKey(openCameraId)) {
                    CameraStateManager$CameraStatusHolder info =
                            (CameraStateManager$CameraStatusHolder) stateHolder.mCameraInfoMap.get(openCameraId);
                    if (info.mNeedCloseAfterError) {
                        needToSetClosed = true;
                    }
                }
            }

            // A camera flagged after an error is first marked closed and its flag cleared before
            // the close is queued.
            if (needToSetClosed) {
                stateHolder.setCameraOpen(openCameraId, CameraStateManager$Status.CLOSE);
                stateHolder.setCloseAfterError(openCameraId, false);
                context.closeAllModeSessionSurfaces();
            }

            boolean shouldClosePreview = true;
            boolean shouldClosePullRequests = true;

            final Bundle bundle = context.getBundle(FsmContext$BundleType.MODE);
            if (bundle != null) {
                UseCase useCase = (UseCase) bundle.getParcelable("USE_CASE");
                // These use cases keep the preview open across the close; a same-facing switch
                // while recording also keeps pull requests.
                if (useCase == UseCase.SAME_FACING_SWITCH
                        || useCase == UseCase.CONTROL_PANEL_REOPEN) {
                    shouldClosePreview = false;
                }
                if (useCase == UseCase.SAME_FACING_SWITCH) {
                    if (SettingsHelper.isVideoRecording(context)) {
                        shouldClosePullRequests = false;
                    }
                }
            }

            CameraService$LazyLoader.INSTANCE.addCallable(
                    new CloseCameraCallable(
                            openCameraId,
                            cameraListener,
                            context.mHandler,
                            shouldClosePreview,
                            shouldClosePullRequests));
        }
    }

    @Override
    public void onComplete(Object o) {
    }

    @Override
    public void onError(Exception e) {
        mFsmContext.sendTrigger(new Trigger(Trigger$Event.ERROR, mState, false));
    }
}
