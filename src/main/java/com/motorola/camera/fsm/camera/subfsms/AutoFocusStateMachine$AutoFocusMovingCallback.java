package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;

/**
 * Turns the detailed AF callbacks into a single moving or not-moving signal. Scans report moving,
 * and any success or failure reports stopped.
 */
public abstract class AutoFocusStateMachine$AutoFocusMovingCallback
        implements AutoFocusStateMachine$AutoFocusStateListener {
    @Override
    public final void onAutoFocusScan(CaptureResult result) {
        onAutoFocusMoving(true);
    }

    @Override
    public final void onAutoFocusInactive(CaptureResult result) { }

    /**
     * Left non-final so subclasses can also react to mode changes.
     */
    @Override
    public void onFocusModeChanged(int afMode) { }

    @Override
    public final void onAutoFocusFail(CaptureResult result, boolean isLockMatched) {
        onAutoFocusMoving(false);
    }

    @Override
    public final void onAutoFocusSuccess(CaptureResult result, boolean isLockMatched) {
        onAutoFocusMoving(false);
    }

    @Override
    public final void onManualFocusStarted() { }

    @Override
    public final void onManualFocusCompleted() { }

    public abstract void onAutoFocusMoving(boolean isMoving);
}
