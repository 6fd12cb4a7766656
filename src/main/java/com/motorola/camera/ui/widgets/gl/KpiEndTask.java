/*
 * Closes the startup timing records using a timestamp captured earlier and passed in, rather than
 * the time this task runs. Both variants end the total-startup and first-frame records and flush
 * the KPI logs only if a cold-start record is present. Variant 0 also re-enables the smile and
 * gesture capture delays.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.settings.SettingsManager;

public final class KpiEndTask implements Runnable {
    private final int classId;

    /**
     * The moment the first frame arrived; because it is taken before the task is posted, handler
     * delay does not inflate the measured times.
     */
    private final Long time;

    public KpiEndTask(Long time, int i) {
        this.classId = i;
        this.time = time;
    }

    public final void run() {
        CameraKpi.KPI totalColdKpi = CameraKpi.KPI.TOTAL_COLD_O;
        CameraKpi.KPI firstFrameKpi = CameraKpi.KPI.HAL_SET_REPEATING_TO_FIRST_FRAME;
        CameraKpi.KPI totalStartupKpi = CameraKpi.KPI.TOTAL_STARTUP_O;
        int i = this.classId;
        Long time = this.time;
        switch (i) {
            case 0: {
                CameraKpiRecorder cameraKpi = CameraApp.sInstance.getCameraKpi();
                cameraKpi.endKpiRecord(totalStartupKpi, time);
                cameraKpi.endKpiRecord(firstFrameKpi, time);
                // Logs are flushed only for a cold start, when TOTAL_COLD_O is being recorded.
                if (cameraKpi.contains(totalColdKpi)) {
                    cameraKpi.endKpiLogs(time);
                }
                SettingsManager.turnOnSmileCaptureDelay();
                SettingsManager.turnOnGestureCaptureDelay();
                return;
            }
            default: {
                CameraKpiRecorder cameraKpi = CameraApp.sInstance.getCameraKpi();
                cameraKpi.endKpiRecord(totalStartupKpi, time);
                cameraKpi.endKpiRecord(firstFrameKpi, time);
                if (cameraKpi.contains(totalColdKpi)) {
                    cameraKpi.endKpiLogs(time);
                }
                return;
            }
        }
    }
}
