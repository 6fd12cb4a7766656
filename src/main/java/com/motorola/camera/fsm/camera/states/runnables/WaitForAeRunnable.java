package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureResult;
import android.util.Log;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine.ExposureInfo;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine.ExposureListener;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

/**
 * Runnable that sends AE_READY once auto-exposure leaves the searching state, or after a
 * configured number of completed captures, whichever comes first.
 */
public final class WaitForAeRunnable
        extends CameraRunnable
        implements ExposureListener {
    private static final String TAG = "WaitForAeRunnable";

    public int mFrameCount;
    public boolean mStartFrameCount;
    public int mTimeoutFrames;

    public WaitForAeRunnable() {
        mFrameCount = 0;
    }

    @Override
    public void run(StateKey from, FsmContext fsmContext, Object extra) {
        super.run(from, fsmContext, extra);

        ExposureStateMachine exposureStateMachine =
            (ExposureStateMachine) mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.EXPOSURE);

        boolean triggerAeReady;
        boolean isAeSearching;

        // Hold the exposure state machine while reading its state and registering as listener
        synchronized (exposureStateMachine) {
            Integer exposureState = null;
            final ExposureInfo exposureInfo =
                exposureStateMachine.getExposureInfo(SettingsManager.getCurrentCameraId());
            if (exposureInfo != null) {
                exposureState = exposureInfo.mState;
            }
            // A missing ExposureInfo or a null state counts as not searching, so the runnable
            // sends AE_READY at once instead of waiting.
            isAeSearching = (exposureState != null) && (exposureState == CaptureResult.CONTROL_AE_STATE_SEARCHING);
            if (SettingsHelper.isCurrentMode(6) && SettingsHelper.isDualStreamDepthMode(fsmContext.isCliDisplay())) {
                isAeSearching = false;
            }

            final int currentFlashMode = (Integer) SettingsManager.get(SettingsManager.FLASH).mValue;
            final boolean isFlashOn = (1 == currentFlashMode);

            // In professional mode, with the flash setting on, or when AE is not
            // searching, don't wait and make an early exit
            boolean isProPhotoMode = SettingsHelper.isProPhotoMode();
            triggerAeReady = isProPhotoMode || isFlashOn || !isAeSearching;

            // AE may never leave the searching state, so waiting also ends after a
            // configured number of frames (see onCaptureCompleted)
            if (!triggerAeReady) {
                // The counter is reset here before the listener is added, so a capture completing
                // right after registration starts counting from zero.
                mTimeoutFrames = JsonConfig.mDeviceConfigHolder.m3ATimeoutFrames;
                mStartFrameCount = true;
                mFrameCount = 0;
                exposureStateMachine.addStateListener(this);
            } else {
                // Just trigger AE_READY
                mFsmContext.sendTrigger(new Trigger(Trigger.Event.AE_READY));
            }
        }
    }

    @Override
    public void onCaptureCompleted() {
        // Counting only runs while mStartFrameCount is set. With a timeout of 0 or less, the first
        // completed capture ends the wait.
        if (mStartFrameCount && (++mFrameCount >= mTimeoutFrames)) {
            Log.w(TAG, "AE converge timeout");
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.AE_READY));
            // Clearing the flag means the timeout sends AE_READY at most once per wait. The
            // listener is removed as well.
            mStartFrameCount = false;
            mFsmContext.mHandler.post(() -> ((ExposureStateMachine) mFsmContext
                    .getSubStateMachine(FsmContext.SubStateMachineType.EXPOSURE)).removeStateListener(this));
        }
    }

    @Override
    public void onExposureChange(ExposureInfo exposureInfo) {
    }

    @Override
    public void onExposureModeChange() {
    }

    @Override
    public void onExposureLockChange() {
    }

    @Override
    public void onExposureFlashStateChange() {
    }

    /**
     * Any AE state other than searching ends the wait.
     */
    @Override
    public void onExposureStateChange(Integer currentState, Integer newState) {
        // Keep waiting while AE is still searching
        if (newState != null && newState == CaptureResult.CONTROL_AE_STATE_SEARCHING) {
            // Searching keeps the wait and the frame count running. Every other state, including
            // null, falls through and ends the wait.
            return;
        }

        // Stop listening for exposure state changes
        mFsmContext.mHandler.post(() -> ((ExposureStateMachine) mFsmContext
                .getSubStateMachine(FsmContext.SubStateMachineType.EXPOSURE)).removeStateListener(this));
        // Send triggers
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.AE_READY));
        // Stops onCaptureCompleted from also sending AE_READY by timeout after this one.
        mStartFrameCount = false;
        mFrameCount = 0;
    }
}
