package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;

/**
 * Callbacks are made from AutoFocusStateMachine.onCaptureCompleted, which runs on the thread that
 * delivers capture results.
 */
public interface AutoFocusStateMachine$AutoFocusStateListener {
    void onAutoFocusInactive(CaptureResult captureResult);
    void onAutoFocusScan(CaptureResult captureResult);
    /**
     * isLockMatched is true for the locked AF states and false for the passive ones.
     */
    void onAutoFocusSuccess(CaptureResult captureResult, boolean isLockMatched);
    void onAutoFocusFail(CaptureResult captureResult, boolean isLockMatched);

    void onManualFocusStarted();
    void onManualFocusCompleted();
    void onFocusModeChanged(int afMode);
}
