package com.motorola.camera.fsm.camera.subfsms;

/**
 * Receives the active physical camera id; the argument may be null.
 */
public interface MultiCameraStateMachine$MultiCameraListener {
    void onActivePhysicalCameraIdChanged(String physicalCameraId);
}
