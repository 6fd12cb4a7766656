package com.motorola.camera.fsm.camera.subfsms;

import com.motorola.camera.settings.CameraType;

/**
 * Receives zoom value changes per camera and a notice when zooming finishes.
 */
public interface ZoomStateMachine$ZoomListener {
    void onZoomStateChange(float f, CameraType cameraType);

    void onZoomCompleted();
}
