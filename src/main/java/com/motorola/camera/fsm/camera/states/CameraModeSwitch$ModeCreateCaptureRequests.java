package com.motorola.camera.fsm.camera.states;

import android.os.Bundle;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.RequestBuilders;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger$TriggerType;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Depending on mKind, either builds capture requests for the master and optional slave camera, or
 * sets a default capture trigger.
 */
public final class CameraModeSwitch$ModeCreateCaptureRequests extends CameraRunnable {
    // 0: creates the capture requests, 1: stores a default capture trigger in a bundle
    public final int mKind;
    public Object mMasterListener;
    public Object mSlaveListener;

    public CameraModeSwitch$ModeCreateCaptureRequests() {
        mKind = 0;
    }

    public CameraModeSwitch$ModeCreateCaptureRequests(Trigger$TriggerType triggerType) {
        mKind = 1;
        // In kind 1 the listener fields are reused to hold the bundle type and the trigger type.
        mMasterListener = FsmContext$BundleType.MULTI_SHOT;
        mSlaveListener = triggerType;
    }

    @Override
    public void run(StateKey stateKey, FsmContext context, Object o) {
        if (mKind != 0) {
            super.run(stateKey, context, o);
            Bundle bundle = context.getBundle((FsmContext$BundleType) mMasterListener);
            // An existing trigger in the bundle is never overwritten.
            if ((Trigger$TriggerType) bundle.getSerializable("CAPTURE_TRIGGER") == null) {
                bundle.putSerializable("CAPTURE_TRIGGER", (Trigger$TriggerType) mSlaveListener);
            }
            return;
        }
        super.run(stateKey, context, o);
        // The master listener completes the batch only when dual capture is off; otherwise the
        // slave listener does.
        mMasterListener = new CameraModeSwitch$CreateCaptureRequestsListenerExt(true, context);
        ArrayList masterRequestBuilderList =
                context.getModeSetup().createCaptureRequests(context, true);
        final String masterCamId;
        if (SettingsHelper.isDualCaptureMode()) {
            masterCamId =
                    SettingsManager.getCameraId(SettingsManager.getDualCaptureRearMasterCameraType());
        } else {
            masterCamId = SettingsManager.getCurrentCameraId();
        }
        CameraService.createCaptureRequests(
                masterCamId, masterRequestBuilderList,
                (CameraModeSwitch$CreateCaptureRequestsListenerExt) mMasterListener, context.mHandler);
        // With dual capture on, a slave listener is always created here, so a
        // CREATE_REQUEST_COMPLETE can still be sent.
        if (SettingsHelper.isDualCamera() || SettingsHelper.isDualCaptureMode()) {
            mSlaveListener = new CameraModeSwitch$CreateCaptureRequestsListenerExt(false, context);
            ArrayList slaveRequestBuilderList =
                    context.getModeSetup().createCaptureRequests(context, false);
            String randomSlaveCameraId;
            if (SettingsHelper.isDualCamera()) {
                randomSlaveCameraId = SettingsManager.getCurrentSlaveCameraId();
            } else if (SettingsManager.isDualCaptureCameraGroupRR()) {
                randomSlaveCameraId =
                        SettingsManager.getCameraId(SettingsManager.getDualCaptureRearSlaveCameraType());
            } else {
                randomSlaveCameraId =
                        SettingsManager.getCameraId(SettingsManager.getDualCaptureFrontCameraType());
            }
            CameraService.createCaptureRequests(
                    randomSlaveCameraId,
                    slaveRequestBuilderList,
                    (CameraModeSwitch$CreateCaptureRequestsListenerExt) mSlaveListener,
                    context.mHandler);
        }

        // Streaming stays on the video capture requests only for a same-facing switch during
        // recording, so recording is not broken.
        List streamingRequest =
                CameraModeSwitch.isUseCase(context, UseCase.SAME_FACING_SWITCH)
                        && SettingsHelper.isVideoRecording(context)
                        ? RequestBuilders.ALL_CAPTURE_VIDEO_REQUESTS
                        : RequestBuilders.ALL_PREVIEW_REQUESTS;
        context.getModeSetup().setStreamingRequests(streamingRequest);
    }
}
