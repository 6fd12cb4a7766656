/*
 * Listens to autofocus state callbacks and behaves in one of two ways, fixed by the constructor
 * used. In mode 0 it forwards each scan, success, failure or inactive callback to the owning
 * FocusExposureLockRunnable, but only while that runnable reports mIsRunning. It passes the stored
 * camera id and maps the callback to afLocked and focused values: scan and inactive give false and
 * false, success gives focused true, and failure gives focused false. In mode 1, success or
 * failure ends the startup KPI record and posts an McfTask with code 12 to the runnable's FSM
 * handler, but only when Util.KPI is set. Manual focus and focus-mode callbacks do nothing in
 * either mode.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureResult;

import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.mcf.McfTask;

// sw 0: forwards AF state changes to a focus/exposure lock, sw 1: ends the startup KPI record
public final class FocusExposureLockAfListener implements AutoFocusStateMachine.AutoFocusStateListener {
    /**
     * Held as the base type; the mode 0 constructor only accepts a FocusExposureLockRunnable,
     * which is what makes the casts in the mode 0 branches hold.
     */
    public final SetRepeatingRequestRunnable runnable;
    // camera id for sw 0, camera KPI recorder for sw 1
    public final Object token;
    /**
     * Set only by the constructors, to 0 or 1; every switch below sends any value other than 0 to
     * its default branch, which is the mode 1 behaviour.
     */
    private final int sw;

    public FocusExposureLockAfListener(FocusExposureLockRunnable runnable, String token) {
        this.sw = 0;
        this.runnable = runnable;
        this.token = token;
    }

    public FocusExposureLockAfListener(SetRepeatingRequestRunnable runnable) {
        this.sw = 1;
        this.runnable = runnable;
        // The recorder is read once here, and the callbacks cast token back to it.
        this.token = CameraApp.sInstance.getCameraKpi();
    }

    @Override
    public void onAutoFocusScan(CaptureResult result) {
        switch (sw) {
            case 0: {
                FocusExposureLockRunnable r = (FocusExposureLockRunnable) runnable;
                if (r.mIsRunning) {
                    // Scan reports neither locked nor focused, so the runnable records
                    // FOCUS_UNLOCKED and FOCUS_FAILED for this camera.
                    r.processAutoFocusChanges((String) token, result, false, false);
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public void onAutoFocusSuccess(CaptureResult result, final boolean afLocked) {
        switch (sw) {
            case 0: {
                FocusExposureLockRunnable r = (FocusExposureLockRunnable) runnable;
                if (r.mIsRunning) {
                    r.processAutoFocusChanges((String) token, result, afLocked, true);
                }
                return;
            }
            default: {
                if (Util.KPI) {
                    ((CameraKpiRecorder) token).endKpiRecord(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O);
                    // Posted rather than run inline, so the McfTask runs on the FSM handler after
                    // this callback returns.
                    runnable.mFsmContext.mHandler.post(new McfTask(runnable, 12));
                }
                return;
            }
        }
    }

    @Override
    public void onAutoFocusFail(CaptureResult result, final boolean afLocked) {
        switch (sw) {
            case 0: {
                FocusExposureLockRunnable r = (FocusExposureLockRunnable) runnable;
                if (r.mIsRunning) {
                    r.processAutoFocusChanges((String) token, result, afLocked, false);
                }
                return;
            }
            default: {
                if (Util.KPI) {
                    ((CameraKpiRecorder) token).endKpiRecord(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O);
                    runnable.mFsmContext.mHandler.post(new McfTask(runnable, 12));
                }
                return;
            }
        }
    }

    @Override
    public void onAutoFocusInactive(CaptureResult result) {
        switch (sw) {
            case 0: {
                FocusExposureLockRunnable r = (FocusExposureLockRunnable) runnable;
                if (r.mIsRunning) {
                    r.processAutoFocusChanges((String) token, result, false, false);
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public void onManualFocusStarted() {
    }

    @Override
    public void onManualFocusCompleted() {
    }

    @Override
    public void onFocusModeChanged(int afState) {
    }
}
