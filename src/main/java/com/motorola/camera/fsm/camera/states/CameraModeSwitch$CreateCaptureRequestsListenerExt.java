package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.settings.SettingsHelper;

/**
 * Implementation of {@link CameraListener} with added payload.
 */
public final class CameraModeSwitch$CreateCaptureRequestsListenerExt implements CameraListener {
    public final boolean mIsMaster;
    public final FsmContext mFsmContext;

    public CameraModeSwitch$CreateCaptureRequestsListenerExt(boolean isMaster, FsmContext fsmContext) {
        mIsMaster = isMaster;
        mFsmContext = fsmContext;
    }

    @Override
    public void onComplete(Object o) {
        // Only one of the two listeners acts: the master when dual capture is off, the slave when
        // it is on, so streaming setup and CREATE_REQUEST_COMPLETE happen once per batch.
        if (SettingsHelper.isDualCaptureMode() != mIsMaster) {
            mFsmContext.getModeSetup().setupStreamingRequests(mFsmContext);
            final Trigger trigger = new Trigger(Trigger$Event.CREATE_REQUEST_COMPLETE);
            mFsmContext.sendTrigger(trigger);
        }
    }

    @Override
    public void onError(Exception e) {
        // Any failure creating requests, from either camera, moves the machine to its error path.
        final Trigger trigger = new Trigger(Trigger$Event.ERROR);
        mFsmContext.sendTrigger(trigger);
    }
}
