package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;

import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;

import java.util.Iterator;

import kotlin.io.ByteStreamsKt;

/**
 * Tracks which physical camera a logical multi-camera reports as active, mirrors it into settings
 * and notifies listeners only on change.
 */
public final class MultiCameraStateMachine extends SubStateMachine {
    public String activePhysicalCameraId;

    public void onCaptureCompleted(CaptureResult captureResult, String cameraId) {
        String physicalCameraId = captureResult != null ? (String) captureResult.get(CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID) : null;
        if (physicalCameraId != null) {
            SettingsManager$Key key = SettingsManager.CURRENT_PHYSICAL_CAMERA_ID;
            // Writes the setting only when it differs, so repeated identical results cause no
            // settings churn.
            if (!ByteStreamsKt.areEqual(physicalCameraId, (String) SettingsManager.get(key).mValue)) {
                SettingsManager.set(key, physicalCameraId);
            }
        }
        // A null id also counts as a change, so listeners may receive null when the result lacks
        // the key or is null.
        if (!ByteStreamsKt.areEqual(this.activePhysicalCameraId, physicalCameraId)) {
            this.activePhysicalCameraId = physicalCameraId;
            Iterator it = this.mStateListeners.iterator();
            while (it.hasNext()) {
                ((MultiCameraStateMachine$MultiCameraListener) it.next()).onActivePhysicalCameraIdChanged(physicalCameraId);
            }
        }
    }

    public void onCaptureProgressed(CaptureResult captureResult, String cameraId) {
    }

    public void resetState() {
        this.activePhysicalCameraId = null;
    }
}
