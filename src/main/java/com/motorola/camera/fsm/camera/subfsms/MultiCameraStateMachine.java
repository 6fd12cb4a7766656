/*
 * Tracks which physical camera of a logical multi-camera produced each completed capture, copies
 * that id into the CURRENT_PHYSICAL_CAMERA_ID setting, and tells registered MultiCameraListener
 * objects whenever the id changes. resetState clears the remembered id, so the next result that
 * carries an id notifies listeners again.
 */
package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;

import com.motorola.camera.settings.SettingsManager;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class MultiCameraStateMachine extends SubStateMachine {
    public String activePhysicalCameraId;

    public void onCaptureCompleted(CaptureResult captureResult, String cameraId) {
        // A null result, or a result without this key, yields null. The setting is then left as
        // is, but a previously known id still changes to null and listeners are notified with
        // null.
        String physicalCameraId = captureResult != null ? (String) captureResult.get(CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID) : null;
        if (physicalCameraId != null) {
            SettingsManager.Key key = SettingsManager.CURRENT_PHYSICAL_CAMERA_ID;
            if (!Intrinsics.areEqual(physicalCameraId, (String) SettingsManager.get(key).mValue)) {
                SettingsManager.set(key, physicalCameraId);
            }
        }
        if (!Intrinsics.areEqual(this.activePhysicalCameraId, physicalCameraId)) {
            this.activePhysicalCameraId = physicalCameraId;
            Iterator it = this.mStateListeners.iterator();
            while (it.hasNext()) {
                ((MultiCameraStateMachine.MultiCameraListener) it.next()).onActivePhysicalCameraIdChanged(physicalCameraId);
            }
        }
    }

    public void onCaptureProgressed(CaptureResult captureResult, String cameraId) {
    }

    public void resetState() {
        this.activePhysicalCameraId = null;
    }

public interface MultiCameraListener {
    void onActivePhysicalCameraIdChanged(String physicalCameraId);
}
}
