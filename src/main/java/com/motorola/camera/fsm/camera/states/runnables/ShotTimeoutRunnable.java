/*
 * Delayed task that CaptureRequestRunnable.run posts on the FSM handler and records in
 * sShotTimeoutCallbacks by sequence id. The listeners cancel it through removeShotTimeoutCallback
 * when the camera responds first. Case 0 gives shutter feedback and ends the UI KPI record, and
 * any other case sends the shot's completion.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Notifier;
import com.motorola.camera.ui.SettingSoundPlayer;

public final class ShotTimeoutRunnable implements Runnable {
    public final int caseId;
    public final CaptureRequestRunnable runnable;

    public ShotTimeoutRunnable(CaptureRequestRunnable captureRequestRunnable, int caseId) {
        this.caseId = caseId;
        this.runnable = captureRequestRunnable;
    }

    @Override
    public final void run() {
        int caseId = this.caseId;
        CaptureRequestRunnable runnable = this.runnable;
        switch (caseId) {
            case 0:
                // Shutter feedback for a QCFA shot whose early release event did not arrive in time
                Notifier.sNotifier.postNotify(Notifier.TYPE.SHUTTER, null);
                SettingSoundPlayer.play(null, SettingSoundPlayer.Sound.SHUTTER_CLICK);
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_UI_O);
                return;
            // Posted as case 1 for SW/HW QCFA shots after the first remosaic estimate, so
            // completion is still sent if the final capture result has not cancelled this task by
            // then.
            default:
                runnable.sendComplete();
                return;
        }
    }
}
